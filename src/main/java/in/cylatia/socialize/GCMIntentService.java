/*
 * Handles Google Cloud Messaging callbacks. Registration and unregistration ids are posted to the
 * server with PostGCMIdTask, and the local registered-on-server flag is updated only when the task
 * reports success. Incoming messages are sorted by MSG_CODE. LIKE shows a per-sender notification.
 * Mutual likes make sure a chat_users row exists for the sender and event. CHAT messages for the
 * checked-in event are time-corrected, stored in the messages table, counted on the sender's
 * chat_users row and added to a single grouped chat notification. The chat notification keeps its
 * running message list in ChatUtils storage between messages.
 */
package in.cylatia.socialize;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.rest.PostGCMIdTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.EventUtils;

import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String LOG_TAG = GCMIntentService.class.getName();

    public GCMIntentService() {
        // The sender id passed to the base class ties this service to the app's GCM project.
        super(Common.SENDER_ID);
    }

    @Override
    protected void onRegistered(final Context context, String regId) {
        Log.i(LOG_TAG, "Device registered: regId = " + regId);

        PostGCMIdTask postGCMIdTask = new PostGCMIdTask(context, new AsyncResponse() {
            public void processFinish(Object output){
                Boolean isRegistered = (Boolean) output;
                if(isRegistered)
                    GCMRegistrar.setRegisteredOnServer(context, true);
            }
        });

        // The action name and registration id are the task's two parameters. The callback treats
        // any non-true result as a failure and leaves the flag unchanged.
        postGCMIdTask.execute("register", regId);
    }

    @Override
    protected void onUnregistered(final Context context, String regId) {
        Log.i(LOG_TAG, "Device unregistered");

        PostGCMIdTask postGCMIdTask = new PostGCMIdTask(context, new AsyncResponse() {
            public void processFinish(Object output){
                Boolean isUnregistered = (Boolean) output;
                if(isUnregistered)
                    GCMRegistrar.setRegisteredOnServer(context, false);
            }
        });

        postGCMIdTask.execute("unregister", regId);
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(LOG_TAG, "Received message");

        // Every branch reads its fields from the intent extras as strings. Numeric ids are parsed
        // here, and a missing or non-numeric value throws.
        String msgCode = intent.getExtras().getString("MSG_CODE");

        if(msgCode.equals(Application.MESSAGE_CODES.LIKE.toString())) {
            String message = intent.getExtras().getString("message");
            String title = intent.getExtras().getString("title");
            // A plain like opens the sender's profile when tapped. Its notification id is the
            // sender's user id.
            generateLikeNotification(context, title, message, "LIKE", Integer.parseInt(intent.getExtras().getString("fromUserId")));

        } else if (msgCode.equals(Application.MESSAGE_CODES.MUTUAL_LIKE.toString()) || msgCode.equals(Application.MESSAGE_CODES.MUTUAL_LIKE_HANDSHAKE.toString())) {
            String message = intent.getExtras().getString("message");
            String title = intent.getExtras().getString("title");
            Long fromUserId = Long.parseLong(intent.getExtras().getString("fromUserId"));
            String fromUserName = intent.getExtras().getString("fromUserName");
            String eventId = intent.getExtras().getString("eventId");
            String gender = intent.getExtras().getString("gender");
            String fromUserFbPhoto = intent.getExtras().getString("fromUserFbPhoto");

            // The lookup matches both the event and the sender, so the same user in two different
            // events gets two separate chat_users rows.
            Cursor chatUserCursor = context.getContentResolver().query(
                                    SocializeContract.ChatUsersEntry.buildChatUserUri(fromUserId),
                                    null,
                                    "chat_users.event_id = ? and chat_users.user_id = ? ",
                                    new String[]{eventId, fromUserId.toString()},
                                    null);

            //Run a query on chat_user
            // If not present, insert a new entry into chatUser table
            if (!chatUserCursor.moveToNext()) {
                ContentValues cValues = new ContentValues();
                cValues.put("user_id", fromUserId);
                cValues.put("message_count", 0);
                cValues.put("user_name", fromUserName);
                cValues.put("gender", gender);
                cValues.put("event_id", eventId);
                cValues.put("user_image", fromUserFbPhoto);
                context.getContentResolver().insert(SocializeContract.ChatUsersEntry.CONTENT_URI, cValues);
            }

            chatUserCursor.close();

            // A handshake variant creates the chat_users row but shows no notification. Only
            // MUTUAL_LIKE notifies.
            if(msgCode.equals(Application.MESSAGE_CODES.MUTUAL_LIKE.toString()))
                generateLikeNotification(context, title, message, "MUTUAL", Integer.parseInt(fromUserId.toString()));

        } else if (msgCode.equals(Application.MESSAGE_CODES.CHAT.toString())) {
            Integer checkedInEvent = EventUtils.getCheckedInEvent(context);

            String message = intent.getExtras().getString("message");
            String userName = intent.getExtras().getString("fromUserName");
            String fromUser = intent.getExtras().getString("fromUser");
            String messageType = intent.getExtras().getString("messageType");
            String messageTime = intent.getExtras().getString("messageTime");
            String eventId = intent.getExtras().getString("eventId");

            // Chat messages for any event other than the one the user is checked into are dropped:
            // nothing is stored and nothing is shown.
            if (checkedInEvent == Integer.parseInt(eventId)) {
                Cursor cursor;
                ContentValues cuValues = null;

                cursor = context.getContentResolver().query(
                        SocializeContract.ChatUsersEntry.CONTENT_URI,
                        null, // leaving "columns" null just returns all the columns.
                        "chat_users.event_id = ? and chat_users.user_id = ? ",
                        new String[]{eventId, fromUser},
                        null
                );

                Long lastMessageTimeMillis = null;

                // If the sender has a chat_users row, both counters are incremented and the
                // previous message_time is kept for the ordering check below. With no row, only
                // the message itself is stored.
                if (cursor.moveToNext()) {
                    cuValues = new ContentValues();
                    cuValues.put("message_count", cursor.getInt(cursor.getColumnIndexOrThrow("message_count")) + 1);
                    cuValues.put("unread_message_count", cursor.getInt(cursor.getColumnIndexOrThrow("unread_message_count")) + 1);
                    cuValues.put("last_message", message);
                    lastMessageTimeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("message_time"));
                }


                //Fix the server time difference for the message
                String serverTimeDiff = Common.getServerTimeDiff(context);
                if (serverTimeDiff != null) {
                    Long timeDiff = Long.parseLong(serverTimeDiff);

                    // The stored server-time difference is subtracted from the sender's time.
                    // Example: a message time of 1,000,005,000 with a diff of 5,000 becomes
                    // 1,000,000,000.
                    messageTime = String.valueOf(Long.valueOf(messageTime) - timeDiff);

                    // The corrected time is replaced by the current time if it would come before
                    // the sender's last stored message or lie in the future. This keeps the
                    // conversation ordered and never ahead of the device clock. Without a known
                    // diff, the current time is always used.
                    if((lastMessageTimeMillis != null && Long.valueOf(messageTime) - lastMessageTimeMillis < 0) || (Long.valueOf(messageTime) - (new Date()).getTime() > 0))
                        messageTime = String.valueOf((new Date()).getTime());
                } else {
                    messageTime = String.valueOf((new Date()).getTime());
                }

                //Message table insertion
                ContentValues values = new ContentValues();
                values.put("message", message);
                values.put("from_user", fromUser);
                values.put("message_time", messageTime);
                values.put("message_type", messageType);
                values.put("event_id", eventId);

                context.getContentResolver().insert(
                        SocializeContract.MessageEntry.CONTENT_URI, values
                );

                // The update looks up the row by the _id read from the still-open cursor. That is
                // why the cursor is closed only afterwards.
                if (cuValues != null) {
                    cuValues.put("message_time", messageTime);
                    context.getContentResolver().update(SocializeContract.ChatUsersEntry.CONTENT_URI, cuValues, "chat_users._id = ? ", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))});
                }
                cursor.close();

                if (userName != null) {
                    // The sender name is camel-cased for display. With no name, the notification
                    // line starts with an empty sender.
                    generateChatNotification(context, Common.getCamelCaseMsg(userName), message);
                } else
                    generateChatNotification(context, "", message);
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(LOG_TAG, "Received deleted messages notification");
        // The deleted count is formatted into a string resource and shown through the chat
        // notification, under the sender name "Socialize".
        String message = context.getString(R.string.gcm_deleted, total);
        generateChatNotification(context, "Socialize", message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(LOG_TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(LOG_TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    private static void generateChatNotification(Context context, String sender, String message) {
        // The new line is appended to the stored list and written back before building. The
        // notification therefore lists every message kept in that list, and its title count grows
        // with each message.
        List<String> msgs = ChatUtils.getCurrentNotificationChatSet(context, 1);
        msgs.add(sender + ": " + message);
        ChatUtils.setCurrentNotificationChatSet(context, msgs, 1);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent;

        // This summary notification is grouped under "CHAT" and auto-cancels when tapped.
        builder
                .setContentTitle(msgs.size() + " New Messages")
                .setContentText(sender + ": " + msgs.get(0))
                .setNumber(msgs.size())
                .setSmallIcon(R.drawable.logo_notification)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setGroupSummary(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_notification_color))
                .setGroup("CHAT")
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(msgs.size() + " New Messages");

        // Each stored line becomes one row of the expanded inbox view.
        for(String m:msgs)
            inboxStyle.addLine(m);

        builder.setStyle(inboxStyle);

        Notification notification = builder.build();

        notificationIntent = new Intent(context,
                SocializeMainTab.class);

        // Tapping opens the main tab screen with notificationType "chat". SINGLE_TOP together with
        // CLEAR_TOP reuses an existing instance instead of stacking a new one.
        notificationIntent.putExtra("notificationType", "chat");

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With a fixed request code of 0 and FLAG_UPDATE_CURRENT, every chat notification shares
        // one PendingIntent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // setLatestEventInfo sets the title, the latest message text and the tap intent on the
        // built notification.
        notification.setLatestEventInfo(context, "New Messages",
                sender + ": " + message, pendingIntent);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // A fixed id means each new chat message replaces the previous chat notification rather
        // than adding another.
        int notificationId = 1;

        notificationManager.notify(notificationId, notification);
    }

    private static void generateLikeNotification(Context context, String title, String message, String status, Integer fromUserId) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent;

        builder
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo_notification)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setGroupSummary(false)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_notification_color))
                .setGroup("LIKE")
                .setAutoCancel(true);

        Notification notification = builder.build();
        // Status "LIKE" opens the sender's profile. Any other status, such as "MUTUAL", opens the
        // main tab on the chat screen.
        if (status.equals("LIKE")) {

            notificationIntent = new Intent(context,
                    ViewUserDetails.class);

            notificationIntent.putExtra("userId", fromUserId);
            notificationIntent.putExtra("parentActivity", 1);

            // setFlags on the next step replaces all flags set so far, including this one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            notificationIntent.putExtra("notificationType", "viewProfile");

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The sender id as request code gives each sender's notification its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, fromUserId,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context, title,
                    message, pendingIntent);
        } else {
            notificationIntent = new Intent(context,
                    SocializeMainTab.class);

            notificationIntent.putExtra("notificationType", "chat");

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context, title,
                    message, pendingIntent);
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Using the sender id as the notification id gives each sender their own notification. A
        // repeated like from the same sender replaces the earlier one.
        notificationManager.notify(fromUserId, notification);
    }
}
