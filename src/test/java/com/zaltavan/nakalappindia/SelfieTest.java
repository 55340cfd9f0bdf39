/*
 * Runs the selfie flow end to end under Robolectric. Tapping a clip row on the main screen opens
 * CameraActivity, and the test exercises its preview, camera toggle and shutter against shadow
 * cameras and a shadow recorder. The finished recording and the clip path are then handed to
 * AudioVideoMagic. Each camera test registers fake cameras and a 480p profile before launch, and
 * fires the preview's surface callbacks by hand because the shadow surface never reports itself.
 * The mix test checks that the joined mp4 holds a video and a sound track, then drives save,
 * share, and an upload that lands in the server's videos table after a login result.
 */
package com.zaltavan.nakalappindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

public class SelfieTest extends AppTestCase {

    /**
     * Registers camera info under the given id, so the shadow Camera reports a camera with that
     * facing when it is queried.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A device with a back and a front camera and a 480p profile. */
    private static void addCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // This profile is registered for camera 0 at QUALITY_480P: 720x480 at 30 fps, 3,000,000
        // bit/s H264 in MPEG-4, with AAC audio. The selfie test expects the recorder's width of
        // 720 to match this profile, but expects a bitrate of 1,536,000 rather than 3,000,000.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                3000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** The preview's surface comes up, as it does on a device once the screen shows. */
    private static CameraSurfaceView showPreview(CameraActivity camera) {
        // The surface view is taken as the first child of the activity's preview container, so the
        // cast fails if the layout puts anything else first.
        CameraSurfaceView preview = (CameraSurfaceView) camera.preview.getChildAt(0);
        // The shadow holder keeps the callbacks the view registered. Calling surfaceCreated and
        // then surfaceChanged with a 480x640 portrait size follows a device's order, and the
        // preview assertions after each call of this helper rely on it.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 640);
        }
        return preview;
    }

    /**
     * The "Hasna mana hai" row is expected to map to clip_2 in the loaded data, and its local path
     * must arrive as the AUDIO_PATH extra.
     */
    @Test
    public void selfieRecordsWhileTheClipPlaysAndHandsBothFilesToTheMix() throws Exception {
        addCameras();
        MimicMainActivity main = launchLoaded();
        row(main, "Hasna mana hai").findViewById(R.id.videoButtonId).performClick();
        // The camera screen is started asynchronously, so the test polls until an intent is queued
        // before it takes the intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toCamera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        String clip = clips().getAudioClipByName("clip_2").getLocal_path();
        assertEquals(clip, toCamera.getStringExtra("AUDIO_PATH"));

        CameraActivity camera = launch(CameraActivity.class, toCamera);
        CameraSurfaceView preview = showPreview(camera);
        // The activity opens the front camera first, which is registered as id 1.
        assertTrue(camera.front_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.camera).isPreviewing());

        Button toggle = (Button) camera.findViewById(R.id.front_camera_button);
        // One tap switches to the back camera (id 0), relabels the button "Front" for the next
        // tap, and leaves a preview running on the newly opened camera.
        toggle.performClick();
        assertFalse(camera.front_camera);
        assertEquals("Front", toggle.getText().toString());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.camera).isPreviewing());

        // Pressing the shutter starts recording with a 1536 kbit/s bitrate and the profile's 720
        // width, and hides the shutter while recording runs.
        camera.findViewById(R.id.shutter_button).performClick();
        ShadowMediaRecorder recorder = shadowOf(camera.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1536 * 1000, recorder.getVideoEncodingBitRate());
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.shutter_button).getVisibility());
        // The output path is kept so it can be matched against the VIDEO_PATH extra that the mix
        // screen receives.
        String video = recorder.getOutputPath();

        // Three seconds of main-looper time are enough for the activity to end the recording and
        // start the mix screen without further input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toMix = shadowOf(camera).getNextStartedActivity();
        assertEquals(AudioVideoMagic.class.getName(), toMix.getComponent().getClassName());
        assertEquals(clip, toMix.getStringExtra("AUDIO_PATH"));
        assertEquals(video, toMix.getStringExtra("VIDEO_PATH"));
        // The default of true means a missing extra would fail this check, so the back camera
        // chosen by the toggle must be reported explicitly.
        assertFalse(toMix.getBooleanExtra("FRONT_CAMERA", true));
        // After handing off, the recorder field is cleared and the activity finishes, so nothing
        // stays on the camera screen.
        assertNull(camera.mMediaRecorder);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aRecordingCutShortByAPauseCanBeRetakenAndLeavingStopsTheClip() throws Exception {
        addCameras();
        // The clip is copied into the cache under an .mp4 name and passed straight in, which skips
        // the main screen.
        File audio = copy("stubs/data/audio/clip_2.m4a", new File(app.getCacheDir(), "clip_2.mp4"));
        Intent intent = new Intent(app, CameraActivity.class).putExtra("AUDIO_PATH", audio.getPath());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        showPreview(camera);
        Button shutter = (Button) camera.findViewById(R.id.shutter_button);
        shutter.performClick();
        // A pause and resume in the middle of a take cancels it. No mix screen starts even after
        // three seconds, and the shutter comes back labelled "Record".
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertEquals("Record", shutter.getText().toString());

        // After resume, the surface callbacks must fire again before a second take can start.
        showPreview(camera);
        shutter.performClick();
        // The player is private, so it is read by reflection. It is playing once recording starts,
        // which means the clip plays alongside the take.
        Field field = CameraActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer clip = (MediaPlayer) field.get(camera);
        assertTrue(clip.isPlaying());
        // A full teardown leaves the shadow player in END, the state reached after release().
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clip).getState());
    }

    @Test
    public void mixJoinsVideoAndClipThenSharesSavesAndUploadsAfterLogin() throws Exception {
        // The recorded video is copied under a VID_ name in the cache. The mix is expected to
        // delete it once the output is written.
        File video = copy("stubs/data/video/video_1.mp4", new File(app.getCacheDir(), "VID_recorded.mp4"));
        File audio = copy("stubs/data/audio/clip_2.m4a", new File(app.getCacheDir(), "clip_2.mp4"));
        AudioVideoMagic mix = launch(AudioVideoMagic.class, new Intent(app, AudioVideoMagic.class)
                .putExtra("AUDIO_PATH", audio.getPath()).putExtra("VIDEO_PATH", video.getPath()));
        VideoView view = (VideoView) mix.findViewById(R.id.videoViewId);
        // The mix finishes off the main thread, and the view gets a path only when it is done, so
        // the test polls for that path.
        waitFor(() -> shadowOf(view).getVideoPath() != null);
        String out = mix.outputVideoPath;
        assertEquals(out, shadowOf(view).getVideoPath());
        assertFalse(video.exists());
        // mp4parser reads the output back: track 0 has the "vide" handler and track 1 has "soun",
        // so the video comes first.
        Movie movie = MovieCreator.build(out);
        assertEquals(2, movie.getTracks().size());
        assertEquals("vide", movie.getTracks().get(0).getHandler());
        assertEquals("soun", movie.getTracks().get(1).getHandler());

        mix.findViewById(R.id.saveId).performClick();
        assertEquals("Saved...", ShadowToast.getTextOfLatestToast());
        // Share starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT,
        // carrying the output file's URI as the stream.
        mix.findViewById(R.id.shareId).performClick();
        Intent send = shadowOf(mix).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(out)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no stored login, upload opens FacebookLogin instead of sending anything.
        mix.findViewById(R.id.upLoadVideoId).performClick();
        Intent login = shadowOf(mix).getNextStartedActivity();
        assertEquals(FacebookLogin.class.getName(), login.getComponent().getClassName());

        // The shadow retriever knows nothing about the real file. Width 64, height 48, a 2000 ms
        // duration and a bitmap at 1,000,000 µs (one second) are registered so that a frame lookup
        // at that time gets an image.
        ShadowMediaMetadataRetriever.addMetadata(out, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(out, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(out, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(out, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The login prefs are written before RESULT_OK is delivered, so the upload finds a user
        // name to send.
        prefs().edit().putString("FACEBOOK_USER_ID", "fb7").putString("FACEBOOK_USER_NAME", "Asha").commit();
        shadowOf(mix).receiveResult(login, android.app.Activity.RESULT_OK, null);
        // The server starts with two videos, so the new row is at index 2. Its stored video must
        // match the output's size, and its thumbnail must not be empty.
        waitFor(() -> server.table("videos").length() == 3);
        JSONObject uploaded = server.table("videos").getJSONObject(2);
        assertEquals("Asha", uploaded.getString("User_name"));
        assertEquals(new File(out).length(), new File(server.dir(), uploaded.getString("Video_path")).length());
        assertTrue(new File(server.dir(), uploaded.getString("Thumbnail_path")).length() > 0);
        waitFor(() -> "Video Successfully Uploaded To NakalApp.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
