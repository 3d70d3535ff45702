/*
 * Tests, with Robolectric, how EventUtils keeps the list of active events and the checked-in
 * event, and how the socialize tab updates them. The checked-in value is an event id, -1 when
 * several events are active and none is chosen, and 0 when none is active. Each test signs in
 * first. Every EventUtils call goes through one shared context, so each step builds on the state
 * the previous one stored.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.LocationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ActiveEventsTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Override
    protected String data() {
        StringBuilder events = new StringBuilder();
        // Event 1 starts at -5 hours and lasts 1, so it ended four hours ago. Events 2 to 5 start
        // at -1 hours and last 6, so each has five hours left.
        for (int id = 1; id <= 5; id++) {
            // The comma is skipped only before the first event, which keeps the array valid JSON.
            events.append(id > 1 ? "," : "").append("{\"eventId\":").append(id)
                    .append(",\"location\":\"Testcity\",\"eventName\":\"Event ").append(id)
                    .append("\",\"eventVenue\":\"Hall\",\"latitude\":10.0,\"longitude\":20.0,\"radius\":300,")
                    .append("\"repeat\":0,\"startHoursFromNow\":").append(id == 1 ? -5 : -1)
                    .append(",\"hours\":").append(id == 1 ? 1 : 6).append("}");
        }
        return "{\"appDataVersion\":\"1\",\"interests\":[],\"events\":[" + events + "]}";
    }

    /**
     * Arrays.asList keeps the given order, and the asserts compare whole lists, so order matters
     * in every expectation.
     */
    private static java.util.List<Integer> ids(Integer... ids) {
        return Arrays.asList(ids);
    }

    @Test
    public void locationUpdatesSetTheActiveListAndTheCheckedInEvent() {
        signIn("fb1", "Asha", "female");
        // With exactly one active event, that event is checked in without the user choosing.
        EventUtils.updateActiveEventsListManually(context, ids(2));
        assertEquals(ids(2), EventUtils.getActiveEventsList(context));
        assertEquals(2, EventUtils.getCheckedInEvent(context).intValue());
        // a checked-in event that stays active is kept
        EventUtils.updateActiveEventsListManually(context, ids(3, 2));
        assertEquals(2, EventUtils.getCheckedInEvent(context).intValue());
        // once it is gone, several active events make the user choose
        EventUtils.updateActiveEventsListManually(context, ids(3, 4));
        assertEquals(-1, EventUtils.getCheckedInEvent(context).intValue());
        // An empty update is stored as no list at all: the getter returns null and the checked-in
        // value drops to 0.
        EventUtils.updateActiveEventsListManually(context, Collections.<Integer>emptyList());
        assertNull(EventUtils.getActiveEventsList(context));
        assertEquals(0, EventUtils.getCheckedInEvent(context).intValue());

        // Adding appends in call order and ignores an id already present, so adding 4, 2 and then
        // 4 again gives [4, 2].
        EventUtils.addEventToActiveEventsList(context, 4);
        EventUtils.addEventToActiveEventsList(context, 2);
        EventUtils.addEventToActiveEventsList(context, 4);
        assertEquals(ids(4, 2), EventUtils.getActiveEventsList(context));
        EventUtils.removeEventFromActiveEventsList(context, 2);
        assertEquals(ids(4), EventUtils.getActiveEventsList(context));
        // Removing the last id leaves no list rather than an empty one.
        EventUtils.removeEventFromActiveEventsList(context, 4);
        assertNull(EventUtils.getActiveEventsList(context));
    }

    @Test
    public void leavingAnActiveEventKeepsOrReplacesTheCheckedInEvent() {
        signIn("fb1", "Asha", "female");
        EventUtils.updateActiveEventsListManually(context, ids(1, 2, 3));
        // Event 1 is chosen explicitly while three events are active.
        EventUtils.setCheckedInEvent(context, 1);
        // Leaving an event other than the checked-in one only removes it from the list.
        EventUtils.deactivateIdCurrentCheckedInEvent(context, 3);
        assertEquals(ids(1, 2), EventUtils.getActiveEventsList(context));
        assertEquals(1, EventUtils.getCheckedInEvent(context).intValue());
        // an event that is not active changes nothing
        EventUtils.deactivateIdCurrentCheckedInEvent(context, 5);
        assertEquals(1, EventUtils.getCheckedInEvent(context).intValue());

        EventUtils.addEventToActiveEventsList(context, 3);
        // With 2 and 3 still active, leaving the checked-in event 1 clears the choice to -1.
        EventUtils.deactivateIdCurrentCheckedInEvent(context, 1);
        assertEquals(-1, EventUtils.getCheckedInEvent(context).intValue());
        // Leaving 3 leaves only 2 active, and that event is then checked in automatically.
        EventUtils.deactivateIdCurrentCheckedInEvent(context, 3);
        assertEquals(2, EventUtils.getCheckedInEvent(context).intValue());
        // Leaving the last active event sets the value to 0.
        EventUtils.deactivateIdCurrentCheckedInEvent(context, 2);
        assertEquals(0, EventUtils.getCheckedInEvent(context).intValue());
    }

    @Test
    public void socializeTabDropsEndedEventsAndOffersTheOthers() {
        signIn("fb1", "Asha", "female");
        // Testcity is the location of all five events in data().
        LocationUtils.setUserCurrentLocation(context, "Testcity");
        SocializeMainTab activity = Robolectric.buildActivity(SocializeMainTab.class).setup().get();
        idle();
        // Events 1 to 6 are all marked active and 1 is checked in, even though event 1 has ended
        // and event 6 has no data.
        for (int id = 1; id <= 6; id++) {
            EventUtils.addEventToActiveEventsList(context, id);
        }
        EventUtils.setCheckedInEvent(context, 1);
        idle();

        ((ViewPager) activity.findViewById(R.id.vp_viewpager)).setCurrentItem(1);
        idle();
        // event 1 has ended and event 6 is not in the city's list
        assertEquals(ids(2, 3, 4, 5), EventUtils.getActiveEventsList(context));
        // With checked-in event 1 dropped and four events left, no single event is chosen, so the
        // value is -1.
        assertEquals(-1, EventUtils.getCheckedInEvent(context).intValue());
        // The buttons follow the order of the active list, so button 1 shows Event 2 and button 3
        // shows Event 4.
        assertEquals("Event 2", Common.matchTabComponents.getBtnInEvent1().getText().toString());
        assertEquals("Event 4", Common.matchTabComponents.getBtnInEvent3().getText().toString());

        // The second button holds Event 3; clicking it checks that event in and shows its name.
        Common.matchTabComponents.getBtnInEvent2().performClick();
        idle();
        assertEquals(3, EventUtils.getCheckedInEvent(context).intValue());
        assertEquals(View.VISIBLE, Common.matchTabComponents.getActiveEventName().getVisibility());
        assertEquals("You are at: Event 3", Common.matchTabComponents.getActiveEventName().getText().toString());
    }
}
