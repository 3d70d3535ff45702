/*
 * Keeps one GCMManager per application Context. registerGCM makes sure the device has a push
 * registration id and that the server knows it. Without an id it asks GCMRegistrar to register.
 * With an id not yet marked as sent, it posts the id through PostGCMIdTask and marks it sent only
 * when the task reports success.
 */
package in.cylatia.socialize.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.rest.PostGCMIdTask;
import in.cylatia.socialize.util.AsyncResponse;

/**
 * Registers the device with the push service and the registration id with the server.
 */
public class GCMManager {

    private static final String LOG_TAG = GCMManager.class.getSimpleName();
    /**
     * Replaced when a caller's application context differs from the stored one, so the instance
     * always matches the current application Context.
     */
    private static GCMManager INSTANCE = null;

    private final Context context;

    private GCMManager(Context context) {
        this.context = context;
    }

    public static synchronized GCMManager getInstance(Context context) {
        // Compared by identity. Storing the application context instead of the caller's avoids
        // keeping an Activity alive.
        if (INSTANCE == null || INSTANCE.context != context.getApplicationContext()) {
            INSTANCE = new GCMManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * With no registration id yet, registration starts and GCMIntentService.onRegistered posts
     * the id; an id the server lacks is posted here.
     */
    public void registerGCM() {
        String regId = GCMRegistrar.getRegistrationId(context);
        if (regId.equals("")) {
            Log.i(LOG_TAG, "Registering device");
            GCMRegistrar.register(context, Common.SENDER_ID);
        } else if (!GCMRegistrar.isRegisteredOnServer(context)) {
            PostGCMIdTask postGCMIdTask = new PostGCMIdTask(context, new AsyncResponse() {
                public void processFinish(Object output) {
                    Boolean isRegistered = (Boolean) output;
                    // A false result leaves the server flag unset, so the next registerGCM call
                    // posts the id again.
                    if (isRegistered)
                        GCMRegistrar.setRegisteredOnServer(context, true);
                }
            });
            postGCMIdTask.execute("register", regId);
        }
    }
}
