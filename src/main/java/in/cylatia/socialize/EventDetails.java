/*
 * Shows one event's details, taken from Intent string extras, together with a going/not-going
 * switch whose check-in handling is passed to Common.setCheckInSwitchListner. The header image is
 * loaded with Picasso and sized from device parameters. The action bar background is a
 * ColorDrawable that starts transparent and becomes opaque as the NotifyingScrollView scrolls past
 * the header. On create, the activity sets Common flags marking that the event and match tabs were
 * reached from this details screen. Pressing back restarts SocializeMainTab in a cleared task.
 */
package in.cylatia.socialize;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.model.Event;
import in.cylatia.socialize.util.NotifyingScrollView;

public class EventDetails extends AppCompatActivity {
	/**
	 * This one drawable is both set on the action bar and changed by the scroll listener, so an
	 * alpha change shows on the bar.
	 */
	private Drawable mActionBarBackgroundDrawable;
	private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
			// The fade distance is the header container height minus the action bar height, so the
			// bar is fully opaque just as the header scrolls out under it.
			final int headerHeight = findViewById(R.id.rl_event_detail_image_container).getHeight() - getSupportActionBar().getHeight();
			// The scroll offset is clamped into 0..headerHeight. For example, with a header of 600
			// and a bar of 150 the distance is 450, and t = 225 gives ratio 0.5 and alpha 127; t
			// of 450 or more gives 255.
			final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
			final int newAlpha = (int) (ratio * 255);
			mActionBarBackgroundDrawable.setAlpha(newAlpha);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details);
		Common.isEventTabFromDetailsIntent = true;
		Common.isMatchTabFromDetailsIntent = true;

		// Only index 1 of these parameters is used, both as the image width and, divided by 1.8,
		// as the header height (1080 gives 600).
		int[] deviceParams = Common.getDeviceParameters(this);

		String eventHeading = getIntent().getStringExtra("event_name");
		String eventDiscription = getIntent().getStringExtra("description");
		String eventLocation = getIntent().getStringExtra("event_location");
		String eventFemaleCount = getIntent().getStringExtra("female_count");
		String eventMaleCount = getIntent().getStringExtra("male_count");
		String eventFbCount = getIntent().getStringExtra("fb_count");
		String eventBg = getIntent().getStringExtra("logo");
		final String eventId = getIntent().getStringExtra("eventId");
		String eventDate = getIntent().getStringExtra("eventDate");
		String eventTime = getIntent().getStringExtra("eventTime");
		String eventEndTime = getIntent().getStringExtra("eventEndTime");

		setTitle(eventHeading);

		TextView heading = (TextView)findViewById(R.id.tv_event_detail_heading);
		heading.setText(eventHeading);
		heading.setTypeface(Common.getRobotoBold());

		TextView locationHeading = (TextView)findViewById(R.id.tv_event_detail_where_heading);
		locationHeading.setTypeface(Common.getRobotoRegular());
		TextView location = (TextView)findViewById(R.id.tv_event_detail_where);
		location.setText(eventLocation);
		location.setTypeface(Common.getRobotoRegular());

		TextView eventDayHeading = (TextView)findViewById(R.id.tv_event_detail_start_heading);
		eventDayHeading.setTypeface(Common.getRobotoRegular());
		TextView eventDay = (TextView)findViewById(R.id.tv_event_detail_start);
		eventDay.setText(eventDate+", "+eventTime);
		eventDay.setTypeface(Common.getRobotoRegular());

		TextView eventEndDayHeading = (TextView)findViewById(R.id.tv_event_detail_end_heading);
		eventEndDayHeading.setTypeface(Common.getRobotoRegular());
		TextView eventEndDay = (TextView)findViewById(R.id.tv_event_detail_end);
		eventEndDay.setText(eventEndTime);
		eventEndDay.setTypeface(Common.getRobotoRegular());

		TextView areYouGoing = (TextView)findViewById(R.id.tv_event_detail_areyougoing);
		areYouGoing.setTypeface(Common.getRobotoRegular());
		final TextView going= (TextView)findViewById(R.id.tv_event_details_going);
		going.setTypeface(Common.getRobotoRegular());
		final TextView notGoing = (TextView)findViewById(R.id.tv_event_details_notgoing);
		notGoing.setTypeface(Common.getRobotoRegular());

		TextView descriptionHeading = (TextView)findViewById(R.id.tv_event_detail_dis_heading);
		descriptionHeading.setTypeface(Common.getRobotoRegular());
		TextView discription = (TextView)findViewById(R.id.tv_event_detail_dis);
		discription.setText(eventDiscription);
		discription.setTypeface(Common.getRobotoRegular());

		TextView peopleGoingHeading = (TextView)findViewById(R.id.tv_event_details_ppl_heading);
		peopleGoingHeading.setTypeface(Common.getRobotoRegular());
		TextView femaleCount = (TextView)findViewById(R.id.tv_event_detail_no_of_females);
		femaleCount.setText(eventFemaleCount + " Girls");
		femaleCount.setTypeface(Common.getRobotoRegular());
		TextView maleCount = (TextView)findViewById(R.id.tv_event_detail_no_of_males);
		maleCount.setText(eventMaleCount + " Boys");
		maleCount.setTypeface(Common.getRobotoRegular());
		TextView fbCount = (TextView)findViewById(R.id.tv_event_detail_no_of_fb_friends);
		fbCount.setText(eventFbCount + " fb Friends");
		fbCount.setTypeface(Common.getRobotoRegular());

		Switch aSwitch = (Switch)findViewById(R.id.sw_event_details_switch);
		// This listener only recolors the labels: checked highlights going, unchecked highlights
		// not going.
		aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					going.setTextColor(getResources().getColor(R.color.going));
					notGoing.setTextColor(getResources().getColor(R.color.pTextColorDark1));
				}else{
					going.setTextColor(getResources().getColor(R.color.pTextColorDark1));
					notGoing.setTextColor(getResources().getColor(R.color.notgoing));	}
			}
		});

		RelativeLayout logoContainer = (RelativeLayout)findViewById(R.id.rl_event_detail_image_container);
		logoContainer.setMinimumHeight((int) (deviceParams[1] / 1.8));
		ImageView logo = (ImageView)findViewById(R.id.iv_event_detail_image);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_event_detail);
		final LinearLayout progressOverlay = (LinearLayout) findViewById(R.id.fl_event_detail_progressBg);
		// Swallows clicks so the overlay blocks the views beneath it
		progressOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The initial switch state comes from Common.isEventDetailsCheckIn and is set before
		// Common.setCheckInSwitchListner is called below.
		if(!Common.isEventDetailsCheckIn){
			going.setTextColor(getResources().getColor(R.color.pTextColorDark1));
			notGoing.setTextColor(getResources().getColor(R.color.notgoing));
			aSwitch.setChecked(false);
		}else{
			going.setTextColor(getResources().getColor(R.color.going));
			notGoing.setTextColor(getResources().getColor(R.color.pTextColorDark1));
			aSwitch.setChecked(true);
		}


		// The female_count and male_count extras must be integer strings, because they are parsed
		// here.
		Event currentEventState = new Event();
		currentEventState.setCheckIn(-1);
		currentEventState.setFemaleCount(Integer.parseInt(eventFemaleCount));
		currentEventState.setMaleCount(Integer.parseInt(eventMaleCount));
		// The views are passed by position in an Object array, so their order, including the null
		// in the fourth slot, must match what Common.setCheckInSwitchListner reads.
		Common.setCheckInSwitchListner(this,
				currentEventState,
				eventId,
				new Object[] {aSwitch,progressBar,progressOverlay,null,getSupportActionBar(),maleCount,femaleCount,going,notGoing},
				false
		);

		// The image is resized to the same width-by-width/1.8 box as the container's minimum
		// height.
		Picasso.with(this).load(eventBg).resize(deviceParams[1],(int)(deviceParams[1]/1.8)).into(logo);

		// Alpha starts at 0, so the bar is transparent over the header until the user scrolls.
		mActionBarBackgroundDrawable = new ColorDrawable(Color.parseColor("#3F51B5"));
		mActionBarBackgroundDrawable.setAlpha(0);
		getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

		NotifyingScrollView notifyingScrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);
		notifyingScrollView.setOnScrollChangedListener(mOnScrollChangedListener);

		final Drawable.Callback drawableCallback = new Drawable.Callback() {
			@Override
			public void invalidateDrawable(Drawable who) {
				getSupportActionBar().setBackgroundDrawable(who);
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {}
		};
		// Below API 17 the callback re-sets the action bar background each time the drawable is
		// invalidated, as setAlpha does, so alpha changes are pushed to the bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mActionBarBackgroundDrawable.setCallback(drawableCallback);
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_event_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// Instead of returning to the previous screen, back starts the main tab screen in a new,
		// cleared task, with no transition animation.
		Intent intent = new Intent(getApplicationContext(),SocializeMainTab.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
}
