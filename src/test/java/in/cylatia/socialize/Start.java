/*
 * Starts the local server on a port the system picks and passes its address through the
 * socialize.api.url property before MainActivity is built, so the address is already set when the
 * activity is set up. After six seconds of simulated main-looper time, the laid-out decor view is
 * drawn into a bitmap and saved as a PNG, and the server is stopped last.
 */
package in.cylatia.socialize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.SocializeServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the server replacement on this machine, launches MainActivity under
 * Robolectric and writes a picture of its screen (mvn test -Dtest=Start, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and getPort gives the one it chose.
        SocializeServer server = SocializeServer.start(0, new File("stubs/server/sample-data.json"));
        System.setProperty("socialize.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric keeps the main looper paused, so this runs whatever falls due within six
        // seconds, such as delayed posts.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen of MainActivity: " + png.getAbsolutePath());
        server.stop();
    }
}
