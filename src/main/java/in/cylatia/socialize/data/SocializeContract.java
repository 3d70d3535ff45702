/*
 * Names the tables and columns of the app's SQLite store, together with the content URIs and MIME
 * types for each, so the database helper and callers share one set of strings. Each nested entry
 * class pairs a table name and its column names with a CONTENT_URI, which is its path appended to
 * BASE_CONTENT_URI. The build methods add one or two more segments, and the get methods read those
 * segments back by position. URIs take their authority from Application.BASE_CONTENT_URI, while
 * the MIME types embed CONTENT_AUTHORITY, so changing one does not change the other.
 */
package in.cylatia.socialize.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import in.cylatia.socialize.config.Application;
import in.cylatia.socialize.util.DateUtils;

/**
 * Defines table and column names for the socialize database.
 */
public class SocializeContract {

    // The "Content authority" is a name for the entire content provider, similar
    // to the relationship between a domain name and its website.  A convenient string to
    // use for content authority is the package name for the app, which is guaranteed to
    // be unique on the device.
    public static final String CONTENT_AUTHORITY = "in.cylatia.socialize";

    /**
     * This URI segment differs from ChatUsersEntry.TABLE_NAME, so path names and table names must
     * not be assumed interchangeable.
     */
    public static final String PATH_CHAT_USERS = "chatUsers";

    public static final String PATH_EVENTS = "event";

    public static final String PATH_INTEREST = "interest";

    public static final String PATH_MATCHES = "matches";

    public static final String PATH_MESSAGES = "messages";

    public static final String PATH_SUB_INTEREST = "sub_interest";

    // The base of all URI's which apps will use to contact the content provider.
    public static final Uri BASE_CONTENT_URI = Application.BASE_CONTENT_URI;
    /*
            Inner class that defines the table contents of the event table
     */
    public static final class EventEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "event";

