/*
 * Reads and writes the audio clip table through a shared database helper, turning rows into
 * audioClipInfo objects and back. getInstance hands out one lazily created provider, whose
 * constructor takes the helper from DatabaseHelper.getInstance. Names act as keys: addAudioClip
 * checks isAlreadyStoredInClipInfoTable before inserting, getClipInfoList looks up a name with
 * getAudioClipByName to find where a page begins, and updatePathForAudioClip matches on name. The
 * list and single-row reads close their cursors and catch exceptions. The Cursor-returning methods
 * leave their cursors open for the caller.
 */
package com.zaltavan.nakalappindia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to query the audioClipInfo database table
 */
public class audioClipInfoProvider {

    private static final String LOG_TAG = "audioClipInfoProvider";

    /**
     * Leaves dbHelper unset; only the Context constructor connects a provider to the database.
     */
    protected audioClipInfoProvider() {
    }

    /**
     * Shared instance made on the first getInstance call; later calls return it whatever context
     * they pass.
     */
    private static audioClipInfoProvider instance = null;
    private DatabaseHelper dbHelper = null;

    /**
     * Constructor
     *
     * @param context Gets a reference to the context object passed in
     *                and stores the same for use in doing queries
     */
    public audioClipInfoProvider(Context context) {
        // Calls context.toString(), so a null context throws here before the helper is fetched.
        Log.v(LOG_TAG, "context=" + context.toString());
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * synchronized so that two threads calling at once cannot both see null and create two
     * providers.
     */
    public static synchronized audioClipInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new audioClipInfoProvider(context);
        }
        return instance;
    }

    public SQLiteDatabase getConnection() {
        // Each call asks the helper for its writable database rather than keeping one in a field.
        return dbHelper.getWritableDatabase();
    }

    //Close database
    public void closeConnection() {
        dbHelper.close();
    }

    //KEYS FOR AUDIO_CLIP_INFO_TABLE
    public static final String TABLE_NAME = "AUDIO_CLIP_INFO_TABLE";
    /**
     * Column names used in the SQL text and ContentValues below; they must match the column names
     * of the table.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "NAME";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_LANGUAGE = "LANGUAGE";
    public static final String KEY_CATEGORY = "CATEGORY";
    public static final String KEY_TABLE_NAME = "TABLE_NAME";
    public static final String KEY_PATH = "PATH";
    public static final String KEY_ISLOCAL = "ISLOCAL";
    public static final String KEY_UTC_TIMESTAMP = "UTC_TIMESTAMP";
    public static final String KEY_LIKES = "LIKES";
    public static final String KEY_UNUSED1 = "UNUSED1";
    public static final String KEY_CLIP_ID = "CLIP_ID";
    public static final String KEY_SERVER_ID = "SERVER_ID";
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_USER_NAME = "USER_NAME";
    public static final String KEY_CLIP_AWAJ = "CLIP_AWAJ";
    public static final String KEY_CLIP_TAGS = "CLIP_TAGS";
    public static final String KEY_CLIP_CREATED_AT = "CLIP_CREATED_AT";
    public static final String KEY_LOCAL_PATH = "LOCAL_PATH";

    // Escapes single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles each single quote, so don't becomes don''t, which SQLite reads back as one quote
        // inside '...'. A null value becomes the four-letter text null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * @param searchName name of the clip to start the list from, or null to start at the first clip
     * @return list of up to 100 clips
     */
    public List<audioClipInfo> getClipInfoList(String searchName) {
        Log.v(LOG_TAG, "In function getClipInfoList with name = " + searchName);
        List<audioClipInfo> clipInfoList = new ArrayList<audioClipInfo>();

        try {
            // limitValue is the 1-based row position to start from: 1 with no name, otherwise the
            // _id of the named clip. If no clip has that name, getAudioClipByName returns null,
            // getID throws, and the catch below returns the still empty list.
            int limitValue = 1;
            if (searchName == null) {
                limitValue = 1;
            } else {
                audioClipInfo clip = getAudioClipByName(searchName);
                limitValue = clip.getID();
            }

            //Select up to 100 clips starting from the named clip's row
            String sqlQuery = "SELECT * FROM "
                    + TABLE_NAME
                    + " LIMIT 100 OFFSET " + (limitValue - 1);
            // Example: a name whose row has _id 5 gives OFFSET 4, so up to 100 rows are returned
            // starting with the fifth row the query yields; with no name the offset is 0.
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                    sqlQuery, null);
            Log.v(LOG_TAG, sqlQuery);
            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                cursor.moveToFirst();
                int t = 0;
                // Reads exactly getCount rows and copies every column into a new audioClipInfo; if
                // any read throws, the catch returns the clips gathered so far.
                while (t < cursorCount) {
                    audioClipInfo msg = new audioClipInfo();
                    msg.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    msg.setName(cursor.getString(cursor
                            .getColumnIndex(KEY_NAME)));
                    msg.setTitle(cursor.getString(cursor
                            .getColumnIndex(KEY_TITLE)));
                    msg.setLanguage(cursor.getString(cursor
                            .getColumnIndex(KEY_LANGUAGE)));
                    msg.setCategory(cursor.getString(cursor
                            .getColumnIndex(KEY_CATEGORY)));
                    msg.setTableName(cursor.getString(cursor
                            .getColumnIndex(KEY_TABLE_NAME)));
                    msg.setPath(cursor.getString(cursor
                            .getColumnIndex(KEY_PATH)));
                    msg.setIsLocal(cursor.getInt(cursor
                            .getColumnIndex(KEY_ISLOCAL)));
                    msg.setUtcTimeStamp(cursor.getString(cursor
                            .getColumnIndex(KEY_UTC_TIMESTAMP)));
                    msg.setLikes(cursor.getInt(cursor.getColumnIndex(KEY_LIKES)));
                    msg.setUnUsed1(cursor.getString(cursor
                            .getColumnIndex(KEY_UNUSED1)));
                    msg.setClip_id(cursor.getInt(cursor.getColumnIndex(KEY_CLIP_ID)));
                    msg.setServer_id(cursor.getString(cursor.getColumnIndex(KEY_SERVER_ID)));
                    msg.setUser_id(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
                    msg.setUser_name(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
                    msg.setClip_awaj(cursor.getString(cursor.getColumnIndex(KEY_CLIP_AWAJ)));
                    msg.setClip_tags(cursor.getString(cursor.getColumnIndex(KEY_CLIP_TAGS)));
                    msg.setClip_created_at(cursor.getString(cursor.getColumnIndex(KEY_CLIP_CREATED_AT)));
                    msg.setLocal_path(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_PATH)));
                    clipInfoList.add(msg);
                    Log.v(LOG_TAG, "get clipinfo -- " + msg.toString());
                    t++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception caught in getClipInfoList with message "
                    + e.getMessage());
        }
        return clipInfoList;
    }

    public boolean updatePathForAudioClip(String name, String localPath) {
        Log.v(LOG_TAG, "Inside updatePathForAudioClip fn update path for name = "
                + name + "Local path = " + localPath);
        boolean ret = false;
        try {
            String sql = "UPDATE AUDIO_CLIP_INFO_TABLE set LOCAL_PATH= '"
                    + escapeSql(localPath) + "' WHERE " + KEY_NAME + " = '" + escapeSql(name) + "'";
            Log.v(LOG_TAG, sql);
            // The result of the update call is ignored, so true means only that no exception was
            // thrown, not that a row with this name existed.
            dbHelper.update(sql);

            ret = true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught exception in updatePathForAudioClip ");
        }
        return ret;
    }

    /**
     * True when at least one row has exactly this name; false when none does or the query throws.
     */
    public boolean isAlreadyStoredInClipInfoTable(String name) {
        boolean ret = false;
        try {
            String sql = "SELECT * FROM " + TABLE_NAME
                    + " WHERE " + KEY_NAME + " = '" + escapeSql(name) + "'";
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
            Log.v(LOG_TAG, sql);

            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                ret = true;
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught exception in isAlreadyStoredInClipInfoTable ");
        }
        return ret;
    }

    /**
     * Returns the first row with this name, so any duplicates are not seen; null when no row
     * matches or the query throws.
     */
    public audioClipInfo getAudioClipByName(String name) {
        audioClipInfo msg = null;
        try {
            String sqlQuery = "SELECT * FROM " + TABLE_NAME
                    + " where " + KEY_NAME + " = '" + escapeSql(name) + "'";
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                    sqlQuery, null);
            Log.v(LOG_TAG, sqlQuery);

            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                cursor.moveToFirst();
                msg = new audioClipInfo();
                msg.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                msg.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                msg.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                msg.setLanguage(cursor.getString(cursor
                        .getColumnIndex(KEY_LANGUAGE)));
                msg.setCategory(cursor.getString(cursor
                        .getColumnIndex(KEY_CATEGORY)));
                msg.setTableName(cursor.getString(cursor
                        .getColumnIndex(KEY_TABLE_NAME)));
                msg.setPath(cursor.getString(cursor.getColumnIndex(KEY_PATH)));
                msg.setIsLocal(cursor.getInt(cursor.getColumnIndex(KEY_ISLOCAL)));
                msg.setUtcTimeStamp(cursor.getString(cursor
                        .getColumnIndex(KEY_UTC_TIMESTAMP)));
                msg.setLikes(cursor.getInt(cursor.getColumnIndex(KEY_LIKES)));
                msg.setUnUsed1(cursor.getString(cursor
                        .getColumnIndex(KEY_UNUSED1)));
                msg.setClip_id(cursor.getInt(cursor.getColumnIndex(KEY_CLIP_ID)));
                msg.setServer_id(cursor.getString(cursor.getColumnIndex(KEY_SERVER_ID)));
                msg.setUser_id(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
                msg.setUser_name(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
                msg.setClip_awaj(cursor.getString(cursor.getColumnIndex(KEY_CLIP_AWAJ)));
                msg.setClip_tags(cursor.getString(cursor.getColumnIndex(KEY_CLIP_TAGS)));
                msg.setClip_created_at(cursor.getString(cursor.getColumnIndex(KEY_CLIP_CREATED_AT)));
                msg.setLocal_path(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_PATH)));
                Log.v(LOG_TAG, " getAudioClipByName -- ");
                Log.v(LOG_TAG, "AudioClip ID: " + cursor.getInt(cursor.getColumnIndex(KEY_ID)));
            }
            cursor.close();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught exception in getAudioClipByName ");
        }
        return msg;
    }

    /**
     * add data
     *
     * @param msg add msg to be inserted in table
     */
    public void addAudioClip(audioClipInfo msg) {
        try {
            Log.v(LOG_TAG, "Inside addAudioClip fn");
            // Names are treated as unique: a clip whose name is already stored is skipped, and the
            // stored row is not changed.
            if (isAlreadyStoredInClipInfoTable(msg.getName())) {
                Log.v(LOG_TAG,
                        "Entry already exists in db for " + msg.getName());
            } else {
                // _id is not put, so the stored row gets the id the table assigns rather than
                // msg.getID().
                ContentValues values = new ContentValues();
                values.put(KEY_NAME, msg.getName());
                values.put(KEY_TITLE, msg.getTitle());
                values.put(KEY_LANGUAGE, msg.getLanguage());
                values.put(KEY_CATEGORY, msg.getCategory());
                values.put(KEY_TABLE_NAME, msg.getTableName());
                values.put(KEY_PATH, msg.getPath());
                values.put(KEY_ISLOCAL, msg.getIsLocal());
                values.put(KEY_UTC_TIMESTAMP, msg.getUtcTimeStamp());
                values.put(KEY_LIKES, msg.getLikes());
                values.put(KEY_UNUSED1, msg.getUnUsed1());
                values.put(KEY_CLIP_ID,msg.getClip_id());
                values.put(KEY_SERVER_ID,msg.getServer_id());
                values.put(KEY_USER_ID,msg.getUser_id());
                values.put(KEY_USER_NAME,msg.getUser_name());
                values.put(KEY_CLIP_AWAJ,msg.getClip_awaj());
                values.put(KEY_CLIP_TAGS,msg.getClip_tags());
                values.put(KEY_CLIP_CREATED_AT,msg.getClip_created_at());
                values.put(KEY_LOCAL_PATH,msg.getLocal_path());
                // insert binds the values itself, so they need no escaping; a failed insert and
                // the duplicate case both return normally, so callers cannot tell them apart.
                getConnection().insert(TABLE_NAME, null, values);
                Log.v(LOG_TAG, "In addAudioClip Entry added to db");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Caught exception in addAudioClip ");
        }
    }

    /**
     * Selects rowid as well as every column, ordered by title from A to Z; the cursor stays open
     * on its first row, and closing it falls to the caller.
     */
    public Cursor getAudioListCursor() {
        String sqlQuery = "SELECT rowid,* FROM " + TABLE_NAME
                + " ORDER BY "             
                + KEY_TITLE + " ASC";
        Log.v(LOG_TAG, sqlQuery);
        Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Name from the row with the highest rowid, or null when the table is empty; this cursor is
     * closed before returning.
     */
    public String getLatestAudioName() {
    	String latestAudioName=null;
    	 String sqlQuery = "SELECT * FROM " + TABLE_NAME
                 + " ORDER BY rowid DESC LIMIT 1" ;
    	 Log.v(LOG_TAG, sqlQuery);
    	 Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sqlQuery, null);
         if (mCursor != null && mCursor.moveToFirst()) {
             latestAudioName=mCursor.getString(mCursor.getColumnIndex(KEY_NAME));
         } 
         if (mCursor != null) {
             mCursor.close();
         }
		return latestAudioName;
    }
    
    /**
     * The first ten rows by rowid whose LOCAL_PATH is not the empty string. A NULL LOCAL_PATH also
     * fails the <> '' test in SQL, so those rows are left out too.
     */
    public Cursor getTenAudioFiles() {
        String sqlQuery = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + KEY_LOCAL_PATH + " <> ''  ORDER BY rowid ASC LIMIT 10";
        Log.v(LOG_TAG, sqlQuery);
        Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * The query text is bound as a parameter rather than pasted into the SQL, and the trailing *
     * asks MATCH for a prefix search, so ra becomes ra* and matches rain. The result comes from
     * query, so it is null when nothing matches.
     */
    public Cursor getWordMatches(String query, String[] columns) {
        String selection = TABLE_NAME + " MATCH ?";
        String[] selectionArgs = new String[] {query+"*"};
        return query(selection, selectionArgs, columns);
    }
    
    
    /**
     * Runs against the readable database, newest rowid first. An empty result is closed and turned
     * into null, so callers must check for null before using the cursor.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);
        String orderBy = " rowid DESC ";
        cursor = builder.query(dbHelper.getReadableDatabase(), columns, selection, selectionArgs, null, null, orderBy);
        
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * The 50 rows with the highest rowid, newest first, returned as an open cursor on its first
     * row for the caller to close.
     */
    public Cursor getLatestDialogs() {
        String sqlQuery = "SELECT * FROM " + TABLE_NAME
                + " ORDER BY rowid DESC LIMIT 50" ;
        Log.v(LOG_TAG, sqlQuery);
        Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sqlQuery, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
