/*
 * Keeps local records of videos, keyed by server id, in a SQLite table through the shared
 * DatabaseHelper. addVideoClip inserts only when no row has that server id, and
 * updatePathForVideoClip later rewrites the local video path for that id. The lookup methods
 * return single rows or ids. getVideoListCursor and getTenVideoFiles instead hand back open
 * cursors positioned on their first row, which the caller must close. The update, existence check,
 * lookup-by-id and add methods log and swallow exceptions, returning false, null or nothing.
 */
package com.zaltavan.nakalappindia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class videoInfoProvider
{
	public static final String TABLE_NAME = "VIDEO_INFO_TABLE";
	public static final String KEY_ID = "_id";
	public static final String KEY_USER_ID = "USER_ID";
	public static final String KEY_USER_NAME = "USER_NAME";
	public static final String KEY_VIDEO_PATH = "VIDEO_PATH";
	public static final String KEY_THUMBNAIL_PATH = "THUMBNAIL_PATH";
	public static final String KEY_SERVER_ID = "SERVER_DBID";
	
	private static final String 		LOG_TAG = "videoInfoProvider";
	private static videoInfoProvider instance = null;
	private DatabaseHelper 		dbHelper = null;

	protected videoInfoProvider()
	{
	}

	public videoInfoProvider(Context context)
	{
		Log.v(LOG_TAG, "context=" + context.toString());
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Only the first caller's Context is used; the singleton is shared by all later callers.
	 */
	public static synchronized videoInfoProvider getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new videoInfoProvider(context);
		}
		return instance;
	}

	public SQLiteDatabase getConnection()
	{
		return dbHelper.getWritableDatabase();
	}

	public void closeConnection()
	{
		dbHelper.close();
	}

	public boolean updatePathForVideoClip(int serverID,String localPath) 
	{
		Log.v(LOG_TAG, "Inside updatePathForVideoClip ");
		boolean ret = false;
		try
		{
			// sqlEscapeString wraps the path in single quotes and doubles inner quotes, so
			// "/v/a's.mp4" becomes '/v/a''s.mp4'. serverID is an int and is spliced in as a bare
			// number.
			String sql = "UPDATE " + TABLE_NAME +  " set "+ KEY_VIDEO_PATH + "= "+DatabaseUtils.sqlEscapeString(String.valueOf(localPath))+" WHERE "+KEY_SERVER_ID+" = "+ serverID ;
			Log.v(LOG_TAG, sql);
			
			dbHelper.update(sql);
			// true means only that dbHelper.update returned without throwing, not that a row
			// matched.
			ret = true;
		}
		catch(Exception e)
		{
			Log.d(LOG_TAG, "Caught exception in updatePathForVideoClip ") ;
		}
		return ret;
	}
	
	public boolean isAlreadyStoredInVideoInfoTable(int serverID)
	{
		int count = 0;
		try
		{
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_SERVER_ID + " = " + serverID;
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

			Log.v(LOG_TAG, sql);
			count = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "Caught exception in isAlreadyStoredInVideoInfoTable ");
		}
		// Returns false both when no row has this id and when the query throws.
		return count > 0;
	}

	/**
	 * Returns null when no row matches or the query fails; with several matching rows, only the
	 * first one the cursor yields is read.
	 */
	public videoInfo getVideoClipByServerID(int serverID) 
	{
		videoInfo msg = null;
		try
		{
			
			String sql = "SELECT * FROM "+ TABLE_NAME +" where " + KEY_SERVER_ID + " = " +serverID;
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

			Log.v(LOG_TAG, sql);
			int count = cursor.getCount();
			if (count > 0) 
			{
				cursor.moveToFirst();
				msg = new videoInfo();
				msg.userId = cursor.getString(cursor.getColumnIndex(KEY_USER_ID));
				msg.userName = cursor.getString(cursor.getColumnIndex(KEY_USER_NAME));
				msg.videoPath = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
				msg.thumbnailPath = cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL_PATH));
				msg.serverDbId = cursor.getInt(cursor.getColumnIndex(KEY_SERVER_ID));
			
				Log.v(LOG_TAG, " getVideoClipByServerID -- ");
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "Caught exception in getVideoClipByServerID ");
		}
		return msg;
	}
	
	
	public void addVideoClip(videoInfo msg)
	{
		try 
		{
			Log.v(LOG_TAG,"Inside addAudioClip fn");
			// Duplicates are detected by server id alone, so adding two clips that both keep
			// serverDbId 0 stores only the first.
			if(isAlreadyStoredInVideoInfoTable(msg.serverDbId))
			{
				Log.v(LOG_TAG,"Entry already exists in db for "+ msg.serverDbId);
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put(KEY_USER_ID,msg.userId);
				values.put(KEY_USER_NAME,msg.userName);
				values.put(KEY_SERVER_ID,msg.serverDbId);
				values.put(KEY_VIDEO_PATH,msg.videoPath);
				values.put(KEY_THUMBNAIL_PATH,msg.thumbnailPath);
				
				getConnection().insert(TABLE_NAME, null, values);
				Log.v(LOG_TAG,"In addVideoClip Entry added to db");
			}

		} catch (Exception e) {
			Log.d(LOG_TAG, "Caught exception in addAudioClip ") ;
		}
	}

	public Cursor getVideoListCursor()
	{
		// Orders by highest server id first; the returned cursor stays open for the caller.
		String sql = "SELECT * FROM "+ TABLE_NAME + " ORDER BY "+ KEY_SERVER_ID + " DESC ";

		Log.v(LOG_TAG, sql);
		Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

		if (mCursor != null) 
		{
			// On an empty table moveToFirst returns false, but the cursor is still returned, with
			// a count of 0.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// Server id of the most recently inserted row
	public int getLatestVideoID()
	{
		int videoId = 0;
		// The highest rowid marks the latest insert; an empty table leaves videoId at 0.
		String sql = "SELECT * FROM "+ TABLE_NAME + " ORDER BY rowid DESC LIMIT 1";

		Log.v(LOG_TAG, sql);
		Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

		if (mCursor != null) 
		{
			if (mCursor.moveToFirst())
			{
				videoId = mCursor.getInt(mCursor.getColumnIndex(KEY_SERVER_ID));
			}
			mCursor.close();
		}
		return videoId;
	}
		
	public Cursor getTenVideoFiles()
	{
		// Skips rows whose server id is 0 and returns at most ten of the earliest-inserted rows,
		// oldest first.
		String sql = "SELECT * FROM "+ TABLE_NAME + " WHERE "+ KEY_SERVER_ID + " <> "+ 0 +
				" " +" ORDER BY rowid ASC LIMIT 10";

		Log.v(LOG_TAG, sql);
		Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * This differs from getLatestVideoID: if rows with server ids 7 then 5 were inserted, that
	 * method returns 5 while this one returns 7. An empty table gives 0.
	 */
	public int getLatestServerDbId()
	{
		int latestServerDbId = 0;
		
		String sql = "SELECT * FROM "+ TABLE_NAME + " ORDER BY "+KEY_SERVER_ID+ " DESC LIMIT 1";

		Log.v(LOG_TAG, sql);
		Cursor mCursor = dbHelper.getWritableDatabase().rawQuery(sql, null);

		if (mCursor != null) 
		{
			if (mCursor.moveToFirst())
			{
				latestServerDbId = mCursor.getInt(mCursor.getColumnIndex(KEY_SERVER_ID));
			}
			mCursor.close();
		}
		return latestServerDbId;
	}
	
	
}
