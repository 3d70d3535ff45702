package in.cylatia.socialize.util;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.MatchList;
import in.cylatia.socialize.rest.FetchUserMatchListTask;

import java.util.Date;
import java.util.List;

/**
 * Fills the Match tab from the event state. Every method reads and writes the views held in
 * Common.matchTabComponents.
 */
public class MatchUtils {
    /**
     * activeEvent must not be null. 0 means not at any event, a negative value means several
     * active events to choose from, and a positive value is the id of the event the user is at.
     */
    public static void updateMatchTabView(final Context context, Integer activeEvent){

        // Resets visibility first so each branch only has to turn on what it shows.
        Common.matchTabComponents.hideComponentsInitially();

        // If the user is not at any event then show the "Not in any event" button components
        if(activeEvent == 0){

            // Make the button container visible
            Common.matchTabComponents.getButtonContainer().setVisibility(View.VISIBLE);

            // Show Button "Not in an Event"
            Common.matchTabComponents.getBtnNotInAnyEvent().setVisibility(View.VISIBLE);

        }
        else if(activeEvent < 0){

            // Show a button for each of the first three active events
            List<Integer> activeEventIds = EventUtils.getActiveEventsList(context);

            // Counts from 1. Only the first three ids get a button; later ids are passed over
            // while the loop still runs.
            int eventCount = 1;
            Common.matchTabComponents.getButtonContainer().setVisibility(View.VISIBLE);
            Common.matchTabComponents.getScrollContainer().setVisibility(View.VISIBLE);

            for(final Integer eventId : activeEventIds){
                if(eventCount == 1){
                    Common.matchTabComponents.getBtnInEvent1().setVisibility(View.VISIBLE);
                    Common.matchTabComponents.getBtnInEvent1().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // eventId is captured per iteration, so each button checks in to its
                            // own event. The title is then taken from the text shown on the
                            // clicked button.
                            EventUtils.setCheckedInEvent(context, eventId);
                            Common.matchTabComponents.getButtonContainer().setVisibility(View.GONE);
                            fetchActiveUsersAtEvent(context);

                            Button button = (Button)v;
                            Common.matchTabComponents.getActiveEventName().setVisibility(View.VISIBLE);
                            Common.matchTabComponents.getActiveEventName().setText("You are at: " + button.getText());
                        }
                    });


                    // Query to fill the text of the Button
                    Cursor eventCursor = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                            null, null,
                            new String[]{eventId.toString()},
                            null);

