/*
 * Sends a chat message to the server in the background and reports a Boolean outcome to an
 * optional delegate. doInBackground reads an operation string, and only for the SEND chat
 * operation does it take a Message and call sendMsgToServer. sendMsgToServer POSTs the message
 * JSON to a path scoped by the logged-in user and the checked-in event, both looked up through the
 * stored context. Any response status below 400 counts as success.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.model.Message;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class MessagingTask extends AsyncTask<Object, Void, Boolean> {

    private final String LOG_TAG = MessagingTask.class.getSimpleName();

    // Context of requester
    private Context context = null;

    // Response Interface
    public AsyncResponse delegate = null;

    public MessagingTask( ) {
    }

    public MessagingTask( Context context) {
        this.context = context;
    }

    public MessagingTask( Context context, AsyncResponse delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected Boolean doInBackground( Object... params) {
        Boolean result = false;

        String op = (String) params[0];
        if (op.equals(Application.CHAT_OPS.SEND.toString())) {
            Message msg = (Message) params[1];
            result = sendMsgToServer(msg);
        }
        return result;
    }

    /**
     * For logged-in user 7 in event 3, the POST goes to .../user/7/event/3/chat/message. The body
     * is the message serialized with the custom Gson builder. The connection is disconnected in
     * finally.
     */
    private Boolean sendMsgToServer(Message msg) {
        HttpURLConnection urlConnection = null;
        String status = null;
        boolean result = false;
        try {
            Uri uri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(UserUtils.getLoggedInUser(this.context).getUserId().toString())
                    .appendPath("event")
                    .appendPath(EventUtils.getCheckedInEvent(this.context).toString())
                    .appendPath("chat")
                    .appendPath("message")
                    .build();
            Log.i(LOG_TAG, "URI: " + uri);

            URL url = new URL(uri.toString());

            Gson gson = Application.getCustomGsonBuilder().create();
            String requestBody = gson.toJson(msg);
            Log.i(LOG_TAG, "requestBody: " + requestBody);

            urlConnection = (HttpURLConnection) url.openConnection();

            String response = RestUtils.invokeRestCall(this.context, urlConnection, "POST", requestBody);

            if (response != null) {
                status = RestUtils.getResponseStatus(response);
            }
            // The status is parsed as a number, so "201" counts as sent and "404" does not. A
            // non-numeric status throws NumberFormatException, which the catch turns into false.
            if ((status != null) && (Integer.parseInt(status) < 400)) {
                Log.i(LOG_TAG, "Message sent Successfully");
                result = true;
            } else {
                result = false;
                Log.e(LOG_TAG, "Message not sent. Error: " + RestUtils.getResponseErrorList(response));
            }
        } catch (Exception e) {
            result = false;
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
        if (this.delegate != null) {
            this.delegate.processFinish(result);
        }
    }
}