        /**
         * Appends one segment to the base URI, which gives BASE_CONTENT_URI/event; every event URI
         * below extends this.
         */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).build();

        /**
         * For example, this yields "vnd.android.cursor.dir/in.cylatia.socialize/event", and
         * CONTENT_ITEM_TYPE yields the same with "vnd.android.cursor.item".
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_EVENTS;
        /**
         * Same as CONTENT_TYPE but with the single-row base type, for URIs that name one event.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_EVENTS;

        /**
         * The event's own id, distinct from the local _ID row key; the table declares it UNIQUE
         * NOT NULL, so inserting a duplicate fails.
         */
        public static final String COLUMN_EVENT_ID = "event_id";
        // Name of the event
        public static final String COLUMN_EVENT_NAME = "event_name";
        // short description of event
        public static final String COLUMN_SHORT_DESC = "sort_desc";
        // description of the event
        public static final String COLUMN_DESCRIPTION = "description";
        // start time of the event
        public static final String COLUMN_START_TIME = "start_time";
        // end time of the event
        public static final String COLUMN_END_TIME = "end_time";

        /**
         * Required by the table, unlike latitude, longitude and radius, which may be null.
         */
        public static final String COLUMN_EVENT_DATE = "event_date";

        /**
         * Stored as an integer that defaults to 0 when an insert omits it.
         */
        public static final String COLUMN_REPEAT = "repeat";
        // venue where the event will take place
        public static final String COLUMN_VENUE = "venue";
        // location name i.e Banashankari
        public static final String COLUMN_LOCATION = "location";

        public static final String COLUMN_LOGO = "logo"; // not required

        /**
         * Stored as REAL and nullable, so code reading it should handle a missing value.
         */
        public static final String COLUMN_LATITUDE = "latitude";

        public static final String COLUMN_LONGITUDE = "longitude";

        /**
         * Nullable REAL, kept next to latitude and longitude in the table.
         */
        public static final String COLUMN_RADIUS = "radius";

        /**
         * Nullable INTEGER with no default, so an omitted value reads back as null, not 0.
         */
        public static final String COLUMN_MALE_PARTICIPANTS = "male_count";

        public static final String COLUMN_FEMALE_PARTICIPANTS = "female_count";

        public static final String COLUMN_FB_PARTICIPANTS = "fb_count";

        /**
         * Nullable INTEGER with no default.
         */
        public static final String COLUMN_CHECKIN = "check_in";


        /**
         * Appends the id as decimal text, so id 42 gives BASE_CONTENT_URI/event/42.
         */
        public static Uri buildEventUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * appendPath encodes the text, so a location with a slash or space stays one segment.
         */
        public static Uri buildEventWithLocation(String location) {
            return CONTENT_URI.buildUpon().appendPath(location).build();
        }

        /**
         * The literal sits in the same segment position as a location, so getLocationFromUri on
         * this URI returns "userCheckIn".
         */
        public static Uri buildEventWithCheckIn() {
            return CONTENT_URI.buildUpon().appendPath("userCheckIn").build();
        }

        /**
         * The date goes through DateUtils.normalizeDate before it is written as text, so
         * getDateFromUri returns the normalized value, not startDate as passed.
         */
        public static Uri buildEventWithLocationAndDate(String location, long startDate) {
            return CONTENT_URI.buildUpon().appendPath(location).appendPath(Long.toString(DateUtils.normalizeDate(startDate))).build();
        }

        /**
         * Index 1 is the segment after "event" only when BASE_CONTENT_URI has no path of its own;
         * for buildEventUri it returns the id text.
         */
        public static String getLocationFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the third segment, so it throws IndexOutOfBoundsException on a URI with fewer
         * segments and NumberFormatException if that segment is not numeric.
         */
        public static long getDateFromUri(Uri uri) {
            return Long.parseLong(uri.getPathSegments().get(2));
        }
    }

    /**
     * Holds interest categories; SubInterestEntry rows refer to these by interest id.
     */
    public static final class InterestEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "interest";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_INTEREST).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_INTEREST;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_INTEREST;

        /**
         * Target of the foreign key declared on the sub_interest table in SocializeDbHelper; NOT
         * NULL but, unlike event_id, not UNIQUE.
         */
        public static final String COLUMN_INTEREST_ID = "interest_id";

        /**
         * The same column text "name" is also used by SubInterestEntry and MatchEntry, so joined
         * queries need table-qualified names.
         */
        public static final String COLUMN_INTEREST_NAME = "name";

        public static final String COLUMN_INTEREST_IMAGE = "interest_image";

        public static final String COLUMN_INTEREST_COLOR_CODE = "color_code";


        /**
         * Appends the id, so id 3 gives BASE_CONTENT_URI/interest/3.
         */
        public static Uri buildInterestUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the bare collection URI unchanged.
         */
        public static Uri buildInterestUri() {
            return CONTENT_URI;
        }

        /**
         * Puts the code where buildInterestUri(long) puts the id, so getInterestCodeFromUri cannot
         * tell the two apart.
         */
        public static Uri buildInterestWithCode(String code) {
            return CONTENT_URI.buildUpon().appendPath(code).build();
        }

        /**
         * Reads segment 1, which is the id or the code from the builders above.
         */
        public static String getInterestCodeFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Holds sub interests, each linked to an interest row through interest_id.
     */
    public static final class SubInterestEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "sub_interest";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUB_INTEREST).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SUB_INTEREST;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SUB_INTEREST;

        /**
         * Same column text as InterestEntry.COLUMN_INTEREST_ID; this is the foreign key column.
         */
        public static final String COLUMN_INTEREST_ID = "interest_id";
        public static final String COLUMN_SUB_INTEREST_ID = "sub_interest_id";

        public static final String COLUMN_SUB_INTEREST_NAME = "name";

        public static final String COLUMN_SUB_INTEREST_IMAGE = "sub_interest_image";


        public static Uri buildSubInterestUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Yields BASE_CONTENT_URI/sub_interest/search, a fixed segment in the same position as an
         * id or code.
         */
        public static Uri buildSearchSubInterestUri() {
            return CONTENT_URI.buildUpon().appendPath("search").build();
        }

        /**
         * Yields BASE_CONTENT_URI/sub_interest/expandable in that same segment position.
         */
        public static Uri buildExpandableSubInterestUri() {
            return CONTENT_URI.buildUpon().appendPath("expandable").build();
        }

        public static Uri buildSubInterestUri() {
            return CONTENT_URI;
        }

        /**
         * A code equal to "search" or "expandable" gives the same URI as the two literal builders
         * above.
         */
        public static Uri buildSubInterestWithCode(String code) {
            return CONTENT_URI.buildUpon().appendPath(code).build();
        }

        /**
         * Returns "search" or "expandable" for the literal URIs above, and the id text for
         * buildSubInterestUri(long).
         */
        public static String getSubInterestCodeFromUri(Uri uri) {
            // Throws IndexOutOfBoundsException on the bare CONTENT_URI, which has no segment 1.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Holds matched users; match_id is UNIQUE NOT NULL in the table.
     */
    public static final class MatchEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "matches";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_MATCHES).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MATCHES;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MATCHES;

        public static final String COLUMN_MATCH_ID = "match_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PROFILE_PIC = "profile_pic";
        /**
         * Stored as an integer that defaults to 0 when an insert omits it.
         */
        public static final String COLUMN_IS_LIKED = "is_liked";
        /**
         * The constant name and the column text differ; the column is declared INTEGER.
         */
        public static final String COLUMN_DOB = "birthday";
        public static final String COLUMN_GENDER = "gender";

        /**
         * Appends the id, so id 7 gives BASE_CONTENT_URI/matches/7.
         */
        public static Uri buildMatchUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Returns the appended segment as text; callers must parse it themselves.
         */
        public static String getMatchIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Holds chat messages; message, event_id and message_time are NOT NULL in the table.
     */
    public static final class MessageEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "messages";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MESSAGES;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MESSAGES;

        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_FROM_USER = "from_user";
        public static final String COLUMN_TO_USER = "to_user";
        public static final String COLUMN_MESSAGE_TIME = "message_time";
        public static final String COLUMN_MESSAGE_STATUS = "message_status";
        /**
         * Same column text as EventEntry.COLUMN_EVENT_ID and ChatUsersEntry.COLUMN_EVENT_ID.
         */
        public static final String COLUMN_EVENT_ID = "event_id";
        public static final String COLUMN_MESSAGE_TYPE = "message_type";

        public static Uri buildMessageUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Calls toString on the boxed value, so a null userId throws NullPointerException; user 5
         * gives BASE_CONTENT_URI/messages/5.
         */
        public static Uri buildMessageUriWithFromUser(Integer userId) {
            return CONTENT_URI.buildUpon().appendPath(userId.toString()).build();
        }

        /**
         * For a URI from buildMessageUriWithFromUser, this returns the user id, because both
         * builders fill the same segment.
         */
        public static String getMessageIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Holds one row per chat partner; user_name and event_id are NOT NULL in the table.
     */
    public static final class ChatUsersEntry implements BaseColumns{

        // Table name
        public static final String TABLE_NAME = "chat_users";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHAT_USERS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CHAT_USERS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_CHAT_USERS;

        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_USER_NAME = "user_name";
        public static final String COLUMN_EVENT_ID = "event_id";
        public static final String COLUMN_USER_IMAGE = "user_image";
        public static final String COLUMN_GENDER = "gender";
        public static final String COLUMN_LAST_MESSAGE = "last_message";
        /**
         * Same column text as MessageEntry.COLUMN_MESSAGE_TIME, although it lives in a different
         * table.
         */
        public static final String COLUMN_LAST_MESSAGE_TIME = "message_time";
        /**
         * Both counts are integers that default to 0 when an insert omits them.
         */
        public static final String COLUMN_UNREAD_MESSAGE_COUNT = "unread_message_count";
        public static final String COLUMN_MESSAGE_COUNT = "message_count";

        /**
         * Appends the id to the chatUsers path, so id 9 gives BASE_CONTENT_URI/chatUsers/9.
         */
        public static Uri buildChatUserUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
