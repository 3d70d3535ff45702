/*
 * Sends an operation about another user within the logged-in user's checked-in event and reports
 * whether the server accepted it. doInBackground takes the other user's id and an operation name
 * that becomes a URL segment. updateUserLikeStatus then issues a GET to
 * base/user/{me}/event/{event}/{op}/{matchUserId}. A status below 400 counts as success, and the
 * Boolean result reaches the delegate on the main thread.
 */
package in.cylatia.socialize.rest;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class PostUserLikeStatusTask extends AsyncTask<Object, Void, Boolean> {
	
	private final String LOG_TAG = PostUserLikeStatusTask.class.getSimpleName();
    
    /**
     * Needed at run time, because it supplies the logged-in user and the checked-in event as well
     * as the REST call.
     */
    private Context context = null;
    public AsyncResponse delegate = null;//Call back interface 
    
    public PostUserLikeStatusTask()
    { 
     
    } 
    
    public PostUserLikeStatusTask(Context context) 
    {
        this.context = context;
    }
    
    public PostUserLikeStatusTask(Context context,AsyncResponse asyncResponse) 
    {
        this.context = context;
        delegate = asyncResponse;//Assigning call back interface 
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        
    	// params[0] must be an Integer and params[1] a String; op is appended as a path segment,
    	// so it has to name a route the server knows.
    	Integer matchUserId = (Integer) params[0];
    	String op = (String) params[1];
    	
    	return updateUserLikeStatus(matchUserId, op);
    }
    
    private Boolean updateUserLikeStatus(Integer matchUserId, String op) {
    	
    	HttpURLConnection urlConnection = null;
    	// Starts false, so every failure path, including caught exceptions, returns false.
    	boolean isUpdated = false;
    	
    	try {
    		
            // Construct the URL for the Socializing API query
            // The logged-in user and the checked-in event are read from context when the task
            // runs. If either lookup gives null, the exception is caught and the task returns
            // false.
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
            						.appendPath("user")
            						.appendPath(UserUtils.getLoggedInUser(context).getUserId().toString())
            						.appendPath("event")
            						.appendPath(EventUtils.getCheckedInEvent(context).toString())
            						.appendPath(op)
            						.appendPath(matchUserId.toString())
                                    .build();
            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());
            
            urlConnection = (HttpURLConnection) url.openConnection();
            String httpMethod = "GET";
            
        	String responseStr = RestUtils.invokeRestCall(context, urlConnection, httpMethod, null);
        	
        	String status = null;
        	if(responseStr != null) {
        		status = RestUtils.getResponseStatus(responseStr);
        	}
            
            // The status is compared as a number, so "204" gives true and "404" gives false; a
            // non-numeric status throws NumberFormatException, which the catch turns into false.
            if(status != null && Integer.parseInt(status) < 400) {
            	Log.i(LOG_TAG, "User's like status updated successfully.");
            	isUpdated = true;
            }
            else {
            	Log.e(LOG_TAG, "User's like status not updated. Error: " + RestUtils.getResponseErrorList(responseStr));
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
    	return isUpdated;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
    	super.onPostExecute(result);
    	// Without a delegate, the Boolean result is discarded.
    	if(delegate != null)
    		delegate.processFinish(result);
    }
}
