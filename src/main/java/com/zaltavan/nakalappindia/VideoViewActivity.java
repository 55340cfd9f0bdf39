/*
 * Plays one video on its own screen. onCreate takes the video path from saved state or from the
 * launching intent, and sets the action bar title from the uploader name. It then attaches a media
 * controller and error and prepared listeners to the video view, and finally hands it the path,
 * which starts preparation. onSaveInstanceState writes the path back under the same key, so a
 * recreated screen still finds it after the intent extras have been removed.
 */
package com.zaltavan.nakalappindia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoViewActivity extends ActionBarActivity{

    public String selectedVideoPath = null;
    /**
     * Playback offset in milliseconds applied once the video is prepared: 0 plays from the start
     * and shows the controls, while any other value seeks there and stays paused.
     */
    private int position = 0;
    private MediaController mediaControls;
    private VideoView myVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Extras are removed after reading, so later reads of this intent see neither. A screen
        // that is made again, as on rotation, takes the path from its saved state instead.
        if(savedInstanceState != null)
            this.selectedVideoPath = savedInstanceState.getString("VIDEO_PATH");
        if(getIntent().hasExtra("VIDEO_PATH")){
            this.selectedVideoPath = getIntent().getStringExtra("VIDEO_PATH");
            getIntent().removeExtra("VIDEO_PATH");
        }
        if(getIntent().hasExtra("USER_NAME")){
            String userName = getIntent().getStringExtra("USER_NAME");
            getIntent().removeExtra("USER_NAME");
            String actionBarTitle = "Uploaded by " + userName;
            actionBar.setTitle(actionBarTitle);
        }

        if (mediaControls == null) {
            // The second argument turns off the fast-forward and rewind buttons.
            mediaControls = new MediaController(this, false);
        }

        myVideoView = (VideoView) findViewById(R.id.videoViewId);

        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(VideoViewActivity.this, "Can not play video.", Toast.LENGTH_LONG).show();
                // Returning false reports the error as not handled once the toast is shown.
                return false;
            }
        });

        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                myVideoView.seekTo(position);
                if (position == 0) {
                    myVideoView.start();
                    // A timeout of 0 keeps the controls on screen until they are hidden.
                    mediaControls.show(0);
                } else {
                    myVideoView.pause();
                }
            }
        });

        // The controller and listeners are attached before setVideoPath, so they are in place when
        // preparation completes.
        myVideoView.setMediaController(mediaControls);
        mediaControls.setAnchorView(myVideoView);
        myVideoView.setVideoPath(selectedVideoPath);
        myVideoView.requestFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("VIDEO_PATH", selectedVideoPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
