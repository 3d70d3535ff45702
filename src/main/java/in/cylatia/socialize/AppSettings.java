/*
 * Shows a settings screen whose logout row signs the user out. It ends the Facebook session,
 * clears the stored access token, marks GCM registration as not on the server and wipes user data
 * through Common. It then starts MainActivity in a fresh task.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;

import in.cylatia.socialize.common.Common;

public class AppSettings extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        // The same named private preferences file holds the access token that logout clears.
        sharedPref = getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        prefsEditor = sharedPref.edit();
        TextView tv_logout = (TextView) findViewById(R.id.tv_drawer_logout);
        tv_logout.setTypeface(Common.getRobotoLight());
        LinearLayout logout = (LinearLayout) findViewById(R.id.ll_drawer_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettings.this, "logged out.", Toast.LENGTH_SHORT).show();
                LoginManager.getInstance().logOut();
                // Putting null through the editor removes the key, as with remove.
                prefsEditor.putString("access_token", null);
                // commit writes synchronously, so the token is gone before MainActivity starts.
                prefsEditor.commit();
                GCMRegistrar.setRegisteredOnServer(getApplicationContext(), false);
                Common.wipeUpUserData(getApplicationContext());
                Intent intent = new Intent(AppSettings.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing task, so back cannot return
                // to screens from the logged-in session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                AppSettings.this.startActivity(intent);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_settings, menu);
        // Returning true makes the inflated menu show.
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
            // The settings item is consumed here without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
