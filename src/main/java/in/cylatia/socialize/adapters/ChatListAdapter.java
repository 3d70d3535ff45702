/*
 * Cursor-backed chat list that chooses one of two row layouts by whether the from_user column is
 * null. Rows with a null from_user use chat_user2_item with a delivery-status icon, while other
 * rows use chat_user1_item and show toUserName as the author. getItemViewType and getViewTypeCount
 * let the list recycle a row only into a row of the same kind, which bindView relies on because
 * the two holders fill different fields. bindView renders emoji in the message, formats the time,
 * and on the last row shows a notice from ChatUtils when it returns one.
 */
package in.cylatia.socialize.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.DateUtils;
import in.cylatia.socialize.util.EmojiUtils;
import in.cylatia.socialize.widgets.Emoji;

/**
 * Listview adapter for chat screen
 */
public class ChatListAdapter extends CursorAdapter {

	private Context context = null;
	private String toUserId = null;
	private String toUserName = null;
	private String userGender = null;
	/**
	 * messageStatus is set only for the null-from_user layout and userName only for the other, so
	 * the field unused by a layout stays null.
	 */
	private class ViewHolder {
		public TextView messageTextView;
		public TextView timeTextView;
		public TextView notAvailable;
		public ImageView messageStatus;
		public TextView userName;
	}

	public ChatListAdapter(Context context, Cursor c, int flags) {
		// Passes 0 as flags, so no content observer is registered; the flags argument is not
		// forwarded.
		super(context, c, 0);
		this.context = context;
	}

	/**
	 * Supplies the recipient id, name and gender used for the author label and the not-available
	 * notice; the shorter constructor leaves them null.
	 */
	public ChatListAdapter(Context context, Cursor c, int flags, String toUserId,
			String toUserName, String userGender) {
		super(context, c, 0);
		this.context = context;
		this.toUserId = toUserId;
		this.toUserName = toUserName;
		this.userGender = userGender;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View v;
		String fromUser = cursor.getString(cursor.getColumnIndexOrThrow("from_user"));
		// The font is created from assets on every newView call.
		Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto/Roboto-Regular.ttf");
		// This null test has to agree with getItemViewType, where null maps to type 0.
		if (fromUser == null) {
			v = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, parent, false);
			holder.messageTextView = (TextView) v.findViewById(R.id.message_text);
			holder.messageTextView.setTypeface(myCustomFont);
			holder.timeTextView = (TextView) v.findViewById(R.id.time_text);
			holder.timeTextView.setTypeface(myCustomFont);
			holder.messageStatus = (ImageView) v.findViewById(R.id.user_reply_status);
			holder.notAvailable = (TextView) v.findViewById(R.id.tv_notavailable);
			holder.notAvailable.setTypeface(Common.getMyCustomFont());
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, parent, false);
			holder.messageTextView = (TextView) v.findViewById(R.id.message_text);
			holder.messageTextView.setTypeface(myCustomFont);
			holder.timeTextView = (TextView) v.findViewById(R.id.time_text);
			holder.timeTextView.setTypeface(myCustomFont);
			holder.userName = (TextView) v.findViewById(R.id.chat_company_reply_author);
			holder.userName.setTypeface(myCustomFont);
			holder.notAvailable = (TextView) v.findViewById(R.id.tv_notavailable);
			holder.notAvailable.setTypeface(Common.getMyCustomFont());
		}
		// The holder is stored as the tag so bindView can fetch the views without searching again.
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String message = cursor
				.getString(cursor.getColumnIndexOrThrow("message"));
		String messageStatus = cursor.getString(cursor
				.getColumnIndexOrThrow("message_status"));
		String messageTime = cursor.getString(cursor
				.getColumnIndexOrThrow("message_time"));
		String fromUser = cursor.getString(cursor.getColumnIndexOrThrow("from_user"));
		ViewHolder holder;
		// Type-based recycling ensures the view here was inflated for the same from_user nullness,
		// so userName exists in this branch and messageStatus in the other.
		if (fromUser != null) {
			holder = (ViewHolder) view.getTag();
			holder.messageTextView.setText(Emoji.replaceEmoji(message, holder.messageTextView
					.getPaint().getFontMetricsInt(), EmojiUtils.dp(16.0F)));
			holder.timeTextView.setText(DateUtils.getDateTimeForChatMessage(messageTime));
			holder.userName.setText(toUserName);

		} else {
			holder = (ViewHolder) view.getTag();
			holder.messageTextView.setText(Emoji.replaceEmoji(message, holder.messageTextView
					.getPaint().getFontMetricsInt(), EmojiUtils.dp(16.0F)));
			holder.timeTextView.setText(DateUtils.getDateTimeForChatMessage(messageTime));
			// A null status, or one other than the three checked here, leaves the image as it was.
			if (messageStatus != null) {
				if (messageStatus.equals(Application.MESSAGE_STATUS.DELIVERED.toString())) {
					holder.messageStatus.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_double_tick));
				} else if (messageStatus.equals(Application.MESSAGE_STATUS.SENT.toString())) {
					holder.messageStatus.setImageDrawable(context.getResources().getDrawable(
							R.drawable.ic_single_tick));
				} else if (messageStatus.equals(Application.MESSAGE_STATUS.FAILED.toString())) {
					holder.messageStatus.setImageDrawable(context.getResources().getDrawable(
							R.drawable.cross_icon));
				}
			}
		}
		// Only the last row can show the not-available notice.
		holder.notAvailable.setVisibility(View.GONE);
		// The cursor is positioned on the row being bound, so isLast is true only for the final
		// message.
		if (cursor.isLast()) {
			String msg=ChatUtils.getCustomizedMsgIfUserNotAvtive(context, toUserId, toUserName, userGender);
			// A null result means no notice is shown, and the view stays GONE from the reset
			// above.
			if (msg != null) {
				holder.notAvailable.setText(msg);
				holder.notAvailable.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getItemViewType(Cursor cursor) {
		// Uses getColumnIndex, which returns -1 instead of throwing when the column is missing.
		String fromUser = cursor.getString(cursor.getColumnIndex("from_user"));
		return (fromUser == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		// CursorAdapter's getItem moves the cursor to the position and returns it.
		Cursor cursor = (Cursor) getItem(position);
		return getItemViewType(cursor);
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the 0 and 1 that getItemViewType returns.
		return 2;
	}

}
