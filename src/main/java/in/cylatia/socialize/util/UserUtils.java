/*
 * Keeps the signed-in user and a token in the private "AppUser" shared preferences: the User as
 * Gson JSON under "userProfile" and the token under "fbToken". Writes use commit(), which stores
 * synchronously before returning, so a read that follows sees the new value. The Integer overload
 * of updateLoggedInUserDetails fetches the full profile with FetchUserTask, and its callback
 * refreshes the interest list through Common before saving the user.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.Profile;
import com.google.gson.Gson;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.rest.FetchUserTask;

public class UserUtils {

    private static final String LOG_TAG = UserUtils.class.getSimpleName();

    /**
     * Returns null until a profile has been stored. It reads with a plain Gson rather than
     * Application's builder, which matches how every writer here serialises.
     */
    public static User getLoggedInUser(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = sharedpreferences.getString("userProfile", null);
        User  fbUserProfile = gson.fromJson(json, User.class);

        return fbUserProfile;
    }

    /**
     * A null user is ignored, so this method cannot clear a stored profile.
     */
    public static void setLoggedInUser(Context context, User user){
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();

        Gson gson = new Gson();

        if(user != null) {
            String json = gson.toJson(user);
            prefsEditor.putString("userProfile", json);
            prefsEditor.commit();
        }
    }

    public static void updateLoggedInUserDetails(final Context context, final Profile fbProfile) {
        // Intentionally does nothing.
    }

    public static void updateLoggedInUserDetails(final Context context, Integer userId) {
        Log.i(LOG_TAG, "Updating logged in user details from server...");

        FetchUserTask fetchUserTask = new FetchUserTask(context, new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                // The cast assumes the task hands back a User or null.
                User user = (User) result;

                if(user != null) {
                    SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
                    Gson gson = new Gson();

                    String json = gson.toJson(user);
                    // The interest list is updated from the fetched user before the profile is
                    // saved.
                    Common.updateInterestList(context, user);

                    if (json != null && !json.equals("")) {
                        prefsEditor.putString("userProfile", json);
                        prefsEditor.commit();
                    }

                    Log.i(LOG_TAG, "Successfully updated user profile.");
                }
                else
                {
                    Log.e(LOG_TAG, "Unable to retrieve user profile. Please try again.");
                }
            }
        });

        // The stored profile changes only inside processFinish, so callers should read it only
        // after that callback has run.
        fetchUserTask.execute(Application.USER_OPS.USER_FULL_PROFILE.toString(), userId);
    }

    /**
     * Unlike setLoggedInUser, a null user is stored: Gson writes it as the text "null", and
     * getLoggedInUser then reads it back as null. Any exception is logged and swallowed.
     */
    public static void updateLoggedInUser(final Context context, User logedInUser) {
        Log.i(LOG_TAG, "Updating logged in user details from server...");

        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
            Gson gson = new Gson();

            String json = gson.toJson(logedInUser);
            if (json != null && !json.equals("")) {
                prefsEditor.putString("userProfile", json);
                prefsEditor.commit();
            }

            Log.i(LOG_TAG, "Successfully updated user profile.");
        }
        catch(Exception ex)
        {
            Log.e(LOG_TAG, "Failed saving users profile");
        }
    }

    /**
     * Returns null if no token has been saved.
     */
    public static String getUserAccessToken(Context context){
        SharedPreferences sharedpreferences = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        String fbToken = sharedpreferences.getString("fbToken", null);

        return fbToken;
    }

    public static void setUserAccessToken(Context context, String fbToken){
        SharedPreferences sharedPref = context.getSharedPreferences("AppUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        // String.valueOf turns a null token into the text "null", so getUserAccessToken would then
        // return "null" rather than null.
        prefsEditor.putString("fbToken", String.valueOf(fbToken));
        prefsEditor.commit();
    }

}
