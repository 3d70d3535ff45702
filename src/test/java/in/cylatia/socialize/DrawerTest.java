/*
 * Exercises the main tab's navigation drawer and the screens it leads to, each test starting from
 * a signed-in user on the local server. Started activities are read from the application shadow,
 * so that queue is cleared just before the action under test. Past matches are chat rows written
 * straight to the content provider. The log-out test then builds MainActivity from the intent that
 * log out started and checks that it comes up signed out.
 */
package in.cylatia.socialize;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gcm.GCMRegistrar;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.data.SocializeContract;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    /** The menu button opens the drawer; its rows open their screens. */
    @Test
    public void drawerOpensItsScreens() throws Exception {
        signIn("fb5", "Kiran", "male");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops the activities that signIn started.
        app.clearNextStartedActivities();
        SocializeMainTab main = Robolectric.buildActivity(SocializeMainTab.class).setup().visible().get();
        idle();
        // Clears the queue again so each row click below is matched to the activity it starts.
        app.clearNextStartedActivities();
        main.findViewById(R.id.iv_menu_open).performClick();
        // The drawer slides in as it is drawn.
        View decor = main.getWindow().getDecorView();
        // Drawing the decor view onto a canvas backed by a bitmap drives the drawer's slide
        // animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 20 ms move the looper clock 600 ms, after which the drawer is expected
        // to be open.
        for (int i = 0; i < 30; i++) {
            idleFor(20);
            decor.draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // Rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index.
        int[] rows = {R.id.ll_pic_name_container, R.id.ll_drawer_matches, R.id.ll_drawer_settings, R.id.ll_drawer_about};
        Class<?>[] screens = {EditProfile.class, Matches.class, AppSettings.class, About.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Two stored mutual likes, zoya and anil. */
    private static void storeMatches() {
        for (String name : new String[]{"zoya", "anil"}) {
            ContentValues row = new ContentValues();
            // Both names have four letters, so both rows get user_id 4 and differ only by
            // user_name.
            row.put("user_id", name.length());
            row.put("user_name", name);
            row.put("event_id", 1);
            row.put("message_count", 0);
            RuntimeEnvironment.getApplication().getContentResolver().insert(SocializeContract.ChatUsersEntry.CONTENT_URI, row);
        }
    }

    /** Past matches lists the stored mutual likes. */
    @Test
    public void matchesListsStoredMutualLikes() throws Exception {
        signIn("fb6", "Kiran", "male");
        storeMatches();
        Matches matches = Robolectric.buildActivity(Matches.class).setup().visible().get();
        ListView list = (ListView) matches.findViewById(R.id.lv_matches);
        // Zoya is stored first yet shown second, and both names are shown capitalized.
        assertEquals(2, list.getChildCount());
        assertEquals("Anil", ((TextView) list.getChildAt(0).findViewById(R.id.tv_match_name)).getText().toString());
        assertEquals("Zoya", ((TextView) list.getChildAt(1).findViewById(R.id.tv_match_name)).getText().toString());
    }

    /** The about screen names the app and what it does. */
    @Test
    public void aboutShowsTheApp() {
        // Needs no sign-in and no server data.
        About about = Robolectric.buildActivity(About.class).setup().visible().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_about_name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_about_text)).getText().length() > 0);
    }

    /** Log out wipes the user's data and returns to a signed-out MainActivity. */
    @Test
    public void logOutWipesDataAndSignsOut() throws Exception {
        signIn("fb7", "Kiran", "male");
        storeMatches();
        // A stored message, so that the check below can also see the message table emptied.
        ContentValues message = new ContentValues();
        message.put("message", "Hi");
        message.put("event_id", 1);
        message.put("message_time", 1L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SocializeContract.MessageEntry.CONTENT_URI, message);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        // Marks the device as registered so that the check below shows log out clearing it.
        GCMRegistrar.setRegisteredOnServer(RuntimeEnvironment.getApplication(), true);
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        settings.findViewById(R.id.ll_drawer_logout).performClick();
        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag means back cannot return to the signed-in screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.getSharedPreferences("AppUser", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(Common.isFirstTime(settings));
        assertFalse(GCMRegistrar.isRegisteredOnServer(settings));
        for (android.net.Uri chat : new android.net.Uri[]{SocializeContract.ChatUsersEntry.CONTENT_URI, SocializeContract.MessageEntry.CONTENT_URI}) {
            assertEquals(0, settings.getContentResolver().query(chat, null, null, null, null).getCount());
        }

        // Starts MainActivity with the log-out intent and runs four seconds of delayed work. No
        // further activity started and a visible sign-in button show that it stays signed out.
        MainActivity start = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleFor(4000);
        assertNull(app.getNextStartedActivity());
        assertEquals(View.VISIBLE, start.findViewById(R.id.authButton).getVisibility());
    }

    /** Back on the main tab asks "Wanna Exit?"; Yes finishes it. */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        signIn("fb8", "Kiran", "male");
        SocializeMainTab main = Robolectric.buildActivity(SocializeMainTab.class).setup().get();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wanna Exit?", shadowOf(dialog).getTitle().toString());
        // The dialog alone does not finish the activity; only Yes does.
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
