// Stand-in for the Facebook SDK's entry point. Facebook's sign-in service can't be reached here:
// the one trying the app gives the account to sign in with setTestAccount.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {

    private static final String PREFS = "com.facebook.AccessTokenManager";
    private static Context applicationContext;
    private static JSONObject testAccount;

    private FacebookSdk() {
    }

    /**
     * The account that LoginButton signs in and the "me" request answers; a null id removes it.
     * The birthday is given as the Graph API gives it, MM/dd/yyyy.
     */
    public static synchronized void setTestAccount(String id, String firstName, String lastName,
                                                   String gender, String birthday, String email) {
        if (id == null) {
            testAccount = null;
            return;
        }
        try {
            JSONObject account = new JSONObject();
            account.put("id", id);
            account.put("first_name", firstName);
            account.put("last_name", lastName);
            account.put("name", firstName + " " + lastName);
            account.put("gender", gender);
            account.put("birthday", birthday);
            account.put("email", email);
            testAccount = account;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized JSONObject getTestAccount() {
        return testAccount;
    }

    /**
     * Once per application: restores the token kept by an earlier sign-in, as the SDK does.
     */
    public static synchronized void sdkInitialize(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == applicationContext) {
            return;
        }
        applicationContext = appContext;
        // A new application context drops every tracker, so one started earlier gets no further
        // calls until it starts again; the SDK keeps its trackers.
        AccessTokenTracker.TRACKERS.clear();
        ProfileTracker.TRACKERS.clear();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        String userId = prefs.getString("user_id", null);
        AccessToken.current = token == null ? null : new AccessToken(token, userId);
        Profile.current = token == null ? null : new Profile(userId);
    }

    static synchronized void saveAccessToken(AccessToken accessToken) {
        // Before sdkInitialize has run, the token is not stored here, where the SDK would refuse
        // to work uninitialized.
        if (applicationContext == null) {
            return;
        }
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.getToken());
            editor.putString("user_id", accessToken.getUserId());
        }
        editor.commit();
    }
}
