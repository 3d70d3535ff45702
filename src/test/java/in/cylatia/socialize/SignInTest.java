/*
 * Tests sign-in through MainActivity with the inherited signIn helper, which returns the stored
 * User. A first sign-in creates a server user, keeps it under AppPrefs and opens EditProfile. A
 * repeat sign-in after the local data is wiped restores the server's profile and interests. With
 * the server unreachable, every part of the sign-in is undone.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void firstSignInCreatesUserAndOpensEditProfile() throws Exception {
        User user = signIn("fb1", "Asha", "female");
        assertEquals("Asha", user.getFirstName());
        // The user is kept as Gson JSON under key user in AppPrefs, so a Gson round trip must give
        // back the same id.
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("user", null);
        assertEquals(user.getUserId(), new Gson().fromJson(kept, User.class).getUserId());
        // The server holds the Facebook id, so the user was created remotely, not just locally.
        assertTrue(call("GET", "user/" + user.getUserId(), null).contains("\"facebookId\":\"fb1\""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EditProfile.class.getName(), next.getComponent().getClassName());
    }

    /** An account the server knows already (202) gets its stored profile back, not a new one. */
    @Test
    public void signInAgainRestoresTheServersProfile() throws Exception {
        User first = signIn("fb1", "Asha", "female");
        // Sets a profile text and one chosen sub-interest on the server only; the wipe that
        // follows leaves only the server copy to restore from.
        call("PUT", "user/" + first.getUserId() + "/update", "{\"aboutMe\":\"Kept on the server\","
                + "\"interestSet\":[{\"subInterests\":[{\"subInterestId\":12,\"status\":1}]}]}");
        Common.wipeUpUserData(RuntimeEnvironment.getApplication());
        User again = signIn("fb1", "Asha", "female");
        assertEquals(first.getUserId(), again.getUserId());
        assertEquals("Kept on the server", again.getAboutMe());
        // The restored interest list maps sub-interest 12 back under its parent interest, named
        // Music on this server.
        assertEquals(12, Common.getInterestList().get(0).getChildInterestId());
        assertEquals("Music", Common.getInterestList().get(0).getParentInterestName());
    }

    /** With the server out of reach the sign-in is undone and the login button offered again. */
    @Test
    public void signInFailsWhenServerIsUnreachable() throws Exception {
        // Stopping the server first makes the user call fail after the Facebook login step.
        server.stop();
        FacebookSdk.setTestAccount("fb1", "Asha", "Test", "female", "04/12/1995", "fb1@mail.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting 4000 ms lets the start screen show the login button before it is clicked.
        idleFor(4000);
        activity.findViewById(R.id.authButton).performClick();
        idle();
        assertEquals("Login Failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // The failed sign-in leaves no SDK token, stored access token or stored user, and no
        // activity is started.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(activity.getSharedPreferences("AppUser", Context.MODE_PRIVATE).getString("access_token", null));
        assertNull(UserUtils.getLoggedInUser(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authButton).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
