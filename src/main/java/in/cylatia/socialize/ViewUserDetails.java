/*
 * Shows another user's profile. onCreate sets up a first-visit tutorial overlay and a transparent
 * action bar, then starts a FetchUserTask; its callback fills the photo slider, title, about text,
 * like and dislike buttons and two interest grids. The user field is written in that callback and
 * read later by the button handlers, so those handlers only run after a fetch has returned a
 * non-null user. mActionBarBackgroundDrawable is created in onCreate before the scroll listener is
 * attached, and that listener then changes its alpha as the page scrolls.
 */
package in.cylatia.socialize;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.adapters.InterestGridAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.Image;
import in.cylatia.socialize.model.Interest;
import in.cylatia.socialize.model.SubInterest;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.rest.FetchUserTask;
import in.cylatia.socialize.rest.PostUserLikeStatusTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.ExpandableHeightGridView;
import in.cylatia.socialize.util.InterestObject;
import in.cylatia.socialize.util.NestedListView;
import in.cylatia.socialize.util.NotifyingScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ViewUserDetails extends AppCompatActivity{

    /**
     * Stays null until the fetch callback assigns it, and stays null if the fetch yields nothing;
     * the like and dislike click handlers read it for the user id.
     */
    private User user = null;
    private TextView interested;
    private ExpandableHeightGridView commonInterestGrid;
    private ExpandableHeightGridView otherInterestGrid;
    NestedListView allInterestsListView;
    NestedListView otherInterestsListView;
    public LinearLayout commonInterestContainer;
    public LinearLayout otherInterestContainer;
    /**
     * The one drawable set as the action bar background; only its alpha is changed afterwards, by
     * the scroll listener.
     */
    private Drawable mActionBarBackgroundDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user_details);

        final LinearLayout userDetailsParentContainer = (LinearLayout) findViewById(R.id.ll_user_details_parent_container);
        final LinearLayout userDetailsTutorial = (LinearLayout) findViewById(R.id.ll_user_details_tutorial);
        final ImageView userDetailsGotIt = (ImageView) findViewById(R.id.iv_user_details_gotit);


        final SliderLayout sliderLayout = (SliderLayout) findViewById(R.id.slider);

        final LinearLayout aboutUserContainer = (LinearLayout) findViewById(R.id.ll_user_details_about_container);
        final TextView aboutUser = (TextView) findViewById(R.id.tv_user_details_about);
        aboutUser.setTypeface(Common.getRobotoRegular());
        final TextView aboutUserHeading = (TextView) findViewById(R.id.tv_user_details_about_heading);
        aboutUserHeading.setTypeface(Common.getRobotoLight());
        interested = (TextView) findViewById(R.id.tv_user_detail_tapmug);
        interested.setTypeface(Common.getRobotoRegular());
        final TextView commonInterestHeading = (TextView) findViewById(R.id.tv_user_details_commoninterest_heading);
        commonInterestHeading.setTypeface(Common.getRobotoLight());
        final TextView otherInterestHeading = (TextView) findViewById(R.id.tv_user_details_otherinterest_heading);
        otherInterestHeading.setTypeface(Common.getRobotoLight());
        commonInterestContainer = (LinearLayout) findViewById(R.id.ll_user_details_about_common_interest_container);
        otherInterestContainer= (LinearLayout) findViewById(R.id.ll_user_details_about_other_interest_container);

        final FrameLayout likeButton = (FrameLayout) findViewById(R.id.fl_user_details_like_user_container);
        final ImageView img = (ImageView) findViewById(R.id.iv_user_details_unlike_user);
        final ImageView likeSudo = (ImageView) findViewById(R.id.iv_user_details_like_user_sudo);
        final ImageView head1 = (ImageView) findViewById(R.id.iv_user_details_logo_head1);
        final ImageView head2 = (ImageView) findViewById(R.id.iv_user_details_logo_head2);
        final ImageView head3 = (ImageView) findViewById(R.id.iv_user_details_logo_head3);
        // The unlike image's background must be a ClipDrawable in the layout or this cast throws;
        // it is handed to Common.animateLogo as the image to animate on like, just as
        // dislikeDrawable is on dislike.
        final ClipDrawable mImageDrawable = (ClipDrawable) img.getBackground();

        final FrameLayout disLikeButton = (FrameLayout) findViewById(R.id.fl_user_details_dislike_user_container);
        final ImageView dislikeSudo = (ImageView) findViewById(R.id.iv_user_details_dislike_user_sudo);
        final ImageView imgDislike = (ImageView) findViewById(R.id.iv_user_details_unlike_user_dislike);
        final ImageView dislikeHead1 = (ImageView) findViewById(R.id.iv_user_details_logo_head1_dislike);
        final ImageView dislikeHead2 = (ImageView) findViewById(R.id.iv_user_details_logo_head2_dislike);
        final ImageView dislikeHead3 = (ImageView) findViewById(R.id.iv_user_details_logo_head3_dislike);
        final ClipDrawable dislikeDrawable = (ClipDrawable) imgDislike.getBackground();




        // When Common.isFirstTimeUserDetails reports false, the profile is shown and the tutorial
        // hidden; otherwise the action bar is hidden so the tutorial fills the screen until the
        // got-it image is tapped.
        if (!Common.isFirstTimeUserDetails(getApplicationContext())) {
            userDetailsParentContainer.setVisibility(View.VISIBLE);
            userDetailsTutorial.setVisibility(View.GONE);

        } else {
            getSupportActionBar().hide();
        }

        userDetailsGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userDetailsTutorial.setVisibility(View.GONE);
                userDetailsParentContainer.setVisibility(View.VISIBLE);

                // Writing false under firstTimeUserDetails in the STARTUP preferences is what the
                // first-visit check reads back; commit writes synchronously, so the flag is stored
                // before the action bar is shown again.
                final SharedPreferences startupPrefs = getApplicationContext().getSharedPreferences(
                        Application.STARTUP, Context.MODE_PRIVATE);
                SharedPreferences.Editor startupPrefsEditor = startupPrefs.edit();
                startupPrefsEditor.putBoolean("firstTimeUserDetails", false);
                startupPrefsEditor.commit();
                getSupportActionBar().show();
            }
        });


        // Alpha 0 makes the action bar start fully transparent over the photo slider; the scroll
        // listener raises it as the header scrolls away.
        mActionBarBackgroundDrawable = new ColorDrawable(Color.parseColor("#3F51B5"));
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

        NotifyingScrollView scrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangedListener(mOnScrollChangedListener);

        // setAlpha invalidates the drawable, which calls invalidateDrawable here, which sets it
        // again as the action bar background so the bar redraws with the new alpha.
        Drawable.Callback mDrawableCallback = new Drawable.Callback() {
            @Override public void invalidateDrawable(Drawable who) {
                getSupportActionBar().setBackgroundDrawable(who);
            }
            @Override public void scheduleDrawable(Drawable who, Runnable what, long when) {}
            @Override public void unscheduleDrawable(Drawable who, Runnable what) {}
        };

        // The callback is attached only below API 17 (JELLY_BEAN_MR1); on newer versions the alpha
        // change is left to the action bar itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
        }

        int[] deviceParams = Common.getDeviceParameters(this);
        // Width and height both come from the second entry of Common.getDeviceParameters, so the
        // slider is square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(deviceParams[1], deviceParams[1]);
        sliderLayout.setLayoutParams(layoutParams);

        // Falls back to 0 when the intent carries no userId extra; that id is passed unchanged to
        // the fetch task.
        Integer userId = getIntent().getIntExtra("userId", 0);

        // Finds the same view as sliderLayout, since both use R.id.slider; auto-cycling is stopped
        // before any slides are added.
        final SliderLayout sliderShow = (SliderLayout) findViewById(R.id.slider);
        sliderShow.stopAutoCycle();

        FetchUserTask fetchUserTask = new FetchUserTask(this, Application.USER_OPS.VIEW_PROFILE.toString(),  new AsyncResponse() {

            @Override
            public void processFinish(Object output) {
                // A null result leaves every section in its layout default, because all the
                // filling below sits inside the null check.
                user = (User) output;

                if(user != null) {

                    // An isLiked value of 1 means the like was already recorded, so the like
                    // button loses its listener and the liked graphics and text show at once. In
                    // this branch no dislike listener is attached either.
                    if(user.getIsLiked() == 1) {
                        likeButton.setOnClickListener(null);
                        likeSudo.setVisibility(View.VISIBLE);
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.VISIBLE);
                        head3.setVisibility(View.VISIBLE);
                        interested.setText("You Have Shown Interest in Socializing");
                    } else {
                        likeSudo.setVisibility(View.INVISIBLE);
                        head1.setVisibility(View.INVISIBLE);
                        head2.setVisibility(View.INVISIBLE);
                        head3.setVisibility(View.INVISIBLE);

                        likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The animation starts as soon as the button is tapped, before the
                                // server has answered the like request.
                                Common.animateLogo(mImageDrawable, head1, head2, head3, likeSudo, dislikeSudo, null, "like", disLikeButton, null);

                                PostUserLikeStatusTask postUserLikeStatusTask = new PostUserLikeStatusTask(
                                        getApplicationContext(), new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {

                                        Boolean isLiked = (Boolean)output;
                                        // Only a true result removes the like listener, so a
                                        // failed like leaves the button tappable for another try.
                                        if(isLiked){
                                            likeButton.setOnClickListener(null);
                                            // Marks the match as liked in the local content
                                            // provider: the selection is null and the user id is
                                            // the only selection argument, so which rows change is
                                            // up to the provider's update.
                                            ContentValues cv = new ContentValues();
                                            cv.put("is_liked", 1);
                                            ContentResolver resolver =getApplicationContext().getContentResolver();
                                            resolver.update(SocializeContract.MatchEntry.CONTENT_URI, cv, null,
                                                    new String[]{user.getUserId().toString()});

                                            interested.setText("You Have Shown Interest in Socializing");
                                        }
                                    }
                                });

                                postUserLikeStatusTask.execute(user.getUserId(), "like");
                            }
                        });

                        disLikeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Common.animateLogo(dislikeDrawable, dislikeHead1, dislikeHead2, dislikeHead3, likeSudo, dislikeSudo, null, "dislike", likeButton, null);
                                // Dislike sends its request without a callback, and the dislike
                                // listener stays attached after the tap.
                                new PostUserLikeStatusTask(getApplicationContext()).execute(user.getUserId(), "dislike");
                            }
                        });

                    }

                    // A null image set falls back to a single slide of the user's Facebook image
                    // URI; an empty but non-null set adds no slides at all.
                    if (user.getImageSet() != null) {

                        for (Image pic : user.getImageSet()) {
                            TextSliderView textSliderV = new TextSliderView(ViewUserDetails.this);
                            textSliderV.image(pic.getImgUrl()).setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderShow.addSlider(textSliderV);
                        }
                    } else {
                        TextSliderView textSliderView = new TextSliderView(ViewUserDetails.this);
                        textSliderView.image(user.getFbImageUri()).setScaleType(BaseSliderView.ScaleType.Fit);
                        sliderShow.addSlider(textSliderView);
                    }

                    String name = user.getFirstName();
                    getSupportActionBar().setTitle(Common.getCamelCaseMsg(name));

                    // The about section is hidden when the text is null or empty, so no heading
                    // appears over blank text.
                    if(user.getAboutMe()!=null && !user.getAboutMe().isEmpty()) {
                        aboutUserHeading.setText(Common.getCamelCaseMsg(name) + " Says");
                        aboutUserContainer.setVisibility(View.VISIBLE);
                        aboutUser.setText(user.getAboutMe());
                    } else {
                        aboutUserContainer.setVisibility(View.GONE);
                    }



                    // All interests are read back as a JSON list of InterestObject from the
                    // ALLINTERESTS preferences. If the key is absent, json is null and Gson
                    // returns null, which makes every lookup below return -1 and skip.
                    SharedPreferences sharedPrefs = getSharedPreferences(Application.ALLINTERESTS, Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = sharedPrefs.getString("All_Interest_List", null);
                    Type type = new TypeToken<ArrayList<InterestObject>>() {
                    }.getType();
                    List<InterestObject> allInterests = gson.fromJson(json, type);

                    List<InterestObject> thisUserAllInterest = new ArrayList<>();
                    List<InterestObject> thisUserCommonInterest = new ArrayList<>();
                    List<InterestObject> thisUserOtherInterest = new ArrayList<>();

                    // Flattens the user's interests into one list of catalogue entries, one per
                    // sub-interest. A sub-interest listed twice is added twice.
                    if(user.getInterestSet() != null && user.getInterestSet().size() > 0) {

                        for (Interest interest : user.getInterestSet()) {
                            int parentInterestId = interest.getInterestId();
                            for (SubInterest subInterest : interest.getSubInterests()) {
                                // Look up the full interest entry by its sub-interest id
                                InterestObject temp = new InterestObject();
                                temp.setChildInterestId(subInterest.getSubInterestId());
                                // indexOf compares with InterestObject.equals, so this lookup
                                // depends on equals matching entries by child interest id alone.
                                // A sub-interest missing from the stored catalogue is skipped.
                                int index = allInterests != null ? allInterests.indexOf(temp) : -1;
                                if (index < 0) {
                                    continue;
                                }
                                InterestObject interestObject = allInterests.get(index);


                                thisUserAllInterest.add(interestObject);

                            }
                        }
                    }

                    // Splits the matched entries by whether Common.getInterestList contains them,
                    // which again uses InterestObject.equals. For example, five matches of which
                    // two are in that list give two common and three other interests.
                    if (thisUserAllInterest != null && thisUserAllInterest.size() > 0) {
                        for (InterestObject intObj : thisUserAllInterest) {
                            if (Common.getInterestList().contains(intObj)) {
                                thisUserCommonInterest.add(intObj);
                            } else {
                                thisUserOtherInterest.add(intObj);
                            }
                        }
                    }

                    // The common grid is shown only when at least one interest is shared;
                    // setExpanded(true) lets the grid grow to full height inside the scroll view.
                    if (thisUserAllInterest != null && thisUserCommonInterest.size() > 0) {
                        commonInterestContainer.setVisibility(View.VISIBLE);
                        commonInterestGrid = (ExpandableHeightGridView) findViewById(R.id.gv_user_details_common_interests);
                        commonInterestGrid.setExpanded(true);
                        final InterestGridAdapter gridAdapter = new InterestGridAdapter(getBaseContext(), thisUserCommonInterest, commonInterestContainer,false);
                        commonInterestGrid.setAdapter(gridAdapter);
                    }else {
                        commonInterestContainer.setVisibility(View.GONE);
                    }

                    // The heading depends on whether a common section is also shown: with two
                    // common and three other interests it reads "Other Interest Of" plus the name,
                    // and with no common ones it reads "Interests of" plus the name.
                    if (thisUserOtherInterest.size() > 0) {
                        if (thisUserCommonInterest.size() > 0) {
                            otherInterestHeading.setText("Other Interest Of " + Common.getCamelCaseMsg(name));
                        } else {
                            otherInterestHeading.setText("Interests of " + Common.getCamelCaseMsg(name));
                        }

                        otherInterestContainer.setVisibility(View.VISIBLE);
                        otherInterestGrid = (ExpandableHeightGridView) findViewById(R.id.gv_user_details_other_interests);
                        otherInterestGrid.setExpanded(true);
                        final InterestGridAdapter gridAdapter = new InterestGridAdapter(getBaseContext(), thisUserOtherInterest, otherInterestContainer,false);
                        otherInterestGrid.setAdapter(gridAdapter);
                    } else {
                        otherInterestContainer.setVisibility(View.GONE);
                    }

                }
            }
        });

        // The fetch runs asynchronously; everything in processFinish above happens only after it
        // completes.
        fetchUserTask.execute(Application.USER_OPS.VIEW_PROFILE_IN_ACTIVE_EVENT.toString(), userId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Only the home (up) button is handled, by acting like Back; any other item returns false so
     * it is left to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handleClick = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handleClick = false;
        }

        return handleClick;
    }

    // Fades the action bar background in as the header image scrolls away
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // headerHeight is how far the slider can scroll before its bottom meets the action
            // bar. For example, a 1080-pixel slider under a 168-pixel bar gives 912.
            final int headerHeight = findViewById(R.id.slider).getHeight() - getSupportActionBar().getHeight();
            // The scroll offset is clamped to the range 0 to headerHeight, so overscroll stays
            // transparent and the bar is fully opaque past the header. With headerHeight 912, t =
            // 456 gives ratio 0.5 and alpha 127. If headerHeight is 0, the ratio is NaN and the
            // cast gives alpha 0.
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
        }
    };

}
