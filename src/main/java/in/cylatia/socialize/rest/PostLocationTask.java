/*
 * Sends a user's location to the server on a background thread and, depending on the requested
 * operation, either records it as the current location or asks which events it activates.
 * doInBackground reads an operation name and a Location and dispatches to one of two POST helpers
 * that share the same steps: build a URL under the user's id, serialize the Location with the
 * application's Gson, call RestUtils, read the status, and disconnect. The result, a list of event
 * ids or null, goes to the delegate on the main thread.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.model.Location;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.RestUtils;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PostLocationTask extends AsyncTask<Object, Void, List<Integer>> {
	
	private final String LOG_TAG = PostLocationTask.class.getSimpleName();
    
    /**
     * Passed to every RestUtils.invokeRestCall; stays null when the no-argument constructor is
     * used.
     */
    private Context context;
    private AsyncResponse delegate = null;//Call back interface
    
    public PostLocationTask()
    { 
     
    }
    
    public PostLocationTask(Context context,AsyncResponse asyncResponse) 
    {
        this.context = context;
        delegate = asyncResponse;//Assigning call back interface through constructor
    }

    @Override
    protected List<Integer> doInBackground(Object... params) {
    	// params[0] must be a String equal to a LOCATION_OPS name and params[1] a Location; other
    	// types throw ClassCastException here.
    	String opType = (String) params[0];
    	Location location = (Location) params[1];
    	// Stays null for UPDATE_LOCATION and for any unmatched operation name, so the delegate
    	// then receives null.
    	List<Integer> activeEventIds = null;
    	
    	if(opType.equals(Application.LOCATION_OPS.UPDATE_LOCATION.toString())) {
    		updateUserCurrentLocation(location);
    	}
    	else if(opType.equals(Application.LOCATION_OPS.ACTIVATE_EVENTS.toString())) {
    		activeEventIds = manuallyActivateEvents(location);
    	}
    	
    	return activeEventIds;
    }
    
    /**
     * Posts the location to the current-location endpoint; outcomes are only logged and nothing is
     * returned.
     */
    private void updateUserCurrentLocation(Location location) {
    	
    	HttpURLConnection urlConnection = null;
    	String status = null;
    	
    	try {
            // Construct the URL for the Socializing API query
            // The path is base/user/{userId}/location/current. A null location or user throws
            // here; the catch below only logs it.
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
            						.appendPath("user")
            						.appendPath(location.getUser().toString())
            						.appendPath("location")
            						.appendPath("current")
                                    .build();
            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());
            
            // Uses the builder configured in Application rather than a default Gson, so the
            // request body follows that shared configuration.
            Gson gson = Application.getCustomGsonBuilder().create();
            String requestBody = gson.toJson(location);
            
            Log.i(LOG_TAG, "requestBody: " + requestBody);
            
            urlConnection = (HttpURLConnection) url.openConnection();
            String httpMethod = "POST";
            
        	String responseStr = RestUtils.invokeRestCall(context, urlConnection, httpMethod, requestBody);
            
        	// Any non-null response logs success; the error branch below runs only when no status
        	// was obtained.
        	if(responseStr != null) {
        		status = RestUtils.getResponseStatus(responseStr);
        		Log.i(LOG_TAG, "Location Updated Successfully");
        	}
            
            if(status == null) {
            	Log.e(LOG_TAG, "Location not updated. Error: " + RestUtils.getResponseErrorList(responseStr));
            }
            
    	}
        catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: " + e);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    	
    }
    
    /**
     * Follows the same request steps as updateUserCurrentLocation but posts to
     * .../location/events/activate and returns the event ids parsed from the response.
     */
    private List<Integer> manuallyActivateEvents(Location location) {
    	
    	HttpURLConnection urlConnection = null;
    	String status = null;
    	List<Integer> activeEventList = null;
    	
    	try {
            // Construct the URL for the Socializing API query
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
            						.appendPath("user")
            						.appendPath(location.getUser().toString())
            						.appendPath("location")
            						.appendPath("events")
            						.appendPath("activate")
                                    .build();
            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());
            
            Gson gson = Application.getCustomGsonBuilder().create();
            String requestBody = gson.toJson(location);
            
            Log.i(LOG_TAG, "requestBody: " + requestBody);
            
            urlConnection = (HttpURLConnection) url.openConnection();
            String httpMethod = "POST";
            
        	String responseStr = RestUtils.invokeRestCall(context, urlConnection, httpMethod, requestBody);
            
        	if(responseStr != null) {
        		status = RestUtils.getResponseStatus(responseStr);
        		// Only the exact status string "200" parses the body; for example, "201" leaves
        		// the list null.
        		if(status.equals("200")) {
            		Log.i(LOG_TAG, "Successfully fetched active events list");
            		// The TypeToken keeps the generic element type, so Gson builds Integer
            		// elements.
            		Type listType = new TypeToken<List<Integer>>(){}.getType();
            		activeEventList = RestUtils.getArrayFromJson(responseStr, listType);
        		}
        	}
            
            // Only a null status or "400" logs the server's error list; other non-200 codes such
            // as "500" return null without a log line.
            if(status == null || status.equals("400")) {
            	Log.e(LOG_TAG, "Failed fetching active events list. Error: " + RestUtils.getResponseErrorList(responseStr));
            }
            
    	}
        catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: " + e);
        }
        finally {
            // Disconnecting in finally releases the connection even after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    	return activeEventList;
    }

    @Override
    protected void onPostExecute(List<Integer> result)
    {
    	super.onPostExecute(result);
    	// delegate is null when the no-argument constructor is used, and the result is then
    	// dropped.
    	if(delegate != null)
    		delegate.processFinish(result);
    }
}
