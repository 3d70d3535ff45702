/*
 * Starts the app: initialises the Facebook SDK and shows activity_main.
 */
package in.cylatia.socialize;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;

/**
 * Launcher. The layout holds MainActivityFragment, which runs the sign-in.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised before super.onCreate so it is ready when the layout's fragment
        // is created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
