/*
 * Application subclass that keeps the application Context in a static field and hands it to
 * Common, which then records device parameters at start-up. It also holds app-wide constants:
 * string keys, the content provider base URI, a date pattern, and enums naming REST operations,
 * message codes and message statuses. Static helpers return the API base URL, the signed-in user's
 * access token and a Gson builder using DATE_FORMAT.
 */
package in.cylatia.socialize.config;

import android.content.Context;
import android.net.Uri;

import com.google.gson.GsonBuilder;

import in.cylatia.socialize.common.Common;
import in.cylatia.socialize.util.UserUtils;

/**
 * The manifest's application class. The REST base URL comes from the system property
 * socialize.api.url, else http://127.0.0.1:8080/ on this machine.
 */
public class Application extends android.app.Application {

    public static final String STARTUP = "Startup";
    public static final String ACTIVE_EVENTS = "ActiveEvents";
    public static final String CHECKEDIN_EVENT = "CheckedInEvent";
    public static final String EVENT_GEOFENCES = "EventGeofences";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String ALLINTERESTS = "AllInterests";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://in.cylatia.socialize");

    /**
     * A 24-hour pattern shared with getCustomGsonBuilder, so dates are sent and read in the same
     * text form.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Set only in onCreate, so getAccessToken depends on onCreate having run first.
     */
    private static Context context;

    public enum USER_OPS { USER_PROFILE, USER_FULL_PROFILE, UPDATE_PROFILE, NEW_PROFILE, VIEW_PROFILE, VIEW_PROFILE_IN_ACTIVE_EVENT }

    public enum EVENT_OPS { EVENTS_BY_LOCATION, SUBSCRIBE, UNSUBSCRIBE }

    public enum CHAT_OPS { SEND }

    public enum LOCATION_OPS { UPDATE_LOCATION, ACTIVATE_EVENTS }

    public enum MESSAGE_CODES { LIKE, MUTUAL_LIKE, MUTUAL_LIKE_HANDSHAKE, CHAT }

    /**
     * Written to the message_status column through toString, that is, by constant name, so
     * renaming a constant changes the stored text.
     */
    public enum MESSAGE_STATUS { SENT, DELIVERED, FAILED }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Common.applicationContext = context;
        Common.setDeviceParameters(context);
    }

    public static String getApiBaseUrl() {
        return System.getProperty("socialize.api.url", "http://127.0.0.1:8080/");
    }

    public static String getAccessToken() {
        return UserUtils.getUserAccessToken(context);
    }

    /**
     * Returns a new builder on each call, so callers can add settings without affecting one
     * another.
     */
    public static GsonBuilder getCustomGsonBuilder() {
        return new GsonBuilder().setDateFormat(DATE_FORMAT);
    }
}
