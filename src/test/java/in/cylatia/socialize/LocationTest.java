/*
 * Checks how the location services move the signed-in user into and out of events. The flows
 * covered are a direct location fix, crossed geofences delivered to ReactiveGeoFenceService, and
 * turning the going switch off while at the event. A Robolectric shadow replaces Geocoder so that
 * any point reverse-geocodes to Testcity. Geofence events are built as parcelled Geofence objects
 * in the intent extras that the service reads, and the service's own looper is drained before the
 * main one. Registered geofences are read by reflection from the location provider held in
 * Common.locationTracker.
 */
package in.cylatia.socialize;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.location.ReactiveGeoFenceService;
import in.cylatia.socialize.util.EventUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing the shadow through Config makes it apply to every test in this class.
 */
@Config(shadows = LocationTest.TestcityGeocoder.class)
public class LocationTest extends EventTestBase {

    /** The geocoder's answer on this machine: every point lies in Testcity. */
    @Implements(Geocoder.class)
    public static class TestcityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, always returning a single Testcity address
            // in the default locale.
            Address address = new Address(Locale.getDefault());
            address.setLocality("Testcity");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification notification(int id) {
        // Looks up the notification posted under this id with the shadow notification manager; the
        // result is null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * A GPS fix close to Event 1 must store Testcity as the user's city, make event 1 the only
     * active event, check the user in there and post a welcome notification under id 1.
     */
    @Test
    public void myLocationChecksMeInAtTheEventThere() throws Exception {
        signIn("fb1", "Asha", "female");
        openMainTab();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Latitude 10.001 lies about 111 m north of Event 1 at 10, 20, within its 300 m radius and
        // far from Event 2 at latitude 20.
        here.setLatitude(10.001);
        here.setLongitude(20.0);
        // Wall-clock time and elapsed realtime make the Location complete, as a fix delivered
        // through LocationManager must be.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        assertEquals("Testcity", app.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).getString("userLocation", null));
        assertEquals(Collections.singletonList(1), EventUtils.getActiveEventsList(app));
        assertEquals(Integer.valueOf(1), EventUtils.getCheckedInEvent(app));
        assertEquals("Welcome at Event 1", shadowOf(notification(1)).getContentTitle().toString());
    }

    /** The service started as play services starts it when the geofence of the event is crossed. */
    private void crossGeofence(String eventId, int transition) throws Exception {
        // The Geofence built with this request id is written into a parcel and marshalled to
        // bytes, the form in which the geofence-list extra carries it. The circle and expiry given
        // do not affect which event the request id names.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(eventId).setCircularRegion(10.0, 20.0, 300)
                .setExpirationDuration(3600000).setTransitionTypes(transition).build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<byte[]>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        // These are the extra keys under which the transition, the geofence list and the
        // triggering location are read from the intent.
        Intent intent = new Intent(app, ReactiveGeoFenceService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", new Location("fused"));
        // startCommand is called with flags 0 and start id 1, which hands the intent to the
        // service.
        ServiceController<ReactiveGeoFenceService> service = Robolectric.buildService(ReactiveGeoFenceService.class, intent)
                .create().startCommand(0, 1);
        // The service handles the intent on its own looper, taken from its mServiceLooper field by
        // reflection. That looper is drained first, and then the main looper, for the work it
        // posts back.
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        idle();
    }

    /** The request ids of the geofences registered with the location provider. */
    @SuppressWarnings("unchecked")
    private static Set<String> registeredGeofences() {
        // Reads the locationProvider field and then its geofences map by reflection, and returns
        // only the keys. This requires Common.locationTracker to be set, which happens once the
        // main tab has been opened.
        Object provider = ReflectionHelpers.getField(Common.locationTracker, "locationProvider");
        return ((Map<String, ?>) ReflectionHelpers.getField(provider, "geofences")).keySet();
    }

    /**
     * Going to Events 1 and 2 from the list registers a geofence for each. Entering Event 1's
     * fence then makes it the active and checked-in event and posts the welcome notification.
     * Exiting clears the active list to null and sets the check-in to 0.
     */
    @Test
    public void crossedGeofenceMakesTheEventActiveThenInactive() throws Exception {
        signIn("fb1", "Asha", "female");
        SocializeMainTab tab = openMainTab();
        // Rows 0 and 1 are Events 1 and 2, the two earliest by start time.
        for (int i = 0; i < 2; i++) {
            row(tab, i).findViewById(R.id.sw_event_list_switch).performClick();
            idle();
        }
        assertEquals(new HashSet<String>(Arrays.asList("1", "2")), registeredGeofences());
        crossGeofence("1", Geofence.GEOFENCE_TRANSITION_ENTER);
        assertEquals(Collections.singletonList(1), EventUtils.getActiveEventsList(app));
        assertEquals(Integer.valueOf(1), EventUtils.getCheckedInEvent(app));
        assertEquals("Welcome at Event 1", shadowOf(notification(1)).getContentTitle().toString());

        crossGeofence("1", Geofence.GEOFENCE_TRANSITION_EXIT);
        assertNull(EventUtils.getActiveEventsList(app));
        assertEquals(Integer.valueOf(0), EventUtils.getCheckedInEvent(app));
    }

    /**
     * The user is subscribed on the server and then enters Event 1's fence. Turning the going
     * switch off must then clear the active events and the check-in and mark the match list stale.
     */
    @Test
    public void notGoingToTheEventIAmAtChecksMeOut() throws Exception {
        signIn("fb1", "Asha", "female");
        call("GET", "user/1/event/1/subscribe", null);
        SocializeMainTab tab = openMainTab();
        crossGeofence("1", Geofence.GEOFENCE_TRANSITION_ENTER);
        // The flag is cleared first, so the final assertion shows that the switch click set it.
        Common.isMatchListStale = false;
        row(tab, 0).findViewById(R.id.sw_event_list_switch).performClick();
        idle();
        assertNull(EventUtils.getActiveEventsList(app));
        assertEquals(Integer.valueOf(0), EventUtils.getCheckedInEvent(app));
        assertTrue(Common.isMatchListStale);
    }
}
