/*
 * Lets the user pick a clip of at most MAX_DURATION seconds, either by recording it with the
 * microphone or from an audio file whose path arrives in the AUDIO_PATH extra, and then sends that
 * clip on. A MediaPlayer plays the audio while a RangeSeekBar shows a window of
 * MAX_DISPLAY_DURATION seconds, which the prev and next buttons slide along. The chosen range
 * lives in the shared fields selectedMin, selectedMax and selectedDuration, all in whole seconds.
 * On submit, prepareForUpload checks the range and, unless the whole audio is chosen, cuts it with
 * mp4parser in an AsyncTask. The result plays in a confirmation dialog: YES passes the path to
 * CameraActivity in local mode or to HttpOperation otherwise, and NO deletes the file. The toggles
 * mStartRecording and mStartPlaying must flip once per start or stop, because each button reads
 * its next action from them.
 */
package com.zaltavan.nakalappindia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.zaltavan.nakalappindia.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUploadActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener{

    private static final String LOG_TAG = "AudioUploadActivity";
    /**
     * The audio of this screen; startRecording deletes the previous recording only when it was
     * made here.
     */
    private String mFileName = null;
    /**
     * In seconds, this is the recorder's limit (times 1000), the longest selection
     * prepareForUpload accepts and the step by which prev and next move the window.
     */
    public static int MAX_DURATION=10; //10 second
    /**
     * Width in seconds of the part of the audio the range bar shows at one time.
     */
    public static int MAX_DISPLAY_DURATION=10; //10 second
    /**
     * True when the audio came through the AUDIO_PATH extra, so the record button is hidden and
     * startRecording never deletes that file.
     */
    private boolean bAudioFromPhone=false;
    
    private Button mRecordButton = null;
    private MediaRecorder mRecorder = null;
    /**
     * True when the next press of the record button starts a recording. The click handler flips it
     * after calling onRecord, and the recorder's error listener flips it back.
     */
    private boolean mStartRecording = true;
    private Button mPlayButton = null;
    private MediaPlayer   mPlayer = null;
    /**
     * True when the next onPlay call starts playback. onPlay flips it, and the completion listener
     * sets it back to true when the audio runs out.
     */
    private boolean mStartPlaying = true;
    /**
     * Ends playback at the end of a selection. It is armed in onSeekComplete and cancelled by
     * stopPlaying or before a new one is made.
     */
    private CountDownTimer cdTimer=null;
    
    private RangeSeekBar<Integer> rangeSeekBar=null;
    /**
     * Whole seconds, set from the player's duration in onPrepared; the value 1000 holds only until
     * the first preparation.
     */
    private int audioDuration=1000; //in second
    /**
     * Seconds from the start of the whole audio, not from the start of the shown window.
     */
    private int selectedMin=0,selectedMax=0,selectedDuration=0; //in second
    private TextView durationTextView=null;
    
    
    private LinearLayout rangeLayout=null;
	private LinearLayout spinnerLayout=null;                    
	private LinearLayout detailLayout=null;
    private Button uploadButton=null;
    private String selectedLang="Hindi";
    private String description="";       
    private String tag="";
    private SharedPreferences prefs=null;
	private SharedPreferences.Editor editor=null;            
	
	private ImageButton prevButton=null,nextButton=null;
	/**
	 * Set from the LOCAL_MODE extra. It hides the language and detail inputs, skips the
	 * description check and sends the finished clip to CameraActivity instead of uploading it.
	 */
	private boolean bLocalMode=false;
	
    /**
     * Wires the views and listeners, then picks the starting layout from the intent extras. The
     * LOCAL_MODE check comes last so that it hides the inputs whichever branch ran before it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.upload_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        prefs=getSharedPreferences("MimicMainActivity", MODE_PRIVATE);
        editor=prefs.edit();
        mRecordButton = (Button) findViewById(R.id.recordButtonId);
        mPlayButton = (Button) findViewById(R.id.playButtonId);
        prevButton = (ImageButton) findViewById(R.id.prevId);
        nextButton = (ImageButton) findViewById(R.id.nextId);
        rangeSeekBar = (RangeSeekBar<Integer>) findViewById(R.id.rangeBarId);
        durationTextView=(TextView)findViewById(R.id.durationTextId);
        rangeLayout = (LinearLayout)findViewById(R.id.rangeParentId);
        spinnerLayout = (LinearLayout)findViewById(R.id.spinnerParentId);  
        detailLayout = (LinearLayout)findViewById(R.id.detailsParentId); 
        uploadButton = (Button) findViewById(R.id.submitId);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) {
               prepareForUpload();
            }
        });
        	
        // With a file from the phone, recording is skipped and playback starts at once, and the
        // player's onPrepared then sizes the range bar. Without one, only the record button is
        // usable until stopRecording reveals the play button and the detail inputs.
        if(getIntent().hasExtra("AUDIO_PATH")){
        	mFileName=getIntent().getStringExtra("AUDIO_PATH");		        
	        bAudioFromPhone=true;
	        mRecordButton.setVisibility(View.GONE);    
	        onPlay(mStartPlaying);							
	        
        }else{        
	        mPlayButton.setVisibility(View.INVISIBLE); 	
	        rangeLayout.setVisibility(View.GONE);  
	        spinnerLayout.setVisibility(View.INVISIBLE);       
	        detailLayout.setVisibility(View.INVISIBLE);    		        
        }
        
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) {
                // The label is chosen from the flag before it flips, so a press with
                // mStartRecording true starts recording and shows "Stop Recording". When the
                // recorder stops itself and stop() succeeds, stopRecording hides this button, so
                // its label is not left showing.
                onRecord(mStartRecording);
                if (mStartRecording) {
                    mRecordButton.setText("Stop Recording");
                    mRecordButton.setBackgroundColor(Color.RED);
                } else {
                    mRecordButton.setText("Start Recording (max 30s)");
                    mRecordButton.setBackgroundColor(Color.LTGRAY);
                }
                mStartRecording = !mStartRecording;
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay(mStartPlaying);
            }
        });
        Spinner spin = (Spinner) findViewById(R.id.langSpinnerId);
        spin.setOnItemSelectedListener(this);        
        
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                Log.i(LOG_TAG, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);   
                // The bar reports absolute seconds. A missing or reversed end is read as the end
                // of the audio: min 3 and max 0 with 25 s of audio give selectedMax 25 and
                // selectedDuration 22, which the text view shows in red.
                selectedMin=minValue;
                selectedMax=maxValue;
                if(selectedMax==0 || selectedMax<selectedMin)
            		selectedMax=audioDuration;                
                selectedDuration=selectedMax-selectedMin;                
                updateDurationTextView();                                                                            
            }
        });  
        
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
             	// Slides the shown window back by MAX_DURATION. With 35 s of audio and the window
             	// [20,30], the width is 10, so the new window is [10,20]. From the short last
             	// window [30,35] (width 5), the new window ends where that one began, giving
             	// [20,30]. Nothing happens when the window already starts at 0.
             	int currentAbsoluteMin=rangeSeekBar.getAbsoluteMinValue();
             	int currentAbsoluteMax=rangeSeekBar.getAbsoluteMaxValue();
             	if(currentAbsoluteMin!=0){
             		int newAbsoluteMax=0;
             		int newAbsoluteMin=0;
             		if((currentAbsoluteMin-MAX_DURATION)>0){
             			if((currentAbsoluteMax - currentAbsoluteMin) < MAX_DISPLAY_DURATION)
             				newAbsoluteMax= currentAbsoluteMin;
             			else
             				newAbsoluteMax=currentAbsoluteMax-MAX_DURATION;
             			
             			newAbsoluteMin=Math.max(0, newAbsoluteMax-MAX_DISPLAY_DURATION);             			
             		}else{
             			// Once the window starts within MAX_DURATION of 0, e.g. [10,20], it jumps
             			// to the first window: [0,10] for 35 s of audio, or [0,audioDuration] for
             			// shorter audio.
             			if(audioDuration>MAX_DISPLAY_DURATION)
             				newAbsoluteMax=MAX_DISPLAY_DURATION;
             			else
             				newAbsoluteMax=audioDuration;
             			newAbsoluteMin=0;
             		}
             		rangeSeekBar.setRangeValues(newAbsoluteMin, newAbsoluteMax);
        			selectedMin=newAbsoluteMin;
        			// The selection is reset to the start of the new window and spans up to
        			// MAX_DURATION seconds.
        			selectedMax=newAbsoluteMin+Math.min(MAX_DURATION, audioDuration);
        			rangeSeekBar.setSelectedMinValue(selectedMin);
        			rangeSeekBar.setSelectedMaxValue(selectedMax);
         		}         		
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 
             	// Slides the window forward by MAX_DURATION until its end reaches audioDuration.
             	// With 35 s of audio, [0,10] becomes [10,20] and [10,20] becomes [20,30]. [20,30]
             	// has only 5 s after it, so it becomes the short window [30,35], with the
             	// selection [30,35] and a duration of 5.
             	int currentAbsoluteMin=rangeSeekBar.getAbsoluteMinValue();
             	int currentAbsoluteMax=rangeSeekBar.getAbsoluteMaxValue();
             	if(currentAbsoluteMax!=audioDuration){
             		int newAbsoluteMax=0;
             		int newAbsoluteMin=0;
             		if((audioDuration-currentAbsoluteMax)>MAX_DURATION){
             			newAbsoluteMax=currentAbsoluteMax+MAX_DURATION;
             			newAbsoluteMin=currentAbsoluteMin+MAX_DURATION;
             		}
             		else{
             			newAbsoluteMax=audioDuration;
             			newAbsoluteMin=currentAbsoluteMin+MAX_DURATION;
             		}
             		
             		rangeSeekBar.setRangeValues(newAbsoluteMin, newAbsoluteMax);
             		selectedMin=newAbsoluteMin;
        			// The last window may be shorter, so the selection ends with the audio.
        			selectedMax=Math.min(newAbsoluteMax, newAbsoluteMin+Math.min(MAX_DURATION, audioDuration));
        			selectedDuration=selectedMax-selectedMin;
        			rangeSeekBar.setSelectedMinValue(selectedMin);
        			rangeSeekBar.setSelectedMaxValue(selectedMax);
             	}            	 
            }
        });
        
        if(getIntent().hasExtra("LOCAL_MODE")){
        	bLocalMode=getIntent().getBooleanExtra("LOCAL_MODE", false);	        
        }
        
        if(bLocalMode){
        	actionBar.setTitle("Select Audio");
        	spinnerLayout.setVisibility(View.GONE);  
	        detailLayout.setVisibility(View.GONE);
	        uploadButton.setText("NEXT");
        }
    }
    
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Starts or stops by the argument, but sets the label from mStartPlaying before flipping it.
     * The two stay in step as long as false is passed only while playback is on, as the timer and
     * showAudioDialog do.
     */
    @SuppressWarnings("deprecation")
	private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
        if (mStartPlaying) {
            mPlayButton.setText("Stop Playing");
            // setCompoundDrawablesRelativeWithIntrinsicBounds exists only from API level 17, so
            // older devices keep just the text and colour.
            if(Build.VERSION.SDK_INT>16)
            	mPlayButton.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_media_pause, 0, 0, 0);
            mPlayButton.setBackgroundColor(Color.RED);
        } else {
            mPlayButton.setText("Start Playing");
            if(Build.VERSION.SDK_INT>16)
            	mPlayButton.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
            mPlayButton.setBackgroundColor(Color.LTGRAY);
        }
        mStartPlaying = !mStartPlaying;
    }

    /**
     * Does nothing until mFileName is set. The first call builds and prepares the player, and
     * playback then begins in onPrepared from the start of the audio. Later calls reuse the paused
     * player and seek to selectedMin, so playback resumes in onSeekComplete.
     */
    private void startPlaying() {    
    		
    	if(mFileName!=null){
    	
	        // Cancels any pending end timer and pauses before a new start, so an old timer can't
	        // cut the new playback short.
	        stopPlaying();
	        if(mPlayer==null){
	        	mPlayer = new MediaPlayer();
	        	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onCompletion(MediaPlayer mp) {
						mPlayButton.setText("Start Playing");
						if(Build.VERSION.SDK_INT>16)
			            	mPlayButton.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
			            mPlayButton.setBackgroundColor(Color.LTGRAY);
			            mStartPlaying=true;
					}
				});	        	
	        	mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Toast.makeText(AudioUploadActivity.this, "Sorry,Could not play audio", Toast.LENGTH_LONG).show();
						Log.v(LOG_TAG, "error code what = "+ what);
						stopPlaying();
						return true;
					}
				});
	        	mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Ignores callbacks from a player that has since been replaced.
						if((mp==mPlayer)){
								// Milliseconds are truncated to whole seconds, so 12800 ms gives
								// 12 and a range built on this value can end up to a second before
								// the real end.
								audioDuration=mPlayer.getDuration()/1000;
								// On the first preparation (selectedMin still 0), the window
								// becomes [0,min(MAX_DISPLAY_DURATION,audioDuration)]. If no end
								// was chosen, the selection fills that window, so 25 s of audio
								// gives window and selection [0,10] and a duration of 10.
								if(selectedMin==0){
									if(audioDuration>MAX_DISPLAY_DURATION)
										rangeSeekBar.setRangeValues(0,MAX_DISPLAY_DURATION);  
									else
										rangeSeekBar.setRangeValues(0,audioDuration);      		
							        if(selectedMax==0){
							        	
							        	
							        	rangeSeekBar.setSelectedMinValue(selectedMin);
							        	selectedMax=selectedMin+Math.min(MAX_DISPLAY_DURATION, audioDuration);
							        	rangeSeekBar.setSelectedMaxValue(selectedMax);            		             		
							        }  
								}                            	
						        selectedMin=rangeSeekBar.getSelectedMinValue();
			            		selectedMax=rangeSeekBar.getSelectedMaxValue();
			            		Log.v(LOG_TAG,"selectedMin,selectedMax = "+selectedMin+","+selectedMax);
			            		selectedDuration=selectedMax-selectedMin;
			            		updateDurationTextView(); 
			            		// This first playback starts without a seek, so onSeekComplete
			            		// does not run and no end-of-selection timer is armed; it plays on
			            		// to the end of the audio.
			            		mPlayer.start();
			                 
						}
					}
				});
	        	mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						
						Log.v(LOG_TAG,"seek complete, position = "+ mp.getCurrentPosition());
						mPlayer.start();
						// stop playback once the selected range has been played
						if(selectedMax<audioDuration && selectedDuration>2){  
	            			if(cdTimer!=null){
	            				cdTimer.cancel();
	            				cdTimer=null;
	            			}
	            			// Ends playback half a second before the selection's last second: the
	            			// selection [10,20] gives a 9500 ms timer. Selections of 2 s or less,
	            			// and ones reaching the end of the audio, get no timer and play on to
	            			// the end.
	            			cdTimer=new CountDownTimer(selectedDuration*1000-500,1000) {
	            				
	            				@Override
	            				public void onTick(long millisUntilFinished) {
	            				}
	            				
	            				@Override
	            				public void onFinish() {
	            					onPlay(false);
	            				}
	            			}.start();	            			
	            		}
					}
				});
	            // prepare() is synchronous and runs on the main thread; playback itself is started
	            // from onPrepared.
	            try {
	                mPlayer.setDataSource(mFileName);
	                mPlayer.prepare();
	                
	            } catch (IOException e) {
	                Log.e(LOG_TAG, "prepare() failed");
	                // A player that isn't prepared can't seek, so the next play builds a new one.
	                mPlayer.release();
	                mPlayer = null;
	            }
	        }else{
	        	
	        	// On this reuse path the player is already prepared and paused, so seekTo with
	        	// selectedMin in milliseconds restarts it at the selection. A zero-length
	        	// selection starts nothing.
	        	selectedMin=rangeSeekBar.getSelectedMinValue();
        		selectedMax=rangeSeekBar.getSelectedMaxValue();
        		Log.v(LOG_TAG,"selectedMin,selectedMax = "+selectedMin+","+selectedMax);
        		selectedDuration=selectedMax-selectedMin; 
        		if(selectedDuration!=0){
        			updateDurationTextView();
        			if(selectedMin>=0)
        				mPlayer.seekTo(selectedMin*1000);
        		}        		
	        }
    	}
    }

    private void stopPlaying() {
        // A pending end-of-selection stop is dropped with the playback it was meant to end.
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
        if (mPlayer != null) {
            // Pausing rather than stopping keeps the player prepared, so the next startPlaying can
            // seek and start it again without another prepare.
            mPlayer.pause();
        }
    }

    /**
     * Each recording gets a new MediaRecorder and a new output file. The calls keep
     * MediaRecorder's required order: source, then output format, then output file and encoder,
     * then prepare and start.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);        
		// A previous recording made on this screen is deleted before its path is replaced; a file
		// from the phone is left in place.
		if(mFileName!=null && !bAudioFromPhone){
			File delFile=new File(mFileName);
			delFile.delete();
			mFileName=null;
		}
		File audioFile = CameraActivity.getOutputMediaFile(CameraActivity.MEDIA_TYPE_AUDIO,"aac");	            
	    mFileName = audioFile.getAbsolutePath();
	    
	    mRecorder.setOutputFile(mFileName);       
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // MAX_DURATION seconds is 10000 ms. Every info event, including reaching this limit, calls
        // stopRecording, just as the button does.
        mRecorder.setMaxDuration(MAX_DURATION*1000);
        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				stopRecording();
			}
    	});
    	mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				Log.v(LOG_TAG, "could not record");
				Toast.makeText(AudioUploadActivity.this, "Could not start recording!", Toast.LENGTH_LONG).show();
				mr.release();
				mRecorder=null;
				mRecordButton.setText("Start Recording (max 30s)");
                mRecordButton.setBackgroundColor(Color.LTGRAY);            
                // The click handler already flipped the flag to false when it started this
                // recording. Flipping it back makes the next press try a new recording.
                mStartRecording = !mStartRecording;
			}
    	});
        try {
        	if(mRecorder!=null){
        		mRecorder.prepare();
            	mRecorder.start();
        	}
            
        } catch (Exception e) {
            // A failed prepare or start is only logged. mRecorder stays set and the flag says
            // stop, so the next press reaches stopRecording, where the failing stop() falls into
            // the catch that releases the recorder.
            Log.e(LOG_TAG, "prepare() failed");
            e.printStackTrace();
        }
    }

    private void stopRecording() {
    	
    	try{
	        if(mRecorder!=null){
		        // stop() throws a RuntimeException when no valid audio was captured; the catch
		        // then releases the recorder and skips the UI switch below.
		        mRecorder.stop();  
	            mRecorder.release();	        	            
	        }
	        mRecorder = null;
			// Once a clip is captured, the record button goes away for good on this screen, and
			// playback of the new file starts right away.
			mRecordButton.setVisibility(View.GONE);    
			mPlayButton.setVisibility(View.VISIBLE); 	
		    spinnerLayout.setVisibility(View.VISIBLE);  
		    detailLayout.setVisibility(View.VISIBLE); 
			onPlay(mStartPlaying);
    	}catch(Exception e){
    		e.printStackTrace();
    		// No audio was captured: the recorder is let go, so the next press records afresh.
    		if(mRecorder!=null){
    			mRecorder.release();
    			mRecorder = null;
    		}
    	}
    }

    /**
     * Releases the recorder and player when the screen pauses. A released object can't be used
     * again, so each is nulled, and the next startPlaying builds and prepares a fresh player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
    
    
    private void updateRangeSeekBar(){
    	rangeSeekBar.setRangeValues(0,audioDuration);
    }

	/**
	 * The item text becomes the language value sent with the upload.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		selectedLang=(String)parent.getItemAtPosition(pos);						
		Log.v(LOG_TAG, "selected language = "+selectedLang);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Red above MAX_DURATION and green otherwise, matching the limit prepareForUpload enforces: 12
	 * s shows red and is rejected, while 10 s shows green and is accepted.
	 */
	@SuppressWarnings("deprecation")
	private void updateDurationTextView(){
		String txtDisplay="Selected audio duration = "+ selectedDuration+ " second (max allowed is "+MAX_DURATION+ " second).";
		durationTextView.setText(txtDisplay);
		if(selectedDuration>MAX_DURATION)
			durationTextView.setTextColor(Color.RED);
		else
			durationTextView.setTextColor(Color.rgb(0, 128, 0));
	}
	
	/**
	 * Releases the media objects and returns to MimicMainActivity. CLEAR_TOP with SINGLE_TOP
	 * brings an existing instance forward and finishes the activities above it instead of starting
	 * another.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
		super.onBackPressed();		
		Intent intent=new Intent(this, MimicMainActivity.class);	
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * Checks the selection and inputs, then hands a clip path to uploadAudioToServer. That path is
	 * the original file when the whole audio is selected, and a cut copy otherwise.
	 */
	private void prepareForUpload(){
		if(selectedDuration>MAX_DURATION){
			Toast.makeText(this, "Max allowed audio duration is 10 second.", Toast.LENGTH_LONG).show();
		}else{                      
            // The description is required and the tag is optional; local mode sends neither, so it
            // skips both.
            if(!bLocalMode){
                EditText descView=(EditText)findViewById(R.id.descriptionId); 
                description=descView.getText().toString();
                if(description==null || description.contentEquals("")){
                	Toast.makeText(this, "Description is mandatory.", Toast.LENGTH_LONG).show();
                	return;
                }
                EditText tagView=(EditText)findViewById(R.id.tagId); 
                tag=tagView.getText().toString();
            }
            
            // A selection covering the whole audio needs no cut. Because audioDuration is
            // truncated, the selection [0,12] of a 12.8 s file counts as whole.
            if(selectedMin<=0 && selectedMax>=audioDuration){
            	uploadAudioToServer(mFileName,true);
            }
            else{
            	File audioFile = CameraActivity.getOutputMediaFile(CameraActivity.MEDIA_TYPE_AUDIO, "aac");
            	final String outputPath = audioFile.getAbsolutePath();
            	final String inputPath = mFileName;
            	// Copied into finals so the background work uses the selection as it was at the
            	// press, even if the bar moves while the cut runs.
            	final int cutFrom = selectedMin, cutTo = selectedMax;
            	// The cut runs off the main thread; its result comes back on the main thread.
            	new AsyncTask<Void, Void, Boolean>() {
            		@Override
            		protected Boolean doInBackground(Void... params) {
            			return cutAudio(inputPath, cutFrom, cutTo, outputPath);
            		}

            		@Override
            		protected void onPostExecute(Boolean bSuccess) {
            			uploadAudioToServer(outputPath, bSuccess);
            		}
            	}.execute();
        	} 
		}
	}

	/**
	 * Writes the seconds [fromSecond, toSecond) of the audio at inputPath into outputPath as an mp4
	 * container. The audio is read as AudioVideoMagic reads it: an mp4 container, else raw AAC,
	 * else MP3.
	 */
	private static boolean cutAudio(String inputPath, int fromSecond, int toSecond, String outputPath){
		try{
			Track track;
			// Tries the parsers in turn: an mp4 container first, then a raw AAC stream such as the
			// recorder's ADTS output, then MP3. If MP3 fails too, the outer catch returns false.
			try{
				track = MovieCreator.build(inputPath).getTracks().get(0);
			}catch(Exception e){
				try{
					track = new AACTrackImpl(new FileDataSourceImpl(inputPath));
				}catch(Exception e2){
					track = new MP3TrackImpl(new FileDataSourceImpl(inputPath));
				}
			}
			// Seconds are turned into sample indices by summing sample durations, each given in
			// timescale units.
			long[] durations = track.getSampleDurations();
			double timescale = track.getTrackMetaData().getTimescale();
			int fromSample = -1, toSample = 0;
			double time = 0;
			// Take a timescale of 44100 and samples of 1024 units (about 0.0232 s each), cutting
			// from 10 to 20. Sample 431 is the first whose start time reaches 10 s. The loop ends
			// after sample 861, whose end passes 20 s, so toSample is 862 and 431 samples (about
			// 10.01 s) are kept.
			for(int i = 0; i < durations.length && time < toSecond; i++){
				if(fromSample < 0 && time >= fromSecond)
					fromSample = i;
				time += durations[i] / timescale;
				toSample = i + 1;
			}
			// No sample starts at or after fromSecond, as when the start lies past the end of the
			// audio, so there is nothing to write.
			if(fromSample < 0)
				return false;
			Movie movie = new Movie();
			// CroppedTrack keeps the samples from fromSample up to but not including toSample.
			movie.addTrack(new CroppedTrack(track, fromSample, toSample));
			FileOutputStream fos = new FileOutputStream(outputPath);
			new DefaultMp4Builder().build(movie).writeContainer(fos.getChannel());
			fos.close();
			return true;
		}catch(Exception e){
			Log.e(LOG_TAG, "audio cut failed", e);
			return false;
		}
	}
	
	/**
	 * Despite its name, this uploads nothing. On success it plays the clip in the confirmation
	 * dialog, whose YES sends it on; on failure it shows a retry message.
	 */
	public void uploadAudioToServer(String audioPath,boolean bSuccess){		
    	if(bSuccess){
    		Log.v(LOG_TAG, "Success in audio cut");
	        showAudioDialog(audioPath);
    	}else{
    		Toast.makeText(this, "Failed to prepare audio,please retry...", Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Pauses the screen's own playback so the clip plays alone. MediaPlayer.create returns a
	 * prepared player, which is started at once and releases itself on completion.
	 */
	private void showAudioDialog(final String audioPath){
		if(mPlayer!=null && mPlayer.isPlaying())
			onPlay(false);
		MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile (new File(audioPath)));
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
        mediaPlayer.start();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		alertDialogBuilder.setTitle("Is Audio Prepared Correctly ?");
 
		// Not cancellable, so the dialog closes only through YES or NO.
		alertDialogBuilder.setCancelable(false);
		// set positive button: Yes message
		alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {   
		    	// Local mode passes the clip to CameraActivity under the same AUDIO_PATH extra
		    	// this screen reads. Otherwise the stored user id and name, empty when absent, go
		    	// to HttpOperation with the description, tag and language, and the text fields are
		    	// cleared.
		    	if(bLocalMode){
		    		Intent intent=new Intent(AudioUploadActivity.this,CameraActivity.class);
		    		intent.putExtra("AUDIO_PATH", audioPath);
		    		startActivity(intent);
		    	}else{
			    	String facebookUserId=prefs.getString("FACEBOOK_USER_ID","");
			    	String facebookUserName=prefs.getString("FACEBOOK_USER_NAME","");
			    	HttpOperation httpOperation=new HttpOperation(AudioUploadActivity.this);									
					httpOperation.uploadAudioClip(facebookUserId,facebookUserName,description,tag,selectedLang,audioPath);
					
					((EditText)findViewById(R.id.descriptionId)).setText("");
					((EditText)findViewById(R.id.tagId)).setText("");
		    	}
		                           
		    }
		});
 
		// set negative button: discard the audio file
		alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
	    				    		    	
		    	// NO deletes the file at audioPath and leaves the user on this screen.
		    	File delFile=new File(audioPath);
				delFile.delete();			           		           
		        
		    }
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
 
		alertDialog.show();
	} 
	
}