                    // If no event row is found, the button keeps whatever text it had before.
                    // getColumnIndexOrThrow throws if the cursor has no event_name column.
                    if(eventCursor.moveToNext()){
                        String eventName = eventCursor.getString(eventCursor.getColumnIndexOrThrow("event_name"));
                        Common.matchTabComponents.getBtnInEvent1().setText(eventName);
                    }
                    eventCursor.close();
                }
                if(eventCount == 2){
                    Common.matchTabComponents.getBtnInEvent2().setVisibility(View.VISIBLE);
                    Common.matchTabComponents.getBtnInEvent2().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventUtils.setCheckedInEvent(context, eventId);
                            Common.matchTabComponents.getButtonContainer().setVisibility(View.GONE);
                            fetchActiveUsersAtEvent(context);

                            Button button = (Button)v;
                            Common.matchTabComponents.getActiveEventName().setVisibility(View.VISIBLE);
                            Common.matchTabComponents.getActiveEventName().setText("You are at: " + button.getText());
                        }
                    });

                    // Query to fill the text of the Button
                    Cursor eventCursor = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                            null, null,
                            new String[]{eventId.toString()},
                            null);

                    if(eventCursor.moveToNext()){
                        String eventName = eventCursor.getString(eventCursor.getColumnIndexOrThrow("event_name"));
                        Common.matchTabComponents.getBtnInEvent2().setText(eventName);
                    }
                    eventCursor.close();
                }
                if(eventCount == 3){
                    Common.matchTabComponents.getBtnInEvent3().setVisibility(View.VISIBLE);
                    Common.matchTabComponents.getBtnInEvent3().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventUtils.setCheckedInEvent(context, eventId);
                            Common.matchTabComponents.getButtonContainer().setVisibility(View.GONE);
                            fetchActiveUsersAtEvent(context);

                            Button button = (Button)v;
                            Common.matchTabComponents.getActiveEventName().setVisibility(View.VISIBLE);
                            Common.matchTabComponents.getActiveEventName().setText("You are at: " + button.getText());
                        }
                    });

                    // Query to fill the text of the Button
                    Cursor eventCursor = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                            null, null,
                            new String[]{eventId.toString()},
                            null);

                    if(eventCursor.moveToNext()){
                        String eventName = eventCursor.getString(eventCursor.getColumnIndexOrThrow("event_name"));
                        Common.matchTabComponents.getBtnInEvent3().setText(eventName);
                    }
                    eventCursor.close();
                }
                eventCount ++;
            }
        }
        else if(activeEvent > 0) {
            // Show the title with text "You are at"
            Common.matchTabComponents.getActiveEventName().setVisibility(View.VISIBLE);

            // Find the name of the event to show
            Cursor cursor = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                    null, null, new String[]{activeEvent.toString()}, null);

            // With no matching row the title stays visible but its text is not updated. Users are
            // fetched either way.
            if (cursor.moveToNext()) {
                String eventName = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));

                // Set the event name as Title in the view
                Common.matchTabComponents.getActiveEventName().setText("You are at: " + eventName);
            }
            cursor.close();

            // Get the Users to fill the view in GridView
            fetchActiveUsersAtEvent(context);
        }
    }

    /**
     * Shows the swipe view, then loads matches from the backend when the last fetch is at least
     * two minutes old, and from the local content provider otherwise.
     */
    public static void fetchActiveUsersAtEvent(final Context context){

        Common.matchTabComponents.getSwipeView().setVisibility(View.VISIBLE);

        // If we are here that means fetching or populating of User Images is called.
        // Here we will check if passed inactivity period has taken place or not,
        // If it has taken place then set the isMatchListStale variable as true otherwise set it as false.
        // Step 1:- Fetch the lastMatchListFetchTime
        Date lastFetchTime = Common.getLastMatchListFetchTime(context);
        // With no stored fetch time, isMatchListStale keeps whatever value it already has.
        if (lastFetchTime != null){
            // Step 2:- Add 2mins to lastFetchTime
            Date idlePeriod = new Date(lastFetchTime.getTime() + 2*60*1000);

            // Step 3:- Compare the current time with idlePeriod
            Date dnow = new Date();
            int eq = dnow.compareTo(idlePeriod);
            // compareTo returns 0 exactly at the two-minute mark, which counts as stale.
            if(eq < 0){
                // Meaning current time is not yet over the idle period. So Fetch from local database
                Common.isMatchListStale = false;
            }
            else{
                // Meaning current time is over the idle period. So Fetch from Backend Server
                Common.isMatchListStale = true;
            }
        }

        if(Common.isMatchListStale){

            // Fetch User Profiles Json from the backend server
            FetchUserMatchListTask fetchUserMatchListTask = new FetchUserMatchListTask(context, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    List<MatchList> resultRows = (List<MatchList>)output;
                    // A null result falls to the else branch and hides the message, just like a
                    // non-empty list.
                    if(resultRows != null && resultRows.size() == 0){
                        Common.matchTabComponents.getNoUserAtEventContainer().setVisibility(View.VISIBLE);
                        Common.matchTabComponents.getNoUsersAtEvent().setVisibility(View.VISIBLE);
                        Common.matchTabComponents.getNoUsersAtEvent().setTypeface(Common.getRobotoRegular());
                        Common.matchTabComponents.getNoUsersAtEvent().setText("No user found! \n Swipe down to Refresh");
                    }
                    else {
                        // entries fetched successfully
                        // so hide the noUserAtEventContainer and noUsersAtEvent
                        Common.matchTabComponents.getNoUserAtEventContainer().setVisibility(View.GONE);
                        Common.matchTabComponents.getNoUsersAtEvent().setVisibility(View.GONE);
                    }
                }
            });

            // Call the User Profile Fetching task
            // pass the Gridview object as the input
            fetchUserMatchListTask.execute(Common.matchTabComponents.getUserProfilesList());

            // The list is marked fresh and the time stored as soon as the task starts, not when it
            // finishes. For the next two minutes reads go to the local database even if this fetch
            // fails.
            Common.isMatchListStale = false;

            // Now update the last fetch time
            Common.setLastMatchListFetchTime(context, new Date());
        }
        else {
            // Fetch all matches from the local content provider
            Cursor cursor = context.getContentResolver().query(SocializeContract.MatchEntry.CONTENT_URI,
                    null, null, null, null);
            // Only an empty table shows the message. Otherwise the message keeps its current
            // visibility.
            if (cursor.getCount() == 0){
                Common.matchTabComponents.getNoUserAtEventContainer().setVisibility(View.VISIBLE);
                Common.matchTabComponents.getNoUsersAtEvent().setVisibility(View.VISIBLE);
                Common.matchTabComponents.getNoUsersAtEvent().setTypeface(Common.getRobotoRegular());
                Common.matchTabComponents.getNoUsersAtEvent().setText("No user found! \n Swipe down to Refresh");
            }
            cursor.close();
        }

    }
}
