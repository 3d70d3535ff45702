/*
 * Shows the launch screen with the login button and starts the logo animation. Common.animateLogo
 * drives the logo's clip drawable and three head images using the "firstScreen" mode. A
 * MediaPlayer is created from a raw resource and released when the activity is destroyed. The back
 * key is ignored, so the user cannot leave this screen with it.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.facebook.login.widget.LoginButton;

import in.cylatia.socialize.common.Common;

public class FirstScreen extends AppCompatActivity {

    Handler mHandler = new Handler();
    ClipDrawable mImageDrawable = null;
    ImageView head1, head2, head3;
    MediaPlayer mp;

    private int mLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstscreen);

        ImageView img = (ImageView) findViewById(R.id.iv_main_bg_logo_fs);
        head1 = (ImageView) findViewById(R.id.iv_main_bg_logo_head1_fs);
        head2 = (ImageView) findViewById(R.id.iv_main_bg_logo_head2_fs);
        head3 = (ImageView) findViewById(R.id.iv_main_bg_logo_head3_fs);
        // The logo view's background must be a ClipDrawable in the layout. Otherwise this cast
        // throws.
        mImageDrawable = (ClipDrawable) img.getBackground();

        LoginButton button=(LoginButton)findViewById(R.id.authButton);

        mp = MediaPlayer.create(getApplicationContext(), R.raw.jug_fill);
        // Only the drawable, the three heads and the mode string are passed. Every other argument
        // is null.
        Common.animateLogo(mImageDrawable, head1, head2, head3, null, null, null, "firstScreen", null, null);
    }

    @Override
    @Nullable
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_firstscreen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if MediaPlayer.create returned one, since create can return
        // null when the resource cannot be opened.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super prevents the default back behaviour of finishing the
        // activity.
        return;
    }
}
