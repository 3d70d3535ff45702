/*
 * Handles geofence transitions on the IntentService worker thread, one intent at a time. A failed
 * event is logged and dropped. Otherwise each triggering geofence's request id is parsed back to
 * an event id. On entry the event is added to the active list, checked in and announced; on exit
 * it is deactivated. Any other transition type is ignored.
 */
package in.cylatia.socialize.location;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.NotificationUtils;

/**
 * Started by the geofence PendingIntent: entering an event's geofence makes the event active
 * and notifies the arrival; leaving it makes the event inactive.
 */
public class ReactiveGeoFenceService extends IntentService {

    private static final String LOG_TAG = ReactiveGeoFenceService.class.getSimpleName();

    /**
     * IntentService needs a no-argument constructor here; the name only labels the worker thread.
     */
    public ReactiveGeoFenceService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(LOG_TAG, "Geofencing error: " + geofencingEvent.getErrorCode());
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        // One transition type covers all the triggering geofences, which are handled in list
        // order. Entering two overlapping events therefore runs the entry steps for both.
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            // Request ids are event ids written as text by NamedGeofence, so parseInt succeeds for
            // fences built there.
            Integer eventId = Integer.parseInt(geofence.getRequestId());
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                EventUtils.addEventToActiveEventsList(this, eventId);
                EventUtils.populateCheckedInEventId(this, eventId);
                NotificationUtils.sendNotificationForAnEvent(this, eventId);
            } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                EventUtils.deactivateIdCurrentCheckedInEvent(this, eventId);
            }
        }
    }
}
