/*
 * Drives EditProfile and AllInterests end to end against the local server. Each test signs in,
 * gives the user interests or pictures through call() and refreshes the stored user, then changes
 * the profile through views, dialogs and menu items and reads back what the server saved. Picture
 * picking answers the chooser with a PNG file written to disk. The helpers wait on the looper
 * until asynchronous filtering or image loading has shown its result. signInWithRock gives the
 * user the single sub-interest Rock (11), which the interest tests replace with Jazz (12).
 */
package in.cylatia.socialize;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.facebook.FacebookSdk;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.InterestObject;
import in.cylatia.socialize.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditProfileTest extends AppTestBase {

    /** About me, an interest removed and one added through the search box, pictures. */
    @Test
    public void editAndSaveProfile() throws Exception {
        User user = signInWithRock("fb3");
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().visible().get();
        ((EditText) activity.findViewById(R.id.et_about_user)).setText("Loves jazz");
        GridView grid = (GridView) activity.findViewById(R.id.gv_edit_profile);
        // Position 0 holds Rock, the user's only sub-interest, and its delete control removes it.
        grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.ll_edit_profile_delete_interest_container).performClick();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.actv_edit_profile);
        search.requestFocus();
        search.setText("ja");
        // Autocomplete filtering runs off the main thread, so this waits up to 100 × 20 ms of real
        // time, idling the looper, until a suggestion for "ja" appears.
        for (int i = 0; i < 100 && search.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        search.showDropDown();
        idle();
        // Selects the first suggestion, Jazz, and completes the text to it.
        search.setListSelection(0);
        idle();
        search.performCompletion();
        pickPicture(activity, 0);
        pickPicture(activity, 1);
        // Slot 1 is made default and slot 0 is deleted before saving, so only one picture reaches
        // the server.
        secondPictureDefaultFirstDeletedThenSave(activity);
        String saved = call("GET", "user/" + user.getUserId(), null);
        assertTrue(saved, saved.contains("\"aboutMe\":\"Loves jazz\""));
        assertTrue(saved, saved.contains("\"subInterests\":[{\"subInterestId\":12,"));
        // Worked result: the one remaining picture gets image id 1 and sequence 1 and is the
        // default, though it was picked into slot 1.
        assertTrue(saved, saved.contains("\"imageSet\":[{\"imageId\":1,\"imgUrl\":\"http://127.0.0.1:"
                + server.getPort() + "/image/1\",\"sequenceId\":1,\"defaultImg\":true}]"));
        assertEquals("Loves jazz", UserUtils.getLoggedInUser(activity).getAboutMe());
        // Saving ends by starting the main tab.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SocializeMainTab.class.getName(), next.getComponent().getClassName());
    }

    /** "see all" opens AllInterests; the sub-interests chosen there come back to the profile. */
    @Test
    public void allInterestsChoiceComesBackToProfile() throws Exception {
        signInWithRock("fb4");
        EditProfile profile = Robolectric.buildActivity(EditProfile.class).setup().visible().get();
        profile.findViewById(R.id.tv_edit_profile_seeall).performClick();
        // AllInterests is started for a result, which this test delivers back by hand below.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(AllInterests.class.getName(), request.intent.getComponent().getClassName());

        // Built with the request intent so that it gets what EditProfile passed.
        AllInterests all = Robolectric.buildActivity(AllInterests.class, request.intent).setup().visible().get();
        ExpandableListView list = (ExpandableListView) all.findViewById(R.id.lv_all_interests);
        list.expandGroup(0);
        idle();
        // Child views follow the expanded group header at position 0, so position 1 is Rock and
        // position 2 is Jazz. Clicking Rock, which is already chosen, leaves only Jazz, as the
        // grid check shows.
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        // The pending change for sub-interest 12 records Music (1) as its parent.
        assertEquals(1, Common.getInterestListUpdate().get(12).getParentInterestId());
        shadowOf(all).clickMenuItem(R.id.menu_done);
        assertTrue(all.isFinishing());
        // Hands the result code and intent of AllInterests to EditProfile's onActivityResult.
        shadowOf(profile).receiveResult(request.intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());

        GridView grid = (GridView) profile.findViewById(R.id.gv_edit_profile);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Jazz", ((InterestObject) grid.getAdapter().getItem(0)).getChildInterestName());
    }

    /** With no stored user the screen says so and still opens. */
    @Test
    public void editProfileWithoutStoredUserOpens() {
        Robolectric.buildActivity(EditProfile.class).setup().visible();
        assertEquals("Failed loading Interests", ShadowToast.getTextOfLatestToast());
    }

    /** Without a birthday from Facebook the date field shows, and the date picked there is saved. */
    @Test
    public void missingBirthdayIsAskedForAndSaved() throws Exception {
        // The null birthday from Facebook is what makes EditProfile show the date field.
        FacebookSdk.setTestAccount("fb5", "Noor", "Test", "female", null, "fb5@mail.example");
        // Unlike signIn, this runs no delayed work before the click.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.authButton).performClick();
        idle();
        User user = UserUtils.getLoggedInUser(RuntimeEnvironment.getApplication());
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().visible().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_profile_dob_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_edit_profile_email_container).getVisibility());
        activity.findViewById(R.id.et_edit_profile_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows day-month-year, while the server stores year-month-day followed by a
        // time, hence the trailing space in the check below.
        assertEquals("05-03-1990", ((EditText) activity.findViewById(R.id.et_edit_profile_dob)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        assertTrue(call("GET", "user/" + user.getUserId(), null).contains("\"birthDate\":\"1990-03-05 "));
    }

    /** A stored picture deleted and another made default: the server keeps one, first and default. */
    @Test
    public void storedPicturesDeletedAndReordered() throws Exception {
        User user = signIn("fb6", "Mira", "female");
        // Adds two pictures on the server: sequence 1 as default, sequence 2 not.
        call("PUT", "user/" + user.getUserId() + "/update", "{\"imageSet\":["
                + "{\"opType\":\"A\",\"sequenceId\":1,\"defaultImg\":true,\"image\":\"" + PNG + "\"},"
                + "{\"opType\":\"A\",\"sequenceId\":2,\"defaultImg\":false,\"image\":\"" + PNG + "\"}]}");
        // Refreshes the stored user so that EditProfile loads both pictures.
        UserUtils.updateLoggedInUserDetails(RuntimeEnvironment.getApplication(), user.getUserId());
        idle();
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().visible().get();
        secondPictureDefaultFirstDeletedThenSave(activity);
        String saved = call("GET", "user/" + user.getUserId(), null);
        // Once image 1 is deleted, image 2 moves to sequence 1 and becomes the default.
        assertTrue(saved, saved.contains("\"imageSet\":[{\"imageId\":2,\"imgUrl\":\"http://127.0.0.1:"
                + server.getPort() + "/image/2\",\"sequenceId\":1,\"defaultImg\":true}]"));
    }

    private User signInWithRock(String fbId) throws Exception {
        User user = signIn(fbId, "Mira", "female");
        call("PUT", "user/" + user.getUserId() + "/update",
                "{\"interestSet\":[{\"subInterests\":[{\"subInterestId\":11,\"status\":1}]}]}");
        UserUtils.updateLoggedInUserDetails(RuntimeEnvironment.getApplication(), user.getUserId());
        idle();
        // Drops the activities started so far, so each test sees only its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return user;
    }

    /** The picture in slot 1 made the default, the one in slot 0 deleted, then menu_save. */
    private static void secondPictureDefaultFirstDeletedThenSave(EditProfile activity) {
        activity.findViewById(R.id.iv_edit_profile_dp1).performClick();
        // Deleting asks for confirmation, and the next line clicks its positive button.
        activity.findViewById(R.id.iv_edit_profile_delete0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
    }

    private void pickPicture(EditProfile activity, int slot) throws Exception {
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        // A 40 × 40 blue PNG is written to a temporary file and returned as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.findViewById(id("iv_profile_pic" + slot)).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Clicking the slot starts a chooser for a result, and answering it with the file's URI
        // acts as the user's pick.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The slot's delete control becomes visible once the picture has loaded, so the loop below
        // waits on it for at most 100 rounds.
        View delete = activity.findViewById(id("iv_edit_profile_delete" + slot));
        // Picasso delivers its results in batches after 200 ms of the looper's clock.
        for (int i = 0; i < 100 && delete.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idleFor(250);
        }
    }

    private static int id(String name) {
        // Looks up a view id by name because the slots are numbered; an unknown name returns 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "in.cylatia.socialize");
    }
}
