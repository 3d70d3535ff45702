// Stand-in for the GCM client's GCMBroadcastReceiver: hands the push service's REGISTRATION and
// RECEIVE broadcasts to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startIntentService(context, intent);
    }

    static void startIntentService(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // No wake lock is taken here, unlike the library's receiver.
        context.startService(serviceIntent);
    }
}
