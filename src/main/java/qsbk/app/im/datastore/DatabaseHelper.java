/*
 * Keeps one shared SQLite database per user for the IM data, named after the uid. It declares the
 * table schemas and column names, opens the file through an inner SQLiteOpenHelper that creates or
 * migrates the schema, and wraps the usual SQLiteDatabase calls. Callers get the shared instance
 * from getInstance; asking for a different uid releases the current helper and opens the database
 * of the new one. Each method that touches the database takes mLock, reopens the connection if it
 * is closed and runs its statement or transaction. Failures are printed and turned into a neutral
 * result such as null, -1 or 0, and insert failures are also reported to StatSDK.
 */
package qsbk.app.im.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cytatro.statsdk.StatSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.im.ChatMsg;
import qsbk.app.utils.LogUtil;

/**
 * Database helper Class
 */
public class DatabaseHelper {

    /**
     * Log tag used by the version 15 migration messages.
     */
    private static final String TAG = "qsbk.db";

    /** user information table */
    @Deprecated
    public static final String TABLE_USERS = "users";
    /**
     * The lower-cased statement gives a users table keyed by uid (INTEGER PRIMARY KEY) with name
     * and icon columns; onCreate in this class does not execute it.
     */
    @Deprecated
    public static final String CREATE_TABLE_USERS = new StringBuffer(
            "CREATE TABLE IF NOT EXISTS ").append(TABLE_USERS).append("( ").append(UserRow._ID)
            .append(" INTEGER PRIMARY KEY,").append(UserRow._NAME).append(" varchar(50),")
            .append(UserRow._ICON).append(" varchar(128)").append(");").toString().toLowerCase();

    /** Session information table */
    public static final String TABLE_CHAT = "chats";
    /**
     * Current chats schema with 14 columns and a composite primary key (uid, type), so one uid can
     * hold one row per type. onCreate uses this string directly, so any column added here also
     * needs a matching ALTER step in onUpgrade and a higher DB_VERSION, or existing users would
     * never get it. Its identify column is named identify_v, while the messages table uses
     * _identify_v.
     */
    public static final String CREATE_TABLE_CHATS = new StringBuffer(
            "CREATE TABLE IF NOT EXISTS ").append(TABLE_CHAT).append("( ").append(ChatRow._ID)
            .append(" INTEGER,").append(ChatRow._NAME).append(" varchar(50),")
            .append(ChatRow._ICON).append(" varchar(128),").append(ChatRow._MSG_ID)
            .append(" varchar(16),").append(ChatRow._DATA).append(" TEXT,")
            .append(ChatRow._TIME).append(" INTEGER,").append(ChatRow._TYPE)
            .append(" INTEGER,").append(ChatRow._AT).append(" INTEGER,")
            .append(ChatRow._AT_TYPE).append(" INTEGER,")
            .append(ChatRow._IDENTIFY_V).append(" TEXT,")
            .append(ChatRow._PHOTO_FRAME).append(" varchar(128),")
            .append(ChatRow._ANONYMOUS).append(" INTEGER,")
            .append(ChatRow._MEDIUM_URL).append(" varchar(128),")
            .append(ChatRow._THUMB_URL).append(" varchar(128),")
            .append("PRIMARY KEY (").append(ChatRow._ID).append(", ")
            .append(ChatRow._TYPE).append("));").toString()
            .toLowerCase();

    /** Found fragment table */
    public static final String TABLE_FOUND_FRAGMENT = "found_fragment";
    /**
     * Table without a primary key: rows pair an integer type with a JSON text, so duplicate types
     * are not rejected by the schema.
     */
    public static final String CREATE_TABLE_FOUND_FRAGMENT = "create table if not exists " + TABLE_FOUND_FRAGMENT + "(" + FoundFragementRow._TYPE + " integer, " + FoundFragementRow._JSON + " text);";

    /** Recently used collection table */
    public static final String TABLE_LATEST_USED_COLLECTION = "latest_used_collection";
    /**
     * The id column is AUTOINCREMENT, so deleted ids are not reused; usedtime is stored as an
     * integer alongside the type and text data.
     */
    public static final String CREATE_TABLE_LATEST_USED_COLLECTION = "create table if not exists " + TABLE_LATEST_USED_COLLECTION
            + "(" + LatestUsedCollectionRow._ID + " integer primary key autoincrement, "
            + LatestUsedCollectionRow._TYPE + " integer, "
            + LatestUsedCollectionRow._USEDTIME + " integer, "
            + LatestUsedCollectionRow._DATA + " text);";

    /** Group Table */
    public static final String TABLE_GROUPS = "groups";
    /**
     * Assigned once in the static block below, since the column list is built in a loop and cannot
     * be a single expression.
     */
    public static final String CREATE_GROUPS;
    static {
        StringBuffer buffer = new StringBuffer();
        buffer.append("create table if not exists ");
        buffer.append(TABLE_GROUPS);
        buffer.append("( ");
        buffer.append(GroupRow._ID);
        buffer.append(" integer primary key autoincrement, ");
        buffer.append(GroupRow._GID);
        buffer.append(" integer,");
        buffer.append(GroupRow._CREATE_AT);
        buffer.append(" integer,");

        // GroupRow.MAX is 20, so this appends field0 numeric, field1 numeric … field19 numeric,
        // each followed by a comma.
        for (int i = 0; i < GroupRow.MAX; i++) {
            buffer.append(GroupRow._BASE_FIELD + i);
            buffer.append(" numeric,");
        }
        // Drops the comma after the last generated column so the statement ends as "field19
        // numeric);" rather than with a dangling comma.
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(");");

        // Lower-casing keeps the whole statement, keywords and names, in one case, matching the
        // lower-case column constants.
        CREATE_GROUPS = buffer.toString().toLowerCase();
    }

    /** Messages table */
    public static final String TABLE_MESSAGES = "messages";
    /**
     * Current messages schema with 17 columns and an autoincrement id. Like the chats string,
     * onCreate uses it as is, so the columns here must equal those reached by running every
     * onUpgrade step.
     */
    public static final String CREATE_TABLE_MESSAGES = new StringBuffer(
            "CREATE TABLE IF NOT EXISTS ").append(TABLE_MESSAGES).append("( ").append(MessageRow._ID)
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(MessageRow._UID)
            .append(" INTEGER,").append(MessageRow._MSG_ID).append(" varchar(16),")
            .append(MessageRow._INOUT).append(" INTEGER,").append(MessageRow._TIME)
            .append(" INTEGER,").append(MessageRow._MSG_SRC).append(" varchar(128),")
            .append(MessageRow._TYPE).append(" INTEGER,").append(MessageRow._DATA)
            .append(" TEXT,").append(MessageRow._STATE).append(" INTEGER,")
            .append(MessageRow._ICON).append(" varchar(128),").append(MessageRow._NAME)
            .append(" varchar(50),").append(MessageRow._IDENTIFY_V).append(" TEXT,")
            .append(MessageRow._PHOTO_FRAME).append(" varchar(128),")
            .append(MessageRow._ANONYMOUS).append(" INTEGER,")
            .append(MessageRow._THUMB_URL).append(" varchar(128),")
            .append(MessageRow._MEDIUM_URL).append(" varchar(128),")
            .append(MessageRow._MTYPE).append(" INTEGER").append(");").toString()
            .toLowerCase();

