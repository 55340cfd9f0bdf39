/*
 * Mixes a recorded video clip with a chosen audio file into a new MP4, then plays it and lets the
 * user share it, keep it or upload it. onCreate reads the source paths and camera flags from the
 * launching intent, allocates an output file and starts AudioVideoMixTask. The task either
 * re-encodes through ExtractDecodeEditEncodeMuxTest and then remuxes with mp4parser, or only
 * remuxes with a rotation matrix. selectedVideoPath, outputVideoPath and outFile are shared by the
 * UI thread and the task, and are reassigned while mixing runs. bSaveVideo decides whether leaving
 * by Back deletes the mixed file.
 */
package com.zaltavan.nakalappindia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.util.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AudioVideoMagic extends ActionBarActivity
{
	/**
	 * Audio to mix in; if it is still null when the task runs, the task returns -1 and shows
	 * "Mixing Failed".
	 */
	public String selectedAudioPath  = null;
	/**
	 * Input clip for the remux; after a successful re-encode it points at the re-encoded file, and
	 * it is deleted and set to null once mixing succeeds.
	 */
	public String selectedVideoPath = null;
	/**
	 * Final mixed file; after a successful re-encode it gets a fresh name, so it names the last
	 * file the task writes.
	 */
	public String outputVideoPath = null;
	private String mDirectoryPath = null;	
	private Button uploadButton;
	private Button shareButton;
	private Button saveButton;
	private MediaController mediaControls;
	private ProgressDialog progressDialog; 
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * The remux writes through this object, so it must be reassigned together with
	 * outputVideoPath.
	 */
	private File outFile;
	/**
	 * Never changed in this class, so onPrepared starts playback as soon as the clip is prepared.
	 */
	private int position = 0;
	private VideoView myVideoView;
	/**
	 * Chooses ROTATE_270 instead of ROTATE_90 when the clip is only remuxed, and is also passed to
	 * the re-encoder.
	 */
	private boolean bFrontCamera = false;
	private int frameCount = 0;
	/**
	 * Set by share, save and upload; while it is false, onBackPressed deletes the mixed output.
	 */
	private boolean bSaveVideo = false;
	
	public int counter =0;
	public static String[] videoString = new String[10];
	private boolean bGalleryVideo = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_audio_video_magic);
	    Log.v("AudioVideoMagic", "onCreate called");
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    
		// Each extra is removed after it is read; a missing extra leaves its default (null path,
		// false, 0), and a null path makes the task fail.
		if(getIntent().hasExtra("AUDIO_PATH"))
		{
			selectedAudioPath = getIntent().getStringExtra("AUDIO_PATH");
			getIntent().removeExtra("AUDIO_PATH");
		}
		
		if(getIntent().hasExtra("VIDEO_PATH"))
		{
			selectedVideoPath = getIntent().getStringExtra("VIDEO_PATH");
			getIntent().removeExtra("VIDEO_PATH");
		}
		
		if(getIntent().hasExtra("FRONT_CAMERA"))
		{
			bFrontCamera = getIntent().getBooleanExtra("FRONT_CAMERA", false);
			getIntent().removeExtra("FRONT_CAMERA");
		}		
		
		if(getIntent().hasExtra("FRAME_COUNT"))
		{
			frameCount = getIntent().getIntExtra("FRAME_COUNT", 0);
			getIntent().removeExtra("FRAME_COUNT");
		}	
        
        if (mediaControls == null) 
        {
                // The false argument leaves out the fast-forward and rewind buttons.
                mediaControls = new MediaController(this, false);
        }
        
        myVideoView = (VideoView)findViewById(R.id.videoViewId);
        myVideoView.setOnErrorListener(new OnErrorListener() 
        {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				// progressDialog already exists here because the task's onPreExecute runs inside
				// the execute call in onCreate; returning false lets VideoView go on with its own
				// error handling.
				progressDialog.dismiss();
				Toast.makeText(AudioVideoMagic.this, "Can not play video.", Toast.LENGTH_LONG).show();
				return false;
			}
		});
        
        myVideoView.setOnPreparedListener(new OnPreparedListener() 
        {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				// Closes the dialog that onPostExecute leaves open on success; show(0) keeps the
				// controls visible until they are hidden.
				progressDialog.dismiss();
				myVideoView.seekTo(position);	            
	            if (position == 0)
	            {
	            	myVideoView.start();
	                mediaControls.show(0);	
	            } 
	            else
	            {
	            	myVideoView.pause();
	            }
			}
		});
        
        shareButton = (Button)findViewById(R.id.shareId);
        shareButton.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				try
				{
					// Sharing counts as keeping the file, so Back will not delete it even if the
					// share fails.
					bSaveVideo = true;
					File videoFile = new File(outputVideoPath);
					Uri uri = Uri.fromFile(videoFile);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
					sendIntent.setType("video/*");
					startActivity(Intent.createChooser(sendIntent, "Share video via"));
				}
				catch ( Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(AudioVideoMagic.this, "Not able to share video at this time.", Toast.LENGTH_LONG).show();
				}
			}
		});
        
        saveButton = (Button)findViewById(R.id.saveId);
        saveButton.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v)
			{
				// The file is already on disk; saving only sets the flag so that onBackPressed
				// keeps it.
				if( !bSaveVideo )
				{
					bSaveVideo = true;
					Toast.makeText(AudioVideoMagic.this, "Saved...", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(AudioVideoMagic.this, "Already Saved...", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
        uploadButton = (Button)findViewById(R.id.upLoadVideoId);
        uploadButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				bSaveVideo = true;
				// prefs is assigned later in onCreate, but clicks only run after onCreate returns,
				// so it is set by then.
				String facebookUserId = prefs.getString("FACEBOOK_USER_ID", "");
				String facebookUserName = prefs.getString("FACEBOOK_USER_NAME", "");
				// Both a Facebook user id and a name must be stored; otherwise the login screen
				// opens, and onActivityResult retries the upload under FACEBOOK_LOGIN.
				if ( !facebookUserId.contentEquals("") && !facebookUserName.contentEquals("") ) 
				{
					String filename = "nakalVideo";
					// One fixed cache file holds the thumbnail; createNewFile does nothing if the
					// file exists, and FileOutputStream truncates it, so each upload overwrites
					// the last thumbnail.
					File thumbnailFile = new File(getCacheDir(), filename);
					String thumbnailPath;
					try 
					{					    
					    thumbnailFile.createNewFile();
					    thumbnailPath = thumbnailFile.getAbsolutePath();
					    Bitmap bitmap = null;
					    if( !bGalleryVideo )
					    {
					    	// If no thumbnail can be made, the resulting exception is caught and
					    	// the click ends with a message, without uploading.
					    	bitmap = ThumbnailUtils.createVideoThumbnail(outputVideoPath,Thumbnails.MICRO_KIND);
					    }
					    else
					    {
					    	bitmap = ThumbnailUtils.createVideoThumbnail(videoString[counter],Thumbnails.MICRO_KIND);
					    }
					    ByteArrayOutputStream bos = new ByteArrayOutputStream();
					    // PNG is lossless, so the quality value 0 is ignored.
					    bitmap.compress(CompressFormat.PNG, 0, bos);
					    byte[] bitmapdata = bos.toByteArray();

					    FileOutputStream fos = new FileOutputStream(thumbnailFile);
					    fos.write(bitmapdata);
					    fos.flush();
					    fos.close();
					} 
					catch (Exception e)
					{
					    e.printStackTrace();
					    Toast.makeText(AudioVideoMagic.this, "Video Upload Failed.", Toast.LENGTH_LONG).show();
					    return;
					}
					HttpOperation httpOperation = new HttpOperation(AudioVideoMagic.this);
					if( !bGalleryVideo )
					{
						httpOperation.uploadVideoClip(facebookUserId,facebookUserName, outputVideoPath, thumbnailPath);
					}
					else
					{
						httpOperation.uploadVideoClip(facebookUserId,facebookUserName, videoString[counter], thumbnailPath);
						counter++;
					}
				}
				else
				{
					Intent intent = new Intent ( AudioVideoMagic.this, FacebookLogin.class );
					// The upload is retried in onActivityResult once login returns RESULT_OK.
					startActivityForResult(intent, MimicMainActivity.FACEBOOK_LOGIN);
				}
			}
		});
        
        
        // Must come before the execute call below, because the task writes to outFile and
        // outputVideoPath.
        prefs = getSharedPreferences("MimicMainActivity", Context.MODE_PRIVATE);
		editor = prefs.edit();
	    outFile = CameraActivity.getOutputMediaFile(CameraActivity.MEDIA_TYPE_VIDEO,"mp4");
	    outputVideoPath = outFile.getAbsolutePath();
        
        new AudioVideoMixTask().execute(0);
        if( bGalleryVideo )
        {
        	videoString[0]="/storage/emulated/0/NakalApp/Video/eight.mp4";
        	videoString[1]="/storage/emulated/0/NakalApp/Video/nine.mp4";
        	videoString[2]="/storage/emulated/0/NakalApp/Video/upload3.mp4";
        	videoString[3]="/storage/emulated/0/NakalApp/Video/upload4.mp4";
        	videoString[4]="/storage/emulated/0/NakalApp/Video/upload5.mp4";
        	videoString[5]="/storage/emulated/0/NakalApp/Video/upload6.mp4";
        	videoString[6]="/storage/emulated/0/NakalApp/Video/upload7.mp4";
        }
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result code drops the upload; the retry repeats the click handler's steps but
		// always uses outputVideoPath.
		if( resultCode == RESULT_OK )
		{
			switch (requestCode)
			{
				case MimicMainActivity.FACEBOOK_LOGIN:
					String facebookUserId = prefs.getString("FACEBOOK_USER_ID", "");
					String facebookUserName = prefs.getString("FACEBOOK_USER_NAME", "");
					if ( !facebookUserId.contentEquals("") && !facebookUserName.contentEquals(""))
					{
						String filename = "nakalVideo";
						File thumbnailFile = new File(getCacheDir(), filename);
						String thumbnailPath;
						try 
						{					    
						    thumbnailFile.createNewFile();
						    thumbnailPath = thumbnailFile.getAbsolutePath();
						    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(outputVideoPath,Thumbnails.MICRO_KIND);
						    ByteArrayOutputStream bos = new ByteArrayOutputStream();
						    bitmap.compress(CompressFormat.PNG, 0, bos);
						    byte[] bitmapdata = bos.toByteArray();

						    FileOutputStream fos = new FileOutputStream(thumbnailFile);
						    fos.write(bitmapdata);
						    fos.flush();
						    fos.close();
						} 
						catch (Exception e)
						{
						    e.printStackTrace();
						    Toast.makeText(AudioVideoMagic.this, "Video Upload Failed.", Toast.LENGTH_LONG).show();
						    return;
						}
						HttpOperation httpOperation = new HttpOperation(AudioVideoMagic.this);
						httpOperation.uploadVideoClip(facebookUserId,facebookUserName, outputVideoPath, thumbnailPath);						
					}					
				break;
			}
		}
	}
    
    @Override
    public void onBackPressed() 
    {
    	    Log.v("AudioVideoMagic", "onBackPressed called");
    	    super.onBackPressed();
    		// The output is kept only if it was shared, saved or uploaded; then the main activity
    		// is brought to the front with the activities above it cleared.
    		if ( !bSaveVideo )
			{
				deleteVideoFile(outputVideoPath);
			}
    	    Intent intent = new Intent (this, MimicMainActivity.class);
    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    startActivity(intent);
    	    finish();	    
    }

    /**
     * The boolean result of delete is ignored, so a missing file is skipped without notice; a null
     * path throws in the File constructor, and that exception is caught and logged.
     */
    private void deleteVideoFile(String path)
	{
		try
		{			
			File delFile = new File(path);
			delFile.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
    /**
     * Runs the mix off the UI thread and returns 0 on success or -1 on any failure; onPreExecute
     * and onPostExecute run on the UI thread around it.
     */
    private class AudioVideoMixTask  extends AsyncTask<Integer, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(AudioVideoMagic.this);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Preparing Video,Please Wait...");
			progressDialog.show();
		}
		
		@Override
		protected Integer doInBackground(Integer... ints) 
		{
			// Stays 0 only if both paths are set and no exception escapes the remux.
			int nRet = 0;
			Log.v("AudioVideoMagic","selectedAudioPath = "+selectedAudioPath);
			if( selectedAudioPath == null )
			{
				nRet = -1;
				Log.v("AudioVideoMagic","Audio not selected");
			}
			else
			{
				if( selectedVideoPath == null )
				{
					nRet = -1;
					Log.v("AudioVideoMagic","Video not selected");
				}
				else
				{
					try
					{   
						Log.v("AudioVideoMagic","Mixing started");
						boolean bSuccess = false;
						// Re-encoding is tried only on API level 18 and above; any Throwable
						// leaves bSuccess false, and the original clip is then remuxed as it is.
						if (android.os.Build.VERSION.SDK_INT >= 18) 
						{
							try
							{
								ExtractDecodeEditEncodeMuxTest reencoder = new ExtractDecodeEditEncodeMuxTest(selectedVideoPath,selectedAudioPath,outputVideoPath);				
								reencoder.testExtractDecodeEditEncodeMuxAudioVideo(AudioVideoMagic.this,bFrontCamera,frameCount);
								bSuccess = true;
							} catch (Throwable e) 
							{
								e.printStackTrace();
							}
						}
						if( bSuccess )
						{
							// Example: source A, output B. The re-encoder writes B, A is deleted,
							// and the remux then reads B and writes a new file C, so it never
							// overwrites its own input. onPostExecute later deletes B and plays C.
							deleteVideoFile(selectedVideoPath);
							selectedVideoPath = outputVideoPath;
							outFile = CameraActivity.getOutputMediaFile(CameraActivity.MEDIA_TYPE_VIDEO,"mp4");
							outputVideoPath = outFile.getAbsolutePath();
						}
						Movie movie = MovieCreator.build(selectedVideoPath);
						List<Track> tracks = movie.getTracks();
						// The first track of the clip is taken as the video track.
						Track videoTrack = tracks.get(0);
						// Without a re-encode, orientation is set only through the matrix (90
						// degrees for the back camera, 270 for the front), both on the track and
						// on the movie below.
						if( !bSuccess )
						{
							if( !bFrontCamera )
							{
								videoTrack.getTrackMetaData().setMatrix(Matrix.ROTATE_90);
							}
							else
							{
								videoTrack.getTrackMetaData().setMatrix(Matrix.ROTATE_270);
							}
						}
						try
						{
							// The audio is first read as an MP4 container, then as raw AAC, then
							// as MP3; if MP3 also fails, the exception reaches the outer catch and
							// the task returns -1.
							Movie audioMovie = MovieCreator.build(selectedAudioPath);
							Track audioTrack = audioMovie.getTracks().get(0);
							movie.addTrack(audioTrack);

						}  
						catch (Exception e) 
						{
							try
							{
								AACTrackImpl audioTrack = new AACTrackImpl(new FileDataSourceImpl(selectedAudioPath));
								audioTrack.getTrackMetaData().setLanguage("eng");
								movie.addTrack(audioTrack);
							}catch (Exception e2) 
							{
								  MP3TrackImpl audioTrack = new MP3TrackImpl(new FileDataSourceImpl(selectedAudioPath));
								  audioTrack.getTrackMetaData().setLanguage("eng");
								  movie.addTrack(audioTrack);
							}				
						}
						if( !bSuccess )
						{
							if( !bFrontCamera )
							{
								movie.setMatrix(Matrix.ROTATE_90);
							}
							else
							{
								movie.setMatrix(Matrix.ROTATE_270);
							}
						}						
						// Builds the combined container in memory and writes it to outFile, which
						// matches outputVideoPath.
						Container out = new DefaultMp4Builder().build(movie);
						FileOutputStream fos = new FileOutputStream(outFile);
						out.writeContainer(fos.getChannel());			
						fos.close();
						Log.v("AudioVideoMagic","Mixing finished");
					}
					catch (Exception e)
					{
						e.printStackTrace();
						nRet = -1;
						Log.v("AudioVideoMagic","Exception in mixing");
					}				
				}
			}			
			return nRet;
		}
		
		@Override
		protected void onPostExecute(Integer result) 
		{			
			if (result == 0)
			{
				try
				{
					// Removes the remux input: the original clip when there was no re-encode,
					// otherwise the re-encoded intermediate file.
					deleteVideoFile(selectedVideoPath);
					selectedVideoPath = null;
                    myVideoView.setMediaController(mediaControls);
                    mediaControls.setAnchorView(myVideoView); 
					// Setting the path starts preparation; onPrepared or onError then closes the
					// progress dialog.
					myVideoView.setVideoPath(outputVideoPath);
	            }
	            catch (Exception e)
	            {
	                	Log.e("Error", e.getMessage());
	                    e.printStackTrace();
	            }	            
				myVideoView.requestFocus();
			}
			else
			{
				// No playback will start on this path, so the dialog has to be closed here.
				Toast.makeText(AudioVideoMagic.this, "Mixing Failed", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		}
	}
   
}
