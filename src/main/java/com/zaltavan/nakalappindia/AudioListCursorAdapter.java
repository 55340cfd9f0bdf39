/*
 * Binds each row of an audio-clip cursor to a list item that has play/pause, share and selfie
 * buttons. getView moves the cursor to the row, checks that the stored local file still exists,
 * and writes the clip's path and name as tags onto each button. Click handlers read those tags
 * from the clicked view rather than from the cursor. Playback uses the hosting MimicMainActivity's
 * shared mediaPlayer field, while currentButton tracks which row shows Pause. Whenever a file is
 * absent or unplayable, a handler calls the activity's downloadAudioFile with the clicked view.
 */
package com.zaltavan.nakalappindia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class AudioListCursorAdapter extends SimpleCursorAdapter {

    private String LOG_TAG = "AudioListCursorAdapter";

    /**
     * Every handler casts this context to MimicMainActivity, so the adapter must be built with
     * that activity.
     */
    private Context context;
    /**
     * getView reads rows only through this reference, so it must be the cursor the list is
     * showing.
     */
    private Cursor c;

    /**
     * Holds the play button that last started playback or asked for a download; it is shared
     * across all rows and cleared when playback stops or completes.
     */
    private Button currentButton = null;

    public AudioListCursorAdapter(Context context, int layout, Cursor c,
                                  String[] from, int[] to, int flag)
    {
        super(context,layout,c,from,to,flag);

        this.c = c;
        this.context = context;
    }

    /**
     * With no view to recycle, audio_list_item_layout is inflated. A recycled view has its tags
     * and listeners overwritten below, so it never keeps an older row's clip.
     */
    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {

        View v = inView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.audio_list_item_layout, null);
        }

        // For a null or empty cursor, the view is returned without any row data bound to it.
        if (c != null && c.getCount() >= 1) {

            // Even positions (0, 2, 4…) get the darker background and odd positions get the
            // lighter one, giving alternating row stripes.
            if(pos %2 == 0)
            {
                v.setBackgroundColor(Color.rgb(59, 49, 49));
            }
            else
            {
                v.setBackgroundColor(Color.rgb(70, 62, 63));
            }

            // The column reads below depend on this move, because they take values from the
            // cursor's current row.
            c.moveToPosition(pos);

            String audioPath = c.getString(c.getColumnIndex("LOCAL_PATH"));
            String audioName = c.getString(c.getColumnIndex("NAME"));

            // A stored path whose file has gone is blanked here, so the tags carry "" and any tap
            // goes straight to download; the activity is also told which name to reset.
            if(audioPath!=null && !audioPath.contentEquals("")) {
                File checkFile = new File(audioPath);
                if(checkFile == null || !checkFile.exists() )
                {
                    audioPath = "";
                    //File is missing, so reset its stored path
                    ((MimicMainActivity)context).resetAudioPath(audioName);
                }
            }

            Button audioButton = (Button)v.findViewById(R.id.playButtonId);

            // Tags are keyed by string resource ids, and each handler reads them back from its own
            // clicked view.
            audioButton.setTag(R.string.audio_path,audioPath);
            audioButton.setTag(R.string.audio_name,audioName);
            audioButton.setTag(R.string.share_tag,"PLAY");

            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vw) {

                    String aPath = (String)vw.getTag(R.string.audio_path);
                    String aName = (String)vw.getTag(R.string.audio_name);

                    // A null or empty path skips playback and falls through to the download branch
                    // at the end.
                    if(aPath!=null && !aPath.contentEquals("")) {
                        File audioFile = new File(aPath);

                        if (audioFile != null && audioFile.exists()) {

                            //Pause if this clip is the one currently playing
                            if (((MimicMainActivity) context).mediaPlayer != null && ((MimicMainActivity) context).mediaPlayer.isPlaying()) {

                                // Pausing is chosen by comparing clip names: with clip A playing,
                                // tapping A pauses it, while tapping B falls through, stops A and
                                // starts B.
                                boolean bPause = false;
                                if (currentButton != null) {
                                    String currentName = (String) currentButton.getTag(R.string.audio_name);
                                    if (currentName.contentEquals(aName)) {
                                        bPause = true;
                                    }
                                }
                                // After a pause the player stays non-null but not playing. The
                                // next tap on the same clip therefore skips this block, releases
                                // the player and starts the clip again from the beginning.
                                if (bPause) {
                                    ((MimicMainActivity) context).mediaPlayer.pause();

                                    Drawable d = ((MimicMainActivity) context).getResources().getDrawable(android.R.drawable.ic_media_play);
                                    audioButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                                    audioButton.setText("Play");

                                    return;
                                }
                            }


                            // Any existing player, whether paused or playing another clip, is
                            // stopped and released first, so only one player lives in the activity
                            // field. The previous button is also set back to Play.
                            if (((MimicMainActivity) context).mediaPlayer != null) {
                                ((MimicMainActivity) context).mediaPlayer.stop();
                                ((MimicMainActivity) context).mediaPlayer.release();
                                ((MimicMainActivity) context).mediaPlayer = null;

                                if (currentButton != null) {
                                    Drawable d = ((MimicMainActivity) context).getResources().getDrawable(android.R.drawable.ic_media_play);
                                    currentButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                                    currentButton.setText("Play");
                                    currentButton = null;
                                }
                            }

                            ((MimicMainActivity) context).mediaPlayer = MediaPlayer.create(context, Uri.fromFile(audioFile));
                            // A stored file that can't be played, such as a partial download, is
                            // fetched again, as a missing one is.
                            if (((MimicMainActivity) context).mediaPlayer == null) {
                                ((MimicMainActivity) context).downloadAudioFile(aName,true,vw);
                                // The button is recorded even though nothing plays, so the next
                                // tap is judged against this clip.
                                currentButton = audioButton;
                                return;
                            }
                            ((MimicMainActivity) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                // On completion the shared player is released and nulled, and this
                                // row's button is reset, so the next tap builds a new player.
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    ((MimicMainActivity) context).mediaPlayer = null;

                                    Drawable d = ((MimicMainActivity) context).getResources().getDrawable(android.R.drawable.ic_media_play);
                                    audioButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                                    audioButton.setText("Play");
                                    currentButton = null;
                                }
                            });

                            // The button switches to Pause before playback starts. Recording
                            // currentButton afterwards lets a later tap on the same clip take the
                            // pause path.
                            Drawable d = ((MimicMainActivity) context).getResources().getDrawable(android.R.drawable.ic_media_pause);
                            audioButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                            audioButton.setText("Pause");
                            ((MimicMainActivity) context).mediaPlayer.start();

                            currentButton = audioButton;

                        } else {
                            ((MimicMainActivity) context).downloadAudioFile(aName,true,vw);
                            // The file named in the tag no longer exists, so it is downloaded
                            // again.
                            currentButton = audioButton;
                        }
                    } else {
                            ((MimicMainActivity) context).downloadAudioFile(aName,true,vw);
                        // No stored path means the clip was never downloaded, so it is fetched.
                        currentButton = audioButton;
                    }
                }
            });

            String title = c.getString(c.getColumnIndex("TITLE"));

            TextView titleTextView = (TextView)v.findViewById(R.id.titleId);
            titleTextView.setText(title);

            String clipTags = c.getString(c.getColumnIndex("CLIP_TAGS"));
            String language = c.getString(c.getColumnIndex("LANGUAGE"));
            String user = c.getString(c.getColumnIndex("CLIP_AWAJ"));

            // With language "Hindi", tags "comedy" and user "user1", the subtitle is "Hindi,
            // comedy - Uploaded by user1". With empty tags it is "Hindi - Uploaded by user1".
            String subTitle = language;
            if(clipTags != null && !clipTags.contentEquals("")){
                subTitle = subTitle + ", " + clipTags;
            }
            subTitle = subTitle + " - Uploaded by " + user;

            TextView subTitleTextView = (TextView)v.findViewById(R.id.subtitleId);
            subTitleTextView.setText(subTitle);


            // The share button carries the same path and name tags as the play button.
            Button shareButton = (Button)v.findViewById(R.id.shareButtonId);

            shareButton.setTag(R.string.audio_path,audioPath);
            shareButton.setTag(R.string.audio_name,audioName);
            shareButton.setTag(R.string.share_tag,"SHARE");
            shareButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View vw) {

                       // The share limit is checked before anything else, including downloading.
                       // Once the activity's dialogShareCount reaches MAX_DIALOG_SHARE, only the
                       // toast is shown.
                       if(((MimicMainActivity)context).dialogShareCount>=MimicMainActivity.MAX_DIALOG_SHARE)
                       {
                           Toast.makeText(context, "Today Max Dialog Share Limit Reached!You can again share after 24 hours.", Toast.LENGTH_LONG).show();
                           return;
                       }

                       String aPath = (String)vw.getTag(R.string.audio_path);
                       String aName = (String)vw.getTag(R.string.audio_name);

                       if(aPath!=null && !aPath.contentEquals("")) {
                           File audioFile = new File(aPath);

                           if (audioFile != null && audioFile.exists()) {
                               // In normal mode the file is offered to other apps through a
                               // chooser with a file uri and an audio type. The counter rises as
                               // soon as the chooser is launched.
                               if(!((MimicMainActivity) context).bFileShare) {
                                   Uri uri = Uri.fromFile(audioFile);
                                   Intent sendIntent = new Intent();
                                   sendIntent.setAction(Intent.ACTION_SEND);
                                   sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                   sendIntent.setType("audio/*");
                                   ((MimicMainActivity) context).startActivity(Intent.createChooser(sendIntent, "Share Dialog via"));

                                   //Count each dialog share
                                   ((MimicMainActivity) context).incrementDialogCounter();
                               }
                               else
                               {
                                   //Return the file to the caller through a FileProvider uri
                                   try {

                                       // The authority must match the FileProvider declared for
                                       // the app. getUriForFile throws IllegalArgumentException
                                       // for a file outside the provider's configured paths.
                                       Uri fileUri = FileProvider.getUriForFile(
                                               context,
                                               "com.zaltavan.nakalappindia.fileprovider",
                                               audioFile);

                                       // On success, the result grants read access and carries the
                                       // MIME type reported by the content resolver. Either way
                                       // the activity then finishes and returns to the app that
                                       // asked for a file.
                                       if (fileUri != null) {
                                           ((MimicMainActivity) context).mResultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                           ((MimicMainActivity) context).mResultIntent.setDataAndType(fileUri, context.getContentResolver().getType(fileUri));
                                           ((MimicMainActivity) context).setResult(Activity.RESULT_OK,  ((MimicMainActivity) context).mResultIntent);

                                           //Count each dialog share
                                           ((MimicMainActivity) context).incrementDialogCounter();
                                       } else {
                                           ((MimicMainActivity) context).mResultIntent.setDataAndType(null, "");
                                           ((MimicMainActivity) context).setResult(Activity.RESULT_CANCELED,  ((MimicMainActivity) context).mResultIntent);
                                       }
                                       ((MimicMainActivity) context).finish();
                                   } catch (IllegalArgumentException e) {
                                       // When the uri can't be built, finish is never reached, so
                                       // no result is set and the activity stays open.
                                       Log.e("File Selector",
                                               "The selected file can't be shared: " + aPath);
                                   }
                               }
                           } else {
                               ((MimicMainActivity) context).downloadAudioFile(aName,true,vw);
                           }
                       } else {
                               ((MimicMainActivity) context).downloadAudioFile(aName,true,vw);
                       }
                   }
            });

            // The selfie button is wired only in normal mode; when the activity was opened to pick
            // a file, it is hidden.
            Button selfieButton = (Button)v.findViewById(R.id.videoButtonId);
            if(!((MimicMainActivity) context).bFileShare)
            {
                selfieButton.setTag(R.string.audio_path,audioPath);
                selfieButton.setTag(R.string.audio_name,audioName);
                selfieButton.setTag(R.string.share_tag,"SELFIE");

                selfieButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vw) {
                        String aPath = (String) vw.getTag(R.string.audio_path);
                        String aName = (String)vw.getTag(R.string.audio_name);

                        if (aPath != null && !aPath.contentEquals("")) {
                            File audioFile = new File(aPath);

                            if (audioFile != null && audioFile.exists()) {
                                // CameraActivity receives the clip's local path under the
                                // AUDIO_PATH extra.
                                Intent intent = new Intent(context, CameraActivity.class);
                                intent.putExtra("AUDIO_PATH", aPath);
                                ((MimicMainActivity) context).startActivity(intent);
                            } else {
                                ((MimicMainActivity) context).downloadAudioFile(aName, true,vw);
                            }
                        } else {
                            ((MimicMainActivity) context).downloadAudioFile(aName, true,vw);
                        }
                    }
                });
            }
            else
            {
                selfieButton.setVisibility(View.GONE);
            }

            // The row view itself is also tagged with the clip's path and name.
            v.setTag(R.string.audio_path,audioPath);
            v.setTag(R.string.audio_name,audioName);

            return v;
        } else {
            // This is reached only when the cursor is null or has no rows.
            Log.v(LOG_TAG,"Some Problem With cursor");
        }

        return v;
    }
}
