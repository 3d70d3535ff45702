/*
 * Checks when the main screen fetches its event list and its match list again as the user switches
 * view-pager pages. The check runs against the stored last-fetch times and the stale flags in
 * Common. Tests move those times back by hand and point the socialize.api.url system property at
 * an address that does not answer, so that a fetch fails. Only after a fetch succeeds does the
 * stored time move forward and the stale flag clear.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.LocationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListStalenessTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openMainTab; select may only be called after that.
     */
    private ViewPager pager;

    private SocializeMainTab openMainTab() {
        // The city is stored before the activity is built, so the first event fetch has a city to
        // ask for.
        LocationUtils.setUserCurrentLocation(context, "Testcity");
        SocializeMainTab activity = Robolectric.buildActivity(SocializeMainTab.class).setup().get();
        idle();
        pager = (ViewPager) activity.findViewById(R.id.vp_viewpager);
        return activity;
    }

    private void select(int tab) {
        // Switching pages is what triggers the staleness checks, and idle lets any fetch that
        // starts complete.
        pager.setCurrentItem(tab);
        idle();
    }

    private static Date minutesAgo(int minutes) {
        // Converts minutes to milliseconds in int arithmetic. For example, 10 minutes gives 10 *
        // 60 * 1000 = 600000 ms before now.
        return new Date(new Date().getTime() - minutes * 60 * 1000);
    }

    private int storedMatches() {
        // Counts every stored match row and closes the cursor again.
        Cursor cursor = context.getContentResolver().query(SocializeContract.MatchEntry.CONTENT_URI,
                null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A fetch time nine minutes old stays unchanged, while one ten minutes old triggers a fetch.
     * While that fetch fails the old time is kept and the list stays marked stale; once the server
     * answers again, the time advances and the flag clears.
     */
    @Test
    public void eventListIsFetchedAgainOnTabZeroOnlyAfterTenMinutes() {
        signIn("fb1", "Asha", "female");
        openMainTab();

        Date fresh = minutesAgo(9);
        Common.setLastEventListFetchTime(context, fresh);
        // Leaving page 0 and coming back is what re-runs the event list's check.
        select(1);
        select(0);
        assertEquals(fresh, Common.getLastEventListFetchTime(context));

        // a fetch that fails keeps the old time, so the list stays stale
        Date stale = minutesAgo(10);
        Common.setLastEventListFetchTime(context, stale);
        System.setProperty("socialize.api.url", "http://127.0.0.1:1/");
        select(1);
        select(0);
        assertEquals(stale, Common.getLastEventListFetchTime(context));
        assertTrue(Common.isEventListStale);

        // Points the API back at the test server on its real port.
        System.setProperty("socialize.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        select(1);
        select(0);
        assertTrue(Common.getLastEventListFetchTime(context).after(stale));
        assertFalse(Common.isEventListStale);
    }

    /**
     * A match fetch time one minute old does not trigger a fetch, while one two minutes old does
     * and stores Ben as a match. A pull to refresh that fails must keep both the old time and the
     * stored match.
     */
    @Test
    public void matchListIsFetchedAgainOnlyAfterTwoMinutesAndNotWhenRefreshFails() throws Exception {
        signIn("fb1", "Asha", "female");
        // Ben is checked in to event 1 on the server, which makes him a match once the signed-in
        // user is known to be at event 1.
        call("POST", "user/add", "{\"facebookId\":\"fb2\",\"firstName\":\"Ben\",\"gender\":\"male\",\"fbImageUri\":\"http://127.0.0.1/b.jpg\"}");
        call("GET", "user/2/event/1/checkIn", null);
        SocializeMainTab activity = openMainTab();
        // The local check-in is set after the tab is opened, and idle flushes whatever it
        // triggers.
        EventUtils.setCheckedInEvent(context, 1);
        idle();

        Common.setLastMatchListFetchTime(context, minutesAgo(1));
        select(1);
        // No fetch happened, so nothing is stored yet.
        assertEquals(0, storedMatches());

        Date stale = minutesAgo(2);
        Common.setLastMatchListFetchTime(context, stale);
        // Page 1 is already showing, so the test goes to page 0 and back to make the check run
        // again.
        select(0);
        select(1);
        assertEquals(1, storedMatches());
        Date fetched = Common.getLastMatchListFetchTime(context);
        assertTrue(fetched.after(stale));

        // pull to refresh while the server cannot be reached keeps the time and the stored list
        System.setProperty("socialize.api.url", "http://127.0.0.1:1/");
        // The time is reset to stale so that the assertion below shows the failed refresh left it
        // unchanged.
        Common.setLastMatchListFetchTime(context, stale);
        fragment(activity, SocializeTab.class).onRefresh();
        idle();
        assertEquals(stale, Common.getLastMatchListFetchTime(context));
        assertEquals(1, storedMatches());
    }
}
