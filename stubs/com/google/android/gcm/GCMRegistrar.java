// Stand-in for the GCM client's GCMRegistrar. Google's push service isn't here: register makes the
// registration id on the device and delivers the REGISTRATION intent to the app's GCMIntentService
// itself. The id and the registered-on-server flag are kept in the app's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        GCMBroadcastReceiver.startIntentService(context, intent);
    }

    /** The registration id, or "" when the device has none. */
    public static String getRegistrationId(Context context) {
        // The stored id is returned as it is, whereas the library reports no id once the app's
        // version code has changed since registration.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The flag never expires here, whereas the library treats it as false once its lifespan
        // has passed.
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
