/*
 * Static helpers and process-wide state shared by the app's screens. Most methods read or write
 * small SharedPreferences files: first-run flags, list fetch times, the app data version, screen
 * size and the server clock offset. fetchEventList and checkInEvent start FetchEventTask requests
 * and, in their callbacks, update views, re-query the event content provider and add or remove
 * geofences. animateLogo stores its views in static fields and then drives a ClipDrawable reveal
 * through a looping Runnable on a shared Handler. Callers must set eventTabComponents and
 * locationTracker before those callbacks run, and Common must first be loaded on a thread that has
 * a Looper.
 */
package in.cylatia.socialize.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import in.cylatia.socialize.R;
import in.cylatia.socialize.adapters.EventListAdapter;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.location.ReactiveLocationTracker;
import in.cylatia.socialize.model.Event;
import in.cylatia.socialize.model.Interest;
import in.cylatia.socialize.model.SubInterest;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.rest.FetchAppDataTask;
import in.cylatia.socialize.rest.FetchEventTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.ChatTabComponents;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.ConnectionDetector;
import in.cylatia.socialize.util.EventTabComponents;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.InterestObject;
import in.cylatia.socialize.util.LocationUtils;
import in.cylatia.socialize.util.MatchTabComponents;
import in.cylatia.socialize.util.UserUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Every member is static and nothing here creates an instance. The public static fields hold state
 * shared across screens for the life of the process.
 */
public class Common {

    private static final String LOG_TAG = Common.class.getSimpleName();
    private static Typeface myCustomFont;
    private static Typeface robotoRegular;
    private static Typeface robotoBold;
    private static Typeface robotoThin;
    private static Typeface robotoMedium;
    private static Typeface robotoLight;
    /**
     * Map of interest objects keyed by Integer. Nothing in this class fills it; its getter returns
     * the live map, so changes made by callers are shared.
     */
    private static HashMap<Integer, InterestObject> interestListUpdate = new HashMap<>();
    /**
     * In-memory list rebuilt by updateInterestList; setInterestList swaps the reference rather
     * than merging.
     */
    private static List<InterestObject> interestList = new ArrayList<>();
    public static boolean isEventTabFromDetailsIntent = false;
    public static Integer eventListIndex = null;
    public static Integer eventListTop = null;
    /**
     * Read by checkInEvent to decide whether an event whose stored check-in value is -1 is treated
     * as checked in ("1") or not ("0").
     */
    public static boolean isEventDetailsCheckIn = false;
    /**
     * Must be assigned before any check-in request completes, because both checkInEvent callbacks
     * call it without a null check.
     */
    public static ReactiveLocationTracker locationTracker = null;

    public static boolean isEventTab = false;
    public static boolean isMatchTab = false;
    public static boolean isChatTabVisible = false;
    /**
     * Both staleness flags start true; fetchEventList clears the event flag after a non-null
     * fetch, and wipeUpUserData or an unsubscribe from the checked-in event sets them again.
     */
    public static boolean isMatchListStale = true;
    public static boolean isEventListStale = true;
    public static boolean isChatScreenOpen = false;
    public static Integer whichTabSelected = 0;
    public static View eventListRootView = null;
    public static ListView eventListView = null;
    public static boolean isMatchTabFromDetailsIntent = false;
    public static boolean isBtnNotInAnyEvent =false;
    public static Integer notificationId = 0;
    private static String animationType = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that loads Common, so that first use
     * must happen on a Looper thread, normally the main thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Logo image whose visible part grows as doTheAnimation raises its level.
     */
    private static ClipDrawable mImageDrawable = null;
    private static FrameLayout animationContainer;
    /**
     * Current ClipDrawable level; ClipDrawable levels run from 0 (nothing shown) to 10000 (fully
     * shown).
     */
    private static int mLevel = 0;
    public static LoginButton loginbutton = null;
    public static ImageView likeSudo;
    public static ImageView dislikeSudo;
    public static ImageView logohead1;
    public static ImageView logohead2;
    public static ImageView logohead3;
    public static MatchTabComponents matchTabComponents = null;
    /**
     * Holds the event tab's empty-state and no-internet views; fetchEventList's callback
     * dereferences it, so it must be set before any event fetch finishes.
     */
    public static EventTabComponents eventTabComponents = null;
    public static ChatTabComponents chatTabComponents = null;
    private static MediaPlayer mp;
    public static Context applicationContext = null;
    public static Context matchTabContext = null;
    public static boolean isIntentFromEditProfilePage = false;




    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent action that displayMessage broadcasts; only receivers registered for this exact
     * action get the message.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.socialize.pushnotifications.DISPLAY_MESSAGE";

