/*
 * Exercises the app's ContentProvider through the ContentResolver, using SocializeContract URIs
 * for events, chat users, messages and matches. Each test inserts rows, then checks how the
 * provider reads its URIs and selection arguments. Events filter by city, id, check-in flag or a
 * trending path, and matches update by user id. Incoming messages raise the sender's message_count
 * and notify chat-user observers. Unknown URIs give null on insert and throw
 * UnsupportedOperationException on the other operations.
 */
package in.cylatia.socialize;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import in.cylatia.socialize.data.SocializeContract.ChatUsersEntry;
import in.cylatia.socialize.data.SocializeContract.EventEntry;
import in.cylatia.socialize.data.SocializeContract.MatchEntry;
import in.cylatia.socialize.data.SocializeContract.MessageEntry;
import in.cylatia.socialize.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SocializeProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one event row that ends one hour (3600000 ms) after it starts; event_date reuses the
     * start time, so tests can override it.
     */
    private static ContentValues event(int id, String city, long start) {
        ContentValues values = new ContentValues();
        values.put("event_id", id);
        values.put("event_name", "Event " + id);
        values.put("event_date", start);
        values.put("start_time", start);
        values.put("end_time", start + 3600000);
        values.put("venue", "Hall");
        values.put("location", city);
        values.put("check_in", 0);
        return values;
    }

    /**
     * getColumnIndexOrThrow fails loudly on a missing column instead of reading index -1.
     */
    private String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void eventRowsByCityIdAndCheckIn() {
        // Four rows but a count of 3, because the second row with event_id 3 adds no row.
        assertEquals(3, resolver.bulkInsert(EventEntry.CONTENT_URI, new ContentValues[]{
                event(1, "Testcity", 2000), event(2, "Othercity", 1000), event(3, "Testcity", 1000),
                event(3, "Testcity", 5000)}));
        Cursor city = resolver.query(EventEntry.buildEventWithLocation("Testcity"), null, null, null, "start_time");
        assertEquals(2, city.getCount());
        city.moveToFirst();
        // Event 3 sorts first, so its kept start is 1000, not 5000: the duplicate was dropped, not
        // written over the first row.
        assertEquals("Event 3", column(city, "event_name"));

        ContentValues checkIn = new ContentValues();
        checkIn.put("check_in", 1);
        // The selection names only the column and the argument gives the value, so only event 2
        // changes.
        assertEquals(1, resolver.update(EventEntry.CONTENT_URI, checkIn, "event_id", new String[]{"2"}));
        Cursor checkedIn = resolver.query(EventEntry.buildEventWithCheckIn(), null, null, null, null);
        assertEquals(1, checkedIn.getCount());
        checkedIn.moveToFirst();
        assertEquals("Event 2", column(checkedIn, "event_name"));
        // A null selection with one argument selects by event id, so argument 1 gives Event 1.
        Cursor byId = resolver.query(EventEntry.CONTENT_URI, null, null, new String[]{"1"}, null);
        byId.moveToFirst();
        assertEquals("Event 1", column(byId, "event_name"));
        // A null selection deletes every row and returns how many, the three stored events.
        assertEquals(3, resolver.delete(EventEntry.CONTENT_URI, null, null));
    }

    /** Trending: today's events of the city that have ended. */
    @Test
    public void trendingEventsAreTodaysEndedOnes() {
        // Both events started two hours (7200000 ms) before now, today's one day (86400000 ms)
        // later than yesterday's; both have ended, so the normalized date decides which is
        // trending.
        long now = new Date().getTime();
        ContentValues today = event(1, "Testcity", now - 7200000);
        today.put("event_date", DateUtils.normalizeDate(now));
        today.put("end_time", now - 60000);
        ContentValues yesterday = event(2, "Testcity", now - 7200000 - 86400000);
        yesterday.put("event_date", DateUtils.normalizeDate(now - 86400000));
        resolver.bulkInsert(EventEntry.CONTENT_URI, new ContentValues[]{today, yesterday});
        // Appending t* to the city path selects trending events instead of all the city's events.
        Cursor trending = resolver.query(EventEntry.buildEventWithLocation("Testcity").buildUpon()
                .appendPath("t*").build(), null, null, null, null);
        assertEquals(1, trending.getCount());
        trending.moveToFirst();
        assertEquals("Event 1", column(trending, "event_name"));
    }

    @Test
    public void incomingMessagesRaiseTheSendersCount() {
        ContentValues user = new ContentValues();
        user.put("user_id", 7);
        user.put("user_name", "Ben");
        user.put("event_id", 1);
        Uri row = resolver.insert(ChatUsersEntry.CONTENT_URI, user);
        ContentValues incoming = new ContentValues();
        incoming.put("message", "hi");
        incoming.put("from_user", 7);
        incoming.put("event_id", 1);
        incoming.put("message_time", 1000);
        // The outgoing copy names a recipient instead of a sender, so it must not raise the count.
        ContentValues outgoing = new ContentValues(incoming);
        outgoing.remove("from_user");
        outgoing.put("to_user", 7);
        final boolean[] chatUsersChanged = {false};
        // Passing true also catches notifications on row URIs below the chat users URI.
        resolver.registerContentObserver(ChatUsersEntry.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                chatUsersChanged[0] = true;
            }
        });
        resolver.insert(MessageEntry.CONTENT_URI, incoming);
        // The flag is read right after the insert, so the notification reaches the observer before
        // insert returns.
        assertTrue(chatUsersChanged[0]);
        resolver.insert(MessageEntry.CONTENT_URI, outgoing);
        // history rows come in bulk and count nothing
        assertEquals(1, resolver.bulkInsert(MessageEntry.CONTENT_URI, new ContentValues[]{incoming}));
        // Querying the inserted row's URI gives a count of 1: only the single incoming insert
        // raised it.
        Cursor cursor = resolver.query(row, null, "user_id = ?", new String[]{"7"}, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("message_count")));
        // All three messages are stored even though only one was counted.
        assertEquals(3, resolver.query(MessageEntry.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void matchesAreUpdatedByUserId() {
        for (int i = 0; i < 2; i++) {
            ContentValues match = new ContentValues();
            match.put("match_id", i);
            match.put("user_id", 10 + i);
            match.put("name", "User " + i);
            match.put("profile_pic", "pic");
            resolver.insert(MatchEntry.CONTENT_URI, match);
        }
        ContentValues liked = new ContentValues();
        liked.put("is_liked", 1);
        // A null selection with one argument matches by user_id, so 11 marks the second match,
        // User 1.
        assertEquals(1, resolver.update(MatchEntry.CONTENT_URI, liked, null, new String[]{"11"}));
        Cursor cursor = resolver.query(MatchEntry.CONTENT_URI, null, "is_liked = 1", null, null);
        cursor.moveToFirst();
        assertEquals("User 1", column(cursor, "name"));
    }

    @Test
    public void unknownUrisAreRefused() {
        Uri unknown = Uri.parse("content://in.cylatia.socialize/nothing");
        // Insert gives null for an unknown URI, unlike query, delete and update, which throw.
        assertNull(resolver.insert(unknown, new ContentValues()));
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.delete(unknown, null, null);
            fail("delete");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.update(unknown, new ContentValues(), null, null);
            fail("update");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
