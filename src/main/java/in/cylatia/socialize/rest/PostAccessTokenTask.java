/*
 * Uploads a token string for the logged-in user in the background, without a delegate and without
 * reporting success to the caller. doInBackground checks for exactly one parameter and passes it
 * to updateFbAccessToken. updateFbAccessToken POSTs the raw token as the request body and only
 * logs the outcome. The task result is null in every case.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class PostAccessTokenTask extends AsyncTask<Object, Void, Void> {

    private final String LOG_TAG = PostAccessTokenTask.class.getSimpleName();

    // Context of requester
    private Context mContext = null;

    public PostAccessTokenTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground( Object... params) {

        // Requires exactly one param, the token string. With any other count it logs and returns
        // without a request.
        if (params.length != 1) {
            Log.e(LOG_TAG, "Parameters not provided to the thread. please provide Access Token.");
            return null;
        }

        String token = (String) params[0];
        updateFbAccessToken(token);

        return null;
    }

    /**
     * POSTs the token unchanged, not wrapped in JSON, to {base}/user/{id}/updateToken; for
     * example, logged-in user 7 gives .../user/7/updateToken. Any exception, including one from
     * the user lookup, is only logged.
     */
    private Void updateFbAccessToken(String token) {
        HttpURLConnection urlConnection = null;
        String status = null;
        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(UserUtils.getLoggedInUser(mContext).getUserId().toString())
                    .appendPath("updateToken")
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            String requestBody = token;

            urlConnection = (HttpURLConnection) url.openConnection();

            String response = RestUtils.invokeRestCall(mContext, urlConnection, "POST", requestBody);

            if (response != null) {
                status = RestUtils.getResponseStatus(response);
                Log.i(LOG_TAG, "Token Updated Successfully");
            }
            // The error list is logged only when no status could be read, which includes a null
            // response.
            if ((status == null)) {
                Log.e(LOG_TAG, "Token not updated. Error: " + RestUtils.getResponseErrorList(response));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
