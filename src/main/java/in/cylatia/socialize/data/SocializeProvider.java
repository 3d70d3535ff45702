/*
 * Exposes the app's SQLite tables for events, interests, sub-interests, matches, messages and chat
 * users through Android's content provider interface. A static UriMatcher turns each incoming URI
 * into an integer code. query, getType, insert, update, delete and bulkInsert switch on that code
 * to pick a table and, for some codes, a fixed WHERE clause in place of the caller's. Reads go
 * through per-table SQLiteQueryBuilder objects, one of them joining interest with sub_interest,
 * which are built once in static initializers and shared by every call. Writes use the writable
 * database from the helper created in onCreate, so onCreate has to run before any other call.
 * Writes that change data notify observers of the request URI, and cursors returned by query
 * register on that same URI, so observers reload after changes.
 */
package in.cylatia.socialize.data;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import in.cylatia.socialize.data.SocializeContract.ChatUsersEntry;
import in.cylatia.socialize.data.SocializeContract.EventEntry;
import in.cylatia.socialize.data.SocializeContract.InterestEntry;
import in.cylatia.socialize.data.SocializeContract.MatchEntry;
import in.cylatia.socialize.data.SocializeContract.MessageEntry;
import in.cylatia.socialize.data.SocializeContract.SubInterestEntry;

import in.cylatia.socialize.util.DateUtils;

import java.util.Date;

/**
 * The provider reaches its database and ContentResolver through getContext(), so it only works
 * once the system has attached a Context and called onCreate.
 */
public class SocializeProvider extends ContentProvider {

    // The URI Matcher used by this content provider.
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Created in onCreate and closed in shutdown; every query and write method reads or writes
     * through it, so it must not be null when they run.
     */
    private SocializeDbHelper mOpenHelper;

    /**
     * Match codes returned by sUriMatcher; they must stay distinct from each other and from
     * UriMatcher.NO_MATCH, which unknown URIs produce and which falls through to each switch's
     * default branch.
     */
    private static final int EVENT = 100;
    private static final int EVENT_WITH_LOCATION = 101;
    private static final int EVENT_WITH_LOCATION_AND_DATE = 102;
    private static final int UPCOMING_EVENT_WITH_LOCATION = 103;
    private static final int TRENDING_EVENT_WITH_LOCATION = 104;
    private static final int INTEREST = 105;
    private static final int INTEREST_WITH_CODE = 106;
    private static final int MATCHES = 107;
    private static final int EVENT_WITH_CHECKIN = 108;
    private static final int MESSAGES_SINGLE_ROW = 109;
    private static final int CHAT_USERS_ALLROWS = 110;
    private static final int CHAT_USERS_SINGLE_ROW = 111;
    private static final int MESSAGES_ALLROWS = 112;
    private static final int SUB_INTEREST = 113;
    private static final int SUB_INTEREST_WITH_CODE = 114;
    private static final int SEARCH_SUB_INTEREST = 115;
    private static final int EXPANDABLE_INTEREST = 116;

    /**
     * Binds three arguments in order: location, today's date as produced by
     * DateUtils.normalizeDate, and the current time in milliseconds; column names are qualified
     * with "event." only where needed.
     */
    private static final String sTrendingEventSelection = "event.location = ? AND event_date = ? AND end_time <= ? ";

    /**
     * SQLite treats "==" the same as "=", so this is a plain equality test on event_date.
     */
    private static final String sEventWithLocationAndDateSelection = "event.location = ? AND event_date == ? ";

    /**
     * start_time is compared with the current time from Date.getTime(), so stored start times must
     * also be milliseconds since the epoch for the comparison to mean anything.
     */
    private static final String sUpcomingEventSelection = "event.location = ? AND start_time >= ? ";

    private static final String sEventWithLocationSelection = "event.location = ? ";

    /**
     * Has one placeholder, which query and update on the EVENT code fill from the caller's
     * selectionArgs, not from the URI.
     */
    private static final String sEventByIdSelection = "event.event_id = ? ";

    private static final String sInterestByIdSelection = "interest.interest_id = ? ";

    private static final String sSubInterestByIdSelection = "sub_interest.sub_interest_id = ? ";

    /**
     * Has no placeholder, so it is used with null selection arguments and returns every event
     * whose check_in column equals 1.
     */
    private static final String sEventByCheckIn = "event.check_in = 1 ";

