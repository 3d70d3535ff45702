/*
 * Tests the app start when a session was kept from an earlier sign-in. MainActivity posts the
 * current Facebook token to the server, starts FirstScreen and, after a delay, SocializeMainTab
 * with the user refreshed from the server. Further cases cover a stored session whose SDK token is
 * gone, and a stored token with no stored user, which resets to signed-out. Started activities are
 * read in order from the ShadowApplication queue, so tests that call signIn clear it first.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import com.facebook.AccessToken;

import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReturningStartTest extends AppTestBase {

    /** A stored token and user post the token, show the logo, then the refreshed main tab. */
    @Test
    public void returningStartShowsLogoThenMainTabAndRefreshesUser() throws Exception {
        User user = signIn("fb2", "Ravi", "male");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // signIn itself starts activities; clearing the queue makes the next ones read come from
        // MainActivity alone.
        app.clearNextStartedActivities();
        // The profile changes on the server only, so the stored copy differs and the later check
        // proves the start fetched the user again.
        call("PUT", "user/" + user.getUserId() + "/update", "{\"aboutMe\":\"Changed elsewhere\"}");

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), server.accessToken(user.getUserId()));
        assertEquals(FirstScreen.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // At idle time only FirstScreen has started; the main tab waits for the logo delay.
        assertNull(app.getNextStartedActivity());
        // Advancing the clock by 3700 ms is expected to cover that delay.
        idleFor(3700);
        assertEquals(SocializeMainTab.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Changed elsewhere", UserUtils.getLoggedInUser(RuntimeEnvironment.getApplication()).getAboutMe());

        // Gives every data source empty media info so FirstScreen can set up its player under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<FirstScreen> logo = Robolectric.buildActivity(FirstScreen.class).setup();
        MediaPlayer player = logo.get().mp;
        logo.destroy();
        // Destroying the logo screen must release its player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A stored session whose SDK token is gone still starts, without posting a token. */
    @Test
    public void storedSessionWithoutSdkTokenStillStarts() throws Exception {
        signIn("fb2", "Ravi", "male");
        // Only the SDK token is cleared while the stored session stays, so the start must not
        // depend on a current token.
        AccessToken.setCurrentAccessToken(null);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(FirstScreen.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        idleFor(3700);
        assertEquals(SocializeMainTab.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** A token kept without a stored user is no session: the start signs out and offers the login. */
    @Test
    public void tokenWithoutStoredUserResetsToSignedOut() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        // Only an access token is stored under AppUser and no user, so the start treats it as no
        // session.
        prefs.edit().putString("access_token", "token").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(4000);
        // Nothing is started even after the delay, and the stored token is removed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(prefs.getString("access_token", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authButton).getVisibility());
    }
}
