/*
 * Keeps one SQLiteOpenHelper for the whole process, built on the application context, and defines
 * the schema of its three tables from the providers' column constants. getInstance is
 * synchronized, so concurrent first calls still create a single helper. The framework calls
 * onCreate the first time the database file is opened, and update runs a ready-made statement on
 * the writable connection.
 */
package com.zaltavan.nakalappindia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The one database of the app, shared by audioClipInfoProvider, videoInfoProvider and
 * userInfoProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "nakalapp.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this number is raised.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * AppTestCase clears this field by its name through reflection before each test, so the name
	 * has to stay as it is.
	 */
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if (null == instance)
		{
			// The application context outlives any activity that passes itself in here, so the
			// process-wide helper keeps no screen alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The clip table is a full-text table, so that getWordMatches can search it with MATCH.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, "creating tables");
		// Every fts3 column is untyped and full-text indexed, and rows are keyed only by the
		// implicit rowid.
		db.execSQL("CREATE VIRTUAL TABLE " + audioClipInfoProvider.TABLE_NAME + " USING fts3("
				+ audioClipInfoProvider.KEY_ID + ", "
				+ audioClipInfoProvider.KEY_NAME + ", "
				+ audioClipInfoProvider.KEY_TITLE + ", "
				+ audioClipInfoProvider.KEY_LANGUAGE + ", "
				+ audioClipInfoProvider.KEY_CATEGORY + ", "
				+ audioClipInfoProvider.KEY_TABLE_NAME + ", "
				+ audioClipInfoProvider.KEY_PATH + ", "
				+ audioClipInfoProvider.KEY_ISLOCAL + ", "
				+ audioClipInfoProvider.KEY_UTC_TIMESTAMP + ", "
				+ audioClipInfoProvider.KEY_LIKES + ", "
				+ audioClipInfoProvider.KEY_UNUSED1 + ", "
				+ audioClipInfoProvider.KEY_CLIP_ID + ", "
				+ audioClipInfoProvider.KEY_SERVER_ID + ", "
				+ audioClipInfoProvider.KEY_USER_ID + ", "
				+ audioClipInfoProvider.KEY_USER_NAME + ", "
				+ audioClipInfoProvider.KEY_CLIP_AWAJ + ", "
				+ audioClipInfoProvider.KEY_CLIP_TAGS + ", "
				+ audioClipInfoProvider.KEY_CLIP_CREATED_AT + ", "
				+ audioClipInfoProvider.KEY_LOCAL_PATH + ")");
		// An INTEGER PRIMARY KEY column is the rowid, so SQLite assigns KEY_ID whenever an insert
		// leaves it out.
		db.execSQL("CREATE TABLE " + videoInfoProvider.TABLE_NAME + " ("
				+ videoInfoProvider.KEY_ID + " INTEGER PRIMARY KEY, "
				+ videoInfoProvider.KEY_USER_ID + " TEXT, "
				+ videoInfoProvider.KEY_USER_NAME + " TEXT, "
				+ videoInfoProvider.KEY_VIDEO_PATH + " TEXT, "
				+ videoInfoProvider.KEY_THUMBNAIL_PATH + " TEXT, "
				+ videoInfoProvider.KEY_SERVER_ID + " INTEGER)");
		db.execSQL("CREATE TABLE " + userInfoProvider.TABLE_NAME + " ("
				+ userInfoProvider.KEY_USER_ID + " TEXT, "
				+ userInfoProvider.KEY_GENDER + " TEXT, "
				+ userInfoProvider.KEY_USER_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Runs a complete statement, such as the providers' UPDATEs, on the writable database.
	 */
	public void update(String sql)
	{
		getWritableDatabase().execSQL(sql);
	}
}