    /**
     * Single-row selections for messages and chat users match on _id, while the matches selection
     * below matches on user_id; callers supply the value through selectionArgs.
     */
    private static final String sMessageByIdSelection = "messages._id = ? ";
    private static final String sChatUserByIdSelection = "chat_users._id = ? ";
    private static final String sMatchByIdSelection = "matches.user_id = ? ";

    /**
     * Each builder only has its table set once here and keeps no per-query state in the shown
     * code, so one static instance is reused by all queries on that table.
     */
    private static final SQLiteQueryBuilder sEventQueryBuilder;

    static {
        sEventQueryBuilder = new SQLiteQueryBuilder();
        sEventQueryBuilder.setTables(EventEntry.TABLE_NAME);
    }

    private static final SQLiteQueryBuilder sInterestQueryBuilder;

    static {
        sInterestQueryBuilder = new SQLiteQueryBuilder();
        sInterestQueryBuilder.setTables(InterestEntry.TABLE_NAME);
    }

    private static final SQLiteQueryBuilder sSubInterestQueryBuilder;

    static {
        sSubInterestQueryBuilder = new SQLiteQueryBuilder();
        sSubInterestQueryBuilder.setTables(SubInterestEntry.TABLE_NAME);
    }

    private static final SQLiteQueryBuilder sMatchesQueryBuilder;

    static {
        sMatchesQueryBuilder = new SQLiteQueryBuilder();
        sMatchesQueryBuilder.setTables(MatchEntry.TABLE_NAME);
    }

    private static final SQLiteQueryBuilder sMessagesQueryBuilder;

    static {
        sMessagesQueryBuilder = new SQLiteQueryBuilder();
        sMessagesQueryBuilder.setTables(MessageEntry.TABLE_NAME);
    }

    private static final SQLiteQueryBuilder sChatUsersQueryBuider;

    static {
        sChatUsersQueryBuider = new SQLiteQueryBuilder();
        sChatUsersQueryBuider.setTables(ChatUsersEntry.TABLE_NAME);
    }

    private static final SQLiteQueryBuilder sInterestSubInterestRelationQueryBuider;

    static {
        sInterestSubInterestRelationQueryBuider = new SQLiteQueryBuilder();
        // The join pairs each sub_interest row with its parent interest row, so a result has
        // columns from both tables and rows only for interests that have at least one
        // sub-interest.
        sInterestSubInterestRelationQueryBuider.setTables(
                "interest INNER JOIN sub_interest ON interest.interest_id = sub_interest.interest_id"
        );
    }

