/*
 * Hosts the camera preview for CameraActivity and owns its Camera object. The surface callbacks
 * open the camera when the surface appears, start the preview once the size is known, and release
 * it when the surface goes. The activity's front_camera flag decides which camera surfaceCreated
 * opens, and toggle replays the three callbacks to switch cameras on a live surface. The last
 * surface format and size are kept in static fields so the replay can reuse them. CameraActivity
 * reads camera and holder directly to give the camera to its MediaRecorder.
 */
package com.zaltavan.nakalappindia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.List;

class CameraSurfaceView extends SurfaceView
	  implements SurfaceHolder.Callback {
	public SurfaceHolder holder;
	/**
	 * The constructor casts the context to CameraActivity, so any other context throws
	 * ClassCastException.
	 */
	CameraActivity ctxt;
	private UpdateThread updater;
	public Camera camera = null;
	/**
	 * Static copies of the last surfaceChanged arguments, reused by toggle, halfPreview and
	 * restartPreview.
	 */
	public static int cFormat;
	public static int cWidth;
	public static int cHeight;
	
	 CameraSurfaceView(Context context) {
	   super(context);

	   ctxt = (CameraActivity)context;
	   holder = getHolder();
	   holder.addCallback(this);
	 }

	 @Override
	 public void surfaceChanged(SurfaceHolder holder, int format,
	   int width, int height) {
		  cFormat = format;
		  cWidth = width;
		  cHeight = height;
		  // Needs the camera opened in surfaceCreated; without one the screen is closing.
		  if (camera == null)
			  return;
		  // Sets a portrait display at 90 degrees. The recording hint is set before startPreview
		  // to tell the camera that video recording will follow.
		  camera.setDisplayOrientation(90);
		  Camera.Parameters params = camera.getParameters();
		  params.setRecordingHint(true);
          camera.setParameters(params);
		  camera.startPreview();
		  camera.cancelAutoFocus();
	 }

	 @Override
	 public void surfaceCreated(SurfaceHolder holder) {
		 try
		 {
				 // Opens the front camera only when front_camera is set and one is found.
				 // Otherwise, including when the search returns -1, Camera.open() takes the first
				 // back-facing camera.
				 int cameraId = -1;

					if(ctxt.front_camera)
					{
						cameraId = findFrontFacingCamera();
					}
					if (cameraId < 0) {
						Log.v("CameraSurfaceView", "No front facing camera found");
						camera=Camera.open(); 
					}else{
						camera=Camera.open(cameraId);
					}
				
				 camera.setPreviewDisplay(holder);
			}
			catch (Exception e)
			{
				 // Open or preview errors are printed, leaving camera as it was. A camera that
				 // could not be opened closes the screen with a message.
				 e.printStackTrace();
				 if (camera == null) {
					 Toast.makeText(ctxt, "Could not open camera", Toast.LENGTH_LONG).show();
					 ctxt.finish();
				 }
			}
	 }

	 @Override
	 public void surfaceDestroyed(SurfaceHolder holder) {
		 try
		 {
			 // stopPreview comes before release; nulling camera lets surfaceChanged and
			 // CameraActivity.releaseCamera see that it is gone.
			 if (null != camera) {
				 camera.stopPreview();
				 camera.release();
				 camera = null;
			 }
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	 }

	 @Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
	 }
	 
	  /**
	   * Needs an open camera; camera is null before surfaceCreated and after any release.
	   */
	  public void takePicture(Camera.PictureCallback imageCallback){
		    camera.takePicture(null, null, imageCallback);
	  }

	   @SuppressWarnings("deprecation")
		public int findFrontFacingCamera() {
	    	int cameraId = -1;
	        //Search for the front facing camera
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
		   {	   
	        int numberOfCameras = Camera.getNumberOfCameras();
	        for ( int i = 0; i < numberOfCameras; i++ ) {
	          Camera.CameraInfo info = new Camera.CameraInfo();
	          Camera.getCameraInfo( i, info );
	          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            Log.d(CameraSurfaceView.class.getSimpleName(), "Front Facing Camera found");
	            cameraId = i;
	            break;
	          }
	        }
		   }
	       return cameraId;
	      }
	   
	   /**
	    * Paints the surface green on each pass until kill() sets the stop flag.
	    * unlockCanvasAndPost runs in finally, so a locked canvas is always posted; a pass with an
	    * invalid surface just loops again.
	    */
	   class UpdateThread extends Thread {
		   private boolean isRequestedToStop;
		   private SurfaceHolder holder;

		   public UpdateThread(SurfaceHolder holder) {
		           this.holder = holder;          	          
		           isRequestedToStop = false;
		   }

		   public void kill() {
		           isRequestedToStop = true;
		   }
	   
		   @Override
		   public void run() {
		           while (isRequestedToStop == false) {
		        	   Canvas canvas = null;
		        	   
		        	   try {                  
		        		   if(holder.getSurface().isValid()) {
		        			   canvas = holder.lockCanvas();
		        			   synchronized (holder) {
		        				   if(canvas!= null) { 
		        					   canvas.drawColor(Color.GREEN);
		        					   
		        				   }
		        			   }
		        		   } 
		        		   			                   
		        	   }
		        	   finally {
		        		   if (canvas != null) {
		        			   holder.unlockCanvasAndPost(canvas);
		        		   }
		        	   }
		           }//while
		   }
	   }
	   
	   /*
	    * Reopens the camera by re-running the surface callbacks after switching the camera
	    */
	   public void toggle()
	   {
		   // Close, then reopen with the current front_camera flag, then restart the preview with
		   // the stored size; surfaceCreated alone would leave no preview running.
		   surfaceDestroyed(holder);
		   surfaceCreated(holder);
		   surfaceChanged(holder, cFormat, cWidth, cHeight);
	   }
	   
	  public void halfPreview()
	    {
    	      // Same callback replay as toggle.
    	      surfaceDestroyed(holder);
    	      surfaceCreated(holder);
    	      surfaceChanged(holder, cFormat, cWidth, cHeight);
	    }
	
		public void restartPreview(int orientation)
		{
			// Requires an open camera. The preview size is fitted to the full stored width and
			// half the stored height.
			camera.stopPreview();
			camera.setDisplayOrientation(orientation);
			Camera.Parameters params = camera.getParameters();
			// The camera takes only a size it supports, so the best of those is used.
			Camera.Size size = getBestPreviewSize(cWidth, cHeight/2, params);
			params.setPreviewSize(size.width, size.height);
			camera.setParameters(params);
			camera.startPreview();
		}
		
		@SuppressWarnings("deprecation")
		private Camera.Size getBestPreviewSize(int surfaceWidth, int surfaceHeight, Camera.Parameters parameters) {
	        	// Worked example: for supported sizes 1280x720, 640x480 and 320x240, the first is
	        	// the starting choice. 640x480 has an area of 307,200 against 921,600, so it is
	        	// taken and the loop stops.
	        	List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

	        	Camera.Size optimalSize = sizes.get(0);
	        	
	        	// takes the first size smaller in area than the first supported size
	        	for(int i =1;i < sizes.size(); i++)
				{
	        		Log.v("CameraSurfaceView", "supported preview size = " + i + " " + sizes.get(i).width + " " + sizes.get(i).height);
	        		if(sizes.get(i).width * sizes.get(i).height < optimalSize.width * optimalSize.height)
					{
						optimalSize = sizes.get(i);
						break;
					}
				}
				return optimalSize;
	  }
}
