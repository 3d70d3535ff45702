/*
 * Extends AppTestBase with seed data of four events and with helpers that open the main tab and
 * bind single rows of its event list, shared by the event and location tests. openMainTab has to
 * run before eventTab or row, since both read from the activity it returns.
 */
package in.cylatia.socialize;

import android.view.View;
import android.widget.ListView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Four events of Testcity, stored in the reverse of their start order. */
public abstract class EventTestBase extends AppTestBase {

    /**
     * Builds the events array by hand, with ids counting down from 4 to 1. Event id gets latitude
     * 10 * id and starts id - 2 hours from now, so id 1 gives latitude 10 and a start one hour
     * ago, and id 4 gives latitude 40 and a start in two hours. Each event lasts six hours.
     */
    @Override
    protected String data() {
        StringBuilder events = new StringBuilder();
        for (int id = 4; id >= 1; id--) {
            // Every event except the first one written, id 4, is prefixed with a comma, which
            // keeps the array valid JSON.
            events.append(id < 4 ? "," : "").append("{\"eventId\":").append(id)
                    .append(",\"location\":\"Testcity\",\"eventName\":\"Event ").append(id)
                    .append("\",\"shortDesc\":\"Short\",\"description\":\"About event ").append(id)
                    .append("\",\"eventVenue\":\"Hall ").append(id).append("\",\"latitude\":").append(10 * id)
                    .append(",\"longitude\":20.0,\"radius\":300,\"logo\":\"android.resource://in.cylatia.socialize/drawable/logo_notification_color\",\"repeat\":0,")
                    .append("\"startHoursFromNow\":").append(id - 2).append(",\"hours\":6}");
        }
        return "{\"appDataVersion\":\"1\",\"interests\":[],\"events\":[" + events + "]}";
    }

    /** The main tab as a signed-in user opens it; the started activities so far are dropped. */
    protected SocializeMainTab openMainTab() {
        SocializeMainTab tab = Robolectric.buildActivity(SocializeMainTab.class).setup().get();
        // Lets the tab's initial loading finish before tests read its views.
        idle();
        // Drops the activities started while opening, so getNextStartedActivity in a test returns
        // only what the test itself started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return tab;
    }

    protected static EventTab eventTab(SocializeMainTab tab) {
        return fragment(tab, EventTab.class);
    }

    /** Row i of the event list as the list binds it. */
    protected static View row(SocializeMainTab tab, int i) {
        ListView list = (ListView) tab.findViewById(R.id.lv_event_listing);
        // A null convert view makes the adapter inflate and bind a new row on every call, so the
        // result always reflects the current data.
        return list.getAdapter().getView(i, null, list);
    }
}
