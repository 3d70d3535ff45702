/*
 * Keeps the local chat tables and the notification message lists in step with the server and the
 * user's state. getAllChatHistoryForAnEvent clears the messages and chat_users tables, then
 * fetches history in the background. In the callback it writes each user's messages and a
 * chat_users row built from them, shifting server times by a stored offset. Other helpers delete
 * an event's rows, count chat users, build an offline notice from the matches table, and store
 * per-notification message lists as JSON in SharedPreferences.
 */
package in.cylatia.socialize.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.cylatia.socialize.R;
import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.model.ChatHistory;
import in.cylatia.socialize.model.Message;
import in.cylatia.socialize.model.User;
import in.cylatia.socialize.rest.FetchChatHistoryTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChatUtils {

	/**
	 * Milliseconds subtracted from server timestamps; static, so a value loaded earlier stays in
	 * use whenever the stored text is null.
	 */
	private static Long serverTimeDiff = 0L;
	
	public static void getAllChatHistoryForAnEvent(Context context){
		// Nothing is cleared or fetched unless the checked-in event id is positive.
		if(EventUtils.getCheckedInEvent(context) > 0){
			
			// A null selection removes all rows of both tables, for every event, before the fetch
			// starts; if the callback receives null, the tables stay empty.
			context.getContentResolver().delete(SocializeContract.MessageEntry.CONTENT_URI, null, null);
			context.getContentResolver().delete(SocializeContract.ChatUsersEntry.CONTENT_URI, null, null);
			
			String serverTimeDiffText = Common.getServerTimeDiff(context);
			if (serverTimeDiffText != null){
				serverTimeDiff = Long.valueOf(serverTimeDiffText);
			}
			
			FetchChatHistoryTask fetchChatHistoryTask= new FetchChatHistoryTask(context, new AsyncResponse() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void processFinish(Object output) {
					List<ChatHistory> chatHistoryList  = (List<ChatHistory>) output;
					if(chatHistoryList != null){
						User loggedInUser = UserUtils.getLoggedInUser(context);
						// One chat_users row per history entry, in list order; all of them are
						// inserted together after the loop.
						ContentValues[] chatUsers = new ContentValues[chatHistoryList.size()];
						
						for(int i=0; i<chatHistoryList.size(); i++){
							ChatHistory history = chatHistoryList.get(i);
							ContentValues cu = new ContentValues();
							cu.put("event_id", history.getEventId());
							cu.put("user_id", history.getUserId());
							cu.put("user_name", history.getFirstName());
							cu.put("gender", history.getGender());
							// Every user row starts with a message count of zero.
							cu.put("message_count", 0);
							cu.put("user_image", history.getUserFbImageUrl());
							chatUsers[i] = cu;
							
							if(history.getMessages()!=  null){
				
								ContentValues[] chatMessages = new ContentValues[history.getMessages().size()];
								for(int j=0; j<history.getMessages().size(); j++){
									Message msg = history.getMessages().get(j);
									
									ContentValues cm = new ContentValues();
									cm.put("event_id", msg.getEventId());
									// convert server time to local time
									cm.put("message_time", msg.getMessageTime().getTime() - serverTimeDiff);
									cm.put("message", msg.getMessage());
									cm.put("message_type", msg.getMessageType());
									// Every fetched message is stored as DELIVERED.
									cm.put("message_status", Application.MESSAGE_STATUS.DELIVERED.toString());
									if(msg.getToUser() != loggedInUser.getUserId())
										cm.put("to_user", msg.getToUser());
									if(msg.getFromUser() != loggedInUser.getUserId())
										cm.put("from_user", msg.getFromUser());
									chatMessages[j] = cm;
									
									// The list's final element supplies last_message and
									// message_time, so the server's order decides which message is
									// shown; with serverTimeDiff 2000, a server time of 1,000,000
									// becomes 998,000.
									if(j == history.getMessages().size()-1){
										cu.put("last_message", msg.getMessage());
										cu.put("message_time", msg.getMessageTime().getTime() - serverTimeDiff);
									}
								}

								// Each user's messages go in with one bulkInsert inside the loop,
								// before any chat_users row is written.
								context.getContentResolver().bulkInsert(SocializeContract.MessageEntry.CONTENT_URI, chatMessages);

							}
						}
						context.getContentResolver().bulkInsert(SocializeContract.ChatUsersEntry.CONTENT_URI, chatUsers);
					}
				
				
				}
			});
			// execute returns at once: the deletes above have already run, while the inserts
			// happen only when the callback fires.
			fetchChatHistoryTask.execute();
		}
	
	}
	
	/**
	 * Removes one event's chat users and messages and leaves other events' rows in place.
	 */
	public static void deleteExistingUsersAndCoversations(Context context, String eventId){

		context.getContentResolver().delete(SocializeContract.ChatUsersEntry.CONTENT_URI, "chat_users.event_id = ? " , new String[]{
													eventId});
		
		context.getContentResolver().delete(SocializeContract.MessageEntry.CONTENT_URI, "messages.event_id = ? " , new String[]{
												eventId});
	}
	
	public static String getCustomizedMsgIfUserNotAvtive(Context context, String userId, String userName, String gender){
	
		// A row for this user in matches means the user counts as active, and the method then
		// returns null.
		Cursor cursor =  context.getContentResolver().query(SocializeContract.MatchEntry.CONTENT_URI, null,
				"matches.user_id = ?" , 
				new String[]{userId}, null);
		
		String msg = null;
		if(!cursor.moveToNext()){
			// A null or empty gender uses user_not_online2 with just the name; "m" or "male" in
			// any case uses He/he, so "MALE" gives He; every other value uses She/she.
			if(gender == null || gender.equals("")){
				msg = String.format(context.getResources().getString(R.string.user_not_online2), userName);
				
			}
			else if(gender.toLowerCase().equals("m") || gender.toLowerCase().equals("male")){
				msg = String.format(context.getResources().getString(R.string.user_not_online), userName, "He", "he");
	
			}
			else {
				msg = String.format(context.getResources().getString(R.string.user_not_online), userName, "She", "she");
			}
		}
		cursor.close();
		return msg;
	}
	
	
	public static Integer getNumberOfUsersAvailableForChatInEvent(Context context, Integer eventId){
		Cursor cursor = context.getContentResolver().query(SocializeContract.ChatUsersEntry.CONTENT_URI, null, 
				"chat_users.event_id = ? ", new String[] {
					eventId.toString()}, null);
		// A null cursor yields 0 instead of an exception.
		if(cursor != null){
			Integer count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}
	
	/**
	 * Each notification id keys its own JSON array of strings in the NOTIFICATIONS preferences; a
	 * missing key returns a new empty list that callers can add to.
	 */
	public static List<String> getCurrentNotificationChatSet(Context context, Integer notificationId){
		SharedPreferences sharedpreferences = context.getSharedPreferences(Application.NOTIFICATIONS, Context.MODE_PRIVATE);
		String msgStr = sharedpreferences.getString(notificationId.toString(), null);
		Gson gson = new Gson();
		List<String> msgs;
		if (msgStr != null) {
			Type listType = new TypeToken<ArrayList<String>>(){}.getType();
			msgs = gson.fromJson(msgStr, listType);
		}
		else 
			msgs = new ArrayList<String>();
		return msgs;
	}
	
	public static void setCurrentNotificationChatSet(Context context, List<String> msgs, Integer notificationId){
		SharedPreferences sharedpreferences = context.getSharedPreferences(Application.NOTIFICATIONS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
		Gson gson = new Gson();
		// Replaces the whole list for that id; commit writes synchronously on the calling thread.
		prefsEditor.putString(notificationId.toString(), gson.toJson(msgs));
		prefsEditor.commit();
	}
	
	public static void clearCurrentNotificationChatSet(Context context, Integer notificationId){
		SharedPreferences sharedpreferences = context.getSharedPreferences(Application.NOTIFICATIONS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
		// Putting null removes the key, so the next getCurrentNotificationChatSet for this id
		// returns an empty list.
		prefsEditor.putString(notificationId.toString(), null);
		prefsEditor.commit();
	}
}
