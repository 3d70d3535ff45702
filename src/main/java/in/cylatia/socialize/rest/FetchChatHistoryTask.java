/*
 * Background task that GETs the chat history of the logged-in user for the checked-in event. It
 * accepts the JSON as a list only when the status inside the response is below 400. It then passes
 * that list, or null on any failure, to an optional delegate on the main thread.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.model.ChatHistory;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FetchChatHistoryTask extends AsyncTask<Object, Void, List<ChatHistory>> {
    private final String LOG_TAG = FetchChatHistoryTask.class.getSimpleName();
    private Context context = null;
    public AsyncResponse delegate = null;

    public FetchChatHistoryTask() {
    }

    public FetchChatHistoryTask(Context context) {
        this.context = context;
    }

    public FetchChatHistoryTask(Context context, AsyncResponse delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected List<ChatHistory> doInBackground(Object[] params) {

        return fetchChatHistoryByEvent();
    }

    /**
     * The path is <base>/user/<userId>/event/<eventId>/chat/history, so user 7 checked into event
     * 3 gives <base>/user/7/event/3/chat/history. Errors are logged, not thrown, and the
     * connection is disconnected in finally.
     */
    private List<ChatHistory> fetchChatHistoryByEvent() {
        HttpURLConnection urlConnection = null;
        List<ChatHistory> chatHistoryList = null;
        try {
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user").appendPath(UserUtils.getLoggedInUser(context).getUserId().toString())
                    .appendPath("event").appendPath(EventUtils.getCheckedInEvent(context).toString())
                    .appendPath("chat").appendPath("history")
                    .build();
            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            String responseStr = RestUtils.invokeRestCall(context, urlConnection, "GET", null);
            if (responseStr != null) {
                // check for response status
                String status = RestUtils.getResponseStatus(responseStr);
                // A status of "200" passes and "404" takes the error branch; a non-numeric status
                // makes parseInt throw NumberFormatException, which the catch logs, so null is
                // returned.
                if (status != null && Integer.parseInt(status) < 400) {
                    Log.i(LOG_TAG, "Successfully fetched chat history.");

                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<ChatHistory>, which a plain class literal would lose to erasure,
                    // so the parser learns the element type.
                    Type type = new TypeToken<ArrayList<ChatHistory>>() {
                    }.getType();

                    chatHistoryList = RestUtils.getArrayFromJson(responseStr, type);

                } else {
                    Log.e(LOG_TAG, "Failed loading chat history. Error: " + RestUtils.getResponseErrorList(responseStr));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return chatHistoryList;
    }

    @Override
    protected void onPostExecute(List<ChatHistory> chatHistoryList) {
        super.onPostExecute(chatHistoryList);
        // Called on the main thread; a null list means the body was empty, the status was 400 or
        // above, or an exception occurred.
        if (delegate != null)
            delegate.processFinish(chatHistoryList);
    }
}
