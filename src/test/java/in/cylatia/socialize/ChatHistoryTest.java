/*
 * Checks how chat history for a checked-in event is stored locally. Two users like each other on
 * event 1 and each sends one message through the server, and checking in to the event brings both
 * messages into the message and chat-user tables. It also checks that message times are shifted by
 * the server time difference, and that deleting by event removes the chat users and messages.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.database.Cursor;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.EventUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatHistoryTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns a cursor already on the first row whose message equals text; that row is assumed to
     * exist.
     */
    private Cursor message(String text) {
        Cursor cursor = context.getContentResolver().query(SocializeContract.MessageEntry.CONTENT_URI,
                null, "message = ?", new String[]{text}, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void historyKeepsTheOtherPersonsSideAndLocalTimes() throws Exception {
        signIn("fb1", "Asha", "female");
        call("POST", "user/add", "{\"facebookId\":\"fb2\",\"firstName\":\"Ben\",\"gender\":\"male\"}");
        // Likes in both directions make users 1 and 2 a match on event 1.
        call("GET", "user/1/event/1/like/2", null);
        call("GET", "user/2/event/1/like/1", null);
        long sent = new Date().getTime();
        call("POST", "user/2/event/1/chat/message", "{\"toUser\":1,\"message\":\"hi\",\"messageType\":\"CHAT\"}");
        call("POST", "user/1/event/1/chat/message", "{\"toUser\":2,\"message\":\"hello\",\"messageType\":\"CHAT\"}");
        // Records the server clock as about 60 s ahead of this device.
        Common.setServerTimeDiff(context, new Date().getTime() + 60000);

        EventUtils.setCheckedInEvent(context, 1);
        // Runs the fetch that checking in started.
        idle();

        Cursor incoming = message("hi");
        assertEquals(2, incoming.getInt(incoming.getColumnIndexOrThrow("from_user")));
        // A message from the other person keeps only from_user, and the signed-in user's own
        // message keeps only to_user, as the next block checks.
        assertTrue(incoming.isNull(incoming.getColumnIndexOrThrow("to_user")));
        long localTime = incoming.getLong(incoming.getColumnIndexOrThrow("message_time"));
        // Worked number: a message sent at time T on the server clock is stored as about T − 60000
        // on the local clock, and the 3 s margin allows for request time.
        assertTrue(Math.abs(localTime - (sent - 60000)) < 3000);
        Cursor outgoing = message("hello");
        assertEquals(2, outgoing.getInt(outgoing.getColumnIndexOrThrow("to_user")));
        assertTrue(outgoing.isNull(outgoing.getColumnIndexOrThrow("from_user")));
        assertEquals("DELIVERED", outgoing.getString(outgoing.getColumnIndexOrThrow("message_status")));

        Cursor user = context.getContentResolver().query(SocializeContract.ChatUsersEntry.CONTENT_URI,
                null, null, null, null);
        assertEquals(1, user.getCount());
        user.moveToFirst();
        assertEquals("hello", user.getString(user.getColumnIndexOrThrow("last_message")));
        assertEquals(0, user.getInt(user.getColumnIndexOrThrow("message_count")));

        // Deleting under "2" leaves event 1's chat user in place; deleting under "1" removes it
        // and every stored message.
        ChatUtils.deleteExistingUsersAndCoversations(context, "2");
        assertEquals(1, ChatUtils.getNumberOfUsersAvailableForChatInEvent(context, 1).intValue());
        ChatUtils.deleteExistingUsersAndCoversations(context, "1");
        assertEquals(0, ChatUtils.getNumberOfUsersAvailableForChatInEvent(context, 1).intValue());
        assertEquals(0, context.getContentResolver().query(SocializeContract.MessageEntry.CONTENT_URI,
                null, null, null, null).getCount());
    }
}
