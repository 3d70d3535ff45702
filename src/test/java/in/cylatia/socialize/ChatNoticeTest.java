/*
 * Checks the notice shown when a chat partner is not at the event. Its wording follows the gender,
 * ignoring case, with a neutral form for an empty gender. No notice is returned once that user is
 * stored as a match.
 */
package in.cylatia.socialize;

import android.content.ContentValues;
import android.content.Context;

import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.ChatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChatNoticeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notAtTheEventMessageFollowsGender() {
        assertEquals("Ben is not at the event now. He will get your message when he is back.",
                ChatUtils.getCustomizedMsgIfUserNotAvtive(context, "2", "Ben", "Male"));
        assertEquals("Ria is not at the event now. She will get your message when she is back.",
                ChatUtils.getCustomizedMsgIfUserNotAvtive(context, "2", "Ria", "female"));
        // An empty gender gives the sentence without he or she.
        assertEquals("Sam is not at the event now and will get your message later.",
                ChatUtils.getCustomizedMsgIfUserNotAvtive(context, "2", "Sam", ""));
        ContentValues match = new ContentValues();
        match.put("match_id", 0);
        match.put("user_id", 2);
        match.put("name", "Ben");
        match.put("profile_pic", "pic");
        // Once a match row is stored for user 2, the same call returns null instead of a notice.
        context.getContentResolver().insert(SocializeContract.MatchEntry.CONTENT_URI, match);
        assertNull(ChatUtils.getCustomizedMsgIfUserNotAvtive(context, "2", "Ben", "male"));
    }
}
