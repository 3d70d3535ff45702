package in.cylatia.socialize.rest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;

import dmax.dialog.SpotsDialog;

import in.cylatia.socialize.R;
import in.cylatia.socialize.adapters.MatchListAdapter;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.MatchList;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.RestUtils;
import in.cylatia.socialize.util.UserUtils;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the match list for the logged-in user's checked-in event, replaces the stored matches
 * and binds them to the GridView given as params[0].
 */
public class FetchUserMatchListTask extends AsyncTask<Object, Void, Object> {

    private final String LOG_TAG = FetchUserMatchListTask.class.getSimpleName();
    private Context mContext = null;
    public AsyncResponse delegate = null;
    public GridView gridView = null;

    private AlertDialog dialog = null;
    ProgressDialog progDailog = null;

    public FetchUserMatchListTask(Context context) {
        mContext = context;
    }

    public FetchUserMatchListTask(Context context, AsyncResponse asyncResponse) {
        mContext = context;
        this.delegate = asyncResponse;
    }

    @Override
    protected Object doInBackground(Object... params) {

        Log.i(LOG_TAG, "Request: Event by location");
        // params[0] must be the GridView. populateMatchListGrid calls setAdapter on it without a
        // null check.
        gridView = (GridView) params[0];

        List<MatchList> matchList = fetchUserMatchList(UserUtils.getLoggedInUser(mContext).getUserId());

        return matchList;
    }

    /**
     * Fetch the match list of the checked-in event from the Rest API, parse the
     * JSON response and store the matches in DB.
     *
     * @param userId
     */
    private List<MatchList> fetchUserMatchList(Integer userId) {

        // This needs to be declared outside the try/catch
        // so that it can be closed in the finally block.
        HttpURLConnection urlConnection = null;

        List<MatchList> matchList = null;

        // Will contain the raw JSON response as a string.
        String matchListStr = null;

        try {
            // Construct the URL for the API query
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("user")
                    .appendPath(userId.toString())
                    .appendPath("event")
                    .appendPath(EventUtils.getCheckedInEvent(mContext).toString())
                    .appendPath("matches")
                    .build();

            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();

            matchListStr = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);

            if (matchListStr != null) {
                // A status of 400 or more is treated as "no matches" and saved as an empty list,
                // which clears the table. A non-numeric status makes parseInt throw, and then
                // nothing is saved.
                String responseStatus = RestUtils.getResponseStatus(matchListStr);
                // An error status means there is no match list
                if ((responseStatus != null) && (Integer.parseInt(responseStatus) >= 400)) {
                    Log.i(LOG_TAG, "No match List found");
                    matchList = new ArrayList<>();
                }
                else {
                    Type listType = new TypeToken<ArrayList<MatchList>>(){}.getType();
                    matchList = RestUtils.getArrayFromJson(matchListStr, listType);
                }

                // Server time is read from the same body whatever the status, and it updates the
                // stored offset only when present.
                Long serverTime = RestUtils.getServerTime(matchListStr);
                if (serverTime != null) {
                    Common.setServerTimeDiff(mContext, serverTime);
                }
                // Reached only for a non-null body. A null body leaves the previous matches in the
                // DB.
                saveMatchListToDB(matchList);
            }
        } catch (Exception e) {
            // If the code didn't successfully get the data, there's no point in
            // attempting to parse it.
            Log.e(LOG_TAG, "ERROR: " + e);
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return matchList;
    }

    /**
     * Save the match List to DB
     *
     * @param matchList
     * @throws Exception
     */
    private void saveMatchListToDB(List<MatchList> matchList) throws Exception {

        // Clean up old match list and Add all entries again
        mContext.getContentResolver().delete(SocializeContract.MatchEntry.CONTENT_URI,
                null,
                null);

        for(int index = 0; index < matchList.size(); index++){
            ContentValues matchValues = new ContentValues();
            // match_id is the list position, so ids run 0 to n-1 and are reassigned on every
            // refresh.
            matchValues.put("match_id", index);
            matchValues.put("user_id", matchList.get(index).getUserId());
            matchValues.put("name", matchList.get(index).getName());
            matchValues.put("profile_pic", matchList.get(index).getProfilePic());
            // A missing birth date leaves the birthday column out of the row instead of throwing.
            if (matchList.get(index).getDateOfBirth() != null) {
                matchValues.put("birthday", matchList.get(index).getDateOfBirth().getTime());
            }
            matchValues.put("gender", matchList.get(index).getGender());
            matchValues.put("is_liked", matchList.get(index).getIsLiked());

            mContext.getContentResolver().insert(SocializeContract.MatchEntry.CONTENT_URI, matchValues);
        }
        Log.i(LOG_TAG, "Match List update to DB");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            dialog = new SpotsDialog(mContext, R.style.FindingMatchesPb);
            dialog.setCancelable(false);
            dialog.show();

        } catch (Exception e) {
            Log.i(LOG_TAG, "Unable to start progress dialog");
        }
    }

    @Override
    protected void onPostExecute(Object matchList) {
        super.onPostExecute(matchList);
        // The grid is rebuilt from the DB on every completion, including failures, and before the
        // dialog is dismissed.
        populateMatchListGrid();
        if ((dialog != null) && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(LOG_TAG, "error while dismissing progress dialog");
            }
        }
        if (this.delegate != null) {
            this.delegate.processFinish(matchList);
        }
    }

    /**
     * Populate the match List grid view
     */
    public void populateMatchListGrid() {

        // Query all matches stored in DB.
        Uri matchListUri = SocializeContract.MatchEntry.CONTENT_URI;

        // Create a cursor containing the query results.
        Cursor cursor = mContext.getContentResolver().query(matchListUri,
                null,
                null,
                null,
                null);

        // Create an adapter that will provide
        // the data for the match views and
        // bind it to our match grid view, closing the cursor of the adapter it replaces.
        MatchListAdapter matchListAdapter = new MatchListAdapter(mContext,
                cursor,
                0);
        MatchListAdapter oldAdapter = (MatchListAdapter) gridView.getAdapter();
        gridView.setAdapter(matchListAdapter);
        if (oldAdapter != null) {
            oldAdapter.changeCursor(null);
        }
    }
}
