/*
 * Unit checks of helpers in Common and ImageUtils and of the Image model. They run against the
 * Robolectric application's preferences and content provider, with no server. Each test sets up
 * the preferences or rows it reads and then checks the helper's result.
 */
package in.cylatia.socialize;

import android.content.Context;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.Image;
import in.cylatia.socialize.util.ImageUtils;
import in.cylatia.socialize.util.InterestObject;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Images equal by sequence id are one entry of a set; a failed copy is not passed over. */
    @Test
    public void imageSetsAndStreamCopies() {
        Image first = new Image();
        first.setSequenceId(1);
        first.setImageId(5);
        Image second = new Image();
        second.setSequenceId(1);
        second.setImageId(6);
        // The two images differ only by image id, yet the set keeps one, so equality and hashing
        // follow the sequence id.
        assertEquals(1, new HashSet<Image>(Arrays.asList(first, second)).size());
        try {
            // The stream throws on its first read, and CopyStream must pass that on as a
            // RuntimeException instead of returning.
            ImageUtils.CopyStream(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("cut");
                }
            }, new ByteArrayOutputStream());
            // Reached only if CopyStream returned normally.
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void ageCountsWholeYears() {
        LocalDate today = new LocalDate();
        assertEquals(24, Common.convertDateToAge(today.minusYears(24).toDate()));
        // Worked number: a birth date 24 years ago less one day puts the birthday tomorrow, so the
        // age is still 23.
        assertEquals(23, Common.convertDateToAge(today.minusYears(24).plusDays(1).toDate()));
    }

    @Test
    public void textHelpers() {
        assertEquals("Hello world", Common.getCamelCaseMsg("HELLO WORLD"));
        // The number after image/ is read with or without a trailing slash; a last part that is
        // not a number gives null.
        assertEquals(42, Common.getImageIdFromUrl("http://127.0.0.1/image/42").intValue());
        assertEquals(42, Common.getImageIdFromUrl("http://127.0.0.1/image/42/").intValue());
        assertNull(Common.getImageIdFromUrl("http://127.0.0.1/image/pic.jpg"));
    }

    /**
     * Writes, under separate keys of AppUser, the appDataVersion inside the stored userProfile
     * JSON and, when given, the version recorded as already fetched.
     */
    private void store(String profileVersion, String fetchedVersion) {
        android.content.SharedPreferences.Editor editor =
                context.getSharedPreferences("AppUser", Context.MODE_PRIVATE).edit();
        editor.putString("userProfile", "{\"appDataVersion\":\"" + profileVersion + "\"}");
        if (fetchedVersion != null) {
            editor.putString("appDataVersion", fetchedVersion);
        }
        editor.commit();
    }

    @Test
    public void appDataIsFetchedOncePerNewVersion() {
        // With nothing stored, the version counts as changed.
        assertTrue(Common.isAppDataVersionChanged(context));
        store("2", "2");
        assertFalse(Common.isAppDataVersionChanged(context));
        store("3", null);
        // Profile version 3 with no fetched version counts as changed once. The check then records
        // the version, so the second call sees no change.
        assertTrue(Common.isAppDataVersionChanged(context));
        assertFalse(Common.isAppDataVersionChanged(context));
    }

    /**
     * Takes column-value pairs in turn; an odd number of arguments ends in an
     * ArrayIndexOutOfBoundsException.
     */
    private void insert(android.net.Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        context.getContentResolver().insert(uri, values);
    }

    @Test
    public void allInterestsListOneEntryPerSubInterestOfAKnownInterest() {
        insert(SocializeContract.InterestEntry.CONTENT_URI, "interest_id", "1", "name", "Music",
                "color_code", "#E91E63", "interest_image", "music");
        // Sport has no sub-interests, and Chess belongs to interest 2, which is not stored, so
        // neither gives an entry.
        insert(SocializeContract.InterestEntry.CONTENT_URI, "interest_id", "3", "name", "Sport");
        insert(SocializeContract.SubInterestEntry.CONTENT_URI, "sub_interest_id", "11", "interest_id", "1", "name", "Rock");
        insert(SocializeContract.SubInterestEntry.CONTENT_URI, "sub_interest_id", "12", "interest_id", "1", "name", "Jazz");
        insert(SocializeContract.SubInterestEntry.CONTENT_URI, "sub_interest_id", "21", "interest_id", "2", "name", "Chess");
        Common.saveAllInterestList(context);
        List<InterestObject> all = new Gson().fromJson(context.getSharedPreferences(Application.ALLINTERESTS,
                Context.MODE_PRIVATE).getString("All_Interest_List", null),
                new TypeToken<List<InterestObject>>() {}.getType());
        assertEquals(2, all.size());
        assertEquals("Music", all.get(0).getParentInterestName());
        // Each entry carries its parent's name and color, here Music's, next to the sub-interest's
        // own id and name.
        assertEquals("#E91E63", all.get(1).getInterestColor());
        assertEquals(12, all.get(1).getChildInterestId());
        assertEquals("Jazz", all.get(1).getChildInterestName());
    }
}
