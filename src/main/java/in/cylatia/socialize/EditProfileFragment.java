/*
 * Runs the profile editing screen. It loads the logged-in user and fills a fixed row of image
 * slots, an about text, an interest grid with an autocomplete search, and email and birthdate
 * fields that appear only when the profile lacks them. Picking, replacing, deleting or marking an
 * image as default only changes flags on the slot objects held by profileImages and the list of
 * image ids to remove. The save menu item then runs updateUserDetails. It turns those flags, the
 * removal list and Common's map of changed interests into a User whose images are tagged D, A or
 * R. It posts that User with FetchUserTask and restarts the main tab activity. Interest state
 * lives in Common's shared lists, which onCreateView reloads from the user and whose change map it
 * empties before editing begins.
 */
package in.cylatia.socialize;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.cylatia.socialize.adapters.InterestGridAdapter;
import in.cylatia.socialize.adapters.ItemAutoTextAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.Image;
import in.cylatia.socialize.model.Interest;
import in.cylatia.socialize.model.SubInterest;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.rest.FetchUserTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.ExpandableHeightGridView;
import in.cylatia.socialize.util.ImageUtils;
import in.cylatia.socialize.util.InterestObject;
import in.cylatia.socialize.util.ProfileImageView;
import in.cylatia.socialize.util.ProfileImages;
import in.cylatia.socialize.util.UserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EditProfileFragment extends Fragment {
    /**
     * Request code for the gallery picker started by AddImageListener; onActivityResult matches it
     * to fill the tapped slot.
     */
    private static final int SELECTED_PIC = 1;
    private static final int CROPPED_PIC = 2;
    private static ArrayList<String> interestList = new ArrayList<String>();
    private static final String LOG_TAG = EditProfileFragment.class.getSimpleName();
    private User userProfile = null;
    private InterestGridAdapter interestGridAdapter;
    private InterestObject interestObject;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Date chosen in the date picker; updateUserDetails sends it only when the stored profile has
     * no birthdate.
     */
    private Date customBirthdate = null;
    private View currentView = null;
    /**
     * Slot whose image or edit button was tapped last. It is set before the picker starts so
     * onActivityResult knows which slot receives the chosen picture.
     */
    private ProfileImageView currentPIV;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout horizontalLine;
    private LinearLayout emailContainer, dobContainer;
    private TextView emailHeading, dobHeading;
    private EditText emailEditText, dobEditText;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;
    public LinearLayout selectedInterestContainer;
    private ExpandableHeightGridView interestGridView;
    /**
     * Holds the fixed image slots, the image count, the ids queued for removal, the default image
     * id and the default-changed flag, shared by every listener here and by updateUserDetails.
     */
    private ProfileImages profileImages = new ProfileImages(getActivity());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives the save item in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Records in shared Common state that the edit page has built its view.
        Common.isIntentFromEditProfilePage = true;
        currentView = rootView;


        userProfile = UserUtils.getLoggedInUser(getActivity());

        //Populating InterestSet.
        if (userProfile != null) {
            // The interest list is rebuilt from the user first. The change map is then emptied so
            // that on save it holds only additions and removals made on this screen.
            Common.updateInterestList(getActivity(), userProfile);
            Common.getInterestListUpdate().clear();       // this will just keep a list of newly added/removed chid interests.
        } else {
            Toast.makeText(getActivity(), "Failed loading Interests", Toast.LENGTH_SHORT).show();
        }

        horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsv_edit_profile);

        // Binds slot i to the views whose ids are that name plus the index, looked up by name
        // through getIdentifier; for example slot 0 uses cv_edit_profile0, iv_profile_pic0 and
        // iv_edit_profile_delete0. Both the image and the edit button open the picker. Controls
        // start hidden and appear only once an image loads.
        for (int i = 0; i < profileImages.getMaxUserImages(); i++) {
            profileImages.getImageCardView(i).setCardView((CardView) rootView.
                    findViewById(getResources().getIdentifier("cv_edit_profile" + i, "id",
                            getActivity().getPackageName())));
            profileImages.getImageCardView(i).setImage((ImageView) rootView.
                    findViewById(getResources().getIdentifier("iv_profile_pic" + i, "id",
                            getActivity().getPackageName())));
            profileImages.getImageCardView(i).setImageContainer((FrameLayout) rootView.
                    findViewById(getResources().getIdentifier("fl_profile_pic" + i, "id",
                            getActivity().getPackageName())));
            profileImages.getImageCardView(i).setDeleteButton((ImageView) rootView.
                    findViewById(getResources().getIdentifier("iv_edit_profile_delete" + i, "id",
                            getActivity().getPackageName())));
            profileImages.getImageCardView(i).setDefaultButton((ImageView) rootView.
                    findViewById(getResources().getIdentifier("iv_edit_profile_dp" + i, "id",
                            getActivity().getPackageName())));
            profileImages.getImageCardView(i).setEditButton((ImageView) rootView.
                    findViewById(getResources().getIdentifier("iv_edit_profile_tap" + i, "id",
                            getActivity().getPackageName())));
            profileImages.getImageCardView(i).getImage().setOnClickListener(new AddImageListener
                    (profileImages.getImageCardView(i)));
            profileImages.getImageCardView(i).getEditButton().setOnClickListener(new
                    AddImageListener(profileImages.getImageCardView(i)));
            profileImages.getImageCardView(i).getDeleteButton().setOnClickListener(new
                    DeleteButtonListener(profileImages.getImageCardView(i)));
            profileImages.getImageCardView(i).getDefaultButton().setOnClickListener(new
                    DefaultButtonListener(profileImages.getImageCardView(i)));
            // Container ids are 1-based, so slot 0 gets 1. updateUserDetails compares this with
            // its 1-based sequence counter to detect a slot whose position has shifted.
            profileImages.getImageCardView(i).setContainerId(i + 1);
            profileImages.getImageCardView(i).hideControls();
        }


        EditText aboutUser = (EditText) currentView.findViewById(R.id.et_about_user);
        aboutUser.setTypeface(Common.getRobotoRegular());
        TextView aboutYouHeading = (TextView) currentView.findViewById(R.id.tv_about_you);
        aboutYouHeading.setTypeface(Common.getRobotoLight());
        if (userProfile != null && userProfile.getAboutMe() != null)
            aboutUser.setText(userProfile.getAboutMe());

        //InterestGridView Customisation.
        selectedInterestContainer = (LinearLayout) rootView.
                findViewById(R.id.ll_edit_profile_selected_interests_container);
        // With no interests yet, the selected-interests area is hidden; adding one through search
        // or the full list makes it visible again.
        if (Common.getInterestList().isEmpty())
            selectedInterestContainer.setVisibility(View.GONE);
        else
            selectedInterestContainer.setVisibility(View.VISIBLE);
        MaterialRippleLayout seeAllInterest = (MaterialRippleLayout) rootView.
                findViewById(R.id.ll_edit_profile_seeall_interests_ripple);
        TextView interestNotFound = (TextView) rootView.findViewById(R.id.tv_edit_profile_interestnotfound);
        interestNotFound.setTypeface(Common.getRobotoRegular());
        TextView seeAllInterests = (TextView) rootView.findViewById(R.id.tv_edit_profile_seeall);
        seeAllInterests.setTypeface(Common.getRobotoRegular());
        autoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.actv_edit_profile);

        final TextView userInterestsHeading = (TextView) currentView.findViewById(R.id.tv_user_interest_heading);
        userInterestsHeading.setTypeface(Common.getRobotoLight());

        final TextView selectedInterestsHeading = (TextView) currentView.findViewById(R.id.tv_selected_interest_heading);
        selectedInterestsHeading.setTypeface(Common.getRobotoLight());


        interestGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.gv_edit_profile);
        interestGridView.setExpanded(true);
        // This rootView is actually the inflated layout
        interestGridView.setAdapter(new InterestGridAdapter(getActivity(),
                Common.getInterestList(), selectedInterestContainer, true));

        final ItemAutoTextAdapter autoTextAdapter = new ItemAutoTextAdapter(getActivity(), selectedInterestContainer, interestGridView);
        autoCompleteTextView.setTypeface(Common.getRobotoThin());
        // A threshold of 1 shows suggestions after the first typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoTextAdapter);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String childInterestName, childInterestIcon, interestColor;
                int parentInterestId, childInterestId;
                // Each suggestion is a cursor row. Columns are read by name, and
                // getColumnIndexOrThrow throws IllegalArgumentException if the adapter's query
                // lacks one of them.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                childInterestName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                childInterestIcon = cursor.getString(cursor.getColumnIndexOrThrow("sub_interest_image"));
                interestColor = cursor.getString(cursor.getColumnIndexOrThrow("color_code"));
                childInterestId = cursor.getInt(cursor.getColumnIndexOrThrow("sub_interest_id"));
                parentInterestId = cursor.getInt(cursor.getColumnIndexOrThrow("interest_id"));

                interestObject = new InterestObject();
                interestObject.setChildInterestId(childInterestId);
                interestObject.setParentInterestId(parentInterestId);
                interestObject.setChildInterestName(childInterestName);
                interestObject.setChildInterestIcon(childInterestIcon);
                interestObject.setInterestColor(interestColor);

                // The duplicate test uses InterestObject's equals against the shared list, so a
                // match only shows a toast and nothing is recorded.
                if (!Common.getInterestList().contains(interestObject)) {

                    // State 1 marks an addition. The change map is keyed by child interest id, so
                    // a later change to the same id replaces the earlier entry. On save this state
                    // becomes the SubInterest status.
                    interestObject.setState(1);
                    selectedInterestContainer.setVisibility(View.VISIBLE);
                    Common.getInterestListUpdate().put(interestObject.getChildInterestId(), interestObject);
                    Common.getInterestList().add(interestObject);
                    ((BaseAdapter) interestGridView.getAdapter()).notifyDataSetChanged();
                } else
                    Toast.makeText(getActivity(), interestObject.getChildInterestName() + "is already your Interest", Toast.LENGTH_SHORT).show();


                // Hides the keyboard and clears the field so the next search starts empty.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                autoCompleteTextView.setText(null);

            }
        });
        seeAllInterest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllInterests.class);
                // Request code 4 is handled in onActivityResult, which refreshes the grid from the
                // shared interest list that the other screen may have changed.
                startActivityForResult(intent, 4);
            }

        });


        if (userProfile != null) {
            // user data is present. this may be because user has clicked from 'Your profile' section
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Profile");
        }
        // The up arrow is hidden while Common reports a first visit; saving writes firstTime false
        // to the startup preferences.
        if (Common.isFirstTime(getActivity()))
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Existing images are sorted by ascending sequence id and placed in slots 0, 1, 2 in that
        // order. With sequence ids 3, 1 and 2, slot 0 gets the image with id 1.
        if (userProfile != null && userProfile.getImageSet() != null) {
            final List<Image> images = userProfile.getImageSet();
            Collections.sort(images, new Comparator<Image>() {
                @Override
                public int compare(Image lhs, Image rhs) {
                    return lhs.getSequenceId() < rhs.getSequenceId() ? -1 :
                            1;
                }
            });


            // Each loaded image keeps its server id and is marked set but not to-add. On save it
            // is sent only as an R entry, and only when the default changed or its slot position
            // no longer matches its sequence. Each image also adds one to totalImages.
            for (int i = 0; i < images.size(); i++) {
                final ProfileImageView profileImageView = profileImages.getImageCardView(i);
                profileImageView.setImageId(images.get(i).getImageId());
                profileImageView.setIsImageSet(true);
                if (images.get(i).isDefaultImg()) {
                    profileImageView.getDefaultButton().setBackground
                            (getResources().getDrawable(R.drawable.active_profile_pic));
                    profileImageView.setIsDefault(true);
                    profileImages.setDefaultImageId(images.get(i).getImageId());
                }
                profileImages.totalImages++;
                profileImageView.getImage().setBackgroundResource(0);

                // Controls appear only after a successful load. The default image keeps its delete
                // button hidden, so it cannot be removed until another image is made default. On
                // error the controls stay hidden.
                Picasso.with(getActivity()).load(images.get(i).getImgUrl()).placeholder(R.drawable.image_progress_circle).resize(400, 400).centerCrop().into(profileImageView.getImage(), new Callback() {
                    @Override
                    public void onSuccess() {
                        profileImageView.showControls();
                        if (profileImageView.isDefault())
                            profileImageView.getDeleteButton().setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });

            }
        } else if (userProfile != null) {
            final ProfileImageView profileImageView = profileImages.getImageCardView(0);
            profileImageView.setIsImageSet(true);
            profileImageView.getDefaultButton().setBackground
                    (getResources().getDrawable(R.drawable.active_profile_pic));
            profileImageView.setIsDefault(true);
            profileImages.setIsDefaultChanged(true);
            profileImageView.setToAdd(true);
            profileImages.totalImages++;
            profileImageView.getImage().setBackgroundResource(0);
            Picasso.with(getActivity()).load(userProfile.getFbImageUri()).placeholder(R.drawable.image_progress_circle).resize(400, 400).centerCrop().into(profileImageView.getImage(), new Callback() {
                @Override
                public void onSuccess() {
                    profileImageView.showControls();
                    if (profileImageView.isDefault())
                        profileImageView.getDeleteButton().setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
        }


        /**
         ############### For the Email and dob ############
         */
        horizontalLine = (LinearLayout) rootView.findViewById(R.id.ll_edit_profile_email_dob_border);
        // The divider starts hidden and is shown whenever either the email or the birthdate field
        // must still be filled in.
        horizontalLine.setVisibility(View.GONE);
        emailContainer = (LinearLayout) rootView.findViewById(R.id.ll_edit_profile_email_container);
        emailContainer.setVisibility(View.VISIBLE);
        dobContainer = (LinearLayout) rootView.findViewById(R.id.ll_edit_profile_dob_container);
        dobContainer.setVisibility(View.VISIBLE);
        emailHeading = (TextView) rootView.findViewById(R.id.tv_edit_profile_email_heading);
        emailHeading.setTypeface(Common.getRobotoLight());
        dobHeading = (TextView) rootView.findViewById(R.id.tv_edit_profile_dob_heading);
        dobHeading.setTypeface(Common.getRobotoLight());
        emailEditText = (EditText) rootView.findViewById(R.id.et_edit_profile_email);
        emailEditText.setTypeface(Common.getRobotoThin());
        dobEditText = (EditText) rootView.findViewById(R.id.et_edit_profile_dob);
        dobEditText.setTypeface(Common.getRobotoThin());
        // Shown dates use day-month-year with zero padding; 5 March 1990 becomes 05-03-1990.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        if (userProfile != null && userProfile.getEmailId() != null)
            emailContainer.setVisibility(View.GONE);
        else
            horizontalLine.setVisibility(View.VISIBLE);

        if (userProfile != null && userProfile.getBirthDate() != null)
            dobContainer.setVisibility(View.GONE);
        else
            horizontalLine.setVisibility(View.VISIBLE);

        // TYPE_NULL keeps the soft keyboard away, so the date can only be set through the dialog.
        dobEditText.setInputType(InputType.TYPE_NULL);
        dobEditText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
        Calendar newCalendar = Calendar.getInstance();
        // The dialog opens on today's date. onDateSet receives a 0-based month, the same
        // convention as Calendar, so it is passed straight to set. The time of day is taken from
        // the moment of picking.
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                customBirthdate = newDate.getTime();
                dobEditText.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        TextView userName = (TextView) currentView.findViewById(R.id.tv_user_name);
        if (userProfile != null) {
            // Shows the name as first name, a comma and the age. If building the age throws, which
            // the log message ties to a missing birthdate, only the name is shown.
            try {
                userName.setText(Common.getCamelCaseMsg(userProfile.getFirstName()) + ","
                        + Common.convertDateToAge(userProfile.getBirthDate()));
            } catch (Exception e) {
                Log.d(LOG_TAG, "user's birthday got null");
                userName.setText(Common.getCamelCaseMsg(userProfile.getFirstName()));
            }

            userName.setTypeface(Common.getRobotoBold());
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Saving clears the firstTime flag with a synchronous commit and then builds and sends the
        // update; the item is still passed to the superclass afterwards.
        if (item.getItemId() == R.id.menu_save) {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    Application.STARTUP, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("firstTime", false);
            prefsEditor.commit();


            updateUserDetails();
        }

        return super.onOptionsItemSelected(item);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECTED_PIC:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen picture's content URI, resized to 500x500 and centre-cropped into
                    // the tapped slot.
                    Uri uri = data.getData();
                    Picasso.with(getActivity()).load(uri).resize(500, 500).centerCrop().into(currentPIV.getImage(), new Callback() {
                        @Override
                        public void onSuccess() {
                            // The slot's flags change only after the picture has loaded, so a
                            // failed load leaves the slot as it was.
                            try {
                                currentPIV.showControls();
                                currentPIV.setToAdd(true);
                                currentPIV.setIsImageSet(true);
                                // Replacing a slot that has a server image queues that image id
                                // for removal, because the new picture is uploaded as an addition.
                                // The id stays on the slot, so a second pick for the same slot
                                // finds it already queued and increments totalImages instead.
                                if (currentPIV.getImageId() != null) {
                                    if (!profileImages.removeImageIds.contains(currentPIV.getImageId()))
                                        profileImages.removeImageIds.add(currentPIV.getImageId());
                                    else
                                        profileImages.totalImages++;
                                }

                            } catch (Exception e) {
                                Log.d(LOG_TAG, "Exception while putting image on profileImageView Container");
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });

                }
                break;
            // Returning from the full interest list refreshes the grid and shows the selected area
            // while the shared list exists.
            case 4:
                if (Common.getInterestList() != null) {
                    ((BaseAdapter) interestGridView.getAdapter()).notifyDataSetChanged();
                    selectedInterestContainer.setVisibility(View.VISIBLE);
                }
                break;
        }

    }


    /**
     * Copies the user and clears the image and interest sets, so only changed entries are sent. It
     * then appends deletions first, then one entry per changed slot in slot order.
     */
    private void updateUserDetails() {
        // this method creates a user object to be sent to server which indicates the new profile.
        User updatedProfile = new User(userProfile);
        updatedProfile.setImageSet(null);
        updatedProfile.setInterestSet(null);
        EditText aboutUser = (EditText) currentView.findViewById(R.id.et_about_user);
        updatedProfile.setAboutMe(String.valueOf(aboutUser.getText()));
        List<Image> imageSet = new ArrayList<Image>();
        // Next 1-based sequence number. It advances for every slot that keeps an image, so empty
        // slots close up the numbering.
        int seqId = 1;

        // Removal entries carry only the image id and op D.
        for (Integer removeImgId : profileImages.removeImageIds) {
            Image img = new Image();
            img.setImageId(removeImgId);
            img.setOpType("D");
            imageSet.add(img);
        }

        // Worked example: slot 0 holds server image 7 in container 1, slot 1 is empty and slot 2
        // holds a server image in container 3. Slot 0 matches seqId 1, so nothing is sent and
        // seqId becomes 2. Slot 1 is skipped. Slot 2's container 3 differs from 2, so it is sent
        // as R with sequence 2. A newly picked image is always sent as A with the next sequence.
        for (int i = 0; i < profileImages.getMaxUserImages(); i++) {
            if (profileImages.getImageCardView(i).isToAdd()) {
                Image img = new Image();
                img.setSequenceId(seqId++);
                // The upload is encoded from the drawable currently shown in the slot, which is
                // the resized and cropped picture, not the original file.
                img.setImage(ImageUtils.drawableToBase64
                        (profileImages.getImageCardView(i).getImage().getDrawable()));

                img.setDefaultImg(profileImages.getImageCardView(i).isDefault());
                img.setOpType("A");
                imageSet.add(img);
            } else if (profileImages.getImageCardView(i).isImageSet() &&
                    (profileImages.isDefaultChanged() || profileImages.getImageCardView(i).getContainerId() != seqId)) {
                Image img = new Image();
                img.setImageId(profileImages.getImageCardView(i).getImageId());
                img.setSequenceId(seqId++);
                img.setDefaultImg(profileImages.getImageCardView(i).isDefault());
                img.setOpType("R");
                imageSet.add(img);
            } else if (profileImages.getImageCardView(i).isImageSet()) {
                seqId++;
            }
        }
        // The image set stays null when nothing changed, so the request omits images entirely.
        if (imageSet.size() > 0)
            updatedProfile.setImageSet(imageSet);

        List<Interest> interests = new ArrayList<Interest>();
        List<SubInterest> subInterestSet = new ArrayList<SubInterest>();
        // Each changed interest becomes a SubInterest with its child id and state. All of them are
        // grouped under one Interest with no other fields set.
        for (InterestObject intObj : Common.getInterestListUpdate().values()) {
            SubInterest subInterest = new SubInterest();
            subInterest.setSubInterestId(intObj.getChildInterestId());
            subInterest.setStatus(intObj.getState());
            subInterestSet.add(subInterest);
        }
        if (subInterestSet.size() > 0) {
            Interest interest = new Interest();
            interest.setSubInterests(subInterestSet);
            interests.add(interest);
            updatedProfile.setInterestSet(interests);
        }
        // A birthdate already on the profile is never overwritten from this screen.
        if (userProfile.getBirthDate() == null && customBirthdate != null) {
            updatedProfile.setBirthDate(customBirthdate);
        }

        // When the task finishes, a returned user replaces the stored login and reloads the
        // interest list. The main tab activity is then started in a cleared task whether or not a
        // user came back.
        FetchUserTask fetchUserTask = new FetchUserTask(getActivity(),
                Application.USER_OPS.UPDATE_PROFILE.toString(), new AsyncResponse() {

            @Override
            public void processFinish(Object output) {
                User user = (User) output;
                if (user != null) {
                    UserUtils.updateLoggedInUser(getActivity(), user);
                    Common.updateInterestList(getActivity(), user);
                }
                Intent intent = new Intent(getActivity(), SocializeMainTab.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        // As AsyncTask can be executed only once, so need to create new instance
        // every time an AsyncTask needs to be executed.
        fetchUserTask.execute(Application.USER_OPS.UPDATE_PROFILE.toString(), updatedProfile);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Queries the interests provider URI for every row and column with no filter or sort order.
     * The caller owns the returned cursor, which the content resolver may return as null.
     */
    private Cursor getAllInterests() {

        Uri allInterestsUri = SocializeContract.InterestEntry.buildInterestUri();

        Cursor cursor = getActivity().getContentResolver().query(
                allInterestsUri,
                null,
                null,
                null,
                null
        );
        return cursor;
    }


    /**
     * Remembers its slot in currentPIV, then opens a chooser for any image type. The result
     * arrives in onActivityResult under SELECTED_PIC.
     */
    public class AddImageListener implements View.OnClickListener {
        ProfileImageView profileImageView;

        public AddImageListener(ProfileImageView piv) {
            this.profileImageView = piv;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            currentPIV = profileImageView;
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECTED_PIC);


        }
    }

    public class DefaultButtonListener implements View.OnClickListener {
        ProfileImageView profileImageView;

        public DefaultButtonListener(ProfileImageView piv) {
            this.profileImageView = piv;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            // Every slot first loses the default flag and gets the inactive icon, and any slot
            // holding an image gets its delete button back. Only then is this slot marked, so
            // exactly one slot ends up default.
            for (int j = 0; j < profileImages.getMaxUserImages(); j++) {
                profileImages.getImageCardView(j).getDefaultButton().setBackground
                        (getResources().getDrawable(R.drawable.inactive_profile_pic));
                profileImages.getImageCardView(j).setIsDefault(false);
                if (profileImages.getImageCardView(j).isImageSet()) {
                    profileImages.getImageCardView(j).getDeleteButton().setVisibility(View.VISIBLE);
                }
            }
            // Setting this flag makes updateUserDetails resend every kept image as R with its new
            // default flag.
            profileImages.setIsDefaultChanged(true);
            profileImageView.getDefaultButton().setBackground
                    (getResources().getDrawable(R.drawable.active_profile_pic));
            profileImageView.getDeleteButton().setVisibility(View.GONE);
            profileImageView.setIsDefault(true);
        }
    }

    public class DeleteButtonListener implements View.OnClickListener {
        ProfileImageView profileImageView;

        public DeleteButtonListener(ProfileImageView piv) {
            this.profileImageView = piv;
        }

        /**
         * On Yes, the slot is emptied and shows the add-picture image. A server image id is queued
         * for removal and totalImages is decremented only once, because the id is then cleared
         * from the slot. A picked but unsaved picture is dropped without touching the count.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        profileImageView.hideControls();
                        profileImageView.setToAdd(false);
                        profileImageView.setIsImageSet(false);
                        if (profileImageView.getImageId() != null &&
                                !profileImages.removeImageIds.contains(profileImageView.getImageId())) {
                            profileImages.totalImages--;
                            profileImages.removeImageIds.add(profileImageView.getImageId());
                            profileImageView.setImageId(null);
                        }
                        Picasso.with(getActivity()).load(R.drawable.addpic).into(profileImageView.getImage());

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            // The AppCompat dialog theme is applied through this wrapper so the confirmation uses
            // that style.
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            builder.setMessage("Remove this Pic?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
    }
}
