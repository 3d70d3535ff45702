/*
 * Checks the date and time strings of DateUtils under a fixed US locale and the India time zone.
 * It uses two instants at 14:05 local time, one today and one on 5 March 2015. setUp saves the JVM
 * defaults and replaces them, and tearDown restores them, so other tests are unaffected.
 */
package in.cylatia.socialize;

import in.cylatia.socialize.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private Locale locale;
    private TimeZone timeZone;
    private long march5At1405;
    private long todayAt1405;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        timeZone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayAt1405 = calendar.getTimeInMillis();
        // Changes only the date and keeps the 14:05 time set above.
        calendar.set(2015, Calendar.MARCH, 5);
        march5At1405 = calendar.getTimeInMillis();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    private static String plain(String text) {
        // Newer Java time formatting can put a narrow no-break space before AM or PM. This turns
        // it into a plain space, so one expected string fits both forms.
        return text.replace('\u202f', ' ');
    }

    @Test
    public void eventDatesSayTodayOrTomorrow() {
        assertEquals("Today", DateUtils.getDateFromLong(todayAt1405));
        assertEquals("Tomorrow", DateUtils.getDateFromLong(todayAt1405 + 24 * 3600000L));
        assertEquals("5 Mar, '15", DateUtils.getDateFromLong(march5At1405));
        assertEquals("2:05 PM", plain(DateUtils.getTimeFromLong(march5At1405)));
        // Normalizing drops the 14 h 5 min into the day and gives local midnight.
        assertEquals(march5At1405 - (14 * 60 + 5) * 60000L, DateUtils.normalizeDate(march5At1405));
    }

    @Test
    public void chatTimesShowTheDateOnlyForOtherDays() {
        // Null gives an empty string. A time on the same day shows only the time, another day also
        // shows the date, and the chat list shows that date alone.
        assertEquals("", DateUtils.getDateTimeForChatMessage(null));
        assertEquals("2:05 PM", plain(DateUtils.getDateTimeForChatMessage(Long.toString(todayAt1405))));
        assertEquals("2:05 PM", plain(DateUtils.getDateTimeForChatList(Long.toString(todayAt1405))));
        assertEquals("3/5/15, 2:05 PM", plain(DateUtils.getDateTimeForChatMessage(Long.toString(march5At1405))));
        assertEquals("Mar 5, 2015", DateUtils.getDateTimeForChatList(Long.toString(march5At1405)));
    }
}
