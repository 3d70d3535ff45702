package in.cylatia.socialize.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import in.cylatia.socialize.R;
import in.cylatia.socialize.SocializeMainTab;
import in.cylatia.socialize.data.SocializeContract;

public class NotificationUtils {
    ////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    ///////////// Utilities for Geo Fence Notification ////////////////////////////
    public static void sendNotification(Context context, Class type,
                                        String notificationDetails,
                                        String notificationText,
                                        Integer requestCode,
                                        boolean isExiit) {
        // Create a notification manager object.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        /*
                A call to Notification Compat Builder class to make the notification
                 */
        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context);
        compatBuilder
                .setContentTitle(notificationDetails)
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.logo_notification)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setGroupSummary(false)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.logo_notification_color))
                .setGroup("EVENT_ACTIVE")
                .setAutoCancel(true);

        // Build the notification
        // requestCode becomes the notification id, so a second call with the same id replaces the
        // earlier notification instead of adding one.
        Notification notification = compatBuilder.build();

        Intent notificationIntent = new Intent(context, type);
        if(!isExiit){
            // Mark the intent as a match notification unless it is an exit notification
            notificationIntent.putExtra("notificationType", "match");
        }

        // If the target activity is already on top, it is reused and receives the intent through
        // onNewIntent rather than as a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The notification id as request code gives each notification its own PendingIntent, so a
        // later call does not replace an earlier one's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The click intent is attached only here; the builder sets none.
        notification.setLatestEventInfo(context, notificationDetails, notificationText, contentIntent);

        // Notification flag that will cause given notification to be canceled on any click
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Sound and vibration defaults are added after building, on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Sending notification
        notificationManager.notify(requestCode, notification);
    }

    /**
     * Passes eventId as the notification id, so each event has at most one notification at a time.
     * If the event row is missing, nothing is sent.
     */
    public static void sendNotificationForAnEvent(Context context, Integer eventId){
            // Find the name of the event to put as content text
            Cursor eventCursor = context.getContentResolver().query(SocializeContract.EventEntry.CONTENT_URI,
                    null, null,
                    new String[]{eventId.toString()},
                    null
            );
            if(eventCursor.moveToNext()) {
                Class type = SocializeMainTab.class;
                String eventName = eventCursor.getString(eventCursor.getColumnIndexOrThrow("event_name"));
                NotificationUtils.sendNotification(context,
                        type,
                        "Welcome at " + eventName,
                        context.getString(R.string.geofence_transition_notification_text),
                        eventId,
                        false);

            }
            eventCursor.close();

    }
}
