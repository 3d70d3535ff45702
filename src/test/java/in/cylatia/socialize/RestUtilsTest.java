/*
 * Checks RestUtils against the local server reached through the inherited server field. invoke
 * opens a connection to a path and hands it to invokeRestCall, while the inherited call yields raw
 * reply strings for the parsing helpers. The tests fix when invokeRestCall returns a body or null
 * and which toast it leaves. They also show that data is parsed only for success statuses, while
 * the error list and server time stay readable.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.model.Interest;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.RestUtils;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RestUtilsTest extends AppTestBase {

    /**
     * Robolectric's application context, used both for the REST calls and for reading the string
     * resources the toasts must match.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a plain HTTP URL on the loopback address and the server's port, so a call reaches
     * only the server running for the test; the result is the reply body, or null when the call
     * gives none.
     */
    private String invoke(String path, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        return RestUtils.invokeRestCall(context, connection, method, body);
    }

    @Test
    public void onlyAnsweredRequestsGiveABody() throws Exception {
        // The returned body still holds the server's status field, which getResponseStatus reads.
        assertEquals("200", RestUtils.getResponseStatus(invoke("app/data", "GET", null)));
        assertEquals("200", RestUtils.getResponseStatus(
                invoke("user/add", "POST", "{\"facebookId\":\"fb9\",\"firstName\":\"Ria\"}")));
        // POST without a body sends nothing; a POST the server fails (HTTP 500) gives null
        assertNull(invoke("user/add", "POST", null));
        assertNull(invoke("user/add", "POST", "no json"));
        // Only the first POST created a user, so asking for a second one answers 404.
        assertEquals("404", RestUtils.getResponseStatus(call("GET", "user/2", null)));
        // a GET answered with 404 gives null and the unknown-error toast
        assertNull(invoke("image/99", "GET", null));
        // idle lets queued main-thread work, such as the toast, run before the latest toast is
        // read.
        idle();
        assertEquals(context.getString(R.string.unknown_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSendsNothingAndSaysNoInternet() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertNull(invoke("user/add", "POST", "{\"facebookId\":\"fb9\"}"));
        idle();
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The user lookup still answers 404, which proves the offline POST never reached the
        // server.
        assertEquals("404", RestUtils.getResponseStatus(call("GET", "user/1", null)));
    }

    @Test
    public void dataIsReadOnlyForSuccessStatuses() throws Exception {
        // call returns the raw reply string, status and all, which the helpers below parse.
        String created = call("POST", "user/add", "{\"facebookId\":\"fb9\",\"firstName\":\"Ria\"}");
        // Adding the same facebookId again answers 202 with the stored user, so the first name
        // comes back even though this body omits it.
        String again = call("POST", "user/add", "{\"facebookId\":\"fb9\"}");
        String missing = call("GET", "user/7", null);
        assertEquals("Ria", RestUtils.getObjectFromJson(created, User.class).getFirstName());
        assertEquals("202", RestUtils.getResponseStatus(again));
        assertEquals("Ria", RestUtils.getObjectFromJson(again, User.class).getFirstName());
        // A 404 reply carries no data, so the parsed object is null, while its message array and
        // server time can still be read.
        assertNull(RestUtils.getObjectFromJson(missing, User.class));
        assertEquals("[\"User not found.\"]", RestUtils.getResponseErrorList(missing));
        // The bound only checks that a real millisecond server time was read rather than a zero or
        // missing value.
        assertTrue(RestUtils.getServerTime(missing) > 1400000000000L);

        String interests = "{\"status\":\"%s\",\"data\":[{\"interestId\":1,\"name\":\"Music\"}],\"message\":[]}";
        List<Interest> list = RestUtils.getArrayFromJson(String.format(interests, "200"),
                new TypeToken<List<Interest>>() {}.getType());
        assertEquals("Music", list.get(0).getName());
        // getArrayFromJson reads data only for 200, so the same payload under 202 gives null,
        // unlike getObjectFromJson, which read the user under 202 above.
        assertNull(RestUtils.getArrayFromJson(String.format(interests, "202"),
                new TypeToken<List<Interest>>() {}.getType()));
        try {
            // An error status whose message is a plain string, not an array, makes parsing throw
            // JSONException instead of returning null.
            RestUtils.getObjectFromJson("{\"status\":\"500\",\"message\":\"down\"}", User.class);
            fail("an error status needs a message array");
        } catch (JSONException expected) {
        }
    }
}
