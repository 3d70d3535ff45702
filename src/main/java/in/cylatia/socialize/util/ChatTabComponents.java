/*
 * Holds one process-wide set of references to the chat tab's views and its user list adapter, so
 * separate classes can reach the same widgets. Callers store each view with its setter and read it
 * back with its getter, and every field is null until it is set. getInstance creates the holder
 * lazily, while getNewInstance replaces it; after that, views stored on the old holder are no
 * longer returned.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatTabComponents {

	/**
	 * Static, so this holder and the views it references stay reachable until it is replaced.
	 */
	private static ChatTabComponents INSTANCE = null;
	/**
	 * Overwritten by every accessor call, so it holds the context of the most recent caller.
	 */
	private static Context context = null;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Public as well as exposed through a getter and a setter, so it can be set either way.
	 */
	public SimpleCursorAdapter chatUserListAdapter;
	
	private LinearLayout chatTabParentConteiner = null;
	private LinearLayout chatTabTutorial = null;
	private ImageView chatTabGotIt = null;
	
	private TextView	noUserForChat;
	private LinearLayout noUserForChatContainer;
	
	private ImageView noEventIcon;
	private ImageView noMutualLikeIcon;
	
	/**
	 * Singleton accessor; creates the INSTANCE on first use.
	 * 
	 * @param mcontext
	 * @return the shared INSTANCE
	 */
	public static ChatTabComponents getInstance(Context mcontext) {
		// Only the first call builds the object; later calls reuse it.
		if (INSTANCE == null) {
			INSTANCE = new ChatTabComponents();
		}
		context = mcontext;
		return INSTANCE;
	}

	/**
	 * Call this if u need to ensure new instance
	 * 
	 * @param mcontext
	 * @return the new INSTANCE
	 */
	public static ChatTabComponents getNewInstance(Context mcontext) {
		// Discards the previous holder unconditionally, and the fresh holder has every view field
		// null until each is set again.
		INSTANCE = new ChatTabComponents();
		context = mcontext;
		return INSTANCE;
	}

	public SwipeRefreshLayout getmSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}

	public void setmSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
		this.mSwipeRefreshLayout = mSwipeRefreshLayout;
	}

	public LinearLayout getChatTabParentConteiner() {
		return chatTabParentConteiner;
	}

	public void setChatTabParentConteiner(LinearLayout chatTabParentConteiner) {
		this.chatTabParentConteiner = chatTabParentConteiner;
	}

	public LinearLayout getChatTabTutorial() {
		return chatTabTutorial;
	}

	public void setChatTabTutorial(LinearLayout chatTabTutorial) {
		this.chatTabTutorial = chatTabTutorial;
	}

	public ImageView getChatTabGotIt() {
		return chatTabGotIt;
	}

	public void setChatTabGotIt(ImageView chatTabGotIt) {
		this.chatTabGotIt = chatTabGotIt;
	}

	public TextView getNoUserForChat() {
		return noUserForChat;
	}

	public void setNoUserForChat(TextView noUserForChat) {
		this.noUserForChat = noUserForChat;
	}

	public LinearLayout getNoUserForChatContainer() {
		return noUserForChatContainer;
	}

	public void setNoUserForChatContainer(LinearLayout noUserForChatContainer) {
		this.noUserForChatContainer = noUserForChatContainer;
	}

	public ImageView getNoEventIcon() {
		return noEventIcon;
	}

	public void setNoEventIcon(ImageView noEventIcon) {
		this.noEventIcon = noEventIcon;
	}

	public ImageView getNoMutualLikeIcon() {
		return noMutualLikeIcon;
	}

	public void setNoMutualLikeIcon(ImageView noMutualLikeIcon) {
		this.noMutualLikeIcon = noMutualLikeIcon;
	}

	public SimpleCursorAdapter getChatUserListAdapter() {
		return chatUserListAdapter;
	}

	public void setChatUserListAdapter(SimpleCursorAdapter chatUserListAdapter) {
		this.chatUserListAdapter = chatUserListAdapter;
	}

}