    /**
     * Returns every interest row with all columns and no ORDER BY; the uri argument does not
     * affect the result.
     */
    private Cursor getInterests(Uri uri) {

        return sInterestQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, null, null, null, null, null);

    }

    private Cursor getInterestById(Uri uri) {

        String mSelection = sInterestByIdSelection;
        // The interest id comes from the URI path through InterestEntry.getInterestCodeFromUri and
        // is bound into the single placeholder of sInterestByIdSelection.
        String mSelectionArgs[] = {InterestEntry.getInterestCodeFromUri(uri)};

        return sInterestQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, mSelection, mSelectionArgs, null, null, null);

    }

    /**
     * Returns all sub-interest rows with all columns, unfiltered and in no set order.
     */
    private Cursor getSubInterests(Uri uri) {

        return sSubInterestQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, null, null, null, null, null);

    }

    private Cursor getSubInterestById(Uri uri) {

        String mSelection = sSubInterestByIdSelection;
        // The id is taken from the URI path, not from the caller's selection arguments.
        String mSelectionArgs[] = {SubInterestEntry.getSubInterestCodeFromUri(uri)};

        return sSubInterestQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, mSelection, mSelectionArgs, null, null, null);


    }

    /**
     * Takes raw search text instead of a URI and returns all columns of matching sub-interest
     * rows.
     */
    public Cursor searchSubInterests(String inputText) {


        // Names ending with the input text
        String mSelection = "name like ?";
        // With input "ball" the pattern is "%ball", which matches "Football" but not "Ballet";
        // SQLite's LIKE ignores ASCII case, and any "%" or "_" inside inputText also acts as a
        // wildcard.
        String mSelectionArgs[] = {"%" + inputText};

        return sSubInterestQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, mSelection, mSelectionArgs, null, null, null);

    }

    /**
     * Returns every match row with all columns and no filter or sort order.
     */
    private Cursor getMatches(Uri uri) {

        return sMatchesQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, null, null, null, null, null);

    }

    private Cursor getEventByLocation(Uri uri, String[] projection, String sortOrder) {
        // The location is read from the URI path; projection and sortOrder come from the caller,
        // but the caller's selection is not used.
        String location = EventEntry.getLocationFromUri(uri);

        String mSelection = sEventWithLocationSelection;
        String mSelectionArgs[] = {location};

        return sEventQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, null, null, sortOrder);
    }

    private Cursor getEventByLocationAndDate(Uri uri, String[] projection, String sortOrder) {
        String location = EventEntry.getLocationFromUri(uri);
        // The date segment is parsed to a long and bound as its decimal string; SQLite's column
        // affinity lets it compare equal to an integer event_date.
        long event_date = EventEntry.getDateFromUri(uri);

        String mSelection = sEventWithLocationAndDateSelection;
        String mSelectionArgs[] = {location, Long.toString(event_date)};

        return sEventQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, null, null, sortOrder);

    }

    private Cursor getUpcomingEventByLocation(Uri uri, String[] projection, String sortOrder) {
        String location = EventEntry.getLocationFromUri(uri);

        String mSelection = sUpcomingEventSelection;
        // The cut-off is read from the clock when the query runs, so the same URI can return fewer
        // rows later as events start.
        String mSelectionArgs[] = {location,     //location
                Long.toString((new Date()).getTime())}; //start_time >= now

        return sEventQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, null, null, sortOrder);

    }

    private Cursor getTrendingEventByLocation(Uri uri, String[] projection, String sortOrder) {
        String location = EventEntry.getLocationFromUri(uri);

        // Each time argument comes from its own new Date(), so the date and the "now" values are
        // read a moment apart; an event counts here only if it is dated today and its end_time is
        // already past.
        String mSelection = sTrendingEventSelection;
        String mSelectionArgs[] = {location,       //location
                Long.toString(DateUtils.normalizeDate((new Date()).getTime())),//event_date = today
                Long.toString((new Date()).getTime())}; //end_time <= now

        return sEventQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, null, null, sortOrder);
    }

    /**
     * Ignores the uri and the caller's selection: the fixed id selection is used, and
     * selectionArgs must hold the event id as its only element for the placeholder.
     */
    private Cursor getEventById(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String mSelection = sEventByIdSelection;
        String mSelectionArgs[] = selectionArgs;

        return sEventQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, null, null, sortOrder);

    }

    /**
     * The caller's selection and selectionArgs are replaced by the fixed check-in filter; only
     * projection and sortOrder pass through.
     */
    private Cursor getEventByCheckIn(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String mSelection = sEventByCheckIn;
        String mSelectionArgs[] = null;

        return sEventQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, null, null, sortOrder);
    }

    /**
     * Pure pass-through: the caller's projection, selection, arguments and sort order go straight
     * to the messages table.
     */
    private Cursor getAllMessages(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return sMessagesQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor getAllChatUsers(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return sChatUsersQueryBuider.query(mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Uses the fixed _id selection with the caller's selectionArgs; the id segment in the URI path
     * is not read, so the caller must pass the message id as the only argument.
     */
    private Cursor getMessage(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return sMessagesQueryBuilder.query(mOpenHelper.getReadableDatabase(), projection, sMessageByIdSelection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Passes the caller's selection unchanged, like getAllChatUsers, so the id in the URI path has
     * no effect unless the caller's selection and arguments include it.
     */
    private Cursor getChatUser(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return sChatUsersQueryBuider.query(mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Called once to initialise sUriMatcher; each addURI maps a path pattern under
     * CONTENT_AUTHORITY to one of the codes above.
     */
    static UriMatcher buildUriMatcher() {
        // All paths added to the UriMatcher have a corresponding code to return when a match is
        // found.  The code passed into the constructor represents the code to return for the root
        // URI.
        UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_EVENTS, EVENT);

        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, "event/userCheckIn", EVENT_WITH_CHECKIN);

        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_EVENTS
                + "/*", EVENT_WITH_LOCATION);
        // "#" matches only a digits segment and "*" matches any one segment, so
        // "<events>/<location>/<number>" routes to the location-and-date query.
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_EVENTS
                + "/*/#", EVENT_WITH_LOCATION_AND_DATE);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_EVENTS
                + "/*/u*", UPCOMING_EVENT_WITH_LOCATION);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_EVENTS
                + "/*/t*", TRENDING_EVENT_WITH_LOCATION);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_INTEREST, INTEREST);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_INTEREST +
                "/*", INTEREST_WITH_CODE);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_SUB_INTEREST, SUB_INTEREST);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_SUB_INTEREST +
                "/search", SEARCH_SUB_INTEREST);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_SUB_INTEREST +
                "/expandable", EXPANDABLE_INTEREST);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_SUB_INTEREST +
                "/*", SUB_INTEREST_WITH_CODE);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_MATCHES, MATCHES);

        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_MESSAGES, MESSAGES_ALLROWS);
        // "#" limits the single-row message and chat-user URIs to numeric last segments; other
        // text there yields NO_MATCH.
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_MESSAGES +
                "/#", MESSAGES_SINGLE_ROW);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_CHAT_USERS, CHAT_USERS_ALLROWS);
        mUriMatcher.addURI(SocializeContract.CONTENT_AUTHORITY, SocializeContract.PATH_CHAT_USERS +
                "/#", CHAT_USERS_SINGLE_ROW);


        return mUriMatcher;
    }

    /*
     * Always return true, indicating that the
     * provider loaded correctly.
     */
    @Override
    public boolean onCreate() {
        // Constructing the helper is cheap; SQLiteOpenHelper opens or creates the database lazily
        // on the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new SocializeDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The same matcher that routes query decides the MIME type, so both methods must be kept
        // in step when a code is added.
        final int match = sUriMatcher.match(uri);

        // Collection URIs return a CONTENT_TYPE (directory) string and the id-bearing interest and
        // sub-interest URIs return CONTENT_ITEM_TYPE.
        switch (match) {

            // "event/*"
            case EVENT_WITH_LOCATION: {
                return EventEntry.CONTENT_TYPE;
            }
            // "event"
            case EVENT: {
                return EventEntry.CONTENT_TYPE;
            }
            // "event/*/#"
            case EVENT_WITH_LOCATION_AND_DATE: {
                return EventEntry.CONTENT_TYPE;
            }
            // "event/userCheckIn"
            case EVENT_WITH_CHECKIN: {
                return EventEntry.CONTENT_TYPE;
            }
            // "event/*/t*"
            case TRENDING_EVENT_WITH_LOCATION: {
                return EventEntry.CONTENT_TYPE;
            }
            // "event/*/u*"
            case UPCOMING_EVENT_WITH_LOCATION: {
                return EventEntry.CONTENT_TYPE;
            }
            // "interest"
            case INTEREST: {
                return InterestEntry.CONTENT_TYPE;
            }
            // "interest/*"
            case INTEREST_WITH_CODE: {
                return InterestEntry.CONTENT_ITEM_TYPE;
            }
            case SUB_INTEREST: {
                return SubInterestEntry.CONTENT_TYPE;
            }
            case SUB_INTEREST_WITH_CODE: {
                return SubInterestEntry.CONTENT_ITEM_TYPE;
            }
            case MATCHES: {
                return MatchEntry.CONTENT_TYPE;
            }
            case SEARCH_SUB_INTEREST: {
                return SubInterestEntry.CONTENT_TYPE;
            }
            case EXPANDABLE_INTEREST: {
                return SubInterestEntry.CONTENT_TYPE;
            }
            // Codes with no case here, including the message and chat-user codes, end up in this
            // branch and throw.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        // Here's the switch statement that, given a URI, will determine what kind of request it is,
        // and query the database accordingly.
        Cursor retCursor;
        // Each case hands the request to a helper or queries a builder directly; which caller
        // arguments are honoured differs by case, as noted on each helper.
        switch (sUriMatcher.match(uri)) {

            // "event/*"
            case EVENT_WITH_LOCATION: {
                retCursor = getEventByLocation(uri, projection, sortOrder);
                break;
            }
            // "event"
            case EVENT: {
                // The bare events URI is routed to the id lookup, so a query on it returns the
                // event whose id is in selectionArgs rather than all events.
                retCursor = getEventById(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            // "event/*/#"
            case EVENT_WITH_LOCATION_AND_DATE: {
                retCursor = getEventByLocationAndDate(uri, projection, sortOrder);
                break;
            }
            // "event/userCheckIn"
            case EVENT_WITH_CHECKIN: {
                retCursor = getEventByCheckIn(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            // "event/*/t*"
            case TRENDING_EVENT_WITH_LOCATION: {
                retCursor = getTrendingEventByLocation(uri, projection, sortOrder);
                break;
            }
            // "event/*/u*"
            case UPCOMING_EVENT_WITH_LOCATION: {
                retCursor = getUpcomingEventByLocation(uri, projection, sortOrder);
                break;
            }
            // "interest"
            case INTEREST: {
                retCursor = getInterests(uri);
                break;
            }
            // "interest/*"
            case INTEREST_WITH_CODE: {
                retCursor = getInterestById(uri);
                break;
            }
            case SUB_INTEREST: {
                retCursor = getSubInterests(uri);
                break;
            }
            case SUB_INTEREST_WITH_CODE: {
                retCursor = getSubInterestById(uri);
                break;
            }
            case MATCHES: {
                // Applies the caller's selection and arguments but passes null for projection and
                // sort order, so every column comes back in no set order.
                retCursor = sMatchesQueryBuilder.query(mOpenHelper.getReadableDatabase(), null, selection, selectionArgs, null, null, null);
                break;
            }
            // "messages"
            case MESSAGES_ALLROWS: {
                retCursor = getAllMessages(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            // "messages/#"
            case MESSAGES_SINGLE_ROW: {
                retCursor = getMessage(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            // "chatUsers"
            case CHAT_USERS_ALLROWS: {
                retCursor = getAllChatUsers(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            // "chatUsers/#"
            case CHAT_USERS_SINGLE_ROW: {
                retCursor = getChatUser(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }

            case SEARCH_SUB_INTEREST: {
                // Both the search and expandable codes run the caller's selection over the
                // interest–sub_interest join; since both tables have interest_id, a selection
                // naming that column must qualify it with a table name or SQLite rejects it as
                // ambiguous.
                retCursor = sInterestSubInterestRelationQueryBuider.query(mOpenHelper.getReadableDatabase(), null, selection, selectionArgs, null, null, null);
                break;
            }

            case EXPANDABLE_INTEREST: {
                retCursor = sInterestSubInterestRelationQueryBuider.query(mOpenHelper.getReadableDatabase(), null, selection, selectionArgs, null, null, null);
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Registering the cursor on the request URI lets the notifyChange calls in insert, update,
        // delete and bulkInsert tell its observers to reload.
        if (null != retCursor)
            retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The writable database is fetched before matching, so even an unmatched URI opens it.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri = null;
        switch (match) {
            case EVENT: {
                // SQLiteDatabase.insert returns -1 instead of throwing on failure; the check turns
                // that into an SQLException, and the returned URI carries the new row id.
                long _id = db.insert(EventEntry.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = EventEntry.buildEventUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            case INTEREST: {
                long _id = db.insert(InterestEntry.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = InterestEntry.buildInterestUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            case MATCHES: {
                long _id = db.insert(MatchEntry.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = MatchEntry.buildMatchUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            case CHAT_USERS_ALLROWS: {
                // insertOrThrow raises SQLException by itself on a constraint or other failure, so
                // the else branch only covers a non-positive id that is returned normally.
                long _id = db.insertOrThrow(ChatUsersEntry.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = ChatUsersEntry.buildChatUserUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }
            case MESSAGES_ALLROWS: {
                long _id = db.insertOrThrow(MessageEntry.TABLE_NAME, null, values);

                // A message row is inserted first; its sender's counter is raised only after the
                // insert succeeded.
                if (_id > 0) {
                    // An incoming message (no recipient) raises the sender's message count
                    if (values.get(MessageEntry.COLUMN_TO_USER) == null) {
                        // The sender id from COLUMN_FROM_USER is bound to the placeholder; if no
                        // chat_users row has that user_id, the update changes nothing and raises
                        // no error.
                        String sql = "update chat_users set message_count=message_count+1 where user_id = ?";
                        db.execSQL(sql
                                , new Object[]{values.get(MessageEntry.COLUMN_FROM_USER)});
                        // Chat-user observers are notified separately because the counter lives in
                        // chat_users, which the message URI notification below does not cover.
                        getContext().getContentResolver().notifyChange(ChatUsersEntry.CONTENT_URI, null);
                    }
                    returnUri = MessageEntry.buildMessageUri(_id);
                } else

                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }

            case SUB_INTEREST: {
                long _id = db.insert(SubInterestEntry.TABLE_NAME, null, values);
                if (_id > 0)
                    returnUri = SubInterestEntry.buildSubInterestUri(_id);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            }

            // An unmatched URI inserts nothing and returns null, yet execution still reaches the
            // notifyChange below.
            default:
                break;
        }
        // Notifies observers of the request URI, not of the returned row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);

        // A null selection deletes all rows.
        int rowsDeleted = 0;
        // Android's delete returns 0 for a null where clause even when rows go; passing "1"
        // deletes every row and still returns the real count, so the notification check below
        // works.
        if(selection == null)
        selection = "1";
        switch (match)
        {
            case EVENT: {
                rowsDeleted = db.delete(EventEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case INTEREST: {
                rowsDeleted = db.delete(InterestEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case SUB_INTEREST: {
                rowsDeleted = db.delete(SubInterestEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case MESSAGES_ALLROWS: {
                rowsDeleted = db.delete(MessageEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case MESSAGES_SINGLE_ROW: {
                // The caller's selection is replaced, but its selectionArgs are used, so they must
                // hold the message _id as the only element; the id in the URI path is not read.
                selection = sMessageByIdSelection;
                rowsDeleted = db.delete(MessageEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case CHAT_USERS_ALLROWS: {
                rowsDeleted = db.delete(ChatUsersEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case CHAT_USERS_SINGLE_ROW: {
                // As for messages, the chat user's _id must come in selectionArgs, not from the
                // URI path.
                selection = sChatUserByIdSelection;
                rowsDeleted = db.delete(ChatUsersEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case MATCHES: {
                rowsDeleted = db.delete(MatchEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        // Observers are told only when at least one row was removed; a delete that matched nothing
        // triggers no reload.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        
        return rowsDeleted;
    }

    @Override
    public int update(
            Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        
        int rowsUpdated = 0;
        switch (match)
        {
            // For events, interests, sub-interests and matches the caller's selection is ignored
            // and the fixed id selection is used, so selectionArgs must carry exactly the one id
            // to update.
            case EVENT: {
                rowsUpdated = db.update(EventEntry.TABLE_NAME, values, sEventByIdSelection, selectionArgs);
                break;
            }
            case INTEREST: {
                rowsUpdated = db.update(InterestEntry.TABLE_NAME, values, sInterestByIdSelection, selectionArgs);
                break;
            }
            case SUB_INTEREST: {
                rowsUpdated = db.update(SubInterestEntry.TABLE_NAME, values, sSubInterestByIdSelection, selectionArgs);
                break;
            }
            case MESSAGES_ALLROWS: {
                // Message and chat-user updates take the caller's selection as is; with a null
                // selection every row in the table is updated.
                rowsUpdated = db.update(MessageEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            }
            case MESSAGES_SINGLE_ROW: {
                rowsUpdated = db.update(MessageEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            }
            case CHAT_USERS_ALLROWS: {
                rowsUpdated = db.update(ChatUsersEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            }
            case CHAT_USERS_SINGLE_ROW: {
                rowsUpdated = db.update(ChatUsersEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            }
            case MATCHES: {
                rowsUpdated = db.update(MatchEntry.TABLE_NAME, values, sMatchByIdSelection, selectionArgs);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        // As in delete, a notification goes out only if some row actually changed.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int returnCount=0;
        switch (match)
        {
            case EVENT: {
                // All rows go into one transaction so they are committed together, which is much
                // faster than committing each insert separately.
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(EventEntry.TABLE_NAME, null, value);
                        // A row whose insert returns -1 is skipped and not counted; the
                        // transaction is still marked successful, so the other rows are kept and
                        // the returned count can be smaller than values.length.
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // One notification after the commit replaces a notification per row, so observers
                // reload once for the whole batch.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case INTEREST: {
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(InterestEntry.TABLE_NAME, null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            // Unlike insert(), rows added here do not raise chat_users.message_count and send no
            // notification on the chat-users URI.
            case MESSAGES_ALLROWS: {
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(MessageEntry.TABLE_NAME, null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CHAT_USERS_ALLROWS: {
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(ChatUsersEntry.TABLE_NAME, null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case MATCHES: {
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(MatchEntry.TABLE_NAME, null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case SUB_INTEREST: {
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(SubInterestEntry.TABLE_NAME, null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default:
                // Codes not handled here go to ContentProvider.bulkInsert, which calls insert once
                // per value and returns the number of values processed.
                return super.bulkInsert(uri, values);
        }
        return returnCount;
    }

    // Closes the database helper when the provider is shut down.
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void shutdown() {
        // The helper is closed before the superclass shutdown runs; any later call that reaches
        // the database would have to reopen it through the helper.
        mOpenHelper.close();
        super.shutdown();
    }
}
