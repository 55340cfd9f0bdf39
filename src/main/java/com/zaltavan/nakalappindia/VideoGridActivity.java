/*
 * Shows a grid of video thumbnails from a local database and plays a chosen video, downloading it
 * first when no cached copy exists. videoInfoProvider supplies the cursor, and HttpOperation makes
 * the server requests. InitDone, GotNewVideoList and VideoLoadingDone are public methods that
 * dismiss the dialog, rebind the grid or open the player. An empty database blocks the screen with
 * a progress dialog until a list is shown. Otherwise the stored list shows at once, and a one-shot
 * timer asks the server for newer clips when the last update is over an hour old.
 */
package com.zaltavan.nakalappindia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zaltavan.nakalappindia.database.videoInfoProvider;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoGridActivity extends ActionBarActivity {
	public MediaPlayer mediaPlayer = null;
	private GridView videoGrid;
	private VideoGridCursorAdapter dataAdapter;
	/**
	 * Static, so it outlives the activity instance; onNewIntent reuses it without making a new
	 * one.
	 */
	private static videoInfoProvider mVideoListProvider;
	private String userName;
	public static final int MAX_AUDIO_FILES_TO_STORE = 210;
	private ProgressDialog progressDialog;
	private View tmpView;
	private boolean bPlay;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Timer uiUpdateTimer;
	private Timer reloadTimer; 
	HttpOperation httpOperation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.video_grid_layout);
	  Log.v("VideoGridActivity", "onCreate called");
	  // Find the GridView resource.   
	  videoGrid = (GridView) findViewById( R.id.videoGridId );
	  
	  mVideoListProvider = new videoInfoProvider(this);
	  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	  
	  prefs = getSharedPreferences(videoInfoProvider.class.getSimpleName(), Context.MODE_PRIVATE);
	  editor = prefs.edit();
	  
	  httpOperation = new HttpOperation(VideoGridActivity.this);
	  
	  // Seeding the time on first launch means the reload check fetches nothing until an hour has
	  // passed.
	  long lastUpdateTime = prefs.getLong("LAST_UPTATE_TIME_THUMBNAIL", 0);
	  //first launch: store the current time as the last update time
	  if(lastUpdateTime == 0)
	  {
		  lastUpdateTime = System.currentTimeMillis();
		  editor.putLong("LAST_UPTATE_TIME_THUMBNAIL", lastUpdateTime);
		  editor.commit();
	  }
	  
	  
	  handleIntent(getIntent());
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.v("MimicMainActivity", "onNewIntent called");
        // The layout, grid reference, preferences and HttpOperation are rebuilt for the new
        // intent, but the static provider from onCreate is kept.
        setContentView(R.layout.video_grid_layout);
        // Find the GridView resource.   
        videoGrid = (GridView) findViewById( R.id.videoGridId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        prefs = getSharedPreferences(videoInfoProvider.class.getSimpleName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        
        httpOperation = new HttpOperation(VideoGridActivity.this);

        handleIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
    	// With stored rows, the grid shows at once and a one-shot ReloadTimerTask runs 10 ms
    	// later. With a null or empty cursor, a non-cancelable dialog blocks the screen and all
    	// clips are requested with an empty id.
    	Cursor cursor = mVideoListProvider.getVideoListCursor();
		if(cursor != null && cursor.getCount() >= 1)
		{
			DisplayListView(cursor); 
			reloadTimer = new Timer();
			reloadTimer.schedule(new ReloadTimerTask(), 10);
		}else{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading,Please Wait...");
			progressDialog.show();
			httpOperation.getNextVideoClips("");
		}
    }

	public void DisplayListView(Cursor cursor) {
		// A null or empty cursor leaves the grid and its adapter unchanged.
		if(cursor != null && cursor.getCount() >= 1)
		{
			// Only THUMBNAIL_PATH is mapped, to thumbnailId; the user, video id and server path
			// are read from view tags in the click handler.
			String[] columns = new String[] {
				  "THUMBNAIL_PATH",
			};
			// the XML defined views which the data will be bound to
			int[] to = new int[] { 
				  R.id.thumbnailId,
					};
			// create the adapter using the cursor pointing to the desired data
			//as well as the layout information
			dataAdapter = new VideoGridCursorAdapter(this, R.layout.video_list_item_layout,
			cursor, columns, to,
			0);	    
			// Assign adapter to GridView
			videoGrid.setAdapter(dataAdapter);
			videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {
					try {
						// userName is kept in the field so VideoLoadingDone can pass it on once a
						// download finishes.
						userName = (String)view.getTag(R.string.user_name);
						int vid = (Integer)view.getTag(R.string.video_id);
						// cached copy of the video, if already downloaded
						String vPath = getCacheDir() + "/video_" + vid + ".mp4"; 
						
						// The cache is checked by name: for video id 42, the file is video_42.mp4
						// in the app cache folder.
						File vidFile = new File(vPath);
						
						if(vidFile == null || !vidFile.exists())
						{
							// With no cached copy, the video downloads only when a network is
							// connected and the item has a non-empty server path; an empty path
							// does nothing.
							if(checkInternetConnection())
							{
								String videoPath = (String)view.getTag(R.string.video_path);
								if(videoPath != null && !videoPath.contentEquals(""))
								{
									downloadVideoFile(videoPath, vid);
								}
							}else{
								Toast.makeText(VideoGridActivity.this, "Please connect to data network", Toast.LENGTH_LONG).show();
							}
						}else
						{
							Intent intent = new Intent(VideoGridActivity.this, VideoViewActivity.class);
							intent.putExtra("VIDEO_PATH", vPath);
							intent.putExtra("USER_NAME", userName);
							startActivity(intent);
						}
						
					} catch (Exception e) {
						// A missing tag, such as a null video_id failing to unbox, lands here and
						// the tap is ignored.
						e.printStackTrace();
						
					}
				}
			});
		}
	}
    
	/**
	 * Ends the first-load dialog. On success it rebinds the grid from the database; otherwise it
	 * asks for a network. The dialog is dismissed either way.
	 */
	public void InitDone(boolean bSuccess)
	{
		if(bSuccess)
		{	
			Cursor cursor = mVideoListProvider.getVideoListCursor();
			DisplayListView(cursor);
		}else{
			Toast.makeText(VideoGridActivity.this, "Please connect to data network", Toast.LENGTH_LONG).show();
		}
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	/*
	 * Download the video clip from the server
	 */
	public void downloadVideoFile(String videoPath, int id)
	{
		// Replaces progressDialog, so only the latest dialog is reachable for dismissal in
		// VideoLoadingDone.
		progressDialog = new ProgressDialog(VideoGridActivity.this);		
		progressDialog.setCancelable(false);	
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading Video...");
		progressDialog.show();
		httpOperation.getVideoFile(videoPath, id);
	}
	
	/**
	 * A null localPath counts as a failed download; otherwise the player opens with userName from
	 * the last tapped item.
	 */
	public void VideoLoadingDone(String localPath)
	{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		if(localPath != null)
		{
			Intent intent = new Intent(this, VideoViewActivity.class);
			intent.putExtra("VIDEO_PATH", localPath);
			intent.putExtra("USER_NAME", userName);
			startActivity(intent);
		}else{
			Toast.makeText(this, "Could Not Download Video!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Stores the newest server id and the current time as the last update, then rebinds the grid
	 * so new rows appear.
	 */
	public void GotNewVideoList()
	{
		String lastServerDbId  =  String.valueOf(mVideoListProvider.getLatestServerDbId());
		long lastUpdateTime = System.currentTimeMillis();
		if(lastServerDbId != null)
		{
			editor.putString("LAST_SERVER_DBID", lastServerDbId);
			editor.putLong("LAST_UPTATE_TIME_THUMBNAIL", lastUpdateTime);
			editor.commit();
		}
		
		Cursor cursor = mVideoListProvider.getVideoListCursor();
		DisplayListView(cursor);
	}
	
	/**
	 * Runs on the Timer thread, so the check is posted to the UI thread, where prefs, the provider
	 * and HttpOperation are used.
	 */
	class ReloadTimerTask extends TimerTask {
		@Override
		public void run() {			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					long currentTime = System.currentTimeMillis();
					long lastUpdateTime = prefs.getLong("LAST_UPTATE_TIME_THUMBNAIL", 0);
					// Example: a last update of 1,000,000 and a current time of 4,700,000 give
					// 3,700,000 ms, which is over 3,600,000, so newer clips are requested; exactly
					// one hour does not trigger a request.
					long timeDiffInMillies = currentTime - lastUpdateTime;
					long millisInOneHour = 3600000L;
					Log.v("VideoGridActivity", "lastUpdateTime,currentTime = " + lastUpdateTime + ", " + currentTime);
					if(timeDiffInMillies > millisInOneHour)
					{
						Log.v("MimicMainActivity", "get the new audio list from server");
						//get the dbid of the last downloaded clip
						String lastServerDbId = prefs.getString("LAST_SERVER_DBID", "");
						// An empty preference falls back to the database's latest server id, which
						// is then stored for later checks.
						if(lastServerDbId.contentEquals(""))
						{
							lastServerDbId  =  String.valueOf(mVideoListProvider.getLatestServerDbId());
							if(lastServerDbId != null)
							{
								editor.putString("LAST_SERVER_DBID", lastServerDbId);
								editor.commit();
							}
						}
						Log.v("VideoGridActivity", "lastServerDbId = " + lastServerDbId);
						if(httpOperation != null && lastServerDbId != null)
						{
							httpOperation.getNextVideoClips(lastServerDbId);
						}
					}
				}
			});
		}
	}
	
	public void resetVideoPath(int videoId)
	{
		
	}
	
	/**
	 * Returns true when any network reports CONNECTED, and false with no manager, no info, or none
	 * connected.
	 */
	private boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		boolean bConnected = false;
		ConnectivityManager connectivityManager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if(connectivityManager != null)
		{
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if(info != null)
			{
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						// if connected with internet
						bConnected = true;
						break;
					}
				}
			}
		}
		return bConnected;
	}
}
