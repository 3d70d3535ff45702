/*
 * Shows the chat partners for the event the user is checked into, read through a CursorLoader from
 * the chat users content provider and bound by a SimpleCursorAdapter with a custom ViewBinder.
 * onCreateView stores its views in the shared Common.chatTabComponents holder, builds the adapter
 * and starts loader 0. onViewCreated then chooses between an empty-state message and the list,
 * based on the checked-in event and how many users can chat in it. Pull-to-refresh restarts the
 * same loader, and onLoadFinished swaps in the new cursor and stops the spinner. The lifecycle
 * callbacks keep Common.isChatTabVisible true between start/resume and pause/stop, and tapping a
 * row opens ChatScreenActivity for that user.
 */
package in.cylatia.socialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.ChatTabComponents;
import in.cylatia.socialize.util.ChatUtils;
import in.cylatia.socialize.util.DateUtils;
import in.cylatia.socialize.util.EventUtils;

public class ChatTab extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Regular font for the last-message and time views; the binder loads it from assets again on
	 * every bind call.
	 */
	Typeface myCustomFont;

	public ChatTab() {
		//Required Empty constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_chat_tab, container, false);
		// The loader callbacks and onViewCreated reach these views only through this shared
		// holder, so it must be filled here before they run.
		Common.chatTabComponents = ChatTabComponents.getInstance(getActivity());
		Common.chatTabComponents.setChatTabParentConteiner((LinearLayout) rootView.findViewById(R.id.ll_chat_tab_parent_container));
		Common.chatTabComponents.setChatTabTutorial((LinearLayout) rootView.findViewById(R.id.ll_chat_tab_tutorial));
		Common.chatTabComponents.setChatTabGotIt((ImageView) rootView.findViewById(R.id.iv_chat_tab_gotit));
		Common.chatTabComponents.setmSwipeRefreshLayout((SwipeRefreshLayout) rootView.findViewById(R.id.srl_match_list_refresh));
		Common.chatTabComponents.getmSwipeRefreshLayout().setOnRefreshListener(this);

		Common.chatTabComponents.setNoUserForChat((TextView) rootView.findViewById(R.id.tv_no_chat_users));
		Common.chatTabComponents.setNoUserForChatContainer((LinearLayout) rootView.findViewById(R.id.ll_no_chat_users));
		Common.chatTabComponents.setNoEventIcon((ImageView) rootView.findViewById(R.id.iv_chat_tab_no_event));
		Common.chatTabComponents.setNoMutualLikeIcon((ImageView) rootView.findViewById(R.id.iv_chat_tab_no_mutual_like));

		// The tutorial is hidden here only after the first visit; otherwise it stays as inflated
		// until Got it is tapped.
		if(!Common.isFirstTimeChatTab(getActivity())) {
			Common.chatTabComponents.getChatTabParentConteiner().setVisibility(View.VISIBLE);
			Common.chatTabComponents.getChatTabTutorial().setVisibility(View.GONE);
		}
		Common.chatTabComponents.getChatTabGotIt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.chatTabComponents.getChatTabTutorial().setVisibility(View.GONE);
				Common.chatTabComponents.getChatTabParentConteiner().setVisibility(View.VISIBLE);
				// commit() writes the flag synchronously, so the tutorial state is saved before
				// the click handler returns.
				SharedPreferences startupPrefs = getActivity().getSharedPreferences(Application.STARTUP, Context.MODE_PRIVATE);
				SharedPreferences.Editor startupPrefsEditor = startupPrefs.edit();
				startupPrefsEditor.putBoolean("firstTimeChatTab", false);
				startupPrefsEditor.commit();

			}
		});
		// For the cursor adapter, specify which columns go into which views
		String[] fromColumns = {
				"user_name",
				"unread_message_count",
				"user_image",
				"last_message",
				"message_time"
		};
		// Matched by position to fromColumns: user_name to text1, unread_message_count to text2,
		// user_image to avatar, last_message to text3, message_time to text4.
		int[] toViews = {
				R.id.text1,
				R.id.text2,
				R.id.avatar,
				R.id.text3,
				R.id.text4
		};

		// The cursor starts null and arrives in onLoadFinished; flags 0 means the adapter
		// registers no content observer, because updates come from the loader.
		Common.chatTabComponents.chatUserListAdapter = new SimpleCursorAdapter(
				getActivity(),
				R.layout.chat_users_list_item,
				null,
				fromColumns,
				toViews,
				0);
		Common.chatTabComponents.chatUserListAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			// Returning true marks the view as bound here; false, reached only for ids outside the
			// five cases, leaves binding to the adapter.
			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
				myCustomFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto/Roboto-Regular.ttf");
				switch (aView.getId()) {
					case R.id.text1:
						TextView userNameView = (TextView) aView;
						if(userNameView!=null)
							userNameView.setTypeface(Common.getRobotoRegular());
						String userName = aCursor.getString(aColumnIndex);
						userNameView.setText(Common.getCamelCaseMsg(userName));
						return(true);
					case R.id.avatar:
						CircularImageView avatarView = (CircularImageView) aView;
						String url = aCursor.getString(aColumnIndex);
						Picasso.with(getActivity()).load(url).into(avatarView);
						return true;
					case R.id.text2:
						TextView unreadCountView = (TextView) aView;
						if(unreadCountView!=null)
							unreadCountView.setTypeface(Common.getRobotoRegular());
						// A count of 3 shows the badge with "3"; 0 or less hides it and clears the
						// text, which matters because list rows are recycled.
						int count = aCursor.getInt(aColumnIndex);
						if(count > 0) {
							unreadCountView.setVisibility(View.VISIBLE);
							unreadCountView.setTypeface(Common.getRobotoRegular());
							unreadCountView.setText(String.valueOf(count));
						}else {
							unreadCountView.setVisibility(View.GONE);
							unreadCountView.setText("");
						}
						return true;
					case R.id.text3:
						TextView msgText = (TextView) aView;
						if(msgText!=null)
							msgText.setTypeface(myCustomFont);
						msgText.setText(aCursor.getString(aColumnIndex));
						return (true);
					case R.id.text4:
						TextView msgTime = (TextView) aView;
						if(msgTime!=null)
							msgTime.setTypeface(myCustomFont);
						String dt = aCursor.getString(aColumnIndex);
						// A null result from the formatter becomes empty text, so a recycled row
						// never keeps an older row's time.
						String formattedDate = DateUtils.getDateTimeForChatList(dt);
						if(formattedDate!=null)
							msgTime.setText(formattedDate);
						else
							msgTime.setText("");
						return (true);
				}
				return false;
			}
		});

		setListAdapter(Common.chatTabComponents.chatUserListAdapter);
		getLoaderManager().initLoader(0, null, this);
		return rootView;
	}
	public void onViewCreated(View view, Bundle bundle) {

		super.onViewCreated(view, bundle);
		// Any event id above 0 counts as checked in; otherwise the list is hidden and the Not in
		// any Event message is shown.
		Integer activeEvent = EventUtils.getCheckedInEvent(getActivity());
		if(activeEvent>0){
			Common.chatTabComponents.getNoUserForChatContainer().setVisibility(View.GONE);
			Common.chatTabComponents.getmSwipeRefreshLayout().setVisibility(View.VISIBLE);
			// With no users to chat with, the swipe layout stays visible under the message, so a
			// pull can still reload; otherwise the message is hidden and the loader restarts.
			if(ChatUtils.getNumberOfUsersAvailableForChatInEvent(getActivity(), activeEvent)==0){
				Common.chatTabComponents.getNoUserForChatContainer().setVisibility(View.VISIBLE);
				Common.chatTabComponents.getNoMutualLikeIcon().setVisibility(View.VISIBLE);
				Common.chatTabComponents.getNoUserForChat().setTypeface(Common.getRobotoRegular());
				Common.chatTabComponents.getNoUserForChatContainer().setBackgroundColor(getResources().getColor(R.color.activityBgGrey));
				Common.chatTabComponents.getNoUserForChat().setText("No Mutual likes yet. \n Swipe down to refresh.");
			}else{
				Common.chatTabComponents.getNoUserForChatContainer().setVisibility(View.GONE);
				onRefresh();
			}

		}else{
			Common.chatTabComponents.getNoUserForChatContainer().setVisibility(View.VISIBLE);
			Common.chatTabComponents.getNoEventIcon().setVisibility(View.VISIBLE);
			Common.chatTabComponents.getNoUserForChat().setTypeface(Common.getRobotoRegular());
			Common.chatTabComponents.getmSwipeRefreshLayout().setVisibility(View.GONE);
			Common.chatTabComponents.getNoUserForChatContainer().setBackgroundColor(getResources().getColor(R.color.activityBgGrey));
			Common.chatTabComponents.getNoUserForChat().setText("Not in any Event.");
		}
	}
	 @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String toUserId = null;
		String toUserName = null;
		String gender = null;
		// The row id is the cursor's _id, so this re-reads the same chat_users row for user_id,
		// user_name and gender; if no row matches, all three extras are sent as null.
		Cursor cursor = getActivity().getContentResolver().query(SocializeContract.ChatUsersEntry.buildChatUserUri(id),
				null,
				"chat_users._id = ? ",
				new String[] {String.valueOf(id)},
				null
		);
		// On a fresh cursor, moveToNext moves to the first row, and only that row is read.
		if(cursor.moveToNext()){
			toUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
			toUserName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
			gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
		}
		cursor.close();

		Intent chatIntent = new Intent(getActivity(),ChatScreenActivity.class);
		chatIntent.putExtra("toUserId", toUserId);
		chatIntent.putExtra("toUserName", toUserName);
		chatIntent.putExtra("gender",gender);
		startActivity(chatIntent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The event filter is read when the loader is created, so only restartLoader picks up a
		// new check-in. Rows sort by unread count first, so a row with 2 unread comes before a row
		// with 0 even if its last message is older.
		Integer eventId = EventUtils.getCheckedInEvent(getActivity());
		return new CursorLoader(
				getActivity(),
				SocializeContract.ChatUsersEntry.CONTENT_URI,
				null,
				"chat_users.event_id = ? ",
				new String[] {eventId.toString()},
				"unread_message_count DESC,message_time DESC"
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor leaves the old cursor open, because the loader owns and closes its cursors.
		// Stopping the spinner here ends both pull refreshes and the restart from onViewCreated.
		Common.chatTabComponents.chatUserListAdapter.swapCursor(data);
		if(Common.chatTabComponents.getmSwipeRefreshLayout()!=null && Common.chatTabComponents.getmSwipeRefreshLayout().isRefreshing()){
			Common.chatTabComponents.getmSwipeRefreshLayout().setRefreshing(false);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		Common.chatTabComponents.chatUserListAdapter.swapCursor(null);
	}

	@Override
	public void onRefresh() {
		// Restarting discards loader 0 and calls onCreateLoader again, which re-reads the
		// checked-in event id.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Common.isChatTabVisible = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Common.isChatTabVisible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Common.isChatTabVisible = true;
		// Each time the tab resumes, ChatUtils clears its current chat notification set.
		ChatUtils.clearCurrentNotificationChatSet(getActivity(), 1);

	}

	@Override
	public void onStart() {
		super.onStart();
		Common.isChatTabVisible = true;
	}

}
