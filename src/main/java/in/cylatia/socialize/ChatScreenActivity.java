/*
 * Shows and sends the messages exchanged with one user at the checked-in event. onCreate reads the
 * partner's id, name and gender from the intent, builds the list adapter and starts loader 0. Each
 * finished load refreshes the list and zeroes that partner's unread count in chat_users.
 * sendMessage stores the message locally as SENT, hands a Message to MessagingTask, and rewrites
 * the stored row's status when the task reports back. eventId and toUserId feed both the send path
 * and the loader query, so both are set before initLoader runs.
 */
package in.cylatia.socialize;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import in.cylatia.socialize.adapters.ChatListAdapter;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.Message;
import in.cylatia.socialize.rest.MessagingTask;
import in.cylatia.socialize.util.AsyncResponse;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.UserUtils;

import java.util.Date;

/**
 * Conversation with one mutual like at the checked-in event. The loader watches the messages
 * table, so stored and arriving messages show up as they are written.
 */
public class ChatScreenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Partner's id as text, taken from the toUserId extra. It is used as a query argument and,
     * through Integer.valueOf, as the Message recipient, so it must be numeric.
     */
    private String toUserId;
    /**
     * Read once in onCreate and must be non-null before the loader is created, because
     * onCreateLoader calls toString on it.
     */
    private Integer eventId;
    private ChatListAdapter chatListAdapter;
    private EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        toUserId = getIntent().getStringExtra("toUserId");
        String toUserName = getIntent().getStringExtra("toUserName");
        String gender = getIntent().getStringExtra("gender");
        eventId = EventUtils.getCheckedInEvent(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(toUserName);
        }

        // The adapter starts with no cursor; onLoadFinished supplies one and onLoaderReset takes
        // it away.
        chatListAdapter = new ChatListAdapter(this, null, 0, toUserId, toUserName, gender);
        ((ListView) findViewById(R.id.lv_chat_messages)).setAdapter(chatListAdapter);
        messageText = (EditText) findViewById(R.id.et_chat_message);
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Id 0 is the only loader here. initLoader reuses an existing loader with that id, for
        // example after a rotation, instead of starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Blank or whitespace-only input is ignored. Otherwise the field is cleared and the message is
     * stored locally before it is sent, so the loader can show it at once. The row id from the
     * insert is kept so the callback updates exactly that row.
     */
    private void sendMessage() {
        String text = messageText.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        messageText.setText("");
        // One timestamp serves both the local row and the outgoing Message, so the two agree.
        Date now = new Date();

        // The signed-in user's own messages carry to_user and no from_user.
        ContentValues values = new ContentValues();
        values.put("message", text);
        values.put("to_user", toUserId);
        values.put("event_id", eventId);
        values.put("message_time", now.getTime());
        values.put("message_status", Application.MESSAGE_STATUS.SENT.toString());
        Uri rowUri = getContentResolver().insert(SocializeContract.MessageEntry.CONTENT_URI, values);
        // rowId is final because the anonymous callback reads it after this method has returned.
        final String rowId = SocializeContract.MessageEntry.getMessageIdFromUri(rowUri);

        // Unlike the stored row, the Message for the server carries the sender's own id; toUserId
        // is parsed to an int here, so "42" becomes 42.
        Message msg = new Message();
        msg.setMessage(text);
        msg.setFromUser(UserUtils.getLoggedInUser(this).getUserId());
        msg.setToUser(Integer.valueOf(toUserId));
        msg.setEventId(eventId);
        msg.setMessageTime(now);

        // processFinish receives a Boolean: true marks the row DELIVERED and false marks it
        // FAILED. The update selects by _id, so only the row inserted above changes.
        MessagingTask messagingTask = new MessagingTask(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ContentValues status = new ContentValues();
                status.put("message_status", (Boolean) output
                        ? Application.MESSAGE_STATUS.DELIVERED.toString()
                        : Application.MESSAGE_STATUS.FAILED.toString());
                getContentResolver().update(SocializeContract.MessageEntry.CONTENT_URI, status,
                        "messages._id = ? ", new String[]{rowId});
            }
        });
        messagingTask.execute(Application.CHAT_OPS.SEND.toString(), msg);
    }

    /**
     * Selects the checked-in event's messages that came from or went to the partner, oldest first.
     * The same toUserId fills both placeholders; for event 7 and partner "42" the arguments are
     * {"7", "42", "42"}.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                SocializeContract.MessageEntry.CONTENT_URI,
                null,
                "messages.event_id = ? and (messages.from_user = ? or messages.to_user = ?) ",
                new String[]{eventId.toString(), toUserId, toUserId},
                "message_time ASC");
    }

    /**
     * This runs on every load, including reloads after new rows arrive, so the unread count is
     * reset each time messages change while the screen is open.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        chatListAdapter.swapCursor(data);
        // Everything from this user is now on screen.
        ContentValues values = new ContentValues();
        values.put("unread_message_count", 0);
        getContentResolver().update(SocializeContract.ChatUsersEntry.CONTENT_URI, values,
                "chat_users.event_id = ? and chat_users.user_id = ? ",
                new String[]{eventId.toString(), toUserId});
    }

    /**
     * Clears the adapter's cursor so it holds no reference to data the loader is about to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        chatListAdapter.swapCursor(null);
    }
}
