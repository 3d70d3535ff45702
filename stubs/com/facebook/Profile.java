// Stand-in for Facebook's Profile: the profile of the signed-in test account (see FacebookSdk).
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public class Profile {

    static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = current;
        if (oldProfile == profile) {
            return;
        }
        current = profile;
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.TRACKERS)) {
            // Here trackers are called at once; the SDK tells them through a local broadcast.
            tracker.onCurrentProfileChanged(oldProfile, profile);
        }
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
