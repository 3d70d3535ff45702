/*
 * Runs one of three event operations against the REST API off the UI thread: listing the events
 * near a location, checking in to an event, or checking out of one. The first array element of
 * execute() picks the operation. Results are written to the events table through the content
 * resolver. Back on the UI thread, onPostExecute dismisses the spinner dialog created in
 * onPreExecute, hands a result to the AsyncResponse delegate if one was given, and for a
 * successful listing rebinds the ListView from the stored rows. The constructor used decides which
 * of these follow-up steps have the views and task string they need.
 */
package in.cylatia.socialize.rest;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;

import dmax.dialog.SpotsDialog;

import in.cylatia.socialize.R;
import in.cylatia.socialize.adapters.EventListAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.Event;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.LocationUtils;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FetchEventTask extends AsyncTask<Object, Void, Object> {

    /**
     * Tag used for every log line written by this task.
     */
    private final String LOG_TAG = FetchEventTask.class.getSimpleName();
    private Context mContext = null;
    public AsyncResponse delegate = null;
    private ListView eventListview = null;
    private View rootView = null;
    private EventListAdapter eventListAdapter = null;
    /**
     * Set only by the task constructors; it picks the dialog message and whether the delegate
     * receives a subscribe flag, an unsubscribe flag or the event list. It is independent of the
     * request type passed to execute().
     */
    private String task = null;
    /**
     * Written by the location request in doInBackground and read in setEventListToAdapter to query
     * the stored events for that same location.
     */
    private String userLocation = "";
    private Switch subscribeButton = null;
    /**
     * Becomes true only after the server returns status 200 and the local row has been updated;
     * onPostExecute reports it when task is SUBSCRIBE.
     */
    private boolean isSubscribed = false;
    /**
     * Unsubscribe counterpart of isSubscribed, reported when task is UNSUBSCRIBE.
     */
    private boolean isUnsubscribed = false;
    /**
     * Snapshot of the event as the caller last saw it; the new male or female count is computed
     * from this object rather than re-read from the database.
     */
    private Event currentEventState = null;
    AlertDialog progDailog = null;

    public FetchEventTask(Context context) {
        mContext = context;
    }

    public FetchEventTask(Context context, AsyncResponse asyncResponse) {
        mContext = context;
        delegate = asyncResponse;
    }

    /**
     * The only constructors that provide rootView and eventListview, which setEventListToAdapter
     * needs before it will bind anything.
     */
    public FetchEventTask(Context context, ListView eventListview, EventListAdapter eventListAdapter, View rootView) {
        mContext = context;
        this.eventListview = eventListview;
        this.eventListAdapter = eventListAdapter;
        this.rootView = rootView;
    }

    public FetchEventTask(Context context, ListView eventListview, EventListAdapter eventListAdapter, View rootView, AsyncResponse asyncResponse) {
        mContext = context;
        this.eventListview = eventListview;
        this.eventListAdapter = eventListAdapter;
        this.rootView = rootView;
        this.delegate = asyncResponse;
    }

    /**
     * Used for check-in and check-out, so onPreExecute and onPostExecute can tell those runs apart
     * from a listing.
     */
    public FetchEventTask(Context context, String task) {
        mContext = context;
        this.task = task;
    }

    public FetchEventTask(Context context, String task, AsyncResponse asyncResponse) {
        mContext = context;
        this.task = task;
        this.delegate = asyncResponse;
    }

    @Override
    protected Object doInBackground(Object... params) {

        List<Event> eventList = null;

        // The location request needs three parameters. Subscribe and unsubscribe read six: type,
        // location, user id, event id as a numeric String, a Switch and the current Event.
        if (params.length < 3) {
            Log.e(LOG_TAG, "Parameters not provided to the thread. Use param 1: <requestType>, param 2: <location>, param 3: <userId>. param 3: <eventId>, param 3: <linearLayout>");
            return null;
        }

        // The casts fix the types: the request type and location are Strings and the user id is an
        // Integer. Any other type throws ClassCastException before any network call is made.
        String requestType = (String) params[0];
        String location = (String) params[1];
        Integer userId = (Integer) params[2];

        Log.i(LOG_TAG, "FetchEventTask called with requestType: " + requestType +
        " and location: " + location);

        // The request type is matched against the enum's toString value, so callers must pass that
        // exact string.
        if (requestType.equals(Application.EVENT_OPS.EVENTS_BY_LOCATION.toString())) {
            Log.i(LOG_TAG, "Request: Event by location");
            this.userLocation = location;
            eventList = fetchEventListByLocation(location, userId);
        }
        else if (requestType.equals(Application.EVENT_OPS.SUBSCRIBE.toString())) {
            // The event id arrives as text and is parsed here, so a value such as "42" becomes 42
            // for the URL path.
            Integer eventId = Integer.parseInt(((String) params[3]));
            this.subscribeButton = (Switch) params[4];
            this.currentEventState = (Event) params[5];
            subscribeForEvent(eventId, userId);
        }
        else
            if (requestType.equals(Application.EVENT_OPS.UNSUBSCRIBE.toString())) {
            Integer eventId = Integer.parseInt(((String) params[3]));
            this.subscribeButton = (Switch) params[4];
            this.currentEventState = (Event) params[5];
            unsubscribeFromEvent(eventId, userId);
        }
        // Stays null for subscribe and unsubscribe, so onPostExecute passes null to the delegate
        // and skips the list refresh in those cases.
        return eventList;
    }

    /**
     * Fetch the events for the given location from the Rest API, parse the
     * JSON response and store the events in DB.
     *
     * @param location
     * @param userId
     */
    private List<Event> fetchEventListByLocation(String location, Integer userId) {

        // This needs to be declared outside the try/catch
        // so that it can be closed in the finally block.
        HttpURLConnection urlConnection = null;

        // Will contain the raw JSON response as a string.
        String eventListStr = null;
        List<Event> eventList = null;

        // For user 7 and location "Downtown", the URL is the API base followed by
        // /user/7/events/Downtown. appendPath encodes each segment, so spaces in a location are
        // escaped.
        try {
            // Construct the URL for the API query
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(userId.toString())
                    .appendPath("events")
                    .appendPath(location)
                    .build();

            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            // A null body skips parsing, saving and the location setup, so the method returns null
            // and no list refresh follows.
            eventListStr = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if (eventListStr != null) {
                Type listType = new TypeToken<ArrayList<Event>>(){}.getType();
                eventList = RestUtils.getArrayFromJson(eventListStr, listType);
                // The database is replaced only after the JSON has been parsed, and any exception
                // from parsing or saving ends up in the catch below.
                saveEventsToDb(eventList);
                // Runs only after the events have been fetched and saved without an exception.
                LocationUtils.prepareLocationServicesForNewUser(mContext);
            }
        } catch (Exception e) {
            // If the code didn't successfully get the data, there's no point in
            // attempting to parse it.
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            // The connection is released whether the call succeeded, returned nothing or threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return eventList;
    }

    /**
     * Use the Rest API to subscribe for an event
     * @param eventId
     * @param userId
     */
    private void subscribeForEvent(Integer eventId, Integer userId) {

        // This needs to be declared outside the try/catch
        // so that it can be closed in the finally block.
        HttpURLConnection urlConnection = null;

        // Will contain the raw JSON response as a string.
        String responseStr = null;

        // For user 7 and event 42, this sends a GET to base/user/7/event/42/subscribe.
        try {
            // Construct the URL for the API query
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(userId.toString())
                    .appendPath("event")
                    .appendPath(eventId.toString())
                    .appendPath("subscribe")
                    .build();

            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            responseStr = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if (responseStr != null) {
                // Only the exact string "200" counts as success. A status such as "201", or a
                // missing status, is logged as a failure and leaves isSubscribed false.
                String responseStatus = RestUtils.getResponseStatus(responseStr);
                // Update the flag if we get a proper status
                if ((responseStatus != null) && (responseStatus.equals("200"))) {
                    Log.i(LOG_TAG, "Subscribed for an event: " + eventId);
                    // Update the check-in flag of the given event in DB and
                    // increase the male/female count of the current event state.
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("event_id", eventId.toString());
                    eventValues.put("check_in", "1");
                    if (this.currentEventState != null) {
                        String userGender = UserUtils.getLoggedInUser(mContext).getGender();
                        // The gender check ignores case, so "M", "m", "Male" and "male" all
                        // increase male_count. Any other value increases female_count. If the
                        // logged-in user has a null gender, toLowerCase throws, the catch below
                        // logs the error, and the flag stays false.
                        if (userGender.toLowerCase().equals("m")
                                || userGender.toLowerCase().equals("male")) {
                            // With a snapshot male count of 4, this stores 5. No count is written
                            // when no snapshot was passed.
                            eventValues.put("male_count", currentEventState.getMaleCount() + 1);
                        }
                        else {
                            eventValues.put("female_count", currentEventState.getFemaleCount() + 1);
                        }
                    }
                    // Stores the check-in flag and any adjusted count through the events content
                    // provider, passing this event's id as the selection argument.
                    mContext.getContentResolver().update(
                            SocializeContract.EventEntry.CONTENT_URI,
                            eventValues,
                            "event_id",
                            new String[]{eventId.toString()}
                    );
                    isSubscribed = true;
                    // Process-wide flag in Common, set alongside the local result so other screens
                    // see the event as checked in.
                    Common.isEventDetailsCheckIn = true;
                }
                else {
                    Log.e(LOG_TAG, "Failed to subscribe for an event: " + eventId);
                }
            }
        } catch (Exception e) {
            // If the code didn't successfully get the data, there's no point in
            // attempting to parse it.
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Use the Rest API to unsubscribe for an event
     * @param eventId
     * @param userId
     */
    private void unsubscribeFromEvent(Integer eventId, Integer userId) {

        // This needs to be declared outside the try/catch
        // so that it can be closed in the finally block.
        HttpURLConnection urlConnection = null;

        // Will contain the raw JSON response as a string.
        String responseStr = null;

        // For user 7 and event 42, this sends a GET to base/user/7/event/42/unsubscribe.
        try {
            // Construct the URL for the API query
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(userId.toString())
                    .appendPath("event")
                    .appendPath(eventId.toString())
                    .appendPath("unsubscribe")
                    .build();

            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            responseStr = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if (responseStr != null) {
                String responseStatus = RestUtils.getResponseStatus(responseStr);
                // Update the flag if we get a proper status
                if ((responseStatus != null) && (responseStatus.equals("200"))) {
                    Log.i(LOG_TAG, "UnSubscribed for an event: " + eventId);
                    // Update the check-in flag of the given event in DB and
                    // decrease the male/female count of the current event state.
                    ContentValues eventValues = new ContentValues();
                    eventValues.put("event_id", eventId.toString());
                    eventValues.put("check_in", "0");

                    if (this.currentEventState != null) {
                        String userGender = UserUtils.getLoggedInUser(mContext).getGender();
                        if (userGender.toLowerCase().equals("m")
                                || userGender.toLowerCase().equals("male")) {
                            // Mirrors the subscribe path with a decrement, so a snapshot male
                            // count of 5 is stored as 4.
                            eventValues.put("male_count", currentEventState.getMaleCount() - 1);
                        }
                        else {
                            eventValues.put("female_count", currentEventState.getFemaleCount() - 1);
                        }
                    }
                    mContext.getContentResolver().update(
                            SocializeContract.EventEntry.CONTENT_URI,
                            eventValues,
                            "event_id",
                            new String[]{eventId.toString()}
                    );
                    isUnsubscribed = true;
                    // Clears the shared check-in flag only on a confirmed check-out.
                    Common.isEventDetailsCheckIn = false;
                }
                else {
                    Log.e(LOG_TAG, "Failed to unsubscribe for an event: " + eventId);
                }
            }
        } catch (Exception e) {
            // If the code didn't successfully get the data, there's no point in
            // attempting to parse it.
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * All stored events are deleted before any insert. An exception partway through the loop
     * therefore leaves only the rows inserted before it. An empty list leaves the table empty.
     */
    private void saveEventsToDb(List<Event> eventList) throws Exception {

        // Clean up old event data. We don't care about the old events
        mContext.getContentResolver().delete(SocializeContract.EventEntry.CONTENT_URI,
                null,
                null);

        for(int index = 0; index < eventList.size(); index++){
            ContentValues eventValues = new ContentValues();
            eventValues.put("event_id", eventList.get(index).getEventId());
            eventValues.put("event_name", eventList.get(index).getEventName());
            eventValues.put("sort_desc", eventList.get(index).getShortDesc());
            eventValues.put("description", eventList.get(index).getDescription());
            // The date and time fields are stored as epoch milliseconds through Date.getTime. A
            // null date throws here and is caught by fetchEventListByLocation.
            eventValues.put("event_date", eventList.get(index).getEventDate().getTime());
            eventValues.put("start_time", eventList.get(index).getStartTime().getTime());
            eventValues.put("end_time", eventList.get(index).getEndTime().getTime());
            eventValues.put("repeat", eventList.get(index).getRepeat());
            eventValues.put("location", eventList.get(index).getLocation());
            eventValues.put("latitude", eventList.get(index).getLatitude());
            eventValues.put("radius", eventList.get(index).getRadius());
            eventValues.put("longitude", eventList.get(index).getLongitude());
            eventValues.put("logo", eventList.get(index).getLogo());
            eventValues.put("venue", eventList.get(index).getEventVenue());
            // Add male/female count and check-in for the given event
            eventValues.put("male_count", eventList.get(index).getMaleCount());
            eventValues.put("female_count", eventList.get(index).getFemaleCount());
            eventValues.put("fb_count", eventList.get(index).getFbCount());
            eventValues.put("check_in", eventList.get(index).getCheckIn());

            // Each event is inserted as its own row. The old rows were already removed, so ids
            // from the previous fetch do not conflict.
            mContext.getContentResolver().insert(SocializeContract.EventEntry.CONTENT_URI, eventValues);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is created for every task so that onPostExecute always has one to dismiss.
        progDailog = new SpotsDialog(mContext, R.style.LoadingEventsPb);
        progDailog.setCancelable(false);
        try {
            // For check-in and check-out only the message is set. show() is called only in the
            // listing branch, so the spinner appears only while events load.
            if ((this.task != null) && (this.task).equals(Application.EVENT_OPS.SUBSCRIBE.toString())) {
                progDailog.setMessage(Common.getDisplayMsg("checking in..."));
            }
            else if ((this.task != null) && (this.task).equals(Application.EVENT_OPS.UNSUBSCRIBE.toString())) {
                progDailog.setMessage(Common.getDisplayMsg("checking out..."));
            }
            else {
                progDailog.setMessage(Common.getDisplayMsg("Loading Events..."));
                progDailog.show();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Unable to start event progress dialog");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object events) {
        super.onPostExecute(events);
        if ((progDailog != null) || progDailog.isShowing()) {
            try {
                // An exception from dismiss is logged rather than thrown, so the delegate callback
                // below still runs.
                progDailog.dismiss();
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while dismissing progress dialog");
            }
        }
        // Check-in and check-out tasks hand the delegate a Boolean success flag. All other tasks
        // hand it the returned list, which may be null.
        if (this.delegate != null) {
            if ((this.task != null) && (this.task).equals(Application.EVENT_OPS.SUBSCRIBE.toString())) {
                this.delegate.processFinish(this.isSubscribed);
            }
            else if ((this.task != null) && (this.task).equals(Application.EVENT_OPS.UNSUBSCRIBE.toString())) {
                this.delegate.processFinish(this.isUnsubscribed);
            }
            else this.delegate.processFinish(events);
        }
        // Non-null only after a location request whose response was parsed, so the list is rebuilt
        // only in that case.
        if (events != null) {
            setEventListToAdapter();
        }
    }

    private void setEventListToAdapter() {
        // Requires the list-view constructors; tasks built without views skip the refresh quietly.
        if ((rootView != null) && (eventListview != null)) {
            // Take the list of events from Database and render it using List view.
            Uri eventForLocationUri = SocializeContract.EventEntry.buildEventWithLocation(userLocation);
            // Reads back the rows just saved for the location given to doInBackground, ordered by
            // start_time, so the list shows events in start order.
            Cursor cursor = mContext.getContentResolver().query(eventForLocationUri,
                    null,
                    null,
                    null,
                    "start_time");
            // A new adapter wraps the fresh cursor on each refresh and is then attached to the
            // list view.
            eventListAdapter = new EventListAdapter(mContext, cursor, 0, rootView, eventListview);
            if (eventListview != null) {
                eventListview.setAdapter(eventListAdapter);
            }
        }
    }
}
