/*
 * Sends JSON requests over an HttpURLConnection the caller supplies and turns the reply into text,
 * and that text into status strings, error lists or Gson-built objects. invokeRestCall checks
 * connectivity, sets the method and an Access-Token header, and writes the body for POST/PUT. It
 * reads the reply for GET, or for a POST/PUT answered with 200, through getDataFromInputStream.
 * The parse methods expect a JSON object with "status", "data", "message" or "serverTime" keys,
 * and throw JSONException when a required key is absent or has the wrong JSON kind.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import in.cylatia.socialize.R;
import in.cylatia.socialize.config.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Contains useful functions for consuming web services
 */
public class RestUtils {

    private static final String LOG_TAG = RestUtils.class.getSimpleName();

    /**
     * Returns the response body as text, or null when offline, when a POST/PUT has no body, when a
     * POST/PUT reply is not 200, or when any step throws, so callers must treat null as failure
     * because the reason is only logged or shown as a toast. requestType must be non-null and
     * exactly "GET", "POST" or "PUT" in upper case; for any other method, such as "DELETE", the
     * connection is opened but no reply is read, so null comes back.
     */
    public static String invokeRestCall(final Context context, HttpURLConnection urlConnection,
                                        String requestType, String jsonBody)
    {
        String serverResponse = null;

        if(!ConnectionDetector.isConnectingToInternet(context)) {
            // Toast needs a thread with a Looper and this call may come from a worker thread, so
            // the message is posted to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if((requestType.equals("POST") || requestType.equals("PUT"))
                && jsonBody == null)
        {
            // Nothing is sent on this path, and the connection is neither connected nor
            // disconnected.
            Log.e(LOG_TAG, "No request body provided with PUT/POST request.");
        }
        else {
            try {
                // Create the request to server and open the connection.
                urlConnection.setRequestMethod(requestType);
                // Every request, whatever its method, carries the token that
                // Application.getAccessToken returns.
                urlConnection.setRequestProperty("Access-Token", Application.getAccessToken());

                // The output flag, timeouts and JSON content type are set only for POST/PUT, so a
                // GET keeps whatever timeouts the connection already has.
                if(requestType.equals("POST") || requestType.equals("PUT")) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    // 10000 ms means ten seconds for connecting and ten for each read wait.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                }

                // All setters above must run before this, since HttpURLConnection rejects changes
                // to request properties once it is connected.
                urlConnection.connect();

                if(requestType.equals("GET"))
                {
                    // The status code is not checked for GET, and getInputStream throws
                    // IOException for an error status such as 404, which the catch below turns
                    // into a null result.
                    serverResponse = getDataFromInputStream(urlConnection.getInputStream());
                }
                if(requestType.equals("POST") || requestType.equals("PUT"))
                {
                    // The body must be written and closed before getResponseCode, because reading
                    // the code completes the request.
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(jsonBody);
                    out.close();

                    int responseCode = urlConnection.getResponseCode();
                    // Only 200 counts as success, so a 201 or 202 reply is only logged and the
                    // method returns null.
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        serverResponse = getDataFromInputStream(urlConnection.getInputStream());
                    }else {
                        Log.e(LOG_TAG, urlConnection.getResponseMessage());
                    }
                }

            } catch (Exception e) {
                // Timeouts, I/O errors and error statuses all end here: the user sees one generic
                // message and the caller gets null.
                Log.e(LOG_TAG, "Error: ", e);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.unknown_exception), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
		return serverResponse;
	}

    /*
	 * Reads the data returned from web service into a string.
	 */
    public static String getDataFromInputStream(InputStream inputStream) {
        // Returns null for a null stream, an empty stream or a read error, and otherwise every
        // line followed by "\n"; a reply of {"a":1} therefore comes back as {"a":1}\n, and \r\n
        // line endings come back as \n.
        BufferedReader reader = null;
        String jsonData = null;
        StringBuffer buffer = new StringBuffer();

        if(inputStream == null){
            Log.d(LOG_TAG, "No data received.");
        }
        else
        {
            try {
                // Read input buffer line by line
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    // Since it's JSON, adding a newline isn't necessary but
                    // still does it for debugging purposes.
                    buffer.append(line + "\n");
                }

                // An empty body yields null rather than "", so callers see a single failure value.
                if(buffer.length() == 0){
                    Log.d(LOG_TAG, "Empty buffer list.");
                }
                else
                {
                    jsonData = buffer.toString();
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Error: ", e);
                // A body cut short is not returned
                jsonData = null;
            }
            finally {
                // Closing the reader also closes the wrapped input stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e(LOG_TAG, "Error closing stream ", e);
                    }
                }
            }
        }
        return jsonData;
    }

    /**
     * Returns the "status" value, which must be a JSON string; a numeric 200 instead of "200"
     * fails the cast with ClassCastException.
     */
    public static String getResponseStatus(String jsonResponse) throws JSONException {
        JSONObject responseObject = new JSONObject(jsonResponse);

        String status = (String) responseObject.get("status");
        return status;
    }

    /**
     * Returns the "message" array serialised again as JSON text, e.g. ["Name required"], and
     * throws JSONException if "message" is missing or is not an array.
     */
    public static String getResponseErrorList(String jsonResponse) throws JSONException
    {
        JSONObject responseObject = new JSONObject(jsonResponse);
        JSONArray errorList = responseObject.getJSONArray("message");

        return errorList.toString();
    }

    /**
     * Builds tClass from the "data" object when the status is "200" or "202". Any other status,
     * for example "201", logs the "message" array and returns null, and getJSONArray throws if
     * that array is absent.
     */
    public static <T> T getObjectFromJson(String jsonResponse, Class<T> tClass) throws JSONException {

        // Uses the Gson built from Application's builder rather than a plain Gson, so its settings
        // apply to the mapping.
        Gson gson = Application.getCustomGsonBuilder().create();
        JSONObject responseObject = new JSONObject(jsonResponse);

        String status = (String) responseObject.get("status");
        T object = null;

        if(status.equals("200") || status.equals("202"))
        {
            JSONObject data = responseObject.getJSONObject("data");
            // The data is passed to Gson as a string because Gson cannot read org.json objects
            // directly.
            object = gson.fromJson(data.toString(), tClass);
        }
        else
        {
            JSONArray errorList = responseObject.getJSONArray("message");
            Log.e(LOG_TAG, "Error: " + errorList.toString());
        }

        return object;
    }

    /**
     * Works like getObjectFromJson, but "data" must be an array and only "200" counts as success.
     * type should carry the element type, e.g. a Gson TypeToken type for List<User>, and the
     * returned T is unchecked, so the caller's target type must match it.
     */
    public static <T> T getArrayFromJson(String jsonResponse, Type type) throws JSONException {

        Gson gson = Application.getCustomGsonBuilder().create();
        JSONObject responseObject = new JSONObject(jsonResponse);

        String status = (String) responseObject.get("status");
        T object = null;

        if(status.equals("200"))
        {
            JSONArray data = responseObject.getJSONArray("data");
            object = gson.fromJson(data.toString(), type);
        }
        else
        {
            JSONArray errorList = responseObject.getJSONArray("message");
            Log.e(LOG_TAG, "Error: " + errorList.toString());
        }

        return object;
    }

    /**
     * Reads "serverTime"; the cast succeeds only if org.json parsed the value as a Long.
     */
    public static Long getServerTime(String jsonResponse) throws JSONException {

        JSONObject responseObject = new JSONObject(jsonResponse);
        Long serverTime = (Long)responseObject.get("serverTime");

        return serverTime;
    }
}
