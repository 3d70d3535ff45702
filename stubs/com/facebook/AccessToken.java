// Stand-in for Facebook's AccessToken: the token of the signed-in test account (see FacebookSdk).
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class AccessToken {

    static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = current;
        if (oldAccessToken == accessToken) {
            return;
        }
        current = accessToken;
        FacebookSdk.saveAccessToken(accessToken);
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.TRACKERS)) {
            // Here trackers are called at once, inside this call; the SDK informs them later
            // through a local broadcast.
            tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** Every permission asked for is granted. */
    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }
}
