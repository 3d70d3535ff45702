/*
 * Binds rows of an event cursor into list items showing the event name, start date and time,
 * venue, three counts and a background image, and wires up each row's controls. Tapping the image
 * area or the see-details area records the list's scroll position in Common, sets
 * Common.isEventDetailsCheckIn from the row's check_in value, and opens EventDetails with the
 * row's fields as extras. The going/not-going switch is first drawn by setCheckInSwitchVal and
 * then handed to Common.setCheckInSwitchListner along with the progress views and rootView. Only
 * the five-argument constructor sets rootView and listView, so with the three-argument one no
 * scroll position is saved.
 */
package in.cylatia.socialize.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.cylatia.socialize.EventDetails;
import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.model.Event;
import in.cylatia.socialize.util.DateUtils;

public class EventListAdapter extends CursorAdapter
{
    private final String LOG_TAG = EventListAdapter.class.getSimpleName();
    /**
     * Reassigned on every bindView call; the holder the code actually uses is the one read back
     * from the view's tag.
     */
    ViewHolder viewHolder = null;
    /**
     * Passed to Common.setCheckInSwitchListner in the view array, and null when the three-argument
     * constructor is used.
     */
    View rootView = null;
    /**
     * When non-null, its scroll position is copied into Common before EventDetails opens.
     */
    ListView listView = null;
    /**
     * Both constructors give the superclass flags 0 whatever flags value is passed in.
     */
    public EventListAdapter(Context context, Cursor c, int flags) {
        super(context, c, 0);
    }
    public EventListAdapter(Context context, Cursor c, int flags,View rootView,ListView listView) {
        super(context, c, 0);
        this.rootView = rootView;
        this.listView = listView;
    }


    /**
     * Holds the child views of one row so the click handlers and the switch code can reach them;
     * bindView stores it as the view's tag.
     */
    public class ViewHolder {
        ImageView eventBbImage;
        FrameLayout imgContainer;
        LinearLayout openDetailsPage;
        TextView time;
        TextView endTime;

