/*
 * Tracks the events the user is at and the one event they are checked in to, both stored in
 * SharedPreferences. The active list is a Gson JSON array of integers, written under the key
 * "activeEventIds" in the ACTIVE_EVENTS file. The readers decode whatever entry that file yields
 * first. The checked-in event is kept as a string in the CHECKEDIN_EVENT file. It is set to 0 when
 * no event is active, to -1 when several are active and none is picked, and otherwise to an event
 * id. Adding or removing an event also starts a PostUserEventStatusTask for the logged-in user.
 * checkStatusOfActiveEvents drops events that have ended or are missing from the content provider,
 * and then derives the checked-in value again.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.SocializeMainTab;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.rest.PostUserEventStatusTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventUtils {

    private final static String LOG_TAG = EventUtils.class.getSimpleName();

    /**
     * Replaces the stored list with activeEventIds and then decides the checked-in event. For
     * example, with old list [4], input [4,7] and checked-in 4, the event stays checked in and the
     * list grew from 1 to 2, so a "multiple events" notification is sent. With input [7] and
     * checked-in 0, event 7 is checked in and a notification for that event is sent.
     */
    public static void updateActiveEventsListManually(Context context, List<Integer> activeEventIds) {
        List<Integer> oldActiveEventsList = null;
        List<Integer> newActiveEventsList = null;

        if(activeEventIds == null || activeEventIds.size() == 0) {
            deleteActiveEventsList(context);
            EventUtils.setCheckedInEvent(context, 0);
        } else {
            // The old list must be read before the delete below, because its size is what detects
            // a newly added event.
            oldActiveEventsList = EventUtils.getActiveEventsList(context);
            EventUtils.deleteActiveEventsList(context);

            // Each call posts a status of true to the server, including for ids that were already
            // active. A repeated id in the input is stored only once.
            for (Integer activeEvent : activeEventIds) {
                EventUtils.addEventToActiveEventsList(context, activeEvent);
            }

            newActiveEventsList = EventUtils.getActiveEventsList(context);
            Integer checkedInEvent = EventUtils.getCheckedInEvent(context);

            // The checked-in event is still active, so it is kept. The user is notified only when
            // the list has grown.
            if(checkedInEvent > 0 && newActiveEventsList != null && newActiveEventsList.contains(checkedInEvent)) {
                if(oldActiveEventsList != null && newActiveEventsList != null
                        && newActiveEventsList.size() > oldActiveEventsList.size()) { //New event
                    NotificationUtils.sendNotification(context, SocializeMainTab.class,
                            "You are at multiple events.", "Tap to select an event.", checkedInEvent, false);
                }
            } else if(newActiveEventsList == null || newActiveEventsList.size() == 0) {
                EventUtils.setCheckedInEvent(context, 0);
            } else if(newActiveEventsList != null && newActiveEventsList.size() > 0){
                // A single active event is checked in automatically. With several, the checked-in
                // value becomes -1 until the user picks one.
                if (newActiveEventsList.size() == 1) {
                    EventUtils.setCheckedInEvent(context, newActiveEventsList.get(0));
                    NotificationUtils.sendNotificationForAnEvent(context,
                            newActiveEventsList.get(0));
                } else {
                    EventUtils.setCheckedInEvent(context, -1);
                    NotificationUtils.sendNotification(context, SocializeMainTab.class,
                            "You are at multiple events.", "Tap to select an event.", checkedInEvent, false);
                }
            }
        }
    }


    /**
     * Posts a status of true for the logged-in user first, then adds the id to the stored list.
     * getLoggedInUser must return a user, because its result is used without a check.
     */
    public static void addEventToActiveEventsList(Context context, Integer eventId) {
        PostUserEventStatusTask postUserEventStatusTask = new PostUserEventStatusTask(context);
        postUserEventStatusTask.execute(UserUtils.getLoggedInUser(context).getUserId(), eventId, true);

        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.ACTIVE_EVENTS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();

        Map<String, ?> map = sharedpreferences.getAll();
        List<Integer> eventList = null;
        Gson gson = new Gson();

        // Only the first entry of the file is decoded and the loop then stops, whatever that
        // entry's key is. An empty file starts a new list.
        if(map != null && map.size() > 0) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String jsonData = sharedpreferences.getString(entry.getKey(), null);

                Type typeOfEventList = new TypeToken<ArrayList<Integer>>() {}.getType();
                eventList = gson.fromJson(jsonData, typeOfEventList);

                break;
            }
        } else {
            eventList = new ArrayList<Integer>();
        }

        // The contains check keeps each id once, so the list acts as a set kept in insertion
        // order.
        if(eventList != null && !eventList.contains(eventId)) {
            eventList.add(eventId);
        }

        String jsonData = gson.toJson(eventList);
        prefsEditor.putString("activeEventIds", jsonData);

        // commit writes synchronously, so a getActiveEventsList call right after this sees the new
        // list.
        prefsEditor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so callers check for null as well
     * as for size 0.
     */
    public static List<Integer> getActiveEventsList(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.ACTIVE_EVENTS,
                Context.MODE_PRIVATE);

        Map<String, ?> map = sharedpreferences.getAll();

        List<Integer> eventList = null;
        Gson gson = new Gson();

        if(map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String jsonData = sharedpreferences.getString(entry.getKey(), null);

                Type typeOfEventList = new TypeToken<ArrayList<Integer>>() {}.getType();
                eventList = gson.fromJson(jsonData, typeOfEventList);

                break;
            }
        }

        return eventList;
    }

    /**
     * Posts a status of false for the logged-in user, then removes the id from the stored list.
     */
    public static void removeEventFromActiveEventsList(Context context, Integer eventId) {
        PostUserEventStatusTask postUserEventStatusTask = new PostUserEventStatusTask(context);
        postUserEventStatusTask.execute(UserUtils.getLoggedInUser(context).getUserId(), eventId, false);

        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.ACTIVE_EVENTS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();

        Map<String, ?> map = sharedpreferences.getAll();

        List<Integer> eventList = null;
        Gson gson = new Gson();

        if(map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String jsonData = sharedpreferences.getString(entry.getKey(), null);

                Type typeOfEventList = new TypeToken<ArrayList<Integer>>() {}.getType();
                eventList = gson.fromJson(jsonData, typeOfEventList);

                break;
            }
        }

        if(eventList != null) {
            // eventId is an Integer, so remove(Object) removes the matching value. Unboxing it to
            // int would instead remove the element at that index.
            eventList.remove(eventId);
        }

        // When the list becomes empty, the key is removed rather than stored as "[]". After that,
        // getActiveEventsList returns null.
        if(eventList == null || eventList.size() == 0) {
            prefsEditor.remove("activeEventIds");
        } else {
            String jsonData = gson.toJson(eventList);
            prefsEditor.putString("activeEventIds", jsonData);
        }

        prefsEditor.commit();
    }

    public static void deleteActiveEventsList(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.ACTIVE_EVENTS,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();

        // A failure is only logged. The caller gets no sign of it, and the list may still be
        // stored.
        try {
            prefsEditor.remove("activeEventIds");
            prefsEditor.commit();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error deleting active events list from prefs.");
        }
    }

    public static boolean isEventActive(Context context, Integer eventId) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.ACTIVE_EVENTS,
                Context.MODE_PRIVATE);

        Map<String, ?> map = sharedpreferences.getAll();

        List<Integer> eventList = null;
        Gson gson = new Gson();

        if(map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String jsonData = sharedpreferences.getString(entry.getKey(), null);

                Type typeOfEventList = new TypeToken<ArrayList<Integer>>() {}.getType();
                eventList = gson.fromJson(jsonData, typeOfEventList);

                break;
            }
        }

        // False when nothing is stored.
        return (eventList != null)? eventList.contains(eventId) : false;
    }

    /**
     * eventId must not be null, since toString is called on it. Only a positive id also starts
     * ChatUtils.getAllChatHistoryForAnEvent, so setting 0 or -1 loads no chat history.
     */
    public static void setCheckedInEvent(Context context, Integer eventId) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.CHECKEDIN_EVENT,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
        prefsEditor.putString("checkedInEventId", eventId.toString());
        prefsEditor.commit();
        if(eventId > 0) {
            ChatUtils.getAllChatHistoryForAnEvent(context);
        }
    }

    public static void unsetCheckedInEvent(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.CHECKEDIN_EVENT,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
        try {
            prefsEditor.remove("checkedInEventId");
            prefsEditor.commit();
        } catch(Exception e) {
            Log.e(LOG_TAG, "Exception while removing active event from active events list. Ignoring...");
        }
    }

    public static Integer getCheckedInEvent(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(Application.CHECKEDIN_EVENT,
                Context.MODE_PRIVATE);

        String id =  sharedpreferences.getString("checkedInEventId", null);
        // 0 when nothing is stored. A stored value that is not an integer makes parseInt throw.
        return (id != null)? Integer.parseInt(id) : 0;
    }

    /**
     * For each active event, this queries EventEntry.CONTENT_URI with the id as the only selection
     * argument. When a row is found and its end_time in millis is before now, the event is
     * removed, its geofence is dropped and a status of false is posted. When no row is found, the
     * event is removed and its geofence is dropped.
     */
    public static void checkStatusOfActiveEvents(Context context) {
        List<Integer> eventList = EventUtils.getActiveEventsList(context);

        if(eventList == null || eventList.size() == 0) {
            return;
        }

        // This loop goes over the list read before it starts. The removals rewrite the stored list
        // but leave this copy unchanged, so the loop is not disturbed.
        for(Integer eventId : eventList) {
            Cursor eventCursor = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                    null,
                    null,
                    new String[]{eventId.toString()},
                    null);

            if (eventCursor.moveToNext()) {
                long endTime = Long.parseLong(eventCursor.getString(eventCursor.getColumnIndexOrThrow(
                        "end_time")));

                //Check whether the event has ended
                Date now = new Date();
                Date endTimeDate = new Date(endTime);

                if(now.compareTo(endTimeDate) > 0) {
                    removeEventFromActiveEventsList(context, eventId);
                    Common.locationTracker.removeGeofenceOfAnEvent(eventId);

                    PostUserEventStatusTask postUserEventStatusTask = new PostUserEventStatusTask(context);
                    postUserEventStatusTask.execute(UserUtils.getLoggedInUser(context).getUserId(), eventId, false);
                }
            } else {
                removeEventFromActiveEventsList(context, eventId);
                Common.locationTracker.removeGeofenceOfAnEvent(eventId);
            }
            eventCursor.close();
        }

        // The list is read again after pruning. For example, with active [3,8], checked-in 3 and
        // event 3 ended, the list becomes [8]. Because 3 is no longer in it, the checked-in value
        // becomes -1 and 8 is not picked automatically. A checked-in value of 0 with a list that
        // is not empty also ends up as -1.
        eventList = getActiveEventsList(context);
        if(eventList == null || eventList.size() == 0) {
            setCheckedInEvent(context, 0);
        } else {
            Integer checkedInEventId = getCheckedInEvent(context);

            if(!eventList.contains(checkedInEventId)) {
                setCheckedInEvent(context, -1);
            }
        }

    }

    /**
     * Acts only when the id is active. It removes the id, which posts a status of false, and then
     * works out the checked-in event again.
     */
    public static void deactivateIdCurrentCheckedInEvent(Context context, Integer id) {
        List<Integer> eventList = EventUtils.getActiveEventsList(context);
        if(eventList != null && eventList.contains(id)) {
            removeEventFromActiveEventsList(context, id);
            EventUtils.populateCheckedInEventId(context, id);
        }
    }

    /**
     * No stored list, or an empty one, gives 0, and a single event gives that event. With several
     * events, the value becomes -1 only when nothing specific was checked in or when the
     * checked-in event is the id just removed. For example, with list [2,5], checked-in 5 and id
     * 9, nothing changes.
     */
    public static void populateCheckedInEventId(Context context, Integer id) {
        List<Integer> eventList = EventUtils.getActiveEventsList(context);
        Integer checkedInEvent = EventUtils.getCheckedInEvent(context);

        if(eventList != null) {
            if(eventList.size() == 0) {
                EventUtils.setCheckedInEvent(context, 0);
            } else if(eventList.size() == 1) {
                EventUtils.setCheckedInEvent(context, eventList.get(0));
            } else if(eventList.size() > 1 && (checkedInEvent < 1 || checkedInEvent.equals(id))) {
                EventUtils.setCheckedInEvent(context, -1);
            }
        } else {
            EventUtils.setCheckedInEvent(context, 0);
        }

    }

    public static void notifyServerAboutActiveEvents(Context context) {
    }

}
