package in.cylatia.socialize;

import android.content.Intent;

import com.facebook.FacebookSdk;

import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void firstSignInCreatesUserAndOpensEditProfile() {
        FacebookSdk.setTestAccount("fb1", "Asha", "Rao", "female", "04/12/1995", "asha@mail.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(4000);
        activity.findViewById(R.id.authButton).performClick();
        idle();
        User user = UserUtils.getLoggedInUser(activity);
        assertNotNull(user);
        assertEquals("Asha", user.getFirstName());
        assertNotNull(user.getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), next.getComponent().getClassName());
    }
}
