/*
 * Binds rows of a video cursor to grid cells. Each getView call moves the cursor kept from
 * construction to the requested row and reads the video path, thumbnail path, user name and server
 * id columns. It then starts loading the thumbnail into the cell's rounded image. Finally it
 * stores the three values as tags on both the thumbnail and the whole cell, so click handlers on
 * either view can read them.
 */
package com.zaltavan.nakalappindia;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zaltavan.nakalappindia.lazylist.ImageLoader;

public class VideoGridCursorAdapter extends SimpleCursorAdapter{

    private String LOG_TAG = "VideoGridCursorAdapter";
    private Context context;
    /**
     * The cursor given at construction; getView reads rows from this field by position.
     */
    private Cursor c;
    public ImageLoader imageLoader;
    public VideoGridCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                   int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.c = c;
        this.context = context;
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled cell is reused as is; only a missing one is inflated, with no parent, from
        // the fixed item layout.
        if(v == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.video_list_item_layout, null);
        }
        // With no cursor or no rows the cell is returned without new data, so a recycled cell
        // keeps the tags it already had.
        if ((c == null) || (c.getCount() < 1)) {
            Log.v(LOG_TAG,"Some Problem With cursor");
        } else {
            c.moveToPosition(pos);

            String videoPath = c.getString(
                    c.getColumnIndex("VIDEO_PATH"));
            String thumbnailPath = c.getString(
                    c.getColumnIndex("THUMBNAIL_PATH"));
            String userName = c.getString(
                    c.getColumnIndex("USER_NAME"));
            int videoId = c.getInt(
                    c.getColumnIndex("SERVER_DBID"));
            Log.v(LOG_TAG, "thumbnail path = " + thumbnailPath);
            RoundedImageView curThumb = (RoundedImageView)v.findViewById(R.id.thumbnailId);
            // The stored thumbnail path is relative and is appended to a fixed base URL before it
            // goes to the loader; for example, a value of thumbs/7.jpg becomes that base followed
            // by thumbs/7.jpg.
            imageLoader.DisplayImage("http://media-host.example/" + thumbnailPath, curThumb);

            // Tag keys are string resource ids, which keeps them distinct from other tag keys; the
            // same three values are also set on the cell itself below.
            curThumb.setTag(R.string.video_path, videoPath);
            curThumb.setTag(R.string.video_id, videoId);
            curThumb.setTag(R.string.user_name, userName);
            v.setTag(R.string.video_path, videoPath);
            v.setTag(R.string.video_id, videoId);
            v.setTag(R.string.user_name, userName);
        }

        return v;
    }

}
