/*
 * Registers or unregisters a GCM id for the logged-in user on the server in the background and
 * reports a Boolean to an optional delegate. doInBackground maps the operation to the last path
 * segment and passes it to updateGCMID. updateGCMID POSTs the raw id to
 * {base}/user/{id}/gcm/{segment}. Only a status of "200" or "202" counts as success.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class PostGCMIdTask extends AsyncTask<Object, Void, Boolean> {

    private final String LOG_TAG = PostGCMIdTask.class.getSimpleName();

    // Context of requester
    private Context context = null;

    // Response Interface
    private AsyncResponse delegate = null;

    public PostGCMIdTask(Context context) {
        this.context = context;
    }

    public PostGCMIdTask(Context context, AsyncResponse delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected Boolean doInBackground(Object... params) {

        String op = (String) params[0];
        String gcmId = (String) params[1];

        String resId = "";
        if (op.equals("register")) {
            resId = "register";
        }else if (op.equals("unregister")){
            resId = "unregister";
        }
        return updateGCMID(resId, gcmId);
    }

    /**
     * For logged-in user 7 and "register", the POST goes to .../user/7/gcm/register with the id as
     * a plain body. An exception from the lookup or the call is caught, logged, and leaves the
     * result false.
     */
    private Boolean updateGCMID(String resId, String gcmId) {

        HttpURLConnection urlConnection = null;
        String status = null;
        boolean result = false;
        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(UserUtils.getLoggedInUser(context).getUserId().toString())
                    .appendPath("gcm")
                    .appendPath(resId)
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            String requestBody = gcmId;

            urlConnection = (HttpURLConnection) url.openConnection();

            String response = RestUtils.invokeRestCall(context, urlConnection, "POST", requestBody);

            if (response != null) {
                status = RestUtils.getResponseStatus(response);
                // Only these two status strings count as success, so "201" returns false.
                if (status.equals("200") || status.equals("202")) {
                    Log.i(LOG_TAG, "GCM id Updated Successfully");
                    result = true;
                }
            }
            if ((status == null)) {
                Log.e(LOG_TAG, "GCM id not updated. Error: " + RestUtils.getResponseErrorList(response));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if ((this.delegate != null) ) {
            this.delegate.processFinish(result);
        }
    }
}
