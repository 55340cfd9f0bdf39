/*
 * Records a video clip from the front or back camera while an audio clip, named by the AUDIO_PATH
 * extra, plays. When the clip ends, it passes both file paths to AudioVideoMagic and closes.
 * CameraSurfaceView owns the Camera and its preview. The shutter listener builds a MediaRecorder
 * through prepareVideoRecorder, which unlocks that camera, then starts the recorder and a
 * MediaPlayer back to back. The player's completion ends the recording, relocks the camera and
 * opens the next screen. onPause releases the recorder before the camera, because relocking needs
 * the camera still open.
 */
package com.zaltavan.nakalappindia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends ActionBarActivity implements Camera.PictureCallback {

	/**
	 * Type codes for getOutputMediaFile, which builds paths only for MEDIA_TYPE_VIDEO and
	 * MEDIA_TYPE_AUDIO and returns null for any other value.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_AUDIO = 3;
	private static final int CREATE_SKETCH = 4;
	
	CameraSurfaceView cameraSurfaceView;
	public MediaRecorder mMediaRecorder;
	private boolean isRecording = false;
	public FrameLayout preview;
	Button shutterButton;
	/**
	 * Static recording settings that prepareVideoRecorder overwrites with the chosen profile's
	 * frame size, capped bitrate and frame rate; these initial values hold only until the first
	 * prepare.
	 */
	public static int vWidth = 320;
	public static int vHeight = 240;
	public static int bitRate = 512000;
	public static int frameRate = 15;
	/**
	 * Static and never set back to false, so once a front camera is found it stays true for later
	 * instances in the same process.
	 */
	private static boolean hasFrontCamera = false;
	private String audioPath;
	private String videoPath;
	private MediaPlayer mediaPlayer = null;
	/**
	 * CameraSurfaceView.surfaceCreated reads this to pick the camera to open, and the completion
	 * handler passes it to AudioVideoMagic as FRONT_CAMERA.
	 */
	public boolean front_camera = false;
	private int noOfFrames = 0;
	Button frontCameraButton;
	SharedPreferences pref = null;
	SharedPreferences.Editor editor = null;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_camera);
		    ActionBar actionBar = getSupportActionBar();
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    preview = (FrameLayout) findViewById(R.id.camera_preview);
		    cameraSurfaceView = new CameraSurfaceView(this);
		    preview.addView(cameraSurfaceView);
		    // The preview surface does not exist yet here, so this only sets the default choice;
		    // the camera itself is opened later in surfaceCreated, which reads front_camera.
		    int retCode = cameraSurfaceView.findFrontFacingCamera();
		    if(retCode != -1)
		    {
		    	hasFrontCamera = true;
		    	// front camera is used by default when the device has one
		    	front_camera = true;
		    }
		    pref = getSharedPreferences(CameraActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			editor = pref.edit();
		    shutterButton = (Button) findViewById(R.id.shutter_button);
		    shutterButton.setOnClickListener(onShutterClickListener);
		    
		    frontCameraButton = (Button) findViewById(R.id.front_camera_button);
		    frontCameraButton.setOnClickListener(onFrontCameraClickListener);
		    // The switch button is shown only when a front camera exists; its label keeps the
		    // layout's text until the first press.
		    if(hasFrontCamera)
		    {
		    	frontCameraButton.setVisibility(View.VISIBLE);
		    }else{
		    	frontCameraButton.setVisibility(View.GONE);
		    }
		    
		    // The shutter needs this path: it builds the player from new File(audioPath), and that
		    // constructor throws NullPointerException for a null path.
		    if(getIntent().hasExtra("AUDIO_PATH"))
		    {
		    	audioPath = getIntent().getStringExtra("AUDIO_PATH");
		    }
	 }
	 
	 private void takePicture() {
	}
	 
	 /**
	  * Starts a recording paired with the audio clip, or stops one. While recording, the button is
	  * INVISIBLE, so the end normally comes from the player's completion listener rather than from
	  * a second press.
	  */
	 private View.OnClickListener onShutterClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isRecording) {
					// stop recording and release camera
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mMediaRecorder.stop(); // stop the recording
					releaseMediaRecorder(); // release the MediaRecorder
											// object
					cameraSurfaceView.camera.lock(); // take camera
														// access back
														// from
														// MediaRecorder

					isRecording = false;
					
					// Both paths go to the next screen, and finish() takes this screen off the
					// back stack.
					Intent aVMIntent = new Intent(CameraActivity.this, AudioVideoMagic.class);
					aVMIntent.putExtra("AUDIO_PATH", audioPath);
					aVMIntent.putExtra("VIDEO_PATH", videoPath);
					startActivity(aVMIntent);
					finish();
				} else {
					// The player is created and prepared first, so that mMediaRecorder.start() and
					// mediaPlayer.start() below can run back to back.
					mediaPlayer = MediaPlayer.create(
							CameraActivity.this,
							Uri.fromFile(new File(audioPath)));
					// The clip's end is the end of the recording. The handler stops the recorder,
					// relocks the camera, then opens AudioVideoMagic with both paths and the
					// camera choice.
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										// Recording ends together with the audio:
										// release MediaRecorder and take back
										// camera access.
										mp.release();
										mediaPlayer = null;

										mMediaRecorder.stop(); // stop
																// the
																// recording
										releaseMediaRecorder(); // release
																// the
																// MediaRecorder
																// object
										cameraSurfaceView.camera
												.lock(); // take camera
																	// access
																	// back
																	// from
																	// MediaRecorder

										isRecording = false;
										
										Intent aVMIntent = new Intent(CameraActivity.this,
												AudioVideoMagic.class);
										aVMIntent.putExtra("AUDIO_PATH",
												audioPath);
										aVMIntent.putExtra("VIDEO_PATH",
												videoPath);
										aVMIntent.putExtra("FRONT_CAMERA",
												front_camera);
										startActivity(aVMIntent);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
										// The recording was lost, as when a pause or an error
										// released the recorder, so the shutter is offered again.
										releaseMediaRecorder();
										isRecording = false;
										shutterButton.setText("Record");
										shutterButton.setVisibility(View.VISIBLE);
									}
								}
							});
					// initialize video camera
					if (prepareVideoRecorder(0)) {
						// Camera is available and unlocked, MediaRecorder is
						// prepared,
						// now you can start recording
						mMediaRecorder.start();
						mediaPlayer.start();
						isRecording = true;
						shutterButton.setText("STOP");
						// INVISIBLE keeps the button's layout space and stops it from taking
						// presses until the completion handler's catch shows it again.
						shutterButton.setVisibility(View.INVISIBLE);
					} else {
						// prepare didn't work, release the camera
						releaseMediaRecorder();
						// The player is released here, because no completion will come for a
						// recording that never started.
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
			}
		};
		
		/**
		 * Flips front_camera before toggle, because toggle reopens the camera through
		 * surfaceCreated, which reads the flag. The label names the camera the next press switches
		 * to.
		 */
		private View.OnClickListener onFrontCameraClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(front_camera)
				{
					front_camera = false;
					frontCameraButton.setText("Front");
				}else{
					front_camera = true;
					frontCameraButton.setText("Back");
				}
				cameraSurfaceView.toggle();
			}
		};
 
		 @Override
		  public void onPictureTaken(byte[] data, Camera camera) {
		  }

	
		 /**
		  * Builds and prepares mMediaRecorder on the preview camera and returns true when it is
		  * ready to start. The calls keep MediaRecorder's required order: camera and source, then
		  * output format, then encoder, bitrate, frame rate and size, then output file and preview
		  * surface, then prepare.
		  */
		 private boolean prepareVideoRecorder(int cameraId){
	    	mMediaRecorder = new MediaRecorder();
	
	    	// The preview is stopped and the camera unlocked before setCamera, because
	    	// MediaRecorder cannot use a camera the app still holds locked.
	    	cameraSurfaceView.camera.stopPreview();
	    	cameraSurfaceView.camera.unlock();

	    	mMediaRecorder.setCamera(cameraSurfaceView.camera);

	    	
	    	mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
	    	
	    	CamcorderProfile camcorderProfile = null;
	    	// QVGA is used only for the front camera, and only when the device offers it.
	    	// Otherwise the choice falls to 480p, then 720p, then QUALITY_HIGH, which every device
	    	// defines.
	    	if(front_camera && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
	    	{
	    		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
	    	}else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
				camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
				camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
			} else {
				
				camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			}
	    	
	    	mMediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
	    	mMediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
	    	// cap the encoding bitrate
	    	int videoBitrate = camcorderProfile.videoBitRate;
	    	if(videoBitrate > 2048 * 1000)
	    	{
	    		videoBitrate = 1536 * 1000; 
	    	}else if (videoBitrate > 1024 * 1000) 
	    	{
	    		videoBitrate = 1024 * 1000; 
	    	}
	    	Log.v("CameraActivity", "bitrate = " + videoBitrate);
	    	mMediaRecorder.setVideoEncodingBitRate(videoBitrate);
	    	mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
	    	mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
	    	
	    	// The static settings are updated here even though prepare may still fail below.
	    	bitRate = videoBitrate;
	    	frameRate = camcorderProfile.videoFrameRate;
			vWidth = camcorderProfile.videoFrameWidth;
			vHeight = camcorderProfile.videoFrameHeight;
			File vFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, "mp4");
			// videoPath is kept in a field because the stop branch and the completion handler both
			// pass it to AudioVideoMagic.
			videoPath = vFile.getAbsolutePath();
			
			Log.v("CameraActivity", "video path = " + videoPath);
	    	mMediaRecorder.setOutputFile(vFile.toString());
	    	mMediaRecorder.setPreviewDisplay(cameraSurfaceView.holder.getSurface());

	    	// Runs when recording fails after start. Releasing sets mMediaRecorder to null, so the
	    	// completion handler's later stop() fails into its catch.
	    	mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
	    		@Override
	    		public void onError(MediaRecorder mr, int what,int extra){
	    			Log.v("CameraActivity", "error could not start video recorder what = " + what);
					Toast.makeText(CameraActivity.this,
							"Could not record video", Toast.LENGTH_LONG).show();
					releaseMediaRecorder();
	    		}
	    	});

	    	// On any exception the recorder is released, which also relocks the camera, and false
	    	// is returned; the preview stays stopped.
	    	try {
	    		if(mMediaRecorder!= null)
	    		{
	    			mMediaRecorder.prepare();
	    		}
	    	} 
	    	catch (IllegalStateException e) {
	    		Log.v("CameraActivity", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
	    		e.printStackTrace();
	    		releaseMediaRecorder();
	    		return false;
	    	}
	    	catch (Exception e) {
	    		Log.v("CameraActivity", "Exception preparing MediaRecorder: " + e.getMessage());
	    		e.printStackTrace();
	    		releaseMediaRecorder();
	    		return false;
	    	}
	    	return true;
	    }
	
		@Override
	    protected void onPause() {
	        // Order matters: releaseMediaRecorder calls lock() on cameraSurfaceView.camera, and
	        // releaseCamera then sets that field to null.
	        super.onPause();
	        releaseMediaRecorder();       // release the MediaRecorder first
	        releaseCamera();              // release the camera immediately on pause event
	    }

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// A clip still playing when the screen goes is stopped with it.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

	    /**
	     * Does nothing once mMediaRecorder is null, so the error, failure and pause paths may each
	     * call it. reset and release free the recorder, and lock returns the camera to the app;
	     * this needs cameraSurfaceView.camera to be non-null.
	     */
	    private void releaseMediaRecorder(){
	    	if (mMediaRecorder != null) {
	    		mMediaRecorder.reset();
	    		mMediaRecorder.release();
	    		mMediaRecorder = null;
	    		cameraSurfaceView.camera.lock();           // lock camera for later use
	    	}
	    }

	    private void releaseCamera(){
	    	// Nulling the field makes surfaceDestroyed skip a second release and makes
	    	// surfaceChanged return early.
	    	if (cameraSurfaceView.camera != null){
	    		cameraSurfaceView.camera.release();        // release the camera for other applications
	    		cameraSurfaceView.camera = null;
	    	}
	    }
	    
	    /** Create a file for saving a video or audio clip */
	    public static File getOutputMediaFile(int type, String extn){
	        File mediaFile = null;

	        // Names carry a timestamp to the second, so two calls in the same second with the same
	        // type and extn get the same path.
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        if (type == MEDIA_TYPE_VIDEO) {
	        	// Only the folders are created here; the returned File is just a path, and the
	        	// recorder creates the file when it writes. Null is returned when mkdirs fails.
	        	File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
	                    + "/NakalApp/Video");

	              // Create the storage directory if it does not exist
	              if (! mediaStorageDir.exists()){
	                  if (! mediaStorageDir.mkdirs()){
	                      Log.d("NakalApp", "failed to create directory");
	                      return mediaFile;
	                  }
	              }
	              mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "VID_"+ timeStamp + "." + extn);

	          } else if(type == MEDIA_TYPE_AUDIO) {
	        	  File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
		                    + "/NakalApp/Audio");

		              // Create the storage directory if it does not exist
		              if (! mediaStorageDir.exists()){
		                  if (! mediaStorageDir.mkdirs()){
		                      Log.d("NakalApp", "failed to create directory");
		                      return mediaFile;
		                  }
		              }
		              mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "AUDIO_"+ timeStamp + "." + extn);
	          }else {
	              // MEDIA_TYPE_IMAGE and any other code have no folder, so null is returned.
	              return null;
	          }

	          try {
	        	  String command = "chmod 777 " + mediaFile.getAbsolutePath();
	        	  Runtime runtime = Runtime.getRuntime();   
	        	  Process proc = runtime.exec(command);
	        	  proc.waitFor();
	          } catch (Exception e) {
	        	  e.printStackTrace();
			}
	          return mediaFile;
	    }
		
}
