/*
 * Drives the event tab of the main screen from sign-in through the list, the details screen and
 * the going switch, and checks both what the views show and what the server and the app's stored
 * state end up holding. Each test signs in as user 1, sets the city and opens the main tab through
 * the helpers of EventTestBase, whose data seeds four Testcity events. Server state is set up or
 * read back through the inherited call helper. Asynchronous work is flushed with idle before any
 * assertion that depends on it.
 */
package in.cylatia.socialize;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.util.LocationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventTabTest extends EventTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of the TextView with this id inside the given view; it throws if the id is
     * missing or is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The tutorial overlay shows only while the first-time flag is set, so clicking got-it must
     * hide it, reveal the list and clear the flag. A refresh must then pick up a subscription made
     * directly on the server by another user.
     */
    @Test
    public void eventsOfMyCityAreListedAfterTheTutorialAndRefreshed() throws Exception {
        signIn("fb1", "Asha", "female");
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        SocializeMainTab tab = openMainTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_event_tab_tutorial).getVisibility());
        tab.findViewById(R.id.iv_event_tab_gotit).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.ll_event_tab_tutorial).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_event_tab_parent_container).getVisibility());
        assertFalse(Common.isFirstTimeEventList(app));

        // All four seeded Testcity events are listed. Row 0 is Event 1 because the list orders
        // events by start time, not by the order in which they are stored.
        assertEquals(4, ((ListView) tab.findViewById(R.id.lv_event_listing)).getAdapter().getCount());
        assertEquals("Event 1", text(row(tab, 0), R.id.tv_event_list_heading));
        assertEquals("Hall 1", text(row(tab, 0), R.id.tv_event_list_location));
        assertEquals("0", text(row(tab, 0), R.id.tv_event_list_male_count));

        // The new user is addressed as id 2 in the next request, the one after the signed-in user
        // 1 that serverEvent reads as.
        call("POST", "user/add", "{\"facebookId\":\"fb2\",\"firstName\":\"Ravi\",\"gender\":\"male\"}");
        call("GET", "user/2/event/1/subscribe", null);
        // The refresh is triggered on the fragment directly; idle lets its fetch and rebinding
        // finish before the count is read again.
        eventTab(tab).onRefresh();
        idle();
        // Ravi is male, so his subscription shows in the male count of Event 1, going from 0 to 1.
        assertEquals("1", text(row(tab, 0), R.id.tv_event_list_male_count));
    }

    /**
     * Opening the tab with no active network must show the no-internet view and a toast rather
     * than the empty-city view. After the network returns, a refresh for a city without events
     * must switch to the no-events view.
     */
    @Test
    public void noInternetThenNoEventsInMyCity() throws Exception {
        signIn("fb1", "Asha", "female");
        LocationUtils.setUserCurrentLocation(app, "Emptycity");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back later in the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SocializeMainTab tab = openMainTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_internet_container).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_no_event_container).getVisibility());
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        eventTab(tab).onRefresh();
        idle();
        assertEquals(View.GONE, tab.findViewById(R.id.ll_no_internet_container).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_event_container).getVisibility());
        // Only the start of the message is checked, so text after the first sentence may change
        // without breaking the test.
        assertTrue(text(tab.findViewById(R.id.ll_no_event_container), R.id.tv_no_events).startsWith("No events around you."));
    }

    /**
     * The see-details area of row 1 starts EventDetails. That activity is then built by hand from
     * the captured intent, because Robolectric only records started activities and does not launch
     * them.
     */
    @Test
    public void tappedRowShowsTheEventsDetails() throws Exception {
        signIn("fb1", "Asha", "female");
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        SocializeMainTab tab = openMainTab();
        row(tab, 1).findViewById(R.id.ll_event_list_see_details_container).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EventDetails.class.getName(), intent.getComponent().getClassName());
        EventDetails details = Robolectric.buildActivity(EventDetails.class, intent).setup().get();
        assertEquals("Event 2", text(details.getWindow().getDecorView(), R.id.tv_event_detail_heading));
        assertEquals("Hall 2", text(details.getWindow().getDecorView(), R.id.tv_event_detail_where));
        assertEquals("About event 2", text(details.getWindow().getDecorView(), R.id.tv_event_detail_dis));
        // Nobody has subscribed to Event 2, so no women are counted and the switch is off.
        assertEquals("0 Girls", text(details.getWindow().getDecorView(), R.id.tv_event_detail_no_of_females));
        assertFalse(((Switch) details.findViewById(R.id.sw_event_details_switch)).isChecked());
    }

    /** The event of this id in Testcity as the server gives it to user 1. */
    private JsonObject serverEvent(int id) throws Exception {
        // Asks the server for Testcity's events as user 1 and scans the data array for the
        // matching eventId. It returns null when no event has that id.
        for (JsonElement event : JsonParser.parseString(call("GET", "user/1/events/Testcity", null))
                .getAsJsonObject().getAsJsonArray("data")) {
            if (event.getAsJsonObject().get("eventId").getAsInt() == id) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The app records a geofence per event as a key in this preferences file, so the presence of
     * the event id stands in for a registered geofence.
     */
    private boolean hasGeofence(String eventId) {
        return app.getSharedPreferences(in.cylatia.socialize.config.Application.EVENT_GEOFENCES,
                Context.MODE_PRIVATE).contains(eventId);
    }

    /** The event names as the list shows them, top to bottom. */
    private static List<String> listed(SocializeMainTab tab) {
        // Binds every row in turn through row, so each name comes from a freshly bound view. The
        // result lists them in adapter order.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < ((ListView) tab.findViewById(R.id.lv_event_listing)).getAdapter().getCount(); i++) {
            names.add(text(row(tab, i), R.id.tv_event_list_heading));
        }
        return names;
    }

    /**
     * Turning the switch on for Event 1 must check the user in on the server, count her as one
     * woman, store a geofence and keep the order. Turning it off must undo each of these.
     */
    @Test
    public void goingAndNotGoingFromARow() throws Exception {
        signIn("fb1", "Asha", "female");
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        SocializeMainTab tab = openMainTab();
        row(tab, 0).findViewById(R.id.sw_event_list_switch).performClick();
        idle();
        assertEquals(1, serverEvent(1).get("checkIn").getAsInt());
        assertTrue(((Switch) row(tab, 0).findViewById(R.id.sw_event_list_switch)).isChecked());
        assertEquals("1", text(row(tab, 0), R.id.tv_event_list_female_count));
        assertTrue(hasGeofence("1"));
        // The expected order by start time: with startHoursFromNow equal to id - 2, Event 1
        // started an hour ago and Event 4 starts in two hours.
        List<String> byStartTime = Arrays.asList("Event 1", "Event 2", "Event 3", "Event 4");
        assertEquals(byStartTime, listed(tab));

        // row is called again rather than reusing a view, so the click lands on a view bound to
        // the current adapter data.
        row(tab, 0).findViewById(R.id.sw_event_list_switch).performClick();
        idle();
        assertEquals(byStartTime, listed(tab));
        assertEquals(0, serverEvent(1).get("checkIn").getAsInt());
        assertFalse(((Switch) row(tab, 0).findViewById(R.id.sw_event_list_switch)).isChecked());
        assertEquals("0", text(row(tab, 0), R.id.tv_event_list_female_count));
        assertFalse(hasGeofence("1"));
    }

    /**
     * Going from the details screen must update its women count and have the same effect on the
     * server and geofences as the list switch.
     */
    @Test
    public void goingFromDetailsCountsMe() throws Exception {
        signIn("fb1", "Asha", "female");
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        SocializeMainTab tab = openMainTab();
        // The image area of the row also opens the details screen.
        row(tab, 0).findViewById(R.id.fl_event_list_img_container).performClick();
        EventDetails details = Robolectric.buildActivity(EventDetails.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.sw_event_details_switch).performClick();
        idle();
        assertEquals("1 Girls", text(details.getWindow().getDecorView(), R.id.tv_event_detail_no_of_females));
        assertEquals(1, serverEvent(1).get("checkIn").getAsInt());
        assertTrue(hasGeofence("1"));
    }

    /**
     * With events 2 to 4 already subscribed on the server, the app sees three events for the day
     * and must refuse a fourth with a toast. Neither the server nor the geofences may change.
     */
    @Test
    public void fourthEventOfTheDayIsRefused() throws Exception {
        signIn("fb1", "Asha", "female");
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        // Subscribes user 1 to events 2, 3 and 4 directly on the server, before the tab is opened.
        for (int id = 2; id <= 4; id++) {
            call("GET", "user/1/event/" + id + "/subscribe", null);
        }
        SocializeMainTab tab = openMainTab();
        row(tab, 0).findViewById(R.id.sw_event_list_switch).performClick();
        idle();
        assertEquals("You cannot mark more than 3 events per day.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverEvent(1).get("checkIn").getAsInt());
        assertFalse(hasGeofence("1"));
    }
}