    /**
     * Extra key under which displayMessage puts the message text.
     */
    public static final String EXTRA_MESSAGE = "message";


    /**
     * Starts an event fetch for the user's current location and returns at once; the list and
     * empty-state views are updated later in the AsyncResponse callback.
     */
    public static void fetchEventList(final Context context, final ListView listView, final View rootView, final SwipeRefreshLayout mSwipeRefreshLayout) {
        try {

            Log.i(LOG_TAG, " Fetching new event list...");
            final User user = UserUtils.getLoggedInUser(context);
            String location = LocationUtils.getUserCurrentLocation(context);
            // A missing user or location skips the fetch silently, leaving any swipe-refresh
            // spinner running, because only the callback turns it off.
            if (user != null && location != null) {
                FetchEventTask fetchEventTask = new FetchEventTask(context, listView, null, rootView, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        // The task hands back its result as Object; null means the fetch failed
                        // and an empty list means it succeeded with no events.
                        List<Event> eventList = (List<Event>) output;
                        // Stops the pull-to-refresh spinner on every outcome, success or failure.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Only a non-null result counts as a completed fetch, so a failed request
                        // leaves the list stale and the last fetch time unchanged.
                        if (eventList != null) {
                            isEventListStale = false;
                            setLastEventListFetchTime(context, new Date());
                        }
                        // Hidden first so that a non-empty list never shows the empty message left
                        // over from an earlier fetch.
                        eventTabComponents.getNoEventContainer().setVisibility(View.GONE);
                        // A successful but empty result (size 0) shows the empty message and hides
                        // the no-internet view.
                        if (eventList != null && eventList.size() == 0) {
                            eventTabComponents.getNoEventContainer().setVisibility(View.VISIBLE);
                            eventTabComponents.getNoInternetContainer().setVisibility(View.GONE);
                            eventTabComponents.getNoEvents().setTypeface(Common.getMyCustomFont());
                            eventTabComponents.getNoEvents().setText("No events around you. \n Swipe down to refresh.");
                        }
                        // A null result shows the offline view only when the device has no
                        // connection; a null result while connected leaves both containers hidden.
                        if (eventList == null && !ConnectionDetector.isConnectingToInternet(context)) {
                            eventTabComponents.getNoInternet().setTypeface(Common.getRobotoRegular());
                            Toast.makeText(context,
                                    context.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                            eventTabComponents.getNoEventContainer().setVisibility(View.GONE);
                            eventTabComponents.getNoInternetContainer().setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Arguments are the operation name, the location string and the user id, in that
                // order.
                fetchEventTask.execute(Application.EVENT_OPS.EVENTS_BY_LOCATION.toString(),
                        location,
                        user.getUserId());
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so a caller cannot tell whether the fetch
            // started.
            Log.e(LOG_TAG, "Failed fetching new event list from server.");
            e.printStackTrace();
        }
    }

    /**
     * Logs the user out locally. It clears the event helpers first, then empties AppUser, STARTUP,
     * ACTIVE_EVENTS, CHECKEDIN_EVENT and EVENT_GEOFENCES with synchronous commits, and the
     * chat_users and messages tables. Clearing STARTUP makes every isFirstTime* check return true
     * again.
     */
    public static void wipeUpUserData(Context context) {
        /**
         * Clear all user specific data from EVENTS
         */
        EventUtils.unsetCheckedInEvent(context);
        EventUtils.deleteActiveEventsList(context);

        // The AppUser file also holds userProfile, appDataVersion, userFbImage, serverTimeDiff and
        // both list fetch times, so clearing it resets all of these. DeviceParams and ALLINTERESTS
        // are not cleared here.
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
        prefsEditor.clear();
        prefsEditor.commit();

        prefsEditor = context.getSharedPreferences(
                Application.STARTUP, Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();

        prefsEditor = context.getSharedPreferences(
                Application.ACTIVE_EVENTS, Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();

        prefsEditor = context.getSharedPreferences(
                Application.CHECKEDIN_EVENT, Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();

        prefsEditor = context.getSharedPreferences(
                Application.EVENT_GEOFENCES, Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();

        context.getContentResolver().delete(SocializeContract.MessageEntry.CONTENT_URI, null, null);
        context.getContentResolver().delete(SocializeContract.ChatUsersEntry.CONTENT_URI, null, null);

        // Marks both lists as needing a fresh fetch for whoever logs in next.
        isMatchListStale = true;
        isEventListStale = true;


    }

    /**
     * Each isFirstTime* method reads one boolean from the STARTUP file with a default of true, so
     * a key that was never written, or was removed by wipeUpUserData, reads as a first visit.
     */
    public static Boolean isFirstTime(Context context) {
        return context.getSharedPreferences(
                Application.STARTUP, Context.MODE_PRIVATE).
                getBoolean("firstTime", true);
    }
    public static Boolean isFirstTimeEventList(Context context) {
        return context.getSharedPreferences(
                Application.STARTUP, Context.MODE_PRIVATE).
                getBoolean("firstTimeEventList", true);
    }
    public static Boolean isFirstTimeUserDetails(Context context) {
        return context.getSharedPreferences(
                Application.STARTUP, Context.MODE_PRIVATE).
                getBoolean("firstTimeUserDetails", true);
    }
    public static Boolean isFirstTimeSocializeTab(Context context) {
        return context.getSharedPreferences(
                Application.STARTUP, Context.MODE_PRIVATE).
                getBoolean("firstTimeSocializeTab", true);
    }
    public static Boolean isFirstTimeChatTab(Context context) {
        return context.getSharedPreferences(
                Application.STARTUP, Context.MODE_PRIVATE).
                getBoolean("firstTimeChatTab", true);
    }

    /**
     * Returns null when no Facebook image URL has been stored.
     */
    public static String getFbPhotoUrl(Context context) {
        return context.getSharedPreferences(
                "AppUser", Context.MODE_PRIVATE).
                getString("userFbImage", null);
    }

    /**
     * Starts a FetchAppDataTask and returns once it is running; the try only catches errors thrown
     * while creating or starting the task, not errors in its later work. isBlocking is not read.
     */
    public static void fetchAppData
            (Context context, boolean isBlocking) {
        Log.i(LOG_TAG, " Fetching application data from server...");
        try {
            FetchAppDataTask fetchAppDataTask = new FetchAppDataTask(context);
            fetchAppDataTask.execute();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed fetching application data from server. Please try again.");
            e.printStackTrace();
        }
    }

    /**
     * Compares the version inside the stored userProfile JSON with the last recorded
     * appDataVersion, and records the new one, so a second call after a change returns false.
     */
    public static boolean isAppDataVersionChanged(Context context) {
        boolean result = false;
        Log.i(LOG_TAG, "Checking app data version...");
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        User user = gson.fromJson(sharedpreferences.getString("userProfile", null), User.class);
        String previousAppDataVersion = sharedpreferences.getString("appDataVersion", null);
        // Worked cases: no stored profile gives true and writes nothing; a profile with version
        // "5" and no recorded version stores "5" and gives true; a repeat call with "5" recorded
        // gives false.
        if (user == null || previousAppDataVersion == null || !user.getAppDataVersion().equals(previousAppDataVersion)) {
            // The recorded version is only updated when the profile carries one, so a missing
            // profile keeps returning true on every call.
            if (user != null && user.getAppDataVersion() != null) {
                SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
                prefsEditor.putString("appDataVersion", user.getAppDataVersion());
                prefsEditor.commit();
            }
            result = true;
        }
        return result;
    }

    public static Spanned getDisplayMsg(String msg) {
        // msg is placed into the markup as is, so any tags inside msg are parsed as HTML too.
        return Html.fromHtml("<font color='white'  ><big>" + msg + "</big></font>");
    }

    /**
     * Joda's yearsBetween counts only whole years completed, so someone whose birthday falls
     * tomorrow gets one less than the plain difference of calendar years.
     */
    public static int convertDateToAge(Date birthDate) {
        LocalDate birthLocalDate = LocalDate.fromDateFields(birthDate);  //Birth date
        LocalDate now = new LocalDate();                    //Today's date
        Years age = Years.yearsBetween(birthLocalDate, now);
        return age.getYears();
    }

    /**
     * Lowercases the whole string and then uppercases only the first character: "hELLO wORLD"
     * becomes "Hello world". An empty string throws from charAt(0).
     */
    public static String getCamelCaseMsg(String inputString) {
        String s = inputString.toLowerCase();
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Reads the last path segment as an integer: ".../images/42" gives 42 and "a/42/" also gives
     * 42, because split drops trailing empty strings. ".../42.jpg" or "" gives null. A null url
     * throws, since split runs outside the try.
     */
    public static Integer getImageIdFromUrl(String url) {
        Integer imageId = null;
        String[] parts = url.split("/");
        try {
            if (parts.length > 0) {
                imageId = Integer.parseInt(parts[parts.length - 1]);
            }
        } catch (Exception e) {

        }
        return imageId;
    }

    /**
     * Despite the variable names, these are raw pixel counts from DisplayMetrics. They are stored
     * as float strings such as "1080.0".
     */
    public static void setDeviceParameters(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;
        SharedPreferences sharedPref = context.getSharedPreferences(
                "DeviceParams", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        prefsEditor.putString("width", String.valueOf(dpWidth));
        prefsEditor.putString("height", String.valueOf(dpHeight));
        prefsEditor.commit();
    }

    /**
     * Returns {height, width} truncated to int, the reverse of the order they are written.
     * setDeviceParameters must have run first, because parseFloat throws on a missing (null)
     * value.
     */
    public static int[] getDeviceParameters(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "DeviceParams", Context.MODE_PRIVATE);
        String height = sharedPref.getString("height", null);
        String width = sharedPref.getString("width", null);
        float h = Float.parseFloat(height);
        float w = Float.parseFloat(width);
        return new int[]{(int) h, (int) w};

    }


    /**
     * Passes null for every view and type, so animateImage skips its reveal branch and a tap only
     * replays the clip animation on clipDrawable.
     */
    public static void likeOtherUserSocializeTab(Context context, FrameLayout likeContainer, final ClipDrawable clipDrawable) {
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLogo(clipDrawable, null, null, null, null, null, null, null, null, null);



            }
        });

    }

    /**
     * The time is stored as epoch milliseconds in a string. A value that does not parse is logged
     * and treated the same as a missing one, returning null.
     */
    public static Date getLastMatchListFetchTime(Context context) {
        String lastUpdateTime = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE).getString("lastMatchListFetchTime", null);
        if (lastUpdateTime != null) {
            try {
                return new Date(Long.parseLong(lastUpdateTime));
            } catch (Exception e) {
                Log.d(LOG_TAG, "Failed parsing lastUpdateDate");
            }
        }
        return null;
    }

    /**
     * Passing null removes the key, which makes getLastMatchListFetchTime return null;
     * checkInEvent relies on this when leaving the checked-in event.
     */
    public static void setLastMatchListFetchTime(Context context, Date date) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
        if (date != null) {
            prefsEditor.putString("lastMatchListFetchTime", String.valueOf(date.getTime()));
        } else {
            prefsEditor.remove("lastMatchListFetchTime");
        }
        prefsEditor.commit();
    }

    public static Date getLastEventListFetchTime(Context context) {
        String lastUpdateTime = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE).getString("lastEventListFetchTime", null);
        if (lastUpdateTime != null) {
            try {
                return new Date(Long.parseLong(lastUpdateTime));
            } catch (Exception e) {
                Log.d(LOG_TAG, "Failed parsing lastUpdateDate");
            }
        }
        return null;
    }

    /**
     * Unlike the match version, a null date does nothing here and the previous event fetch time
     * stays.
     */
    public static void setLastEventListFetchTime(Context context, Date date) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
        if (date != null) {
            prefsEditor.putString("lastEventListFetchTime", String.valueOf(date.getTime()));
            prefsEditor.commit();
        }

    }

    /**
     * With fromEventList a click listener is used, which fires only on taps. Otherwise
     * OnCheckedChangeListener is used, which also fires when setChecked changes the state from
     * code. Both paths run the same checkInEvent.
     */
    public static void setCheckInSwitchListner(final Context context,
                                               final Event currentEventState,
                                               final String eventId,
                                               final Object[] objects,
                                               boolean fromEventList) {


        final Switch checkInSwitch = (Switch) objects[0];
        if(fromEventList){
            checkInSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   checkInEvent(context,currentEventState, eventId,objects);

                }
            });

        }
        else{
            checkInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
                   checkInEvent(context,currentEventState, eventId,objects);
                }
            });
        }
    }

    /**
     * objects is positional: 0 Switch, 1 ProgressBar, 2 loading LinearLayout, 3 root View, 4
     * ActionBar, 5 male count, 6 female count, 7 going and 8 not-going TextViews. Indexes 1 to 4
     * may be null; 0, 7 and 8 are always used. eventId must be a decimal integer, because the
     * callbacks parse it.
     */
    public static void checkInEvent(final Context context,
                                    final Event currentEventState,
                                    final String eventId,
                                    final Object[] objects) {
        final Switch checkInSwitch = (Switch) objects[0];
        final ProgressBar progressBar = (ProgressBar) objects[1];
        final LinearLayout loadingBg = (LinearLayout) objects[2];
        final ActionBar actionBar= (ActionBar) objects[4];
        final View rootView = (View) objects[3];
        final TextView maleCountTextView= (TextView) objects[5];
        final TextView femaleCountTextView= (TextView) objects[6];
        final TextView goingTextView= (TextView) objects[7];
        final TextView notGoingTextView= (TextView) objects[8];


        // Colors the going and not-going labels from the switch position at once, before the
        // server replies; the callback sets them again on success.
        if (checkInSwitch.isChecked()) {
            goingTextView.setTextColor(context.getResources().getColor(R.color.going));
            notGoingTextView.setTextColor(context.getResources().getColor(R.color.pTextColorDark1));
        } else {
            goingTextView.setTextColor(context.getResources().getColor(R.color.pTextColorDark1));
            notGoingTextView.setTextColor(context.getResources().getColor(R.color.notgoing));

        }
        // Subscribe or unsubscribe based on the event's stored check-in state
        String isCheckIn = currentEventState.getCheckIn().toString();
        {
            // A stored value of -1 is resolved through isEventDetailsCheckIn. For example, -1 with
            // the flag false becomes "0" and leads to a subscribe, while -1 with the flag true
            // becomes "1" and leads to an unsubscribe.
            if (isCheckIn.equals("-1")) {
                if (isEventDetailsCheckIn){
                    isCheckIn = "1";
                } else {
                    isCheckIn = "0";
                }
            }
        }
        // Only "0" subscribes; every other value, such as "1" or "2", takes the unsubscribe
        // branch.
        if (isCheckIn.equals("0")) {
            FetchEventTask fetchEventTask = new FetchEventTask(context, Application.EVENT_OPS.SUBSCRIBE.toString(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // The task reports success as a Boolean; false leads to the toast below
                    // instead of any state change.
                    boolean response = (Boolean) output;
                    if (response) {
                        goingTextView.setTextColor(context.getResources().getColor(R.color.going));
                        notGoingTextView.setTextColor(context.getResources().getColor(R.color.pTextColorDark1));
                        checkInSwitch.setChecked(true);
                        if (rootView != null) {
                            // rootView is non-null when called from the event list; the list
                            // cursor is re-queried for the current location so the row shows its
                            // new state.
                            ListView eventListView = (ListView) rootView.findViewById(R.id.lv_event_listing);
                            Uri eventForLocationUri = SocializeContract.EventEntry.buildEventWithLocation(LocationUtils.getUserCurrentLocation(context));
                            Cursor cursor = context.getContentResolver().query(eventForLocationUri,
                                    null,   // leaving "columns" null just returns all the columns.
                                    null,   // cols for "where" clause
                                    null, // values for "where" clause
                                    "start_time"    // sort order, as EventTab lists them
                            );
                            ((EventListAdapter) eventListView.getAdapter()).swapCursor(cursor);
                        }
                        // Counts change only for an event whose stored check-in is -1. The gender
                        // is matched case-insensitively against "m" or "male", and anything else
                        // counts as female.
                        if (currentEventState.getCheckIn() == -1 && currentEventState != null) {
                            String userGender = UserUtils.getLoggedInUser(context).getGender();
                            if (userGender.toLowerCase().equals("m")
                                    || userGender.toLowerCase().equals("male")) {
                                currentEventState.setMaleCount(currentEventState.getMaleCount() + 1);
                                maleCountTextView.setText(Integer.toString(currentEventState.getMaleCount()) + " Boys");

                            } else {
                                currentEventState.setFemaleCount(currentEventState.getFemaleCount() + 1);
                                femaleCountTextView.setText(Integer.toString(currentEventState.getFemaleCount()) + " Girls");
                            }
                        }
                        // Needs the static locationTracker to be set; the geofence is added only
                        // after the server accepts the subscription.
                        locationTracker.createGeofenceForAnEvent(Integer.parseInt(eventId));
                    } else {
                        // Any false response is shown to the user as the daily limit message.
                        Toast.makeText(context,
                                "You cannot mark more than 3 events per day.", Toast.LENGTH_SHORT).show();

                    }
                    // The loading views and the back button are restored on both success and
                    // failure, undoing the lock applied before execute.
                    if (progressBar != null) {

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    if (loadingBg != null) {

                        loadingBg.setVisibility(View.INVISIBLE);
                    }
                    if (actionBar != null) {
                        //restore back button
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }

                }
            });
            //launch progress bar and disable action bar
            if (progressBar != null) {

                // The loading overlay is shown before execute, so the user sees it until
                // processFinish hides it.
                progressBar.setVisibility(View.VISIBLE);
            }
            if (loadingBg != null) {

                loadingBg.setVisibility(View.VISIBLE);
            }
            if (actionBar!=null) {
                // Collapse and disable back button. User can't touch back button till subscribe is done
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            // Arguments are the operation, an unused location slot (null), the user id, the event
            // id, the switch and the event model.
            fetchEventTask.execute(Application.EVENT_OPS.SUBSCRIBE.toString(),
                    null, UserUtils.getLoggedInUser(context).getUserId(), eventId, checkInSwitch, currentEventState);

        } else {
            //Unsubsribe here
            FetchEventTask fetchEventTask = new FetchEventTask(context, Application.EVENT_OPS.UNSUBSCRIBE.toString(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    boolean response = (Boolean) output;
                    if (response) {
                        goingTextView.setTextColor(context.getResources().getColor(R.color.pTextColorDark1));
                        notGoingTextView.setTextColor(context.getResources().getColor(R.color.notgoing));
                        // setChecked(false) from code fires an OnCheckedChangeListener only if the
                        // switch was still on.
                        checkInSwitch.setChecked(false);
                        if (rootView != null) {
                            ListView eventListView = (ListView) rootView.findViewById(R.id.lv_event_listing);
                            Uri eventForLocationUri = SocializeContract.EventEntry.buildEventWithLocation(LocationUtils.getUserCurrentLocation(context));
                            Cursor cursor = context.getContentResolver().query(eventForLocationUri,
                                    null,   // leaving "columns" null just returns all the columns.
                                    null,   // cols for "where" clause
                                    null, // values for "where" clause
                                    "start_time"    // sort order, as EventTab lists them
                            );
                            ((EventListAdapter) eventListView.getAdapter()).swapCursor(cursor);
                        }
                        // Reverses the count change made on subscribe, under the same -1 condition
                        // and the same gender matching.
                        if (currentEventState.getCheckIn() == -1 && currentEventState != null) {
                            String userGender = UserUtils.getLoggedInUser(context).getGender();
                            if (userGender.toLowerCase().equals("m")
                                    || userGender.toLowerCase().equals("male")) {
                                currentEventState.setMaleCount(currentEventState.getMaleCount() - 1);
                                maleCountTextView.setText(Integer.toString(currentEventState.getMaleCount()) + " Boys");

                            } else {
                                currentEventState.setFemaleCount(currentEventState.getFemaleCount() - 1);
                                femaleCountTextView.setText(Integer.toString(currentEventState.getFemaleCount()) + " Girls");
                            }
                        }
                        // Removes the event's geofence before the local check-in records are
                        // cleared.
                        locationTracker.removeGeofenceOfAnEvent(Integer.parseInt(eventId));
                        Integer currentCheckedInEvent = EventUtils.getCheckedInEvent(context);
                        // Leaving the event the user is checked into removes the match fetch time
                        // and marks the match list stale, so that list is loaded again.
                        if (currentCheckedInEvent == Integer.parseInt(eventId)) {
                            Common.setLastMatchListFetchTime(context, null);
                            Common.isMatchListStale = true;
                        }
                        //delete from checkIn Events
                        EventUtils.deactivateIdCurrentCheckedInEvent(context, Integer.parseInt(eventId));
                        //delete stored users and conversations of this event

                        ChatUtils.deleteExistingUsersAndCoversations(context,eventId);
                    } else {
                        // On failure, the stored check-in data and geofence stay as they were.
                        Toast.makeText(context,
                                "Failed to unsubscribe. Try again.", Toast.LENGTH_SHORT).show();

                    }
                    if (progressBar != null) {

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    if (loadingBg != null) {

                        loadingBg.setVisibility(View.INVISIBLE);
                    }
                    if (actionBar!=null){
                        //enable back button
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }

                }
            });
            //launch progress bar and disable action bar
            if (progressBar != null) {

                progressBar.setVisibility(View.VISIBLE);
            }
            if (loadingBg != null) {

                loadingBg.setVisibility(View.VISIBLE);
            }
            if(actionBar!=null){
                //disable and collapse back button
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            // Same argument order as the subscribe call, with the UNSUBSCRIBE operation.
            fetchEventTask.execute(Application.EVENT_OPS.UNSUBSCRIBE.toString(),
                    null, UserUtils.getLoggedInUser(context).getUserId(), eventId, checkInSwitch, currentEventState);

        }
    }

    /**
     * Copies the views and type into static fields that animateImage reads later, resets the clip
     * to empty and starts the loop. clipDrawable must be non-null. The media player, if given,
     * starts at the same moment.
     */
    public static void animateLogo(ClipDrawable clipDrawable,
                                   ImageView head1,
                                   ImageView head2,
                                   ImageView head3,
                                   ImageView sudoLike,
                                   ImageView sudoDislike,
                                   LoginButton login,
                                   String type,
                                   FrameLayout container, MediaPlayer mediaPlayer) {

        // These fields are overwritten on every call, so the latest call's views are the ones that
        // get revealed.
        logohead1 = head1;
        logohead2 = head2;
        logohead3 = head3;
        loginbutton = login;
        mImageDrawable = clipDrawable;

        animationType = type;
        animationContainer = container;
        likeSudo = sudoLike;
        dislikeSudo = sudoDislike;
        mImageDrawable.setLevel(0);
        // Level 0 restarts the reveal from an empty image.
        mLevel = 0;
        if(mediaPlayer!=null){
            mediaPlayer.start();
        }
        mHandler.post(animateImage);

    }

    /**
     * One tick of the logo animation: it advances the clip, then posts delayed reveals of the
     * three heads and the login button. These run 2400, 2700, 3100 and 3300 ms after the tick,
     * unless the type is "dislike" or any head is null.
     */
    private static Runnable animateImage = new Runnable() {
        @Override
        public void run() {
            Common.doTheAnimation();
            if (logohead1 != null && logohead2 != null && logohead3 != null) {
                // Reached only when all three heads are non-null, so animationType is only read on
                // that path.
                if (!animationType.equals("dislike")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logohead1.setVisibility(View.VISIBLE);
                        }
                    }, 2400);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logohead2.setVisibility(View.VISIBLE);
                        }
                    }, 2700);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logohead3.setVisibility(View.VISIBLE);
                        }
                    }, 3100);


                    if (loginbutton != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginbutton.setVisibility(View.VISIBLE);
                            }
                        }, 3300);
                    }
                }
            }
        }
    };

    /**
     * Adds 180 to the level and reschedules every 50 ms while the level is at most 10000. After 55
     * ticks the level is 9900 and still within range; the 56th tick reaches 10080 and stops, about
     * 2.75 s after the start.
     */
    private static void doTheAnimation() {

        mLevel += 180;
        mImageDrawable.setLevel(mLevel);
        if (mLevel <= 10000) {
            mHandler.postDelayed(animateImage, 50);

        } else {
            // Removes any queued animateImage callbacks from the shared handler, ending the loop.
            mHandler.removeCallbacks(animateImage);
        }
    }



    /**
     * Sends a broadcast with DISPLAY_MESSAGE_ACTION and the text under EXTRA_MESSAGE.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    /**
     * Returns server time minus device time in milliseconds, as a string, or null if
     * setServerTimeDiff has never stored a value.
     */
    public static String getServerTimeDiff(Context context) {
        return context.getSharedPreferences(
                "AppUser", Context.MODE_PRIVATE).
                getString("serverTimeDiff", null);
    }

    /**
     * Stores serverTime minus the current device time. For example, a server time of 1000500
     * against a device time of 1000000 stores "500", which added to the device clock estimates the
     * server clock. A null serverTime leaves the old value.
     */
    public static void setServerTimeDiff(Context context, Long serverTime) {
        if(serverTime != null) {
            SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
            Long today = (new Date()).getTime();
            Long timeDiff = serverTime - today;
            Log.i(LOG_TAG, "server time diff: " + timeDiff + " , today: " + today + " , server time: " + serverTime);
            prefsEditor.putString("serverTimeDiff", timeDiff.toString());
            prefsEditor.commit();
        }

    }

    /**
     * Builds one InterestObject per sub-interest of the user. Each interest's getSubInterests()
     * must be non-null. If the lookup finds no row, the object carries only the two ids and the
     * parent's name.
     */
    public static void updateInterestList(Context context,User user){
        //build the in-memory interest list from the user's interests
        List<InterestObject> interestObjects = new ArrayList<>();
        if (user.getInterestSet() != null) {
            for(Interest interest : user.getInterestSet()) {
                for(SubInterest subInterest : interest.getSubInterests()) {
                    InterestObject intObj = new InterestObject();
                    intObj.setChildInterestId(subInterest.getSubInterestId());
                    intObj.setParentInterestId(interest.getInterestId());
                    intObj.setParentInterestName(interest.getName());
                    //retrieve colour code of each interest.
                    Cursor cursor = context.getContentResolver().query(
                            SocializeContract.SubInterestEntry.buildSearchSubInterestUri(),
                            null,   // leaving "columns" null just returns all the columns.
                            "sub_interest.sub_interest_id = ?",                   // cols for "where" clause
                            new String[]{subInterest.getSubInterestId().toString()}, // values for "where" clause
                            null    // sort order
                    );
                    // Only the first matching row is read; when no row matches, the colour, icons
                    // and child name stay unset.
                    if(cursor.moveToNext()) {
                        intObj.setInterestColor(cursor.getString(cursor
                                .getColumnIndexOrThrow("color_code")));
                        intObj.setChildInterestIcon(cursor.getString(cursor
                                .getColumnIndexOrThrow("sub_interest_image")));
                        intObj.setParentInterestIcon(cursor.getString(cursor
                                .getColumnIndexOrThrow("interest_image")));
                        intObj.setChildInterestName(cursor.getString(cursor
                                .getColumnIndexOrThrow("name")));
                    }
                    // Each per-sub-interest cursor is closed before the next query.
                    cursor.close();
                    interestObjects.add(intObj);
                }
            }
        }

        //Interest List Update;
        Common.setInterestList(interestObjects);
    }
    /**
     * Builds a flat list with one entry per pair of parent interest and sub-interest, running one
     * child query per parent row, and saves it as JSON under "All_Interest_List" in the
     * ALLINTERESTS file.
     */
    public static void saveAllInterestList(Context context){
        //Getting cursor for all interest table using URI from database.

        Cursor parent = context.getContentResolver().query(SocializeContract.InterestEntry.CONTENT_URI,
                null,   // leaving "columns" null just returns all the columns.
                null,                   // cols for "where" clause
                null, // values for "where" clause
                null    // sort order
        );
        //list of interest object
        List<InterestObject> interestObjectList = new ArrayList<>();
        //Iterating over each parent interest.
        while(parent.moveToNext()) {
            String parentId = parent.getString(parent.getColumnIndexOrThrow("interest_id"));
            String parentName = parent.getString(parent.getColumnIndexOrThrow("name"));
            String interestColor = parent.getString(parent.getColumnIndexOrThrow("color_code"));
            String parentIcon = parent.getString(parent.getColumnIndexOrThrow("interest_image"));

            Cursor child = context.getContentResolver().query(SocializeContract.SubInterestEntry.buildExpandableSubInterestUri(),
                    null,   // leaving "columns" null just returns all the columns.
                    "interest.interest_id = ?",                   // cols for "where" clause
                    new String[]{parentId}, // values for "where" clause
                    null    // sort order
            );

            // A parent with no sub-interest rows adds nothing to the list.
            while(child.moveToNext()) {
                String childInterestName = child.getString(child.getColumnIndexOrThrow("name"));
                String childInterestId = child.getString(child.getColumnIndexOrThrow("sub_interest_id"));
                String childInterestIcon = child.getString(child.getColumnIndexOrThrow("sub_interest_image"));

                InterestObject interestObject = new InterestObject();
                interestObject.setParentInterestName(parentName);
                // Both ids are read as strings and parsed, so a non-numeric id in either table
                // throws NumberFormatException.
                interestObject.setParentInterestId(Integer.parseInt(parentId));
                interestObject.setInterestColor(interestColor);
                interestObject.setParentInterestIcon(parentIcon);
                interestObject.setChildInterestName(childInterestName);
                interestObject.setChildInterestId(Integer.parseInt(childInterestId));
                interestObject.setChildInterestIcon(childInterestIcon);
                interestObjectList.add(interestObject);
            }
            child.close();
        }
        parent.close();

        SharedPreferences allInterestSharedPreference = context.getSharedPreferences(Application.ALLINTERESTS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = allInterestSharedPreference.edit();
        // Clearing and committing before the put wipes every other key in ALLINTERESTS as well, so
        // the file ends up holding only this list.
        editor.clear();
        editor.commit();
        Gson gson = new Gson();
        String json = gson.toJson(interestObjectList);
        editor.putString("All_Interest_List", json);
        editor.commit();

    }

    /**
     * Each font getter returns null until its setter has run; fetchEventList's callback uses the
     * custom font and Roboto Regular.
     */
    public static Typeface getMyCustomFont() {
        return myCustomFont;
    }

    public static void setMyCustomFont(Typeface myCustomFont) {
        Common.myCustomFont = myCustomFont;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }



    public static Typeface getRobotoRegular() {
        return robotoRegular;
    }

    public static void setRobotoRegular(Typeface robotoRegular) {
        Common.robotoRegular = robotoRegular;
    }

    public static Typeface getRobotoBold() {
        return robotoBold;
    }

    public static void setRobotoBold(Typeface robotoBold) {
        Common.robotoBold = robotoBold;
    }

    public static Typeface getRobotoThin() {
        return robotoThin;
    }

    public static void setRobotoThin(Typeface robotoThin) {
        Common.robotoThin = robotoThin;
    }

    public static Typeface getRobotoMedium() {
        return robotoMedium;
    }

    public static void setRobotoMedium(Typeface robotoMedium) {
        Common.robotoMedium = robotoMedium;
    }

    public static Typeface getRobotoLight() {
        return robotoLight;
    }

    public static void setRobotoLight(Typeface robotoLight) {
        Common.robotoLight = robotoLight;
    }



    public static List<InterestObject> getInterestList() {
        return interestList;
    }

    public static void setInterestList(List<InterestObject> interestList) {
        Common.interestList = interestList;
    }

    /**
     * Returns the shared map itself, not a copy, so changes are visible to every reader.
     */
    public static HashMap<Integer,InterestObject> getInterestListUpdate() {
        return interestListUpdate;
    }

    public static void setInterestListUpdate(HashMap<Integer,InterestObject> interestListUpdate) {
        Common.interestListUpdate = interestListUpdate;
    }
}
