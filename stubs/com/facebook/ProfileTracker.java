// Stand-in for Facebook's ProfileTracker: told of each change of the current Profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructing a tracker here starts no tracking, unlike in the SDK.
 */
public abstract class ProfileTracker {

    static final List<ProfileTracker> TRACKERS = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!TRACKERS.contains(this)) {
            TRACKERS.add(this);
        }
    }

    public void stopTracking() {
        TRACKERS.remove(this);
    }
}
