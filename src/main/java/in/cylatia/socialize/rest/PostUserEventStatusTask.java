/*
 * Checks a user in to or out of an event by sending a GET to
 * base/user/{userId}/event/{eventId}/checkIn or .../checkOut on a background thread.
 * doInBackground validates the three arguments and hands them to updateUserEventStatus, which
 * builds the URL, calls RestUtils, and on a "200" status calls changeLocalUserEventStatus with the
 * chosen segment. Failures are logged, and the task's result is always null.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.RestUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class PostUserEventStatusTask extends AsyncTask<Object, Void, Void> {
	
	private final String LOG_TAG = PostUserEventStatusTask.class.getSimpleName();
    
    /**
     * Passed to RestUtils.invokeRestCall; null when the no-argument constructor is used.
     */
    private Context context = null;
    public AsyncResponse delegate = null;//Call back interface 
    
    public PostUserEventStatusTask()
    { 
     
    } 
    
    public PostUserEventStatusTask(Context context) 
    {
        this.context = context;
    }
    
    public PostUserEventStatusTask(Context context,AsyncResponse asyncResponse) 
    {
        this.context = context;
        delegate = asyncResponse;//Assigning call back interface 
    }

    @Override
    protected Void doInBackground(Object... params) {
    	// Exactly three arguments are required: an Integer userId, an Integer eventId and a
    	// Boolean check-in flag; any other count logs and skips the request.
    	if(params.length != 3) {
    		Log.e(LOG_TAG, "Parameters not provided to the thread. please provide userId, eventId and checkin/checkout details.");
    	}
    	else {
    		Integer userId = (Integer) params[0];
    		Integer eventId = (Integer) params[1];
    		// The flag picks the last path segment: true gives checkIn, false gives checkOut.
    		boolean isCheckin = (Boolean) params[2];
    		
    		updateUserEventStatus(userId, eventId, isCheckin);
    	}
        return null;
    }
    
    private Void updateUserEventStatus(Integer userId, Integer eventId, boolean isCheckin) {
    	
    	HttpURLConnection urlConnection = null;
    	
    	try {
    		String eventStatus = (isCheckin) ? "checkIn" : "checkOut";
    		
            // Construct the URL for the Socializing API query
            Uri eventQueryUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
            						.appendPath("user")
            						.appendPath(userId.toString())
            						.appendPath("event")
            						.appendPath(eventId.toString())
            						.appendPath(eventStatus)
                                    .build();
            Log.i(LOG_TAG, "URI: " + eventQueryUri);
            URL url = new URL(eventQueryUri.toString());
            
            urlConnection = (HttpURLConnection) url.openConnection();
            String httpMethod = "GET";
            
        	// This GET sends no request body, hence the null.
        	String responseStr = RestUtils.invokeRestCall(context, urlConnection, httpMethod, null);
        	
        	String status = null;
        	if(responseStr != null) {
        		status = RestUtils.getResponseStatus(responseStr);
        	}
            
            // Success means a status was parsed and it is "200".
            if(status != null && status.equals("200")) {
            	Log.i(LOG_TAG, "User's event status updated successfully.");
            	// Still on the background thread here, so whatever changeLocalUserEventStatus does
            	// must not touch views.
            	changeLocalUserEventStatus(eventStatus);
            }
            else {
            	Log.e(LOG_TAG, "User's event status not updated. Error: " + RestUtils.getResponseErrorList(responseStr));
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
    	return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    	super.onPostExecute(result);
    }
    
    /**
     * Receives the segment whose request succeeded, "checkIn" or "checkOut"; it is public, so a
     * subclass may override it.
     */
    public void changeLocalUserEventStatus(String eventStatus){
    	
    }
}