    /** Drafts Table */
    public static final String TABLE_DRAFTS = "drafts";
    /**
     * Drafts are keyed by (uid, type), so a uid can hold one draft per type; inserting a second
     * one with the same pair fails unless replace is used.
     */
    public static final String CREAT_TABLE_DRAFTS = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_DRAFTS)
            .append("( ").append(DraftRow._ID).append(" INTEGER,").append(DraftRow._DATA)
            .append(" TEXT,").append(DraftRow._TYPE).append(" INTEGER,")
            .append(DraftRow._TIME).append(" INTEGER,").append("PRIMARY KEY (")
            .append(DraftRow._ID).append(", ").append(DraftRow._TYPE).append(")")
            .append(");").toString().toLowerCase();

    /** Group message table */
    public static final String TABLE_GROUP_MESSAGES = "g_messages";
    /**
     * Built in the static block below, like CREATE_GROUPS.
     */
    public static final String CREATE_GROUP_MESSAGES;
    static {
        StringBuffer buffer = new StringBuffer();
        buffer.append("create table if not exists ");
        buffer.append(TABLE_GROUP_MESSAGES);
        buffer.append("( ");
        buffer.append(GroupMessageRow._ID);
        buffer.append(" integer primary key autoincrement, ");
        buffer.append(GroupMessageRow._INOUT);
        buffer.append(" INTEGER,");
        buffer.append(GroupMessageRow._UID);
        buffer.append(" INTEGER,");
        buffer.append(GroupMessageRow._MSG_ID);
        buffer.append(" varchar(16),");
        buffer.append(GroupMessageRow._TIME);
        buffer.append(" INTEGER,");
        buffer.append(GroupMessageRow._MSG_SRC);
        buffer.append(" varchar(128),");
        buffer.append(GroupMessageRow._TYPE);
        buffer.append(" INTEGER,");
        buffer.append(GroupMessageRow._DATA);
        buffer.append(" TEXT,");
        buffer.append(GroupMessageRow._STATE);
        buffer.append(" INTEGER,");
        buffer.append(GroupMessageRow._ICON);
        buffer.append(" varchar(128),");
        buffer.append(GroupMessageRow._NAME);
        buffer.append(" varchar(50),");
        buffer.append(GroupMessageRow._GID);
        buffer.append(" integer,");

        // The bound is GroupRow.MAX (20), not GroupMessageRow.MAX, so g_messages gets twenty extra
        // columns field0 to field19 after its twelve fixed ones.
        for (int i = 0; i < GroupRow.MAX; i++) {
            buffer.append(GroupMessageRow._BASE_FIELD + i);
            buffer.append(" numeric,");
        }
        // Removes the trailing comma of field19 before the closing parenthesis.
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(");");
        CREATE_GROUP_MESSAGES = buffer.toString().toLowerCase();
    }

    /** Group Notice Table */
    public static final String TABLE_GROUP_NOTICE = "group_notice";
    /**
     * Notices have an autoincrement id; type, JSON body, state and time t are stored as given.
     */
    public static final String CREATE_TABLE_GROUP_NOTICE = "create table if not exists "
            + TABLE_GROUP_NOTICE + "(" + GroupNoticeRow._ID
            + " integer primary key autoincrement, " + GroupNoticeRow._TYPE
            + " integer, " + GroupNoticeRow._JSON + " text, " + GroupNoticeRow._STATE
            + " integer, " + GroupNoticeRow._TIME
            + " integer);";

    /** Sync message table */
        public static final String TABLE_SYNCMSG = "sync_msg";
        /**
         * Unlike the other statements this one is not lower-cased; SQLite treats keywords
         * case-insensitively, and the column names are already lower case. The table has no
         * primary key; lookups go through the (type, id) index made in dbv10.
         */
        public static final String CREATE_TABLE_SYNCMSG = new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SYNCMSG)
                .append("( ").append(SyncMsgRow._ID).append(" INTEGER,")
                .append(SyncMsgRow._TYPE).append(" INTEGER,")
                .append(SyncMsgRow._PRE).append(" INTEGER,")
                .append(SyncMsgRow._CUR).append(" INTEGER")
                .append(");").toString();

    // database version
    private static final int DB_VERSION = 15;

    /** found fragment table fields */
    public interface FoundFragementRow {

        /** type */
        public static final String _TYPE = "type";
        /** JSON text*/
        public static final String _JSON = "json";
    }

    /** recently used collection table fields */
    public interface LatestUsedCollectionRow {

        /** primary key */
        public static final String _ID = "id";
        public static final String _TYPE = "type";
        public static final String _USEDTIME = "usedtime";
        /** JSON data*/
        public static final String _DATA = "data";
    }

    /** group announcements table fields */
    public interface GroupNoticeRow {

        /** primary key */
        public static final String _ID = "id";
        /** packet types */
        public static final String _TYPE = "type";
        /** received packet data */
        public static final String _JSON = "json";
        public static final String _STATE = "state";
        /** message receipt time*/
        public static final String _TIME = "t";
    }

    /** sync message table fields */
    public interface SyncMsgRow {

        public static final String _ID = "id";
        /** packet types */
        public static final String _TYPE = "type";
        public static final String _PRE = "pre";
        public static final String _CUR = "cur";
    }

    /** Draft fields */
    public interface DraftRow {

        /**
         * The key column of drafts is named uid, so draft rows are addressed by uid plus type.
         */
        public static final String _ID = "uid";
                public static final String _DATA = "data";
                public static final String _TYPE = "type";
                public static final String _TIME = "t";
    }

    /** group message table fields */
    public interface GroupMessageRow {

        /** maximum fields*/
        public static final int MAX = 10;
        /** primary key*/
        public static final String _ID = "id";
        /** basic fields*/
        public static final String _BASE_FIELD = "field";
        /** incoming or outgoing message */
        public static final String _INOUT = "inout";
        public static final String _UID = "uid";
        public static final String _MSG_ID = "msgid";
        public static final String _TIME = "t";
        public static final String _MSG_SRC = "msgsrc";
        public static final String _TYPE = "type";
        public static final String _DATA = "data";
        public static final String _STATE = "state";
        public static final String _ICON = "icon";
        public static final String _NAME = "name";
        /** group id*/
        public static final String _GID = "gid";
    }

    /** group fields table */
    public interface GroupRow {

        /** maximum fields*/
        public static final int MAX = 20;
        /** primary key*/
        public static final String _ID = "id";
        /** basic fields*/
        public static final String _BASE_FIELD = "field";
        /** group id number*/
        public static final String _GID = "gid";
    /**
     * Group creation time is stored in a column named t, the same name other tables use for their
     * time.
     */
    public static final String _CREATE_AT = "t";
    }

    /** message table fields */
    public interface MessageRow {

        /** primary key*/
        public static final String _ID = "id";
        /** incoming or outgoing message */
        public static final String _INOUT = "inout";
        public static final String _UID = "uid";
        public static final String _MSG_ID = "msgid";
        public static final String _TIME = "t";
        /** message source */
        public static final String _MSG_SRC = "msgsrc";
        public static final String _TYPE = "type";
        /** push message subtype */
        public static final String _MTYPE = "mtype";
        public static final String _DATA = "data";
        public static final String _STATE = "state";
        public static final String _ICON = "icon";
        public static final String _NAME = "name";
        /** identification mark */
        public static final String _IDENTIFY_V = "_identify_v";
        /** photo frame url */
        public static final String _PHOTO_FRAME = "box_url";
        /** anonymous flag */
        public static final String _ANONYMOUS = "anonymous";
        /** thumbnail url*/
        public static final String _THUMB_URL = "thumb_url";
        /** medium image url*/
        public static final String _MEDIUM_URL = "medium_url";
    }

    /** chat table fields */
    public interface ChatRow {

                /**
                 * The chats key column is uid, and together with type it forms the primary key.
                 */
                public static final String _ID = "uid";
                public static final String _TYPE = "type";
                public static final String _TIME = "t";
                public static final String _NAME = "name";
                public static final String _ICON = "icon";
                public static final String _MSG_ID = "msgid";
                public static final String _DATA = "data";
                /** @ mention marker of the session */
                public static final String _AT = "at";
                /** @ mention type */
                public static final String _AT_TYPE = "attype";
                /** identification mark */
                public static final String _IDENTIFY_V = "identify_v";
                /** photo frame url */
                public static final String _PHOTO_FRAME = "box_url";
                /** anonymous flag */
                public static final String _ANONYMOUS = "anonymous";
                /** medium image url*/
                public static final String _MEDIUM_URL = "medium_url";
                /** thumbnail url*/
                public static final String _THUMB_URL = "thumb_url";
    }

    /** user table fields */
    @Deprecated
    public interface UserRow {

        public static final String _ID = "uid";
        public static final String _NAME = "name";
        public static final String _ICON = "icon";
    }

    /**
     * Maps a query cursor to a result.
     */
        public interface RowMapping<T> {

        /**
         * Builds the result from the cursor
         * @param cursor cursor
         * @return mapped data
         */
        T map(Cursor cursor);
    }

    /**
     * Listener notified when the database helper is released.
     */
        public interface LifeCycleListener {

        /**
         * Called on release
         */
        void onRelease();
    }

    /**
     * Zero-length array used only as the monitor that serialises every database operation below;
     * release and openDatabase lock on the helper object instead.
     */
    private final byte[] mLock = new byte[0];

    /** sqlite database*/
    private SQLiteDatabase mSQLiteDatabase = null;

    /** sqlite helper*/
    private SQLiteHelper mSQLiteHelper = null;

    /** life-cycle listeners*/
    private List<LifeCycleListener> mLifeCycleListeners;

    /** single instance */
    private static DatabaseHelper INSTANCE;
    /**
     * Name of the database the current INSTANCE opened; instance() compares it with the requested
     * name to decide whether to switch databases.
     */
    private static String mDbName;

    /** Returns the helper for the database of the given uid */
    public static synchronized DatabaseHelper getInstance(Context context, String uid) {
        // Maps the uid to a file name first, so in test mode uid "123" opens database "123_test".
        return instance(context, getDbNameFromUserId(uid));
    }

    /**
     * Three cases: no instance or one whose open failed gets a new helper; a non-null name that
     * differs from the open one releases the old helper and builds a new one; otherwise the
     * current one is returned. A null name with a valid instance returns whatever database is
     * open.
     */
    private static synchronized DatabaseHelper instance(Context context, String dbName) {
        if (null == INSTANCE || !INSTANCE.isValid()) {
            INSTANCE = new DatabaseHelper(context.getApplicationContext(), dbName);
        } else if (dbName != null && !TextUtils.equals(dbName, mDbName)) {
            INSTANCE.release();
            INSTANCE = new DatabaseHelper(context.getApplicationContext(), dbName);
        }
        return INSTANCE;
    }

    /**
     * dbName is the database name derived from the uid
     */
    private DatabaseHelper(Context context, String dbName) {
        // The helper is created with DB_VERSION, so opening the file runs onCreate for a new
        // database or onUpgrade from its stored version.
        mSQLiteHelper = new SQLiteHelper(context.getApplicationContext(), dbName, null, DB_VERSION);
        mDbName = dbName;
        mLifeCycleListeners = new ArrayList<LifeCycleListener>();
        // If this first open fails, mSQLiteDatabase stays null, isValid() returns false and the
        // next instance() call builds a fresh helper.
        try {
            openDatabase();
        } catch (Exception igr) {
            // ignored; every operation opens the database again
        }
    }

    /**
     * Null or empty uids are returned unchanged, so no suffix is added to them even in test mode.
     */
    private static String getDbNameFromUserId(String uid) {
        if (Constants.isTestMode && !TextUtils.isEmpty(uid)) {
            // test mode uses a separate database
            uid += "_test";
        }
        return uid;
    }


    /**
     * Converts the map into ContentValues
     * @param map data
     * @return the values, or null if the map is empty
     */
    public static ContentValues map2ContentValues(final Map<String, Object> map) {
        // An empty map yields null rather than empty ContentValues; insert(table, hack, map) then
        // passes null values on to SQLiteDatabase.insert.
        if (null == map || map.size() == 0) {
            return null;
        }
        final ContentValues cv = new ContentValues();
        for (Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // Each known boxed type goes to its own ContentValues.put overload so SQLite stores it
            // with its own type instead of as text.
            if (null == value) {
                cv.putNull(key);
            } else if (value instanceof Boolean) {
                cv.put(key, (Boolean) value);
            } else if (value instanceof Byte) {
                cv.put(key, (Byte) value);
            } else if (value instanceof Short) {
                cv.put(key, (Short) value);
            } else if (value instanceof Integer) {
                cv.put(key, (Integer) value);
            } else if (value instanceof Float) {
                cv.put(key, (Float) value);
            } else if (value instanceof Long) {
                cv.put(key, (Long) value);
            } else if (value instanceof Double) {
                cv.put(key, (Double) value);
            } else if (value instanceof String) {
                cv.put(key, (String) value);
            } else if (value instanceof byte[]) {
                cv.put(key, (byte[]) value);
            } else if (value instanceof ContentValues) {
                // A nested ContentValues is merged in by its own keys; the map key it was stored
                // under is not used.
                cv.putAll((ContentValues) value);
            } else {
                // Any other object is stored as its toString() text, e.g. a StringBuilder holding
                // "abc" becomes "abc".
                cv.put(key, value.toString());
            }
        }
        return cv;
    }


    /**
     * Checks whether the table has the given column
     * @param db database
     * @param tableName table name
     * @param columnName column
     * @return true if the column exists, otherwise false
     */
    private static boolean existsColumnInTable(SQLiteDatabase db, String tableName,
            String columnName) {
        // Any failure, such as a missing table, makes the result false, so callers treat the
        // column as absent and try to add it.
        boolean rtn = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but the cursor still knows the column names, so
            // getColumnIndex returns -1 exactly when the column is missing.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int cloumnIndex = cursor.getColumnIndex(columnName);
            if (cloumnIndex != -1) {
                rtn = true;
            }
        } catch (Exception e) {
            rtn = false;
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rtn;
    }

    /**
     * Records a database exception
     * @param table      Operation table
     * @param method     Operation
     * @param cv         Operation data
     * @param throwable  Exception
     */
    private static void exceptionLog(String table, String method, ContentValues cv, Throwable throwable) {
        // The event label is "table" followed by the table name; the values are sent as text or
        // "null", along with the method text and the exception's string form or an empty string.
        StatSDK.onEvent(QsbkApp.mContext, "db_exception", "table" + table, cv == null ? "null" : cv.toString(),
                method, throwable == null ? "" : throwable.toString());
    }

    /**
     * Listeners are told first, while the database is still open, then the list is cleared so a
     * later release notifies nobody. Closing the helper and the database and clearing INSTANCE
     * makes the next getInstance build a new helper.
     */
    public synchronized void release() {
        for (LifeCycleListener listener : mLifeCycleListeners) {
            if (null != listener) {
                listener.onRelease();
            }
        }
        mLifeCycleListeners.clear();

        // Setting the helper to null makes isValid() false even if something still holds this
        // object.
        if (null != mSQLiteHelper) {
            mSQLiteHelper.close();
            mSQLiteHelper = null;
        }

        if (null != mSQLiteDatabase) {
            mSQLiteDatabase.close();
        }
        mSQLiteDatabase = null;

        // Clears the shared reference so instance() creates a new helper on the next request.
        INSTANCE = null;
    }

    /**
     * Is the SQLite database valid
     *
     * @return
     */
    public boolean isValid() {
        // Only checks that both references exist; a closed but non-null database still counts as
        // valid, and openDatabase reopens it on the next operation.
        return mSQLiteHelper != null && mSQLiteDatabase != null;
    }

    /**
     * openDatabase
     */
    private synchronized void openDatabase() throws SQLiteDatabaseInvalidException {
        // Reopens when there is no database or it was closed, e.g. after doCloseDatabase. Any
        // exception from getWritableDatabase, including one thrown by onCreate or onUpgrade,
        // becomes SQLiteDatabaseInvalidException, which every caller here catches.
        try {
            if (null == mSQLiteDatabase || !mSQLiteDatabase.isOpen()) {
                // getWritableDatabase is where the helper creates or migrates the schema on the
                // first open.
                mSQLiteDatabase = mSQLiteHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            throw new SQLiteDatabaseInvalidException(e.getMessage());
        }
    }

    /**
     * Checked exception carrying only the message of the failure that prevented opening the
     * database.
     */
    class SQLiteDatabaseInvalidException extends Exception {

        public SQLiteDatabaseInvalidException(String msg) {
            super(msg);
        }
    }

    /**
     * The database stays open while the single instance is in use, so nothing is closed here
     */
    private synchronized void closeDatabase() {
    }

    /**
     * Closes the connection without clearing the reference, so isValid() stays true and the next
     * operation reopens it through openDatabase.
     */
    public synchronized void doCloseDatabase() {
        mSQLiteDatabase.close();
    }

    /**
     * query tool
     *
     * @param distinct whether each row should be unique
     */
    public <T> T query(boolean distinct, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
            RowMapping<T> mapping) {
        // Returns null when mapping is null or when opening, querying or mapping throws. The
        // mapping runs while the cursor is open and the cursor is closed right after, so a
        // RowMapping must copy what it needs and not keep the cursor.
        T rtn = null;
        synchronized (mLock) {
            Cursor cursor = null;
            try {
                if (null != mapping) {
                    openDatabase();
                    cursor = mSQLiteDatabase.query(distinct, table, columns, selection,
                            selectionArgs, groupBy, having, orderBy, limit);
                    // The cursor is not positioned first; the mapping has to move it itself.
                    rtn = mapping.map(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                // closeDatabase does nothing, so the connection stays open for the next call.
                closeDatabase();
            }
        }
        return rtn;
    }

    /**
     * insert tool
     *
     * @param table database table
     * @param nullColumnHack column set to null when the values are empty
     * @param cv field values
     * @return row id, or -1 on failure
     */
    public long insert(String table, String nullColumnHack, ContentValues cv) {
        // Catches Throwable rather than Exception, so even errors are logged and reported to
        // StatSDK, and the result stays -1.
        long rtn = -1;
        synchronized (mLock) {
            try {
                openDatabase();
                // SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so
                // constraint failures give -1 here without a StatSDK report.
                rtn = mSQLiteDatabase.insert(table, nullColumnHack, cv);
            } catch (Throwable e) {
                e.printStackTrace();
                exceptionLog(table, nullColumnHack, cv, e);
            } finally {
                closeDatabase();
            }
        }
        return rtn;
    }

    /**
     * insert tool
     *
     * @param table database table
     * @param nullColumnHack column set to null when the values are empty
     * @param map field's data
     * @return row id, or -1 on failure
     */
    public long insert(String table, String nullColumnHack, Map<String, Object> map) {
        // A null or empty map becomes null values, handled as in the ContentValues overload.
        ContentValues cv = map2ContentValues(map);
        return insert(table, nullColumnHack, cv);
    }

    /**
     * insert tool
     *
     * @param table database table
     * @param nullColumnHck column set to null when the values are empty
     * @param list field data set
     * @return number of inserted rows, or -1 if the list is empty
     */
    public int insert(String table, String nullColumnHck, List<ContentValues> list) {
        // A null or empty list returns -1 without opening the database; otherwise the result
        // starts at 0 and counts the rows insert accepted.
        int rtn = -1;
        if (null == list || list.isEmpty()) {
            return rtn;
        }
        synchronized (mLock) {
            ContentValues cv = null;
            rtn = 0;
            try {
                openDatabase();
                mSQLiteDatabase.beginTransaction();
                Iterator<ContentValues> it = list.iterator();
                while (it.hasNext()) {
                    cv = it.next();
                   // Rows rejected by insert return -1 and are skipped without stopping the batch,
                   // e.g. three rows where the second breaks a unique index give a result of 2 and
                   // the other two rows are committed.
                   long value = mSQLiteDatabase.insert(table, nullColumnHck, cv);
                    if (value > -1) {
                        rtn++;
                    }
                }
                // Reached only when no statement threw; if one did, endTransaction below rolls
                // back every row of the batch, while the returned number keeps the count reached
                // before the throw.
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                // The method text looks like "hack,3:1": the null-column hack, the list size and
                // how many rows were inserted before the failure, with the values of the row being
                // processed.
                exceptionLog(table, nullColumnHck + "," + list.size() + ":" + rtn, cv, e);
            } finally {
                // inTransaction guards the case where openDatabase threw before beginTransaction,
                // so endTransaction is not called without a matching begin.
                if (null != mSQLiteDatabase && mSQLiteDatabase.inTransaction()) {
                    mSQLiteDatabase.endTransaction();
                }
                closeDatabase();
            }
        }
        return rtn;
    }

    /**
     * Replaces the rows in the database
     * @param table database table
     * @param nullColumnHck column set to null when the values are empty
     * @param list field data set
     */
    public void replace(String table, String nullColumnHck, List<ContentValues> list) {
        // A null or empty list returns without touching the database.
        if (null == list || list.isEmpty()) {
            return;
        }
        synchronized (mLock) {
            try {
                openDatabase();
                mSQLiteDatabase.beginTransaction();
                for (ContentValues cv : list) {
                    // SQLiteDatabase.replace deletes a row that clashes on a primary key or unique
                    // index and inserts the new one; a row it cannot write is skipped without
                    // ending the transaction.
                    mSQLiteDatabase.replace(table, nullColumnHck, cv);
                }
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != mSQLiteDatabase && mSQLiteDatabase.inTransaction()) {
                    mSQLiteDatabase.endTransaction();
                }
                closeDatabase();
            }
        }
    }

    /**
     * update tool
     *
     * @param table database table
     * @param cv field values
     * @param whereClause clause
     * @param whereArgs parameters
     * @return number of changed rows
     */
    public int update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed, or 0 if opening or updating throws.
        synchronized (mLock) {
            try {
                openDatabase();
                // The finally block still runs after this return, so the lock is held until the
                // statement has completed.
                return mSQLiteDatabase.update(table, cv, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        return 0;
    }

    /**
     * delete tool
     *
     * @param table database table
     * @param whereClause clause
     * @param whereArgs parameters
     * @return number of deleted rows
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of deleted rows, or 0 when the database cannot be opened or the
        // statement fails.
        synchronized (mLock) {
            try {
                openDatabase();
                return mSQLiteDatabase.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        return 0;
    }

    /**
     * Deletes the rows whose id field is in the given values
     *
     * @param table data
     * @param idField id field
     * @param args ids
     * @return number of deleted rows
     */
    public int deleteIds(String table, String idField, String... args) {
        // Builds one placeholder per id, e.g. idField "uid" with args "1","2","3" gives the clause
        // "uid in(?,?,?)" bound to those three values. Null or empty args return 0 without
        // touching the database.
        if (null != args && args.length > 0) {
            StringBuffer buffer = new StringBuffer();
            String[] strings = new String[args.length];
            for (int i = 0; i < strings.length; i++) {
                buffer.append('?').append(',');
                strings[i] = String.valueOf(args[i]);
            }

            // Removes the comma after the last placeholder.
            buffer.deleteCharAt(buffer.length() - 1);
            StringBuffer buffer2 = new StringBuffer(idField);
            buffer2.append(" in(").append(buffer).append(')');
            // Values are bound as arguments rather than joined into the SQL, so ids containing
            // quotes cannot change the clause.
            return delete(table, buffer2.toString(), strings);
        }
        return 0;
    }

    /**
     * Deletes all rows of the table
     *
     * @param table data
     * @return number of deleted rows
     */
    public int deleteAll(String table) {
        // A where clause of "1" matches every row and makes SQLiteDatabase.delete report how many
        // it removed, where a null clause would not give that count.
        return delete(table, "1", null);
    }

    /**
     * Executes the statements in one transaction
     *
     * @param sqls instructions
     */
    public void batchSql(String... sqls) {
        // Runs all statements in one transaction: if any throws, endTransaction rolls back the
        // ones before it too. A null or empty list does nothing.
        if (null == sqls || sqls.length == 0) {
            return;
        }
        synchronized (mLock) {
            try {
                openDatabase();
                mSQLiteDatabase.beginTransaction();
                for (String sql : sqls) {
                    mSQLiteDatabase.execSQL(sql);
                }
                // Only reached when every statement succeeded.
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != mSQLiteDatabase && mSQLiteDatabase.inTransaction()) {
                    mSQLiteDatabase.endTransaction();
                }
                closeDatabase();
            }
        }
    }

    /**
     * Runs a counting query and returns the first column of the first row
     *
     * @param sql statistical sentence
     * @param args the parameters
     * @return
     */
    public int rawQuery(String sql, String[] args) {
        // Returns the first column of the first row as an int, so it suits COUNT or SUM queries;
        // no rows or any failure give 0.
        int rs = 0;
        synchronized (mLock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = mSQLiteDatabase.rawQuery(sql, args);
                // moveToFirst is false for an empty result, leaving rs at 0.
                if (cursor.moveToFirst()) {
                    rs = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return rs;
    }

    /**
     * Runs each query in order, using args[i] as the bindings of sqls[i], so args needs at least
     * as many entries as sqls. A query with no rows gives 0 at its position; if one throws, the
     * results so far are kept and the later positions stay 0, e.g. two queries with the second
     * failing give {n, 0}.
     */
    public int[] rawQuery(String[] sqls, String[][] args) {
        Cursor cursor[] = new Cursor[sqls.length];
        int rs[] = new int[sqls.length];
        synchronized (mLock) {
            try {
                openDatabase();

                for (int i = 0; i < sqls.length; i++) {
                    // Result for position i is taken from its own cursor before the previous
                    // cursor is closed, so at most two cursors are open at once.
                    cursor[i] = mSQLiteDatabase.rawQuery(sqls[i], args[i]);
                    if (cursor[i].moveToFirst()) {
                        rs[i] = cursor[i].getInt(0);
                    }

                    // The last cursor is not closed in the loop; the finally block closes it
                    // together with any cursor left open by an exception.
                    if (i > 0) {
                        cursor[i - 1].close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
                // isClosed skips the cursors the loop already closed, and null skips positions
                // never reached.
                for (Cursor cursor2 : cursor) {
                    if (null != cursor2 && !cursor2.isClosed()) {
                        cursor2.close();
                    }
                }
            }
        }

        return rs;
    }

    /**
     * Execute database
     *
     * @param sql statement
     * @param bindArgs the parameters
     */
    public void execSql(String sql, Object[] bindArgs) {
        // An empty or null statement returns without opening the database; otherwise the statement
        // runs with bindArgs as positional arguments and failures are only printed.
        if (TextUtils.isEmpty(sql)) {
            return;
        }
        synchronized (mLock) {
            try {
                openDatabase();
                mSQLiteDatabase.execSQL(sql, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Add Lifecycle hook
     *
     * @param l  Listener
     * @return   True if added successfully
     */
    public boolean addLifeCycleListener(LifeCycleListener l) {

        // Prevents double registration, so a listener is told at most once per release; a second
        // add of the same listener returns false.
        if (mLifeCycleListeners.contains(l)) {
            return false;
        }
        return mLifeCycleListeners.add(l);
    }

    /**
     * Remove Lifecycle hook
     *
     * @param l  Listener
     * @return   True if removed successfully
     */
    public boolean removeLifeCycleListener(LifeCycleListener l) {

        // Returns false when the listener was not registered.
        return mLifeCycleListeners.remove(l);
    }

    /**
     * Is the Lifecycle listener registered
     *
     * @param l  Listener
     * @return   True if registered
     */
    public boolean containsLifeCycleListener(LifeCycleListener l) {

        return mLifeCycleListeners.contains(l);
    }

    /**
     * sqlite assistant
     *
     */
    private static class SQLiteHelper extends SQLiteOpenHelper {

                /**
                 * Set when the version 6 step runs during this onUpgrade pass, so the version 7
                 * case does not run the same migration again. Example: upgrading from 5 runs it at
                 * 6 only; upgrading from 6 runs it at 7.
                 */
                private boolean mIsFrom6to7 = false;

        public SQLiteHelper(Context context, String name, CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        /*
         * (non JavaDoc )
         *
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate (android.database.sqlite. SQLite Database)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
                        // A new database gets the current schema directly from the CREATE strings,
                        // so none of the onUpgrade steps run for it.
                        db.execSQL(CREATE_TABLE_FOUND_FRAGMENT);
                        db.execSQL(CREATE_TABLE_CHATS);
            db.execSQL(CREATE_TABLE_MESSAGES);
            db.execSQL(CREAT_TABLE_DRAFTS);

            db.execSQL("create index idx_time on " + TABLE_CHAT + "("
                    + ChatRow._TIME + ");");
            db.execSQL("create index idx_" + MessageRow._UID + " on " + TABLE_MESSAGES + "("
                    + MessageRow._UID + ");");
            db.execSQL("create unique index idx_" + MessageRow._MSG_ID + " on " + TABLE_MESSAGES + "("
                    + MessageRow._MSG_ID + ");");
            db.execSQL("create index idx_" + MessageRow._STATE + " on " + TABLE_MESSAGES + "("
                    + MessageRow._STATE + ");");

            db.execSQL("create index idx_draft_time on " + TABLE_DRAFTS + "("
                    + DraftRow._TIME + ");");
            // dbv3 needs g_messages before its sqlite_sequence insert, which it creates itself, so
            // the group tables come after the base tables without depending on them.
            dbv3(db);
            dbv4(db);
            dbv10(db);
            // The collection table is created here directly instead of through dbv8; both run the
            // same statement.
            db.execSQL(CREATE_TABLE_LATEST_USED_COLLECTION);
        }

        /** v3 Create database */
        private void dbv3(SQLiteDatabase db) {
            // Shared by onCreate and the version 3 upgrade, so a database built either way has the
            // same group tables and indexes.
            db.execSQL(CREATE_GROUPS);
            // g_messages uses AUTOINCREMENT, so creating it creates sqlite_sequence, which the
            // following insert needs. The seed is Long.MAX_VALUE / 2 = 4611686018427387903, so the
            // first group message id is 4611686018427387904.
            db.execSQL(CREATE_GROUP_MESSAGES);
            // The minimum group message IDs from 0x4000000000000000 to start
            db.execSQL("insert into sqlite_sequence (name, seq) values ( '" + TABLE_GROUP_MESSAGES
                    + "', " + (Long.MAX_VALUE / 2) + " );");
            // Plain index on gid for lookups of a group's row.
            db.execSQL("create index idx_" + GroupRow._GID + " on " + TABLE_GROUPS + "("
                    + GroupRow._GID + ");");
            db.execSQL("create index idx_gmsg_" + GroupMessageRow._GID + " on " + TABLE_GROUP_MESSAGES
                    + "(" + GroupMessageRow._GID + ");");
            // Unique msgid index: inserting a group message with an existing msgid fails, and
            // replace removes the older row instead.
            db.execSQL("create unique index idx_gmsg_" + GroupMessageRow._MSG_ID + " on "
                    + TABLE_GROUP_MESSAGES + "(" + GroupMessageRow._MSG_ID + ");");
            db.execSQL("create index idx_gmsg_" + GroupMessageRow._STATE + " on " + TABLE_GROUP_MESSAGES
                    + "(" + GroupMessageRow._STATE + ");");
        }

        /** v4 database with group announcement table */
        private void dbv4(SQLiteDatabase db) {
            // Creates the group notice table; used both by onCreate and by the version 4 upgrade.
            db.execSQL(CREATE_TABLE_GROUP_NOTICE);
        }

            /**
             * Same statement as the one onCreate runs last; IF NOT EXISTS makes it harmless on a
             * database that already has the table.
             */
            private void dbv8(SQLiteDatabase db) {
                    db.execSQL(CREATE_TABLE_LATEST_USED_COLLECTION);
            }

            /**
             * Data-only migration for version 9: it fills mtype of some type 20 messages from
             * their JSON and changes no schema.
             */
            private void dbv9(SQLiteDatabase db) {
                    LogUtil.e("DEV 9----");
                    // Runs only with a logged-in user; otherwise the existing mtype values stay as
                    // they are.
                    if (QsbkApp.isUserLogin()) {
                            String selection = "type=?";
                            String[] selectionArgs = new String[]{"20"};
                            // Reads rows of type 20 newest first into a list and closes the
                            // cursor, so the updates below run after the cursor is closed rather
                            // than while it walks the same table.
                            Cursor query = db.query(false, TABLE_MESSAGES, null, selection, selectionArgs, null,
                                            null, "id DESC ", null);
                            List<ChatMsg> list = new ArrayList<ChatMsg>();
                            ChatMsg chat = null;
                            // For an empty result moveToFirst returns false and isAfterLast is
                            // true, so the loop does not run.
                            query.moveToFirst();
                            while (!query.isAfterLast()) {
                                    chat = new ChatMsg();
                                    chat.data = query.getString(query.getColumnIndex(MessageRow._DATA));
                                    chat.dbid = query.getLong(query.getColumnIndex(MessageRow._ID));
                                    chat.uid = query.getString(query.getColumnIndex(MessageRow._UID));
                                    list.add(chat);
                                    query.moveToNext();
                            }
                            query.close();

                            JSONObject obj = null;
                            for (ChatMsg m : list) {
                                    try {
                                            obj = new JSONObject(m.data);

                                            // Only messages whose uid equals this fixed value are
                                            // changed; those without jump_data or with an empty
                                            // m_type keep their mtype.
                                            if (TextUtils.equals(m.uid, "21089551")) {
                                                    JSONObject jump_data = obj.optJSONObject("jump_data");
                                                    if (jump_data != null) {
                                                            String m_type = jump_data.optString("m_type");
                                                            if (!TextUtils.isEmpty(m_type)) {
                                                                    if ("s_up".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 4 + " where id=" + m.dbid + ";");
                                                                    } else if ("s_comment".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 5 + " where id=" + m.dbid + ";");
                                                                    } else if ("s_comment_like".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 6 + " where id=" + m.dbid + ";");
                                                                    } else if ("up".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 7 + " where id=" + m.dbid + ";");
                                                                    } else if ("loop".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 8 + " where id=" + m.dbid + ";");
                                                                    } else if ("comment".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 10 + " where id=" + m.dbid + ";");
                                                                    } else if ("promote".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 9 + " where id=" + m.dbid + ";");
                                                                    } else if ("AT".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 12 + " where id=" + m.dbid + ";");
                                                                    } else if ("comment_like".equals(m_type)) {
                                                                            db.execSQL("UPDATE messages SET mtype = " + 11 + " where id=" + m.dbid + ";");
                                                                    } else {
                                                                            // Any m_type not listed above is stored as 13.
                                                                            db.execSQL("UPDATE messages SET mtype = " + 13 + " where id=" + m.dbid + ";");
                                                                    }
                                                            }
                                                    }
                                            }
                                    } catch (JSONException e) {
                                            // A row whose data is not valid JSON is skipped and
                                            // the loop continues with the next message.
                                            e.printStackTrace();
                                    }
                            }
                    }
            }

                        /**
                         * Creates the sync message table and its index
                         * @param db
                         */
                        private void dbv10(SQLiteDatabase db) {
                                // Creates sync_msg and an index over (type, id); runs at creation
                                // and in the version 11 upgrade.
                                db.execSQL(CREATE_TABLE_SYNCMSG);
                                // The column order lets queries that filter on type, or on type
                                // and id, use this one index.
                                db.execSQL("create index idx_" + SyncMsgRow._TYPE + " on " + TABLE_SYNCMSG + "("
                                                + SyncMsgRow._TYPE + "," + SyncMsgRow._ID + ");");
                        }

        /**
         * Adds the group tables and rebuilds the chats and drafts tables
         * with (uid, type) as primary key
         */
        private void update2dbv3(SQLiteDatabase db) {
            // dbv3 runs before and outside the transaction below. If the rebuild throws
            // SQLiteException, the exception is passed on and the whole upgrade fails.
            dbv3(db);
            // Copy session table
            db.beginTransaction();

            // SQLite cannot change the primary key of an existing table, so chats and drafts are
            // copied into temporary tables, dropped, recreated with (uid, type) as key and filled
            // again.
            try {
                String sql = "";
                // The backup table gets bare column names with no types, which SQLite accepts; it
                // only has to hold the seven v3 columns.
                sql = "create temporary table " + TABLE_CHAT + "_backup(" + ChatRow._ID + ", "
                        + ChatRow._NAME + ", " + ChatRow._ICON + ", "
                        + ChatRow._MSG_ID + ", " + ChatRow._DATA + ", " + ChatRow._TIME + ", "
                        + ChatRow._TYPE + ");";
                db.execSQL(sql);
                sql = "insert into " + TABLE_CHAT + "_backup select " + ChatRow._ID + ", "
                        + ChatRow._NAME + ", " + ChatRow._ICON + ", " + ChatRow._MSG_ID + ", "
                        + ChatRow._DATA + ", " + ChatRow._TIME + ", " + ChatRow._TYPE + " from "
                        + TABLE_CHAT + ";";
                db.execSQL(sql);
                // Dropping chats also drops its idx_time index, which is why the index is created
                // again below.
                sql = "drop table " + TABLE_CHAT + ";";
                db.execSQL(sql);
                // v3 chats schema, later columns are added by the following upgrades
                sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(TABLE_CHAT).append("( ")
                        .append(ChatRow._ID).append(" INTEGER,").append(ChatRow._NAME).append(" varchar(50),")
                        .append(ChatRow._ICON).append(" varchar(128),").append(ChatRow._MSG_ID)
                        .append(" varchar(16),").append(ChatRow._DATA).append(" TEXT,")
                        .append(ChatRow._TIME).append(" INTEGER,").append(ChatRow._TYPE).append(" INTEGER,")
                        .append("PRIMARY KEY (").append(ChatRow._ID).append(", ").append(ChatRow._TYPE)
                        .append("));").toString().toLowerCase();
                db.execSQL(sql);
                // Same index as onCreate makes, rebuilt because the drop removed it.
                sql = "create index idx_time on " + TABLE_CHAT + "(" + ChatRow._TIME + ");";
                db.execSQL(sql);
                // INSERT … SELECT without a column list needs the new table to have exactly these
                // seven columns in this order, which is why the v3 schema is written inline
                // instead of using CREATE_TABLE_CHATS with its 14 columns.
                sql = "insert into " + TABLE_CHAT + " select " + ChatRow._ID + ", " + ChatRow._NAME
                        + ", " + ChatRow._ICON + ", " + ChatRow._MSG_ID + ", " + ChatRow._DATA
                        + ", " + ChatRow._TIME + ", " + ChatRow._TYPE + " from " + TABLE_CHAT + "_backup;";
                db.execSQL(sql);
                sql = "drop table " + TABLE_CHAT + "_backup;";
                db.execSQL(sql);

                // Rebuild the drafts table with the type column
                sql = "ALTER TABLE " + TABLE_DRAFTS + " ADD COLUMN type INTEGER;";
                // Drafts before v3 have no type column, so it is added before the copy so every
                // old draft can be carried into the new (uid, type) key.
                db.execSQL(sql);
                // Every existing draft gets type 0, so two old drafts can only clash if they
                // already had the same uid.
                sql = "UPDATE " + TABLE_DRAFTS + " SET type = 0;";
                db.execSQL(sql);
                // Temporary backup with the four drafts columns in the order the new table
                // declares them.
                sql = "create temporary table " + TABLE_DRAFTS + "_backup(" + DraftRow._ID + ", "
                        + DraftRow._DATA + ", " + DraftRow._TYPE + ", " + DraftRow._TIME
                        + ");";
                db.execSQL(sql);
                sql = "insert into " + TABLE_DRAFTS + "_backup select " + DraftRow._ID
                        + ", " + DraftRow._DATA + ", " + DraftRow._TYPE + ", "
                        + DraftRow._TIME + " from " + TABLE_DRAFTS + ";";
                db.execSQL(sql);
                sql = "drop table " + TABLE_DRAFTS + ";";
                db.execSQL(sql);
                // The current drafts schema can be used here because its columns are exactly uid,
                // data, type and t, matching the select below.
                db.execSQL(CREAT_TABLE_DRAFTS);
                sql = "create index idx_draft_time on " + TABLE_DRAFTS + "("
                        + DraftRow._TIME + ");";
                db.execSQL(sql);
                sql = "insert into " + TABLE_DRAFTS + " select " + DraftRow._ID + ", "
                        + DraftRow._DATA + ", " + DraftRow._TYPE + ", " + DraftRow._TIME
                        + " from " + TABLE_DRAFTS + "_backup;";
                db.execSQL(sql);
                sql = "drop table " + TABLE_DRAFTS + "_backup;";
                db.execSQL(sql);

                // The transaction is marked successful only when every statement above succeeded.
                // Otherwise endTransaction restores chats and drafts as they were, and the exception
                // stops the upgrade so it is tried again on the next open.
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
                // Rethrowing makes onUpgrade fail, so the stored database version is not raised
                // and the whole upgrade is tried again.
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        /** Adds the group announcement table */
        private void update3dbv4(SQLiteDatabase db) {
            // Adds group_notice; IF NOT EXISTS keeps it harmless if the table is already there.
            dbv4(db);
        }

        /** Adds the @ field to the chats table */
        private void update4dbv5(SQLiteDatabase db) {
            // Add @ field and initialize it
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._AT)) {
                // The column check lets this step run on a table that already has the at column
                // without failing on a duplicate ALTER.
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._AT
                        + " INTEGER;";
                db.execSQL(sql);
                // Existing chats get 0 instead of NULL for the new column.
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._AT + " = 0;";
                db.execSQL(sql);
            }
        }

        /**
         * Migration for both versions 6 and 7, guarded by the mtype column check, so the second
         * call finds the column and does nothing.
         */
        private void update5dbv6Andv6tov7(SQLiteDatabase db) {
            // When mtype already exists the whole step is skipped, including the data fill below.
            if (!existsColumnInTable(db, TABLE_MESSAGES, MessageRow._MTYPE)) {
                // Add "mtype" field to tell the kind of pushed message
                String sql = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageRow._MTYPE + " INTEGER;";
                db.execSQL(sql);

                // Every message starts at mtype 0; the loop below only changes type 20 messages
                // with a recognised jump value.
                sql = "UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._MTYPE + " = 0;";
                db.execSQL(sql);

                // Without a logged-in user all messages keep mtype 0.
                if (QsbkApp.isUserLogin()) {
                    String selection = MessageRow._TYPE + "=?";
                    String[] selectionArgs = new String[]{String.valueOf(20)};
                    // Reads ids and JSON of type 20 messages newest first into memory and closes
                    // the cursor before any update runs.
                    Cursor query = db.query(false, TABLE_MESSAGES, null, selection, selectionArgs, null, null, MessageRow._ID + " DESC ", null);
                    List<ChatMsg> list = new ArrayList<ChatMsg>();
                    ChatMsg chat = null;
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        chat = new ChatMsg();
                        chat.data = query.getString(query.getColumnIndex(MessageRow._DATA));
                        chat.dbid = query.getLong(query.getColumnIndex(MessageRow._ID));
                        list.add(chat);
                        query.moveToNext();
                    }
                    query.close();

                    JSONObject obj = null;
                    for (ChatMsg m : list) {
                        try {
                            obj = new JSONObject(m.data);
                            // optString returns an empty string when jump is missing, so such
                            // messages keep mtype 0.
                            String jump = obj.optString("jump");
                            if (!TextUtils.isEmpty(jump)) {
                                // Maps the three known jump values to 3, 2 and 1; other values
                                // keep 0.
                                if ("comment".equals(jump)) {
                                    db.execSQL("UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._MTYPE + " = " + 3 + " where id=" + m.dbid + ";");
                                } else if ("comment_at".equals(jump)) {
                                    db.execSQL("UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._MTYPE + " = " + 2 + " where id=" + m.dbid + ";");
                                } else if ("like".equals(jump)) {
                                    db.execSQL("UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._MTYPE + " = " + 1 + " where id=" + m.dbid + ";");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /** Adds the recently used collection table */
        private void update7dbv8(SQLiteDatabase db) {
            // Adds the recently used collection table at version 8.
            dbv8(db);
        }

                /**
                 * Version 9 step; see dbv9 for the rows it changes.
                 */
                private void update8dbv9(SQLiteDatabase db) {
                        dbv9(db);
                }

                private void update9dbv10(SQLiteDatabase db) {
                }

                /**
                 * The sync message table is added at version 11, which is why onCreate also calls
                 * dbv10.
                 */
                private void update10dbv11(SQLiteDatabase db) {
                        dbv10(db);
                }

        /** Adds the @ type field to the chats table */
        private void update11dbv12(SQLiteDatabase db) {
            // Add @ type field and initialize it
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._AT_TYPE)) {
                // Guarded like the other column steps; existing chats get attype 0.
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._AT_TYPE
                        + " INTEGER;";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._AT_TYPE + " = 0;";
                db.execSQL(sql);
            }
        }

        /** Adds the identification fields */
        private void update12dbv13(SQLiteDatabase db) {
            // Adds the identify column to chats and messages separately, each guarded by its own
            // check, so a half-finished earlier run only adds what is missing.
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._IDENTIFY_V)) {
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._IDENTIFY_V
                        + " INTEGER;";
                db.execSQL(sql);
                // New columns already read as NULL, so this update leaves the values unchanged.
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._IDENTIFY_V + " = null;";
                db.execSQL(sql);
                LogUtil.d("update sql  12 to 13" + TABLE_CHAT);
            }

            if (!existsColumnInTable(db, TABLE_MESSAGES, MessageRow._IDENTIFY_V)) {
                String sql = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageRow._IDENTIFY_V
                        + " INTEGER;";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._IDENTIFY_V + " = null;";
                db.execSQL(sql);
                LogUtil.d("update sql  12 to 13 " + TABLE_MESSAGES);
            }
        }

        /** Adds the photo frame (box_url) fields */
        private void update13dbv14(SQLiteDatabase db) {
            // Adds box_url to chats and messages, each only when missing.
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._PHOTO_FRAME)) {
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._PHOTO_FRAME
                        + " VARCHAR(128);";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._PHOTO_FRAME + " = null;";
                db.execSQL(sql);
                LogUtil.d("update sql  13 to 14" + TABLE_CHAT);
            }

            if (!existsColumnInTable(db, TABLE_MESSAGES, MessageRow._PHOTO_FRAME)) {
                String sql = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageRow._PHOTO_FRAME
                        + " VARCHAR(128);";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._PHOTO_FRAME + " = null;";
                db.execSQL(sql);
                LogUtil.d("update sql  13 to 14 " + TABLE_MESSAGES);
            }
        }

        /** Adds the anonymous and image url fields */
        private void update14dbv15(SQLiteDatabase db) {
            // Adds anonymous, thumb_url and medium_url to chats and to messages; each of the six
            // columns is checked and added on its own.
            LogUtil.w(TAG, "update14dbv15。。。");
            // Existing chats get anonymous 0, while existing messages below get NULL for the same
            // column.
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._ANONYMOUS)) {
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._ANONYMOUS + " INTEGER;";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._ANONYMOUS + " = 0;";
                db.execSQL(sql);
                LogUtil.d(TAG, "update sql add anonymous  14 to 15" + TABLE_CHAT);
            }
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._THUMB_URL)) {
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._THUMB_URL + " INTEGER;";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._THUMB_URL + " = null;";
                db.execSQL(sql);
                LogUtil.d(TAG, "update sql add thumb 14 to 15" + TABLE_CHAT);
            }
            if (!existsColumnInTable(db, TABLE_CHAT, ChatRow._MEDIUM_URL)) {
                String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._MEDIUM_URL + " INTEGER;";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._MEDIUM_URL + " = null;";
                db.execSQL(sql);
                LogUtil.d(TAG, "update sql  addmedium  14 to 15" + TABLE_CHAT);
            }

            if (!existsColumnInTable(db, TABLE_MESSAGES, MessageRow._ANONYMOUS)) {
                String sql = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageRow._ANONYMOUS + " INTEGER;";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._ANONYMOUS + " = null;";
                db.execSQL(sql);
                LogUtil.d(TAG, "update sql add anonymous  14 to 15 " + TABLE_MESSAGES);
            }

            if (!existsColumnInTable(db, TABLE_MESSAGES, MessageRow._THUMB_URL)) {
                String sql = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageRow._THUMB_URL + " VARCHAR(128);";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._THUMB_URL + " = null;";
                db.execSQL(sql);
                LogUtil.d(TAG, "update sql add thumb  14 to 15 " + TABLE_MESSAGES);
            }

            if (!existsColumnInTable(db, TABLE_MESSAGES, MessageRow._MEDIUM_URL)) {
                String sql = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + MessageRow._MEDIUM_URL + " VARCHAR(128);";
                db.execSQL(sql);
                sql = "UPDATE " + TABLE_MESSAGES + " SET " + MessageRow._MEDIUM_URL + " = null;";
                db.execSQL(sql);
                LogUtil.d(TAG, "update sql add medium  14 to 15 " + TABLE_MESSAGES);
            }
        }

        /*
         * (non JavaDoc )
         *
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade (android.database.sqlite. SQLite Database , int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Walks every version from oldVersion + 1 up to newVersion and runs that version's
            // step, so steps always apply in order; e.g. 12 to 15 runs cases 13, 14 and 15.
            // SQLiteOpenHelper runs onUpgrade in its own transaction, so a step that throws leaves
            // the stored version unchanged.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {
                    // Version 2 adds the chats type column; every row gets 0, then the single row
                    // with this fixed uid gets 2.
                    case 2:
                        String sql = "ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + ChatRow._TYPE
                                + " INTEGER;";
                        db.execSQL(sql);
                        sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._TYPE + " = 0;";
                        db.execSQL(sql);
                        sql = "UPDATE " + TABLE_CHAT + " SET " + ChatRow._TYPE + " = 2 WHERE "
                                + ChatRow._ID + " = 22584215;";
                        db.execSQL(sql);
                        break;
                    // Rebuilds chats and drafts around (uid, type); this needs the type column
                    // added by case 2 to exist.
                    case 3:
                        update2dbv3(db);
                        break;
                    case 4:
                        update3dbv4(db);
                        break;
                    case 5:
                        update4dbv5(db);
                        break;
                    case 6:
                                                // The flag is set before the call so case 7 in this
                                                // same pass skips the step.
                                                mIsFrom6to7 = true;
                        update5dbv6Andv6tov7(db);
                        break;
                                        case 7:
                                                // Reached alone when upgrading from version 6, where
                                                // case 6 did not run in this pass.
                                                if (!mIsFrom6to7) {
                                                        update5dbv6Andv6tov7(db);
                                                }
                                                break;
                                        case 8:
                                                update7dbv8(db);
                                                break;
                    case 9:
                        update8dbv9(db);
                        break;
                                        case 10:
                                                update9dbv10(db);
                                                break;
                                        case 11:
                                                update10dbv11(db);
                                                break;
                    case 12:
                        update11dbv12(db);
                        break;
                    case 13:
                        update12dbv13(db);
                        break;
                    case 14:
                        update13dbv14(db);
                        break;
                    case 15:
                        update14dbv15(db);
                        break;
                    // Versions without a step, such as any number above 15, do nothing here.
                    default:
                        break;
                }
            }
        }
    }
}
