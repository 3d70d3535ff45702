/*
 * Background task that GETs the app data from the API and parses it into AppData. It then replaces
 * the locally stored interests and sub-interests with that data through the content resolver. The
 * result goes to an optional delegate on the main thread, or null if the call returns no body or
 * fetching or parsing throws.
 */
package in.cylatia.socialize.rest;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import dmax.dialog.SpotsDialog;

import in.cylatia.socialize.R;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.AppData;
import in.cylatia.socialize.model.Interest;
import in.cylatia.socialize.model.SubInterest;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.RestUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FetchAppDataTask extends AsyncTask<Object, Void, AppData> {
    private final String LOG_TAG = FetchAppDataTask.class.getSimpleName();
    private Context mContext = null;
    /**
     * Optional callback; the one-argument constructor leaves it null, and the result is then
     * dropped when the task ends.
     */
    public AsyncResponse delegate = null;
    private AlertDialog dialog = null;

    public FetchAppDataTask(Context context) {
        mContext = context;
    }

    public FetchAppDataTask(Context context, AsyncResponse delegate) {
        mContext = context;
        this.delegate = delegate;
    }

    @Override
    protected AppData doInBackground(Object[] params) {
        Log.i(LOG_TAG, "FetchAppDataTask called");
        return fetchAppData();
    }

    /**
     * Appends app/data to the configured API base URL. Exceptions are logged rather than rethrown,
     * and the finally block disconnects the connection whether or not the call succeeded.
     */
    private AppData fetchAppData() {
        HttpURLConnection urlConnection = null;
        AppData appData = null;
        try {
            Uri builtUri = Uri.parse(Application.getApiBaseUrl()).buildUpon()
                    .appendPath("app").appendPath("data")
                    .build();
            Log.i(LOG_TAG, "URI: " + builtUri);
            URL url = new URL(builtUri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            String responseStr = RestUtils.invokeRestCall(mContext, urlConnection, "GET", null);
            if (responseStr != null) {
                appData = RestUtils.getObjectFromJson(responseStr, AppData.class);
                // appData is assigned before saving, so if saving throws, the exception is logged
                // and the parsed data is still returned.
                saveAppDataToDb(appData);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR: " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return appData;
    }

    /**
     * All rows are built before anything is deleted, so an exception while reading the interests,
     * such as a null list, leaves the stored rows unchanged. Each sub-interest row copies its
     * parent's interest_id.
     */
    private void saveAppDataToDb(AppData appData) {
        List<Interest> interestSet = appData.getInterestSet();
        List<ContentValues> interestValues = new ArrayList<>();
        List<ContentValues> subInterestValues = new ArrayList<>();

        for (int i = 0; i < interestSet.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("interest_id", interestSet.get(i).getInterestId());
            values.put("name", interestSet.get(i).getName());
            values.put("color_code", interestSet.get(i).getColorCode());
            values.put("interest_image", interestSet.get(i).getInterestImage());

            for (SubInterest si : interestSet.get(i).getSubInterests()) {
                ContentValues subInterestValue = new ContentValues();
                subInterestValue.put("sub_interest_id", si.getSubInterestId());
                subInterestValue.put("interest_id", interestSet.get(i).getInterestId());
                subInterestValue.put("name", si.getName());
                subInterestValue.put("sub_interest_image", si.getSubInterestImage());

                subInterestValues.add(subInterestValue);
            }
            interestValues.add(values);
        }

        // delete all previous entries
        mContext.getContentResolver().delete(SocializeContract.SubInterestEntry.CONTENT_URI, null, null);
        // Sub-interests are cleared before interests, and interests are inserted before
        // sub-interests, so no sub-interest row is stored while the interest rows are absent.
        mContext.getContentResolver().delete(SocializeContract.InterestEntry.CONTENT_URI, null, null);
        for (ContentValues c : interestValues) {
            mContext.getContentResolver().insert(SocializeContract.InterestEntry.CONTENT_URI, c);
        }

        for (ContentValues c : subInterestValues) {
            mContext.getContentResolver().insert(SocializeContract.SubInterestEntry.CONTENT_URI, c);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground; the dialog is made non-cancelable so the
        // back key cannot dismiss it.
        dialog = new SpotsDialog(mContext, R.style.LoadingPb);
        dialog.setCancelable(false);
    }

    @Override
    protected void onPostExecute(AppData appData) {
        super.onPostExecute(appData);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Runs on the main thread, so the delegate may touch the UI; it gets null when fetching or
        // parsing failed.
        if (delegate != null)
            delegate.processFinish(appData);
    }
}
