/*
 * Converts epoch-millisecond timestamps into a value for local midnight and into display strings.
 * Each method builds its formatter on every call, using the device's default locale and time zone.
 * The day checks (same day, today, tomorrow) compare two strings made by one formatter, so two
 * instants match when they fall on the same local calendar day, whatever the time of day. The chat
 * helpers take the timestamp as a decimal string of milliseconds.
 */
package in.cylatia.socialize.util;

import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Time.set fills in the local UTC offset, getJulianDay turns the instant into a local day
     * number, and setJulianDay returns the millis of midnight at the start of that local day. For
     * example, an instant at 15:30 local time comes back as 00:00 local time on the same day.
     */
    public static long normalizeDate(long startDate) {
        // normalize the start date to the beginning of the day
        Time time = new Time();
        time.set(startDate);
        int julianDay = Time.getJulianDay(startDate, time.gmtoff);
        return time.setJulianDay(julianDay);
    }

    public static String formatDate(long dateInMillis) {
        Date date = new Date(dateInMillis);
        return DateFormat.getDateInstance().format(date);
    }

    /**
     * The pattern gives the day, the short month name, a literal apostrophe (written as '' inside
     * the pattern) and a two-digit year. Only today and tomorrow are replaced by words; every
     * other day, past or future, is returned as the formatted string.
     */
    public static String getDateFromLong(long dateInMillis) {
        DateFormat formatter = new SimpleDateFormat("d MMM, ''yy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        String eventDate = formatter.format(calendar.getTime());

        Date todayDate = Calendar.getInstance().getTime();
        String today = formatter.format(todayDate);

        Calendar tomorrowCal = Calendar.getInstance();
        // Calendar.add carries the extra day across month and year boundaries, so the last day of
        // a year rolls over to the first day of the next.
        tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow  = tomorrowCal.getTime();
        String tomo = formatter.format(tomorrow);

        if (today.equals(eventDate)) {
            eventDate = "Today";
        } else if(tomo.equals(eventDate)) {
            eventDate = "Tomorrow";
        }

        return eventDate;
    }

    public static String getTimeFromLong(long dateInMillis) {
        // h:mm a is a 12-hour clock with no leading zero on the hour, followed by the AM/PM
        // marker.
        DateFormat formatter = new SimpleDateFormat("h:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        String eventDate = formatter.format(calendar.getTime());
        return eventDate;
    }

    public static String getDateTimeFromLong(long dateInMillis) {
        // It uses the same h:mm a pattern, so the result shows only the time of day.
        DateFormat formatter = new SimpleDateFormat("h:mm a");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        String eventDate = formatter.format(calendar.getTime());
        return eventDate;
    }

    /**
     * Returns "" for null. Any other input must parse as a long, or Long.parseLong throws
     * NumberFormatException. A message from today shows a short time, and an older one shows a
     * short date and time.
     */
    public static String getDateTimeForChatMessage(String msgTime) {
        String convertedDate = "";
        if(msgTime != null) {
            Date dateFromMsg = new Date(Long.parseLong(msgTime));
            DateFormat[] formatters = {
                    DateFormat.getDateInstance(),
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
                    DateFormat.getTimeInstance(DateFormat.SHORT)
            };

            Date now = new Date();
            // formatters[0] is used only as a day key here. Its output never depends on the time
            // of day, so equal strings mean the same local date.
            if (formatters[0].format(now).equals(formatters[0].format(dateFromMsg))) {
                convertedDate = formatters[2].format(dateFromMsg);
            }
            else {
                convertedDate = formatters[1].format(dateFromMsg);
            }
        }

        return convertedDate;
    }

    /**
     * Same rule as getDateTimeForChatMessage, but a message that is not from today shows only the
     * date, in the default date style.
     */
    public static String getDateTimeForChatList(String msgTime) {
        String convertedDate = "";
        if(msgTime != null) {
            Date dateFromMsg = new Date(Long.parseLong(msgTime));
            DateFormat[] formatters = {
                    DateFormat.getDateInstance(),
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
                    DateFormat.getTimeInstance(DateFormat.SHORT)
            };

            Date now = new Date();
            if (formatters[0].format(now).equals(formatters[0].format(dateFromMsg))) {
                convertedDate = formatters[2].format(dateFromMsg);
            }
            else {
                convertedDate = formatters[0].format(dateFromMsg);
            }
        }

        return convertedDate;
    }

}
