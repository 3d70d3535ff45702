package in.cylatia.socialize;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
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

    protected SocializeServer server;

    /** The server's data file: interests, and events of the city "Testcity". */
    protected String data() {
        return "{\"appDataVersion\":\"1\",\"interests\":[{\"interestId\":1,\"name\":\"Music\","
                + "\"colorCode\":\"#E91E63\",\"interestImage\":\"music\",\"subInterests\":["
                + "{\"subInterestId\":11,\"name\":\"Rock\",\"subInterestImage\":\"rock\"},"
                + "{\"subInterestId\":12,\"name\":\"Jazz\",\"subInterestImage\":\"jazz\"}]}],"
                + "\"events\":[{\"eventId\":1,\"location\":\"Testcity\",\"eventName\":\"Test Jazz\","
                + "\"shortDesc\":\"Jazz\",\"description\":\"Jazz night\",\"eventVenue\":\"Hall\","
                + "\"latitude\":10.0,\"longitude\":20.0,\"radius\":300,\"logo\":\"\",\"repeat\":0,"
                + "\"startHoursFromNow\":-1,\"hours\":6}]}";
    }

    @Before
    public void startServer() throws Exception {
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(data());
        writer.close();
        server = SocializeServer.start(0, file);
        System.setProperty("socialize.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        if (System.getenv("LOGS") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() {
        server.stop();
        FacebookSdk.setTestAccount(null, null, null, null, null, null);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
