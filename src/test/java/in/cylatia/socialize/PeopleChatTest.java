/*
 * Covers the people grid on page 1 of the main screen, another user's profile with likes, the chat
 * list on page 2, a conversation and push messages. Other users are created through the inherited
 * call helper and placed at the event's coordinates, while the signed-in user is put at the event
 * locally through EventUtils. Pushes are broadcast as RECEIVE intents, and the resulting
 * GCMIntentService start is run by hand. Chat screens load through CursorLoaders, so those tests
 * wait with loaders rather than a single idle.
 */
package in.cylatia.socialize;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonParser;

import in.cylatia.socialize.data.SocializeContract;
import in.cylatia.socialize.util.EventUtils;
import in.cylatia.socialize.util.LocationUtils;
import in.cylatia.socialize.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The people at my event, liking them, the chat list, a conversation and pushes. */
public class PeopleChatTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A second event at the same place as the first, so that the location finds both. */
    @Override
    protected String data() {
        // Appends event 2, Test Rock, at latitude 10 and longitude 20, starting an hour ago, by
        // rewriting the end of the base events array. If the base data does not end its events
        // with that exact text, replace changes nothing and event 2 is not added.
        return super.data().replace("\"hours\":6}]", "\"hours\":6},{\"eventId\":2,\"location\":\"Testcity\","
                + "\"eventName\":\"Test Rock\",\"shortDesc\":\"Rock\",\"description\":\"Rock night\",\"eventVenue\":\"Yard\","
                + "\"latitude\":10.0,\"longitude\":20.0,\"radius\":300,\"logo\":\"\",\"repeat\":0,"
                + "\"startHoursFromNow\":-1,\"hours\":6}]");
    }

    /** Another person's phone: signs up with these sub-interests and is found at the event's place. */
    private int personAt(String fbId, String name, String gender, int... subInterests) throws Exception {
        // Adds the user on the server and reads the new id from data.userId in the reply. It then
        // activates the user at latitude 10, longitude 20, where both events lie, and sets the
        // given sub-interests.
        String reply = call("POST", "user/add", "{\"facebookId\":\"" + fbId + "\",\"firstName\":\"" + name
                + "\",\"gender\":\"" + gender + "\",\"fbImageUri\":\"http://127.0.0.1/" + fbId + "\"}");
        int id = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").get("userId").getAsInt();
        call("POST", "user/" + id + "/location/events/activate", "{\"latitude\":10.0,\"longitude\":20.0,\"user\":" + id + "}");
        // With no sub-interests given, the user is saved with an empty subInterests array.
        interests(id, subInterests);
        return id;
    }

    private void interests(int id, int... subInterests) throws Exception {
        // Places every sub-interest under interest 1. For example, interests(5, 11, 12) sends
        // subInterests [{"subInterestId":11},{"subInterestId":12}] for user 5.
        StringBuilder subs = new StringBuilder();
        for (int s : subInterests) {
            subs.append(subs.length() > 0 ? "," : "").append("{\"subInterestId\":").append(s).append("}");
        }
        call("PUT", "user/" + id + "/update", "{\"interestSet\":[{\"interestId\":1,\"subInterests\":[" + subs + "]}]}");
    }

    /** The signed-in user's city is known and the location finds these events there. */
    private void atTheEvent(Integer... events) {
        // Stores the city and the active events directly, without a location fix, and idle flushes
        // whatever that triggers.
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        // Calling it with no event ids makes event 1 the only active event.
        EventUtils.updateActiveEventsListManually(app, Arrays.asList(events.length == 0 ? new Integer[]{1} : events));
        idle();
    }

    private SocializeMainTab mainTab(int tab) {
        // Builds and sets up the main screen, lets it load, then moves the view pager to the
        // requested page and lets that page load as well.
        SocializeMainTab activity = Robolectric.buildActivity(SocializeMainTab.class).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.vp_viewpager)).setCurrentItem(tab);
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private Cursor query(android.net.Uri uri, String selection, String... args) {
        // Queries all columns in the provider's default order. The caller closes the cursor, or
        // leaves it open.
        return app.getContentResolver().query(uri, null, selection, args, null);
    }

    /**
     * Ravi, at the same place, is the one person in the grid, with his name capitalised. The
     * header names the event. Resuming the fragment must close the cursor the grid was showing and
     * still show one person.
     */
    @Test
    public void peopleAtMyEventShownInGrid() throws Exception {
        signIn("fb1", "Asha", "female");
        personAt("fb2", "ravi", "male");
        atTheEvent();
        SocializeMainTab activity = mainTab(1);
        GridView grid = (GridView) activity.findViewById(R.id.gv_socialize_tab);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Ravi", text(grid.getAdapter().getView(0, null, grid), R.id.tv_name_socialize_tab));
        assertEquals("You are at: Test Jazz", text(activity, R.id.tv_socialize_tab_event_name));
        Cursor shown = ((CursorAdapter) grid.getAdapter()).getCursor();
        fragment(activity, SocializeTab.class).onResume();
        assertTrue(shown.isClosed());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void tapOnPersonShowsProfileWithCommonInterestsAndLikes() throws Exception {
        // The signed-in user has sub-interest 11 and Ravi has 11 and 12, so the profile shows one
        // common interest (11) and one other interest (12).
        int me = signIn("fb1", "Asha", "female").getUserId();
        int ravi = personAt("fb2", "ravi", "male", 11, 12);
        interests(me, 11);
        // Reloads the signed-in user's details, since her interests were just changed on the
        // server.
        UserUtils.updateLoggedInUserDetails(app, me);
        atTheEvent();
        GridView grid = (GridView) mainTab(1).findViewById(R.id.gv_socialize_tab);
        // The click target is the row's inner container, not the row itself.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_socialize_tab).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewUserDetails.class.getName(), next.getComponent().getClassName());

        ViewUserDetails details = Robolectric.buildActivity(ViewUserDetails.class, next).setup().get();
        idle();
        assertEquals("Ravi", details.getSupportActionBar().getTitle().toString());
        GridView common = (GridView) details.findViewById(R.id.gv_user_details_common_interests);
        GridView other = (GridView) details.findViewById(R.id.gv_user_details_other_interests);
        assertEquals(1, common.getAdapter().getCount());
        assertEquals(1, other.getAdapter().getCount());
        assertEquals("Other Interest Of Ravi", text(details, R.id.tv_user_details_otherinterest_heading));

        details.findViewById(R.id.fl_user_details_dislike_user_container).performClick();
        // The dislike is followed by a 3000 ms wait before the like, so that whatever the dislike
        // starts can finish first.
        idleFor(3000);
        assertTrue(details.findViewById(R.id.iv_user_details_unlike_user_dislike).getBackground().getLevel() > 10000);
        details.findViewById(R.id.fl_user_details_like_user_container).performClick();
        idle();
        assertEquals("You Have Shown Interest in Socializing", text(details, R.id.tv_user_detail_tapmug));
        // The like has to reach both the server, where the profile reports isLiked 1, and the
        // local matches table.
        assertTrue(call("GET", "user/" + me + "/event/1/userProfile/" + ravi, null).contains("\"isLiked\":1"));
        Cursor match = query(SocializeContract.MatchEntry.CONTENT_URI, "matches.user_id = ?", String.valueOf(ravi));
        assertTrue(match.moveToNext());
        assertEquals(1, match.getInt(match.getColumnIndexOrThrow("is_liked")));

        // With the stored interest catalogue cleared, reopening the same profile must still show
        // the name but hide the common-interest section.
        app.getSharedPreferences(in.cylatia.socialize.config.Application.ALLINTERESTS, Context.MODE_PRIVATE).edit().clear().commit();
        ViewUserDetails again = Robolectric.buildActivity(ViewUserDetails.class, next).setup().get();
        idle();
        assertEquals("Ravi", again.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, again.findViewById(R.id.ll_user_details_about_common_interest_container).getVisibility());
    }

    /** Ravi and I like each other at the event, and he wrote to me before I got there. */
    private int mutualLikeWithMessage(int me) throws Exception {
        // Ravi and the given user like each other at event 1 on the server, and Ravi then sends
        // the first message. The signed-in user is not yet placed at the event, so callers run
        // atTheEvent afterwards.
        int ravi = personAt("fb2", "ravi", "male");
        call("GET", "user/" + me + "/event/1/like/" + ravi, null);
        call("GET", "user/" + ravi + "/event/1/like/" + me, null);
        call("POST", "user/" + ravi + "/event/1/chat/message", "{\"toUser\":" + me + ",\"message\":\"Hi there\"}");
        return ravi;
    }

    private ListView chatList() throws InterruptedException {
        // The chat list is the standard android list id on page 2. loaders waits until its cursor
        // has arrived.
        ListView list = (ListView) mainTab(2).findViewById(android.R.id.list);
        loaders();
        return list;
    }

    /** A tap on the first person of the chat list opens the conversation. */
    private ChatScreenActivity conversation() throws InterruptedException {
        ListView users = chatList();
        // performItemClick passes the row view, its position and its adapter id, as a real tap
        // would.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, users.getAdapter().getItemId(0));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is turned into a running ChatScreenActivity, and loaders waits for
        // its messages.
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, next).setup().get();
        loaders();
        return chat;
    }

    /** A message from the push service, as the stand-in receiver hands it to GCMIntentService. */
    private void push(String... extras) {
        // The category is the app's package name, and extras are read as key, value pairs, so an
        // odd count throws.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        // The broadcast's receiver starts a service. Started services are drained in order until
        // one carries the RECEIVE action, skipping any started earlier, and that intent is run
        // through GCMIntentService.
        app.sendBroadcast(push);
        idle();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!push.getAction().equals(service.getAction()));
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** CursorLoaders query on a thread of their own: lets their results reach the main looper. */
    private static void loaders() throws InterruptedException {
        // Sleeps 20 ms per round and counts consecutive rounds in which the main looper is already
        // idle. It stops after five quiet rounds in a row or after 200 rounds, which is about four
        // seconds at most; any busy round resets the count to zero.
        for (int quiet = 0, i = 0; quiet < 5 && i < 200; i++) {
            Thread.sleep(20);
            quiet = shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
            idle();
        }
    }

    /**
     * The one mutual like at the event fills the chat list with Ravi and his last message, and the
     * row's text2 stays hidden.
     */
    @Test
    public void chatListShowsMutualLikesOfMyEvent() throws Exception {
        mutualLikeWithMessage(signIn("fb1", "Asha", "female").getUserId());
        atTheEvent();
        ListView list = chatList();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi", text(row, R.id.text1));
        assertEquals("Hi there", text(row, R.id.text3));
        assertEquals(View.GONE, row.findViewById(R.id.text2).getVisibility());
    }

    /**
     * The earlier message shows a not-available marker. Sending a reply must reach Ravi's history
     * on the server and add a second row with a double-tick status, and it clears the marker from
     * the first row.
     */
    @Test
    public void conversationShownAndMessageSent() throws Exception {
        int me = signIn("fb1", "Asha", "female").getUserId();
        int ravi = mutualLikeWithMessage(me);
        atTheEvent();
        ChatScreenActivity chat = conversation();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat_messages);
        View first = messages.getAdapter().getView(0, null, messages);
        assertEquals("Hi there", text(first, R.id.message_text));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_notavailable).getVisibility());
        ((TextView) chat.findViewById(R.id.et_chat_message)).setText("Hello Ravi");
        chat.findViewById(R.id.btn_chat_send).performClick();
        loaders();
        assertTrue(call("GET", "user/" + ravi + "/event/1/chat/history", null).contains("Hello Ravi"));
        assertEquals(2, messages.getAdapter().getCount());
        View mine = messages.getAdapter().getView(1, null, messages);
        assertEquals("Hello Ravi", text(mine, R.id.message_text));
        // Row 0 is rebound into its old view to check that the marker is now hidden.
        assertEquals(View.GONE, messages.getAdapter().getView(0, first, messages).findViewById(R.id.tv_notavailable).getVisibility());
        assertEquals(R.drawable.ic_double_tick, shadowOf(((ImageView) mine.findViewById(R.id.user_reply_status))
                .getDrawable()).getCreatedFromResId());
    }

    /**
     * Once the push registration is handled, a CHAT push must add to the chat user's unread count
     * and last message, store the message and post a notification under id 1 prefixed with Ravi's
     * capitalised name.
     */
    @Test
    public void pushRegistrationThenChatMessageStoredAndNotified() throws Exception {
        int me = signIn("fb1", "Asha", "female").getUserId();
        int ravi = mutualLikeWithMessage(me);
        atTheEvent();
        // The sign-in called GCMManager.registerGCM(): the push service's answer is on its way.
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        idle();
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        push("MSG_CODE", "CHAT", "message", "Are you here?", "fromUserName", "ravi", "fromUser", String.valueOf(ravi),
                "messageType", "text", "eventId", "1", "messageTime", String.valueOf(new java.util.Date().getTime()));
        Cursor user = query(SocializeContract.ChatUsersEntry.CONTENT_URI, "chat_users.user_id = ?", String.valueOf(ravi));
        assertTrue(user.moveToNext());
        assertEquals(1, user.getInt(user.getColumnIndexOrThrow("unread_message_count")));
        assertEquals("Are you here?", user.getString(user.getColumnIndexOrThrow("last_message")));
        assertTrue(query(SocializeContract.MessageEntry.CONTENT_URI, "messages.message = ?", "Are you here?").moveToNext());
        assertEquals("Ravi: Are you here?", shadowOf(shadowOf(notifications()).getNotification(1)).getContentText().toString());
    }

    /**
     * With a known city but no active event, the screen offers a button to find the event. A
     * refresh there only stops the spinner. A GPS fix at the event's place finds both events and
     * offers a button for each, and choosing the second checks the user in there.
     */
    @Test
    public void notInAnyEventAsksForTheLocationThenEachFoundEventGetsAButton() throws Exception {
        signIn("fb1", "Asha", "female");
        personAt("fb2", "ravi", "male");
        LocationUtils.setUserCurrentLocation(app, "Testcity");
        SocializeMainTab activity = mainTab(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_socialize_tab_not_in_any_event).getVisibility());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.srl_socialize_list_refresh);
        swipe.setRefreshing(true);
        fragment(activity, SocializeTab.class).onRefresh();
        // Checked without idle, so the refresh must stop the spinner synchronously.
        assertFalse(swipe.isRefreshing());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.btn_socialize_tab_not_in_any_event).performClick();
        assertEquals("Detecting your location", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.0);
        here.setLongitude(20.0);
        shadowOf(locationManager).simulateLocation(here);
        idle();
        // While two events are found and none has been chosen, the stored check-in reads -1.
        assertEquals(-1, (int) EventUtils.getCheckedInEvent(app));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_socialize_tab_not_in_any_event).getVisibility());
        assertEquals("Test Jazz", text(activity, R.id.btn_socialize_tab_in_event1));
        assertEquals("Test Rock", text(activity, R.id.btn_socialize_tab_in_event2));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_socialize_tab_in_event3).getVisibility());

        activity.findViewById(R.id.btn_socialize_tab_in_event2).performClick();
        idle();
        assertEquals(2, (int) EventUtils.getCheckedInEvent(app));
        assertEquals("You are at: Test Rock", text(activity, R.id.tv_socialize_tab_event_name));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_socialize_tab_button_container).getVisibility());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_socialize_tab)).getAdapter().getCount());
    }

    /**
     * LIKE pushes are notified under the sender's id and open that sender's profile. Two identical
     * MUTUAL_LIKE pushes add Ravi to the chat users only once and replace his notification with
     * one that opens the chat. A CHAT push for event 2, while the user is at event 1, is neither
     * stored nor notified.
     */
    @Test
    public void likePushOpensTheProfileMutualLikeAddsTheChatUserOnceAndOtherEventsChatIsDropped() throws Exception {
        signIn("fb1", "Asha", "female");
        int ravi = personAt("fb2", "ravi", "male");
        atTheEvent();
        int meera = personAt("fb3", "meera", "female");
        push("MSG_CODE", "LIKE", "fromUserId", String.valueOf(ravi), "title", "New like", "message", "Ravi likes you");
        push("MSG_CODE", "LIKE", "fromUserId", String.valueOf(meera), "title", "New like", "message", "Meera likes you");
        for (int sender : new int[]{ravi, meera}) {
            // Sending the content intent starts the activity it wraps, which is then taken from
            // the started-activity queue.
            shadowOf(notifications()).getNotification(sender).contentIntent.send();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(ViewUserDetails.class.getName(), open.getComponent().getClassName());
            assertEquals(sender, open.getIntExtra("userId", 0));
        }

        for (int i = 0; i < 2; i++) {
            push("MSG_CODE", "MUTUAL_LIKE", "fromUserId", String.valueOf(ravi), "fromUserName", "ravi", "eventId", "1",
                    "gender", "male", "fromUserFbPhoto", "http://127.0.0.1/fb2", "title", "Mutual like", "message", "Say hi");
        }
        assertEquals(1, query(SocializeContract.ChatUsersEntry.CONTENT_URI, "chat_users.user_id = ?",
                String.valueOf(ravi)).getCount());
        // The saved intent of the notification's PendingIntent is read without sending it.
        Intent open = shadowOf(shadowOf(notifications()).getNotification(ravi).contentIntent).getSavedIntent();
        assertEquals(SocializeMainTab.class.getName(), open.getComponent().getClassName());
        assertEquals("chat", open.getStringExtra("notificationType"));

        push("MSG_CODE", "CHAT", "message", "Elsewhere", "fromUserName", "ravi", "fromUser", String.valueOf(ravi),
                "messageType", "text", "eventId", "2", "messageTime", String.valueOf(new java.util.Date().getTime()));
        assertEquals(0, query(SocializeContract.MessageEntry.CONTENT_URI, null).getCount());
        assertEquals(null, shadowOf(notifications()).getNotification(1));
    }

    /**
     * Stopping the server before sending makes the send fail, so the new message row shows the
     * cross icon instead of a tick.
     */
    @Test
    public void messageTheServerDoesNotTakeShowsFailed() throws Exception {
        mutualLikeWithMessage(signIn("fb1", "Asha", "female").getUserId());
        atTheEvent();
        ChatScreenActivity chat = conversation();
        server.stop();
        ((TextView) chat.findViewById(R.id.et_chat_message)).setText("Lost");
        chat.findViewById(R.id.btn_chat_send).performClick();
        loaders();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat_messages);
        assertEquals(R.drawable.cross_icon, shadowOf(((ImageView) messages.getAdapter().getView(1, null, messages)
                .findViewById(R.id.user_reply_status)).getDrawable()).getCreatedFromResId());
    }

    /**
     * A CHAT push for the open conversation is appended as row 1 and counted as read, leaving the
     * unread count at 0.
     */
    @Test
    public void messageArrivingInAnOpenConversationIsShownAndRead() throws Exception {
        int ravi = mutualLikeWithMessage(signIn("fb1", "Asha", "female").getUserId());
        atTheEvent();
        ChatScreenActivity chat = conversation();
        push("MSG_CODE", "CHAT", "message", "Still there?", "fromUserName", "ravi", "fromUser", String.valueOf(ravi),
                "messageType", "text", "eventId", "1", "messageTime", String.valueOf(new java.util.Date().getTime()));
        loaders();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat_messages);
        assertEquals("Still there?", text(messages.getAdapter().getView(1, null, messages), R.id.message_text));
        Cursor user = query(SocializeContract.ChatUsersEntry.CONTENT_URI, "chat_users.user_id = ?", String.valueOf(ravi));
        assertTrue(user.moveToNext());
        assertEquals(0, user.getInt(user.getColumnIndexOrThrow("unread_message_count")));
    }

    /**
     * The empty chat list explains itself: first that the user is in no event, and then, once at
     * an event without mutual likes, that none exist yet.
     */
    @Test
    public void chatTabTellsWhyItIsEmpty() throws Exception {
        signIn("fb1", "Asha", "female");
        assertEquals("Not in any Event.", text(mainTab(2), R.id.tv_no_chat_users));
        personAt("fb2", "ravi", "male");
        atTheEvent();
        assertEquals("No Mutual likes yet. \n Swipe down to refresh.", text(mainTab(2), R.id.tv_no_chat_users));
    }

    /**
     * An event with nobody else at it shows the no-user view. After someone arrives, a pull to
     * refresh shows that person and hides the view.
     */
    @Test
    public void nobodyAtTheEventSaysSoAndPullToRefreshFindsANewcomer() throws Exception {
        signIn("fb1", "Asha", "female");
        atTheEvent();
        SocializeMainTab activity = mainTab(1);
        assertEquals("No user found! \n Swipe down to Refresh", text(activity, R.id.tv_no_users));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_user_container).getVisibility());

        personAt("fb2", "ravi", "male");
        fragment(activity, SocializeTab.class).onRefresh();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_user_container).getVisibility());
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_socialize_tab)).getAdapter().getCount());
    }

    /**
     * If the like was already made on the server, the profile says so as soon as it opens, and its
     * like area has no click listener.
     */
    @Test
    public void someoneAlreadyLikedCannotBeLikedAgain() throws Exception {
        int me = signIn("fb1", "Asha", "female").getUserId();
        int ravi = personAt("fb2", "ravi", "male");
        atTheEvent();
        call("GET", "user/" + me + "/event/1/like/" + ravi, null);
        ViewUserDetails details = Robolectric.buildActivity(ViewUserDetails.class,
                new Intent(app, ViewUserDetails.class).putExtra("userId", ravi)).setup().get();
        idle();
        assertEquals("You Have Shown Interest in Socializing", text(details, R.id.tv_user_detail_tapmug));
        assertEquals(false, details.findViewById(R.id.fl_user_details_like_user_container).hasOnClickListeners());
    }
}
