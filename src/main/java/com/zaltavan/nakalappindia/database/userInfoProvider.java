/*
 * Stores user records (user id, gender, name) in a SQLite table through the shared DatabaseHelper.
 * It inserts a row only when no row with the same user id exists. getInstance lazily builds one
 * shared provider. addUserinfo calls isAlreadyStoredInUserInfoTable before it inserts through
 * getConnection. Errors are logged and swallowed, so callers get no failure signal.
 */
package com.zaltavan.nakalappindia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class userInfoProvider {

	public static final String TABLE_NAME = "USER_INFO_TABLE";
	public static final String KEY_USER_ID = "USER_ID";
	public static final String KEY_GENDER = "GENDER";
	public static final String KEY_USER_NAME = "USER_NAME";
	
	private static final String 		LOG_TAG = "UserInfoProvider";
	/**
	 * Created on the first getInstance call; the Context passed to any later call is ignored.
	 */
	private static userInfoProvider instance = null;
	private DatabaseHelper 		dbHelper = null;
	
	/**
	 * Leaves dbHelper unset; only the Context constructor wires up the helper.
	 */
	protected userInfoProvider()
	{
	}
	
	public userInfoProvider(Context context)
	{
		Log.v(LOG_TAG, "context=" + context.toString());
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized userInfoProvider getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new userInfoProvider(context);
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
	
	public boolean isAlreadyStoredInUserInfoTable(String user_id)
	{
		int count = 0;
		try
		{
			String sql = "SELECT * FROM "+ TABLE_NAME+" WHERE "+ KEY_USER_ID + " = ?" ;
			// The id goes in as a bind argument, and String.valueOf turns a null id into the text
			// "null".
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(user_id) });
			Log.v(LOG_TAG, sql);
			count = cursor.getCount();				
			cursor.close();
		}
		catch(Exception e)
		{
			Log.d(LOG_TAG, "Caught exception in isAlreadyStoredInUserInfoTable ") ;
		}
		// Stays false when the query throws, because count keeps its initial 0.
		return count > 0;
	}
	
	public void addUserinfo(userInfo msg)
	{
		try 
		{
			Log.v(LOG_TAG,"Inside addUserInfo fn");
			// An existing row for this user id is left as is and is not updated with the new
			// gender or name.
			if(isAlreadyStoredInUserInfoTable(msg.getUserId()))
			{
				Log.v(LOG_TAG,"Entry already exists in db for "+msg.getUserId());
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put(KEY_USER_ID,msg.getUserId());
				values.put(KEY_GENDER,msg.getGender());
				values.put(KEY_USER_NAME,msg.getUserName());
				// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so
				// such a result reaches neither catch block nor log.
				getConnection().insert(TABLE_NAME, null, values);
			}

		} catch (Exception e) {
			Log.d(LOG_TAG, "Caught exception in addUserInfo ") ;
		}
	}
	
}
