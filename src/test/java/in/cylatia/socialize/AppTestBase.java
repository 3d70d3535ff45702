/*
 * Gives every app test a fresh local server and a predictable main thread. Before each test,
 * startServer writes data() to a temporary file and starts SocializeServer from it. It then points
 * the app at the server's port through the system property socialize.api.url, makes AsyncTask work
 * run inline, and resets static state the app keeps between tests. Tests drive activities, let
 * queued work run with idle() or idleFor(), and reach the server directly with call(). After each
 * test, stopServer ends the server and clears the Facebook test account.
 */
package in.cylatia.socialize;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.location.ReactiveLocationTracker;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Executor;

import server.SocializeServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the server replacement on this machine, started from the data that
 * the test writes (data()). AsyncTasks run in place, their results come on idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set anew in startServer before each test; call() and the subclasses take the server's port
     * from it.
     */
    protected SocializeServer server;

    /** A picture as the server sends it: a 1x1 PNG in Base64. */
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4//8/AAX+Av4N70a4AAAAAElFTkSuQmCC";

    /** The server's data file: interests, and events of the city "Testcity". */
    protected String data() {
        // Subclasses may override this to start the server with other data. The ids here are the
        // ones the tests use: interest 1, sub-interests 11 and 12, and event 1.
        return "{\"appDataVersion\":\"1\",\"interests\":[{\"interestId\":1,\"name\":\"Music\","
                + "\"colorCode\":\"#E91E63\",\"interestImage\":\"" + PNG + "\",\"subInterests\":["
                + "{\"subInterestId\":11,\"name\":\"Rock\",\"subInterestImage\":\"rock\"},"
                + "{\"subInterestId\":12,\"name\":\"Jazz\",\"subInterestImage\":\"jazz\"}]}],"
                + "\"events\":[{\"eventId\":1,\"location\":\"Testcity\",\"eventName\":\"Test Jazz\","
                + "\"shortDesc\":\"Jazz\",\"description\":\"Jazz night\",\"eventVenue\":\"Hall\","
                + "\"latitude\":10.0,\"longitude\":20.0,\"radius\":300,\"repeat\":0,\"logo\":"
                + "\"android.resource://in.cylatia.socialize/drawable/logo_notification_color\","
                + "\"startHoursFromNow\":-1,\"hours\":6}]}";
    }

    @Before
    public void startServer() throws Exception {
        // The file is removed when the JVM exits, not at the end of the test.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(data());
        writer.close();
        // Port 0 is passed here, and the port in use is read back with getPort() for both the app
        // URL and call().
        server = SocializeServer.start(0, file);
        System.setProperty("socialize.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        // Runs each AsyncTask's background work on the calling thread at once, so only the results
        // it posts to the main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Robolectric keeps the app's static fields from test to test.
        Common.isMatchListStale = true;
        Common.isEventListStale = true;
        Common.whichTabSelected = 0;
        Common.isEventTabFromDetailsIntent = false;
        Common.isEventDetailsCheckIn = false;
        Common.isBtnNotInAnyEvent = false;
        // Clears the singleton so each test gets a new tracker.
        ReflectionHelpers.setStaticField(ReactiveLocationTracker.class, "INSTANCE", null);
        // Setting the LOGS environment variable sends Android log output to the console.
        if (System.getenv("LOGS") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the account that signIn set, so the next test starts signed out.
        FacebookSdk.setTestAccount(null, null, null, null, null, null);
    }

    /** Signs in as a person trying the app would: returns the user the app stored. */
    protected User signIn(String facebookId, String firstName, String gender) {
        FacebookSdk.setTestAccount(facebookId, firstName, "Test", gender, "04/12/1995",
                facebookId + "@mail.example");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Moves the main looper's clock four seconds ahead, so work MainActivity posts with a
        // delay has run before the button is clicked.
        idleFor(4000);
        controller.get().findViewById(R.id.authButton).performClick();
        idle();
        // Tearing the activity down runs its lifecycle callbacks, and the idle after it lets their
        // posted work finish before the stored user is read.
        controller.pause().stop().destroy();
        idle();
        return UserUtils.getLoggedInUser(RuntimeEnvironment.getApplication());
    }

    /** A request straight to the server replacement, as another person's phone would send it. */
    protected String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // The \A delimiter makes the whole body a single token. An empty body gives no token,
        // hence the empty-string fallback. An error status makes getInputStream throw an
        // IOException.
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String reply = scanner.hasNext() ? scanner.next() : "";
        connection.disconnect();
        return reply;
    }

    /** The fragment of this type that the activity holds, or null. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first match in fragment-manager order, and subclasses of type also match.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
