package in.cylatia.socialize.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates six tables on first open. Any version increase drops them all, so local data never
 * survives an upgrade.
 */
public class SocializeDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 2;

    /**
     * Changing this name opens a new, empty database file and leaves the old file on disk.
     */
    static final String DATABASE_NAME = "socialize.db";

    /**
     * A null CursorFactory selects the default cursor. The file is opened and created lazily, on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public SocializeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called only when the database file has no stored version yet. SQLiteOpenHelper wraps the
     * call in a transaction, so a failing CREATE leaves no tables behind.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Create a table to hold events.

        // To assist with referential integrity, the sub interest table carries a foreign key
        // constraint.

        final String SQL_CREATE_EVENT_TABLE = "CREATE TABLE " + SocializeContract.EventEntry.TABLE_NAME + " (" +
                SocializeContract.EventEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                // event id
                SocializeContract.EventEntry.COLUMN_EVENT_ID + " INTEGER UNIQUE NOT NULL, " +

                // event name
                SocializeContract.EventEntry.COLUMN_EVENT_NAME + " TEXT NOT NULL, " +

                // short description of the event
                SocializeContract.EventEntry.COLUMN_SHORT_DESC + " TEXT, " +

                // description of the event
                SocializeContract.EventEntry.COLUMN_DESCRIPTION + " TEXT, " +

                // event date
                SocializeContract.EventEntry.COLUMN_EVENT_DATE + " INTEGER NOT NULL, " +

                // start time of the event
                SocializeContract.EventEntry.COLUMN_START_TIME + " INTEGER NOT NULL, " +

                // end time of the event
                SocializeContract.EventEntry.COLUMN_END_TIME + " INTEGER NOT NULL, " +

                // event logo
                SocializeContract.EventEntry.COLUMN_LOGO + " BLOB, " +

                // event venue
                SocializeContract.EventEntry.COLUMN_VENUE + " TEXT NOT NULL, "  +

                // event location
                SocializeContract.EventEntry.COLUMN_LOCATION + " TEXT NOT NULL, " +

                // event latitude
                SocializeContract.EventEntry.COLUMN_LATITUDE + " REAL, " +

                // radius around latitude longitude
                SocializeContract.EventEntry.COLUMN_RADIUS + " REAL, " +

                // event longitude
                SocializeContract.EventEntry.COLUMN_LONGITUDE + " REAL, " +

                // number of male participants
                SocializeContract.EventEntry.COLUMN_MALE_PARTICIPANTS + " INTEGER, " +

                // number of female participants
                SocializeContract.EventEntry.COLUMN_FEMALE_PARTICIPANTS + " INTEGER, " +

                // number of facebook participants
                SocializeContract.EventEntry.COLUMN_FB_PARTICIPANTS + " INTEGER, " +

                // whether the user has checked in to the event
                SocializeContract.EventEntry.COLUMN_CHECKIN + " INTEGER, " +

                // whether the event repeats
                SocializeContract.EventEntry.COLUMN_REPEAT + " INTEGER DEFAULT 0" +

                ");";

        // interest_id is NOT NULL but not UNIQUE, so several rows may carry the same value.
        final String SQL_CREATE_INTEREST_TABLE = "CREATE TABLE " + SocializeContract.InterestEntry.TABLE_NAME + " (" +
                SocializeContract.InterestEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                // Interest id
                SocializeContract.InterestEntry.COLUMN_INTEREST_ID + " INTEGER NOT NULL, " +

                // interest tag color
                SocializeContract.InterestEntry.COLUMN_INTEREST_COLOR_CODE + " TEXT, " +

                // interest image code
                SocializeContract.InterestEntry.COLUMN_INTEREST_IMAGE + " TEXT, " +

                // interest name
                SocializeContract.InterestEntry.COLUMN_INTEREST_NAME + " TEXT" +

                ");";

        // SQLite enforces this foreign key only when foreign keys are enabled on the connection,
        // and this helper does not enable them.
        final String SQL_CREATE_SUB_INTEREST_TABLE = "CREATE TABLE " + SocializeContract.SubInterestEntry.TABLE_NAME + " (" +
                SocializeContract.SubInterestEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                // sub interest id
                SocializeContract.SubInterestEntry.COLUMN_SUB_INTEREST_ID + " INTEGER, " +

                // Interest id
                SocializeContract.SubInterestEntry.COLUMN_INTEREST_ID + " INTEGER, " +

                // sub interest name
                SocializeContract.SubInterestEntry.COLUMN_SUB_INTEREST_NAME + " TEXT, " +

                // sub interest image code
                SocializeContract.SubInterestEntry.COLUMN_SUB_INTEREST_IMAGE + " TEXT, " +

                "FOREIGN KEY(" + SocializeContract.SubInterestEntry.COLUMN_INTEREST_ID + ") REFERENCES " +
                SocializeContract.InterestEntry.TABLE_NAME + "(" + SocializeContract.InterestEntry.COLUMN_INTEREST_ID + ")" +

                ");";

        // A duplicate match_id fails the UNIQUE constraint unless the insert uses a conflict
        // algorithm such as replace or ignore.
        final String SQL_CREATE_MATCH_TABLE = "CREATE TABLE " + SocializeContract.MatchEntry.TABLE_NAME + " (" +
                SocializeContract.MatchEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                // match id
                SocializeContract.MatchEntry.COLUMN_MATCH_ID + " INTEGER UNIQUE NOT NULL, " +

                // user id
                SocializeContract.MatchEntry.COLUMN_USER_ID + " INTEGER NOT NULL, " +

                // match name
                SocializeContract.MatchEntry.COLUMN_NAME + " TEXT NOT NULL, " +

                // profile picture of the match
                SocializeContract.MatchEntry.COLUMN_PROFILE_PIC + " TEXT NOT NULL, " +

                // whether the match is liked
                SocializeContract.MatchEntry.COLUMN_IS_LIKED + " INTEGER DEFAULT 0, " +

                SocializeContract.MatchEntry.COLUMN_GENDER + " TEXT, " +

                SocializeContract.MatchEntry.COLUMN_DOB + " INTEGER" +

                ");";

        // Only _ID is unique here, so inserting the same message twice stores two rows.
        final String SQL_CREATE_MESSAGE_TABLE = "CREATE TABLE " + SocializeContract.MessageEntry.TABLE_NAME + " (" +
                SocializeContract.MessageEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                // message
                SocializeContract.MessageEntry.COLUMN_MESSAGE + " TEXT NOT NULL, " +

                // message type
                SocializeContract.MessageEntry.COLUMN_MESSAGE_TYPE + " TEXT, " +

                // from user id
                SocializeContract.MessageEntry.COLUMN_FROM_USER + " INTEGER, " +

                // to user id
                SocializeContract.MessageEntry.COLUMN_TO_USER + " INTEGER, " +

               // event id
                SocializeContract.MessageEntry.COLUMN_EVENT_ID + " INTEGER NOT NULL, " +

                // message status
                SocializeContract.MessageEntry.COLUMN_MESSAGE_STATUS + " TEXT, " +

                // message time
                SocializeContract.MessageEntry.COLUMN_MESSAGE_TIME + " INTEGER NOT NULL" +

                ");";

        // user_id is nullable and not unique, so the same user may appear once per event or more.
        final String SQL_CREATE_CHAT_USERS_TABLE = "CREATE TABLE " + SocializeContract.ChatUsersEntry.TABLE_NAME + " (" +
                SocializeContract.ChatUsersEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                // user id
                SocializeContract.ChatUsersEntry.COLUMN_USER_ID + " INTEGER, " +

                // user name
                SocializeContract.ChatUsersEntry.COLUMN_USER_NAME + " TEXT NOT NULL, " +

                // event id
                SocializeContract.ChatUsersEntry.COLUMN_EVENT_ID + " INTEGER NOT NULL, " +

                // user image
                SocializeContract.ChatUsersEntry.COLUMN_USER_IMAGE + " TEXT, " +

                // user gender
                SocializeContract.ChatUsersEntry.COLUMN_GENDER + " TEXT, " +

                // last user message
                SocializeContract.ChatUsersEntry.COLUMN_LAST_MESSAGE + " TEXT, " +

                // last message time
                SocializeContract.ChatUsersEntry.COLUMN_LAST_MESSAGE_TIME + " INTEGER, " +

                // unread message count
                SocializeContract.ChatUsersEntry.COLUMN_UNREAD_MESSAGE_COUNT + " INTEGER DEFAULT 0, " +

                // message count
                SocializeContract.ChatUsersEntry.COLUMN_MESSAGE_COUNT + " INTEGER DEFAULT 0" +

                ");";

        // execSQL runs a single statement, which is why each table gets its own call.
        sqLiteDatabase.execSQL(SQL_CREATE_EVENT_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_INTEREST_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_SUB_INTEREST_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_MATCH_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_MESSAGE_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_CHAT_USERS_TABLE);
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION. A downgrade goes to
     * SQLiteOpenHelper's default onDowngrade, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy: discard the data and start over
        db.execSQL("DROP TABLE IF EXISTS " + SocializeContract.EventEntry.TABLE_NAME);
        // IF EXISTS lets the upgrade proceed even when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + SocializeContract.InterestEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SocializeContract.SubInterestEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SocializeContract.MatchEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SocializeContract.MessageEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SocializeContract.ChatUsersEntry.TABLE_NAME);
        // This must follow the drops, because the CREATE statements lack IF NOT EXISTS and would
        // fail on tables that still exist.
        onCreate(db);
    }
}
