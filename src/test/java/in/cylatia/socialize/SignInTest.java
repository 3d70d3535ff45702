package in.cylatia.socialize;

import android.content.Intent;

import in.cylatia.socialize.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void firstSignInCreatesUserAndOpensEditProfile() throws Exception {
        User user = signIn("fb1", "Asha", "female");
        assertEquals("Asha", user.getFirstName());
        assertTrue(call("GET", "user/" + user.getUserId(), null).contains("\"facebookId\":\"fb1\""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EditProfile.class.getName(), next.getComponent().getClassName());
    }
}
