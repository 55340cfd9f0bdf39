/*
 * Checks VideoGridActivity. The grid is filled from the server's videos table with thumbnails,
 * newest first, and a tapped video is downloaded into the cache and played in VideoViewActivity. A
 * tap with no active network ends in a toast, and the cached list is fetched again once it is an
 * hour old. The launch helper waits for the grid's adapter to reach the expected count, because
 * loading finishes off the main thread.
 */
package com.zaltavan.nakalappindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class VideoGridTest extends AppTestCase {

    private VideoGridActivity launchGrid(int videos) throws Exception {
        VideoGridActivity grid = launch(VideoGridActivity.class, new Intent(app, VideoGridActivity.class));
        GridView view = (GridView) grid.findViewById(R.id.videoGridId);
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == videos);
        return grid;
    }

    @Test
    public void videosShowsTheUploadedVideosAndPlaysATappedOne() throws Exception {
        MimicMainActivity main = launchLoaded();
        main.findViewById(R.id.videoButonId).performClick();
        Intent toGrid = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoGridActivity.class.getName(), toGrid.getComponent().getClassName());
        VideoGridActivity grid = launchGrid(2);
        GridView view = (GridView) grid.findViewById(R.id.videoGridId);
        // Thumbnails load asynchronously, so the test waits for the first cell's drawable. It then
        // compares that cell's first pixel with thumbnail_2.png on the server, which shows that
        // the newest video comes first.
        waitFor(() -> view.getChildCount() == 2 && ((ImageView) view.getChildAt(0)).getDrawable() != null);
        ImageView newest = (ImageView) view.getChildAt(0);
        int thumbnail = BitmapFactory.decodeFile(new File(server.dir(), "thumbnail/thumbnail_2.png").getPath()).getPixel(0, 0);
        assertEquals(thumbnail, ((RoundedDrawable) newest.getDrawable()).getSourceBitmap().getPixel(0, 0));

        // Tapping downloads video_2 into the cache as video_2.mp4 with the server's exact bytes
        // and passes that path on.
        view.performItemClick(newest, 0, view.getItemIdAtPosition(0));
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent play = shadowOf(grid).getNextStartedActivity();
        String path = play.getStringExtra("VIDEO_PATH");
        assertEquals(new File(app.getCacheDir(), "video_2.mp4").getPath(), path);
        assertArrayEquals(Files.readAllBytes(new File(server.dir(), "video/video_2.mp4").toPath()), Files.readAllBytes(new File(path).toPath()));

        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, play).setup();
        VideoViewActivity player = controller.get();
        // The title is built from the uploader's name. Recreating the activity keeps the same
        // video path.
        assertEquals("Uploaded by Meera", player.getSupportActionBar().getTitle());
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.videoViewId)).getVideoPath());
        player = controller.recreate().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.videoViewId)).getVideoPath());

        // With the server copy deleted, a second tap still gives the cached path, so an existing
        // download is reused.
        new File(server.dir(), "video/video_2.mp4").delete();
        view.performItemClick(newest, 0, view.getItemIdAtPosition(0));
        assertEquals(path, shadowOf(grid).getNextStartedActivity().getStringExtra("VIDEO_PATH"));
    }

    @Test
    public void aDownloadWithNoActiveNetworkEndsWithAMessage() throws Exception {
        VideoGridActivity grid = launchGrid(2);
        GridView view = (GridView) grid.findViewById(R.id.videoGridId);
        waitFor(() -> view.getChildCount() == 2);
        // The active network is set to a disconnected Wi-Fi connection before the tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        view.performItemClick(view.getChildAt(0), 0, view.getItemIdAtPosition(0));
        assertEquals("Could Not Download Video!", ShadowToast.getTextOfLatestToast());
        // The toast is shown and the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoListRefreshesWhenAnHourOld() throws Exception {
        // The first launch stores the two-video list. A third server row alone does not matter
        // until the stored update time is moved two hours back, past the hour named by this test,
        // and then the next launch fetches again and shows three.
        launchGrid(2).finish();
        addToServer("videos", new JSONObject().put("Clip_id", 3).put("User_id", "9").put("User_name", "Asha")
                .put("Thumbnail_path", "thumbnail/thumbnail_1.png").put("Video_path", "video/video_1.mp4"));
        app.getSharedPreferences("videoInfoProvider", 0).edit()
                .putLong("LAST_UPTATE_TIME_THUMBNAIL", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        launchGrid(3);
    }
}
