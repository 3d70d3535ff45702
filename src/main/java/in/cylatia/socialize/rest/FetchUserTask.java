/*
 * Runs user-related REST calls on a background thread and hands the resulting User to an optional
 * delegate on the UI thread. doInBackground reads a request-type string and either a user id or a
 * User object, then dispatches to one private request method. Each request method builds a URL
 * from the API base URL, performs the call through RestUtils, and parses the JSON body into a
 * User. The profile fetch and new-user creation also write that user as JSON into the "AppPrefs"
 * shared preferences under the key "user". The task string given to the constructor is separate
 * from the request type and only chooses the progress dialog that onPreExecute shows;
 * onPostExecute dismisses that dialog and passes the result to delegate.processFinish.
 */
package in.cylatia.socialize.rest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import in.cylatia.socialize.R;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class FetchUserTask extends AsyncTask<Object, Void, User> {

    private final String LOG_TAG = FetchUserTask.class.getSimpleName();

    // Context of requester
    private Context mContext = null;

    // Response Interface
    public AsyncResponse delegate = null;

    /**
     * Set only by createNewUser, which returns nothing, so doInBackground reads the created or
     * existing user back from here. It stays null unless the server answers "200" or "202".
     */
    public User userFromServer = null;
    /**
     * Becomes true only after a "200" from the add call; a "202" (user already exists) sets it
     * false. It is public, so it can be read once the task has run.
     */
    public boolean isNewUser = false;

    /**
     * Created in onPreExecute for only some task values and otherwise left null, which is why
     * onPostExecute checks it before dismissing.
     */
    private AlertDialog dialog = null;
    /**
     * Only selects the progress dialog; the request itself is chosen by params[0] in
     * doInBackground.
     */
    private String task = null;
    /**
     * With this constructor the result is not delivered anywhere and no dialog is shown, because
     * delegate and task stay null.
     */
    public FetchUserTask(Context context) {
        this.mContext = context;
    }
    public FetchUserTask(Context context, AsyncResponse delegate) {
        this.mContext = context;
        this.delegate = delegate;
    }
    public FetchUserTask(Context context, String task) {
        this.mContext = context;
        this.task = task;
    }
    public FetchUserTask(Context context, String task, AsyncResponse delegate) {
        this.mContext = context;
        this.delegate = delegate;
        this.task = task;
    }

    @Override
    protected User doInBackground(Object... params) {
        User user = null;
        if (params.length != 2) {
            Log.e(LOG_TAG, "Parameters not provided to the thread. please provide param 1: <requestType>, param 2: <[useId][User Object]>");
            return null;
        }

        String requestType = (String) params[0];
        Log.i(LOG_TAG, "FetchUserTask called with requestType: " + requestType);

        if (requestType.equals(Application.USER_OPS.USER_PROFILE.toString())) {
            Integer userId = (Integer) params[1];
            fetchUserProfile(userId);
        }
        if (requestType.equals(Application.USER_OPS.USER_FULL_PROFILE.toString())) {
            Integer userId = (Integer) params[1];
            user = fetchUserFullProfile(userId);
        }
        if (requestType.equals(Application.USER_OPS.UPDATE_PROFILE.toString())) {
            user = (User) params[1];
            user = updateUserDetails(user);
        }
        if (requestType.equals(Application.USER_OPS.NEW_PROFILE.toString())) {
            user = (User) params[1];
            createNewUser(user);
            // createNewUser reports its outcome through fields rather than a return value, so the
            // result is read back here and stays null on failure.
            user = this.userFromServer;
        }
        if (requestType.equals(Application.USER_OPS.VIEW_PROFILE_IN_ACTIVE_EVENT.toString())){
            Integer userId = (Integer) params[1];
            user = fetchUserInEventFullProfile(userId);
        }

        return user;
    }

    /**
     * Sends a GET to {base}/user/{id}; for example, id 42 gives .../user/42. A null body or any
     * exception yields null. A parsed user replaces the one stored in preferences. The connection
     * is always disconnected in finally.
     */
    private User fetchUserProfile(Integer userId) {
        User user = null;
        HttpURLConnection urlConnection = null;

        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(userId.toString())
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            String userDetails = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if ( userDetails != null ) {
                user = RestUtils.getObjectFromJson(userDetails, User.class);
                this.saveUserToPrefs(user);
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return user;
    }

    /**
     * Sends a GET to {base}/user/{id}/profile. Unlike fetchUserProfile, it does not write anything
     * to preferences, and it returns null on a null body or any exception.
     */
    private User fetchUserFullProfile(Integer userId) {
        User user = null;
        HttpURLConnection urlConnection = null;

        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(userId.toString())
                    .appendPath("profile")
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            String userDetails = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if ( userDetails != null ) {
                user = RestUtils.getObjectFromJson(userDetails, User.class);
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return user;
    }
    /**
     * Builds the path from the logged-in user and the checked-in event. For example, logged-in
     * user 7, event 3 and target 42 give .../user/7/event/3/userProfile/42. An exception from
     * these lookups or from the call is caught and produces null.
     */
    private User fetchUserInEventFullProfile(Integer userId) {
        User user = null;
        HttpURLConnection urlConnection = null;

        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(UserUtils.getLoggedInUser(mContext).getUserId().toString())
                    .appendPath("event")
                    .appendPath(EventUtils.getCheckedInEvent(mContext).toString())
                    .appendPath("userProfile")
                    .appendPath(userId.toString())
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            String userDetails = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if ( userDetails != null ) {
                user = RestUtils.getObjectFromJson(userDetails, User.class);
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return user;
    }
    /**
     * Sends the user as JSON, made with the custom Gson builder, in a PUT to
     * {base}/user/{id}/update. The response body is parsed as the updated User only when RestUtils
     * reports status "200". Any other status, a null response or an exception leaves the result
     * null.
     */
    private User updateUserDetails(User user) {
        User updatedUser = null;
        HttpURLConnection urlConnection = null;

        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(user.getUserId().toString())
                    .appendPath("update")
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            Gson gson = Application.getCustomGsonBuilder().create();
            String requestBody = gson.toJson(user);
            Log.i(LOG_TAG, "requestBody: " + requestBody);

            urlConnection = (HttpURLConnection) url.openConnection();

            String response = RestUtils.invokeRestCall(mContext,urlConnection, "PUT", requestBody);

            if ( response != null ) {
                String status = RestUtils.getResponseStatus(response);
                if (status != null && status.equals("200")) {
                    Log.i(LOG_TAG, "Successfully saved user details at server.");
                    updatedUser = RestUtils.getObjectFromJson(response, User.class);
                }
                else {
                    Log.e(LOG_TAG, "Failed saving user details at server.");
                }
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // Runs after the connection is closed and only when no updated user came back. In that
        // case UserUtils.updateLoggedInUserDetails is called with the original user's id.
        if (updatedUser == null) {
            UserUtils.updateLoggedInUserDetails(mContext, user.getUserId());
        }
        return updatedUser;
    }

    /**
     * Sends the user as JSON in a POST to {base}/user/add and records the result in userFromServer
     * and isNewUser. "200" means a new user, "202" means an existing user, and any other status or
     * an exception clears userFromServer. A null response leaves both fields unchanged.
     */
    private void createNewUser(User user) {
        HttpURLConnection urlConnection = null;
        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath("add")
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            Gson gson = Application.getCustomGsonBuilder().create();
            String requestBody = gson.toJson(user);
            Log.i(LOG_TAG, "requestBody: " + requestBody);

            urlConnection = (HttpURLConnection) url.openConnection();

            String response = RestUtils.invokeRestCall(mContext,urlConnection, "POST", requestBody);

            if ( response != null ) {
                String status = RestUtils.getResponseStatus(response);
                if (status != null && status.equals("200")) {
                    Log.i(LOG_TAG, "Successfully created new user at server.");
                    this.isNewUser = true;
                    this.userFromServer = RestUtils.getObjectFromJson(response, User.class);
                    this.saveUserToPrefs(this.userFromServer); // User save
                }
                else if (status != null && status.equals("202")) {
                    Log.i(LOG_TAG, "User already exists. Fetching user details...");
                    this.userFromServer = RestUtils.getObjectFromJson(response, User.class);
                    this.isNewUser = false;
                    if (this.userFromServer != null) {
                        this.saveUserToPrefs(this.userFromServer); // User save
                    }
                }
                else {
                    Log.e(LOG_TAG, "Failed creating new user at server. ERRORLIST: " + RestUtils.getResponseErrorList(response));
                    this.userFromServer = null;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "ERROR: " + e);
            this.userFromServer = null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    private void saveUserToPrefs(User user) {
        // Uses a default Gson instance here, not the custom builder used for request bodies.
        // commit() writes synchronously, which happens on the background thread because every
        // caller runs inside doInBackground.
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("user", new Gson().toJson(user));
        editor.commit();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        try {
            if (task != null && task.equals(Application.USER_OPS.NEW_PROFILE.toString())) {
                dialog = new SpotsDialog(mContext, R.style.AuthenticationPb);
                dialog.setCancelable(false);
                dialog.show();
            } else if (task != null && task.equals(Application.USER_OPS.UPDATE_PROFILE.toString())) {
                dialog = new SpotsDialog(mContext, R.style.UpdatePb);
                dialog.setCancelable(false);
                dialog.show();
            } else if (task != null && task.equals(Application.USER_OPS.USER_FULL_PROFILE.toString())) {
                // no dialog for full profile fetch
            } else if (task != null && task.equals(Application.USER_OPS.USER_PROFILE.toString())) {
                // no dialog for profile fetch
            } else if (task != null && task.equals(Application.USER_OPS.VIEW_PROFILE.toString())) {
                dialog = new SpotsDialog(mContext, R.style.FetchingProfilePb);
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while showing user dialog");
        }
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while dismissing progress dialog");
            }
        }
        if (this.delegate != null) {
            this.delegate.processFinish(user);
        }
    }
}
