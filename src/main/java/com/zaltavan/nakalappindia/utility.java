/*
 * Static helpers that write verbose log lines for each header's name and value, a status code, and
 * a file's absolute path and size in bytes; a null header array or a null file logs nothing.
 */
package com.zaltavan.nakalappindia;

import android.util.Log;

import org.apache.http.Header;

import java.io.File;

/**
 * Logging helpers for HttpOperation's responses.
 */
public class utility {

	private static final String LOG_TAG = "utility";

	public static void logHeaders(String tag, Header[] headers)
	{
		if (headers == null)
			return;
		for (Header header : headers)
		{
			Log.v(tag, "header " + header.getName() + " = " + header.getValue());
		}
	}

	public static void logStatusCode(String tag, int statusCode)
	{
		Log.v(tag, "status code = " + statusCode);
	}

	public static void logFile(File file)
	{
		if (file != null)
			Log.v(LOG_TAG, "file " + file.getAbsolutePath() + ", " + file.length() + " bytes");
	}
}