        TextView location;
        TextView date;
        TextView endDate;
        TextView eventShortDesc;
        LinearLayout checkIn;
        TextView checkInText;
        TextView femaleTag;
        TextView maleTag;
        TextView fbTag;
        TextView femaleCount;
        TextView maleCount;
        TextView fbCount;
        Switch aSwitch;
        LinearLayout progressOverlay;
        ProgressBar progressBar;
        TextView goingText,notgoingText;
        LinearLayout eventContainer;
        TextView eventName;
        LinearLayout seeDetailsContainer;
        LinearLayout locationContainer;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_view_events, parent, false);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Every column is read up front into final locals so the click listeners below can capture
        // them; getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
        // the cursor.
        final String eventName = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
        String eventShortDesc = cursor.getString(cursor.getColumnIndexOrThrow("sort_desc"));
        final String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        final String location = cursor.getString(cursor.getColumnIndexOrThrow("venue"));
        final int maleCount = cursor.getInt(cursor.getColumnIndexOrThrow("male_count"));
        final int femaleCount = cursor.getInt(cursor.getColumnIndexOrThrow("female_count"));
        final int fbCount = cursor.getInt(cursor.getColumnIndexOrThrow("fb_count"));
        final String isCheckIn = cursor.getString(cursor.getColumnIndexOrThrow("check_in"));
        final String eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id"));
        // event_date, end_time and start_time are stored as numeric strings, and Long.parseLong
        // throws NumberFormatException on a null or non-numeric value. end_time supplies both the
        // end date and the end time text.
        final String eventDate = DateUtils.getDateFromLong(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("event_date"))));
        final String eventEndDate = DateUtils.getDateFromLong(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("end_time"))));
        final String eventEndTime = DateUtils.getTimeFromLong(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("end_time"))));
        final String eventStartTime = DateUtils.getTimeFromLong(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("start_time"))));
        final String bgImage = cursor.getString(cursor.getColumnIndexOrThrow("logo"));
        // A fresh holder is filled and set as the tag on every bind, so recycled views have their
        // children looked up again each time.
        viewHolder = new ViewHolder();

        if (view != null) {

            viewHolder.imgContainer = (FrameLayout) view.findViewById(R.id.fl_event_list_img_container);
            viewHolder.seeDetailsContainer = (LinearLayout) view.findViewById(R.id.ll_event_list_see_details_container);
            viewHolder.aSwitch = (Switch) view.findViewById(R.id.sw_event_list_switch);
            viewHolder.goingText = (TextView)view.findViewById(R.id.tv_event_list_going);
            viewHolder.goingText.setTypeface(Common.getRobotoRegular());
            viewHolder.notgoingText = (TextView)view.findViewById(R.id.tv_event_list_notgoing);
            viewHolder.notgoingText.setTypeface(Common.getRobotoRegular());

            viewHolder.eventContainer = (LinearLayout) view.findViewById(R.id.ll_event_list_main_container);
            viewHolder.eventName = (TextView) view.findViewById(R.id.tv_event_list_heading);
            viewHolder.eventName.setTypeface(Common.getRobotoBold());
            viewHolder.date = (TextView) view.findViewById(R.id.tv_event_list_date);
            viewHolder.date.setTypeface(Common.getRobotoRegular());

            viewHolder.location = (TextView) view.findViewById(R.id.tv_event_list_location);
            viewHolder.location.setTypeface(Common.getRobotoRegular());
            viewHolder.femaleCount = (TextView) view.findViewById(R.id.tv_event_list_female_count);
            viewHolder.femaleCount.setTypeface(Common.getRobotoRegular());
            viewHolder.femaleTag = (TextView) view.findViewById(R.id.tv_event_list_female_tag);
            viewHolder.femaleTag.setTypeface(Common.getRobotoThin());

            viewHolder.maleCount = (TextView) view.findViewById(R.id.tv_event_list_male_count);
            viewHolder.maleCount.setTypeface(Common.getRobotoRegular());
            viewHolder.maleTag = (TextView) view.findViewById(R.id.tv_event_list_male_tag);
            viewHolder.maleTag.setTypeface(Common.getRobotoThin());

            viewHolder.fbCount = (TextView) view.findViewById(R.id.tv_event_list_facebookfriend_count);
            viewHolder.fbCount.setTypeface(Common.getRobotoRegular());
            viewHolder.fbTag = (TextView) view.findViewById(R.id.tv_event_list_facebookfriend_tag);
            viewHolder.fbTag.setTypeface(Common.getRobotoThin());

            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pb_event_list);
            viewHolder.progressOverlay = (LinearLayout) view.findViewById(R.id.fl_event_list_progressBg);
            viewHolder.eventBbImage = (ImageView) view.findViewById(R.id.iv_event_bg);
            viewHolder.locationContainer = (LinearLayout)view.findViewById(R.id.ll_event_list_location_container);
            view.setTag(viewHolder);

        }
        ViewHolder mainViewHolder = (ViewHolder) view.getTag();

        // Slot 1 of this array sets the size of the background image further down.
        int[] deviceParams = Common.getDeviceParameters(context);

        mainViewHolder.eventName.setText(eventName);
        // The date and start time are joined into one line as "date, time"; the end date and end
        // time appear only on the details screen.
        mainViewHolder.date.setText(eventDate + ", "+eventStartTime);
        mainViewHolder.location.setText(location);
        mainViewHolder.femaleCount.setText(Integer.toString(femaleCount));
        mainViewHolder.maleCount.setText(Integer.toString(maleCount));
        mainViewHolder.fbCount.setText(Integer.toString(fbCount));
        // The see-details area and the image container carry identical listeners, so any change to
        // the extras has to be made in both.
        mainViewHolder.seeDetailsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the first visible position and the pixel offset of its top edge below the
                // list padding, so the list can return to the same place. For example, a first
                // child at top -40 with padding 0 stores -40, and a list with no children stores
                // 0.
                if(listView != null ) {
                    Common.eventListIndex = listView.getFirstVisiblePosition();
                    View v1 = listView.getChildAt(0);
                    Common.eventListTop = (v1 == null) ? 0 : (v1.getTop() - listView.getPaddingTop());
                }
                // Any check_in value other than "0" counts as checked in, which matches the way
                // the switch state is chosen further down.
                if(isCheckIn.equals("0")) {
                    Common.isEventDetailsCheckIn = false;
                }else {
                    Common.isEventDetailsCheckIn = true;
                }
                // The counts are sent as strings and the end as one "end date, end time" string,
                // so EventDetails has to read them in those forms.
                Intent intent = new Intent(context,EventDetails.class);
                intent.putExtra("event_name",eventName);
                intent.putExtra("description",description);
                intent.putExtra("event_location",location);
                intent.putExtra("female_count",Integer.toString(femaleCount));
                intent.putExtra("male_count",Integer.toString(maleCount));
                intent.putExtra("fb_count",Integer.toString(fbCount));
                intent.putExtra("logo",bgImage);
                intent.putExtra("isCheckIn",isCheckIn);
                intent.putExtra("eventId",eventId);
                intent.putExtra("eventDate",eventDate);
                intent.putExtra("eventTime",eventStartTime);
                intent.putExtra("eventEndTime",eventEndDate +", "+eventEndTime);
                context.startActivity(intent);

            }
        });

        mainViewHolder.imgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listView != null ) {
                    Common.eventListIndex = listView.getFirstVisiblePosition();
                    View v1 = listView.getChildAt(0);
                    Common.eventListTop = (v1 == null) ? 0 : (v1.getTop() - listView.getPaddingTop());
                }
                if(isCheckIn.equals("0")) {
                    Common.isEventDetailsCheckIn = false;
                }else {
                    Common.isEventDetailsCheckIn = true;
                }
                Intent intent = new Intent(context,EventDetails.class);
                intent.putExtra("event_name",eventName);
                intent.putExtra("description",description);
                intent.putExtra("event_location",location);
                intent.putExtra("female_count",Integer.toString(femaleCount));
                intent.putExtra("male_count",Integer.toString(maleCount));
                intent.putExtra("fb_count",Integer.toString(fbCount));
                intent.putExtra("logo",bgImage);
                intent.putExtra("isCheckIn",isCheckIn);
                intent.putExtra("eventId",eventId);
                intent.putExtra("eventDate",eventDate);
                intent.putExtra("eventTime",eventStartTime);
                intent.putExtra("eventEndTime",eventEndDate +", "+eventEndTime);
                context.startActivity(intent);

            }
        });



        // Giving the overlay a click listener makes it consume taps, so they do not reach the row
        // views underneath while it is shown.
        mainViewHolder.progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        // Sets the switch and the label colours from the cursor value before
        // Common.setCheckInSwitchListner is attached below.
        setCheckInSwitchVal(context,mainViewHolder,!isCheckIn.equals("0"));

         // The image is given a width of deviceParams[1] and a height of that value divided by
         // 1.8, and Picasso resizes the download to match. For example, 1080 gives 1080 by 600.
         mainViewHolder.eventBbImage.getLayoutParams().height = (int)(deviceParams[1] / 1.8);
         mainViewHolder.eventBbImage.getLayoutParams().width = deviceParams[1];
         Picasso.with(context).load(bgImage).resize(deviceParams[1], (int)(deviceParams[1] / 1.8)).into(mainViewHolder.eventBbImage);

        // A new Event carries the current check-in state and counts to Common's switch handler;
        // Integer.parseInt needs check_in to be numeric.
        Event currentEventState = new Event();
        currentEventState.setCheckIn(Integer.parseInt(isCheckIn));
        currentEventState.setFemaleCount(femaleCount);
        currentEventState.setMaleCount(maleCount);
        // The handler depends on the array order: switch, progress bar, overlay, rootView, three
        // null slots, then the going and not-going labels.
        Common.setCheckInSwitchListner(context, currentEventState, eventId, new Object[]{mainViewHolder.aSwitch, mainViewHolder.progressBar,
                mainViewHolder.progressOverlay, rootView,
                null, null, null, mainViewHolder.goingText, mainViewHolder.notgoingText}, true);

    }

    /**
     * When checked, the going label gets R.color.going and not-going is dimmed; when unchecked,
     * this is reversed using R.color.notgoing. In both cases the switch is set to match.
     */
    public void setCheckInSwitchVal(Context context,ViewHolder mainViewHolder,boolean isChecked){
        if(isChecked) {
            mainViewHolder.goingText.setTextColor(context.getResources().getColor(R.color.going));
            mainViewHolder.notgoingText.setTextColor(context.getResources().getColor(R.color.pTextColorDark1));
            mainViewHolder.aSwitch.setChecked(true);
        }else {
            mainViewHolder.goingText.setTextColor(context.getResources().getColor(R.color.pTextColorDark1));
            mainViewHolder.notgoingText.setTextColor(context.getResources().getColor(R.color.notgoing));
            mainViewHolder.aSwitch.setChecked(false);
        }
    }


}
