/*
 * Exercises AudioUploadActivity. Under test are trimming a clip with a range seek bar, prev/next
 * windows of at most ten seconds, input checks, cutting the selection to a file, and uploading it
 * to the server's clips table. It also covers recording with a ten-second cap, local mode handing
 * the cut to CameraActivity, and the FacebookLogin name dialog. The launch helper fakes each media
 * source's duration through ShadowMediaPlayer, stores a login, and copies a long AAC clip into the
 * cache. The drag helper turns seconds into touch positions with the bar's linear mapping. Other
 * helpers wait for the confirmation dialog and for the single prepared file.
 */
package com.zaltavan.nakalappindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zaltavan.nakalappindia.database.userInfoProvider;
import com.zaltavan.nakalappindia.rangeseekbar.RangeSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class UploadTest extends AppTestCase {

    /**
     * Every media source reports seconds*1000 ms with no preparation delay, and a login is stored
     * so no login screen interrupts. The helper waits until the bar's maximum is min(10, seconds),
     * so 12 gives 10 and 25 gives a first window ending at 10.
     */
    private AudioUploadActivity launchUpload(int seconds, boolean localMode) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        prefs().edit().putString("FACEBOOK_USER_ID", "fb7").putString("FACEBOOK_USER_NAME", "Asha").commit();
        // This cache file is the one the cut-failure test overwrites with non-audio bytes after
        // launch.
        File audio = copy("src/test/resources/long_clip.aac", new File(app.getCacheDir(), "long_clip.aac"));
        Intent intent = new Intent(app, AudioUploadActivity.class).putExtra("AUDIO_PATH", audio.getPath());
        if (localMode)
            intent.putExtra("LOCAL_MODE", true);
        AudioUploadActivity upload = launch(AudioUploadActivity.class, intent);
        waitFor(() -> bar(upload).getAbsoluteMaxValue() == Math.min(10, seconds));
        return upload;
    }

    @SuppressWarnings("unchecked")
    private static RangeSeekBar<Integer> bar(Activity upload) {
        return (RangeSeekBar<Integer>) upload.findViewById(R.id.rangeBarId);
    }

    /**
     * The four values are returned as absolute min, absolute max, selected min and selected max,
     * for example [0, 10, 0, 10] for a fresh 12-second clip.
     */
    private static List<Integer> window(Activity upload) {
        RangeSeekBar<Integer> bar = bar(upload);
        return List.of(bar.getAbsoluteMinValue(), bar.getAbsoluteMaxValue(), bar.getSelectedMinValue(), bar.getSelectedMaxValue());
    }

    /** Drags the thumb that stands at one second of the window to another, as a finger would. */
    private static void drag(Activity upload, int fromSecond, int toSecond) {
        RangeSeekBar<Integer> bar = bar(upload);
        // A 12 dp thumb radius is assumed as padding on each side. With a 500 px bar at density 1
        // and a 0–10 window, second 3 maps to 12 + 3*476/10 = 154.8 px.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float[] x = new float[2];
        int[] seconds = {fromSecond, toSecond};
        for (int i = 0; i < 2; i++)
            x[i] = radius + (seconds[i] - bar.getAbsoluteMinValue()) * (bar.getWidth() - 2 * radius)
                    / (bar.getAbsoluteMaxValue() - bar.getAbsoluteMinValue());
        long now = SystemClock.uptimeMillis();
        // DOWN at the first x grabs the thumb under it, then MOVE and UP at the second x drop it
        // there. All three events share one timestamp.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], x[step[1]], bar.getHeight() / 2f, 0));
    }

    private static String durationText(Activity upload) {
        return ((TextView) upload.findViewById(R.id.durationTextId)).getText().toString();
    }

    /** The confirmation dialog, once the audio is ready. */
    private static AlertDialog confirmation() throws Exception {
        // The dialog appears only after the audio is prepared in the background, so the helper
        // waits until it is showing, then checks its title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Is Audio Prepared Correctly ?", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button's handler posted before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static File preparedAudio() {
        // Exactly one prepared file must exist under NakalApp/Audio in external storage, and the
        // count assertion fails otherwise.
        File[] cut = new File(Environment.getExternalStorageDirectory(), "NakalApp/Audio").listFiles();
        assertEquals(1, cut.length);
        return cut[0];
    }

    @Test
    public void uploadCutsTheSelectedSecondsAndSendsThemToTheServer() throws Exception {
        // A 12-second clip opens on the 0–10 window. Moving the start to 3 and the end to 8
        // selects five seconds.
        AudioUploadActivity upload = launchUpload(12, false);
        assertEquals(List.of(0, 10, 0, 10), window(upload));
        drag(upload, 0, 3);
        drag(upload, 10, 8);
        assertTrue(durationText(upload).startsWith("Selected audio duration = 5 second"));
        ((EditText) upload.findViewById(R.id.descriptionId)).setText("Mera dialogue");
        ((EditText) upload.findViewById(R.id.tagId)).setText("dosti");
        upload.findViewById(R.id.submitId).performClick();

        AlertDialog dialog = confirmation();
        File cut = preparedAudio();
        Track track = MovieCreator.build(cut.getPath()).getTracks().get(0);
        // Track duration divided by its timescale gives seconds, and the cut must be within 0.1 s
        // of 5.
        double seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
        assertEquals(5.0, seconds, 0.1);

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The server holds six clips beforehand, so the upload becomes row 6. Its Clip_awaj comes
        // from the stored user name, and its language from the activity.
        waitFor(() -> server.table("clips").length() == 7);
        JSONObject clip = server.table("clips").getJSONObject(6);
        assertEquals("Mera dialogue", clip.getString("Clip_title"));
        assertEquals("dosti", clip.getString("Clip_tags"));
        assertEquals("Hindi", clip.getString("Clip_language"));
        assertEquals("Asha", clip.getString("Clip_awaj"));
        assertArrayEquals(Files.readAllBytes(cut.toPath()), Files.readAllBytes(new File(server.dir(), clip.getString("Clip_path")).toPath()));
        // The local clip list also gains upload_7, and that entry points at the cut file.
        waitFor(() -> clips().getAudioClipByName("upload_7") != null);
        assertEquals(cut.getPath(), clips().getAudioClipByName("upload_7").getLocal_path());
        assertEquals("Audio Successfully Uploaded To NakalApp.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadNeedsADescriptionAndAtMostTenSeconds() throws Exception {
        AudioUploadActivity upload = launchUpload(12, false);
        upload.findViewById(R.id.submitId).performClick();
        assertEquals("Description is mandatory.", ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.descriptionId)).setText("Mera dialogue");
        // Dragging the end thumb from 10 to 0 leaves a reported selection of 12 seconds. That is
        // over the limit, so submit shows a toast and no dialog appears even after everything
        // settles.
        drag(upload, 10, 0);
        assertTrue(durationText(upload).startsWith("Selected audio duration = 12 second"));
        upload.findViewById(R.id.submitId).performClick();
        assertEquals("Max allowed audio duration is 10 second.", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void audioThatCannotBeCutIsNotUploaded() throws Exception {
        AudioUploadActivity upload = launchUpload(12, false);
        // The duration was already reported by the info provider, so overwriting the file after
        // launch lets the screen load normally but makes the cut fail.
        Files.write(new File(app.getCacheDir(), "long_clip.aac").toPath(), "no audio".getBytes());
        ((EditText) upload.findViewById(R.id.descriptionId)).setText("Mera dialogue");
        upload.findViewById(R.id.submitId).performClick();
        waitFor(() -> "Failed to prepare audio,please retry...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A failed cut sends nothing, and the clips table keeps its six rows.
        assertEquals(6, server.table("clips").length());
    }

    @Test
    public void recordingStopsAtTenSecondsAndThenPlays() throws Exception {
        // The first launch is used only for its setup (prefs, media info, cached clip) and is
        // finished at once. The second launch has no AUDIO_PATH, so it starts in recording mode
        // with details hidden.
        launchUpload(12, false).finish();
        File passedIn = new File(app.getCacheDir(), "long_clip.aac");
        AudioUploadActivity upload = launch(AudioUploadActivity.class, new Intent(app, AudioUploadActivity.class));
        assertEquals(View.INVISIBLE, upload.findViewById(R.id.detailsParentId).getVisibility());
        Button record = (Button) upload.findViewById(R.id.recordButtonId);
        record.performClick();
        assertEquals("Stop Recording", record.getText().toString());
        assertTrue(passedIn.exists());
        Field field = AudioUploadActivity.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(upload);
        // The recorder is read by reflection, and its cap is 10,000 ms.
        assertEquals(10 * 1000, shadowOf(recorder).getMaxDuration());

        // The max-duration event is fired through the recorder's info listener, as the recorder
        // itself would, which ends recording: the button goes away, details show, and playback
        // starts.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(View.GONE, record.getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.detailsParentId).getVisibility());
        assertEquals("Stop Playing", ((Button) upload.findViewById(R.id.playButtonId)).getText().toString());
    }

    @Test
    public void localModeSendsTheChosenAudioToTheCameraAndNoDeletesIt() throws Exception {
        // In local mode the submit button reads NEXT and the upload details are hidden.
        AudioUploadActivity upload = launchUpload(12, true);
        assertEquals("NEXT", ((Button) upload.findViewById(R.id.submitId)).getText().toString());
        assertEquals(View.GONE, upload.findViewById(R.id.detailsParentId).getVisibility());
        upload.findViewById(R.id.submitId).performClick();
        // Declining the confirmation deletes the prepared audio, which leaves the folder empty.
        click(confirmation(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "NakalApp/Audio").listFiles().length);

        // Clearing the shadow's dialogs makes the next confirmation() wait for a fresh dialog
        // rather than find the dismissed one.
        ShadowAlertDialog.reset();
        upload.findViewById(R.id.submitId).performClick();
        click(confirmation(), DialogInterface.BUTTON_POSITIVE);
        Intent toCamera = shadowOf(upload).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
        assertEquals(preparedAudio().getPath(), toCamera.getStringExtra("AUDIO_PATH"));
    }

    @Test
    public void prevAndNextMoveTheTenSecondWindow() throws Exception {
        // A 25-second clip pages in ten-second windows: 0–10, 10–20, then 20–25. Prev at the start
        // and next at the end leave the window unchanged.
        AudioUploadActivity upload = launchUpload(25, false);
        View prev = upload.findViewById(R.id.prevId), next = upload.findViewById(R.id.nextId);
        prev.performClick();
        assertEquals(List.of(0, 10, 0, 10), window(upload));
        next.performClick();
        assertEquals(List.of(10, 20, 10, 20), window(upload));
        next.performClick();
        assertEquals(List.of(20, 25, 20, 25), window(upload));
        next.performClick();
        assertEquals(List.of(20, 25, 20, 25), window(upload));
        prev.performClick();
        assertEquals(List.of(10, 20, 10, 20), window(upload));
        prev.performClick();
        assertEquals(List.of(0, 10, 0, 10), window(upload));
    }

    @Test
    public void uploadWithoutALoginSignsInFirstThenOpensTheUploadScreen() throws Exception {
        MimicMainActivity main = launchLoaded();
        main.findViewById(R.id.uploadButonId).performClick();
        // Without a stored login, upload starts FacebookLogin for a result under the
        // FACEBOOK_LOGIN request code.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookLogin.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(MimicMainActivity.FACEBOOK_LOGIN, toLogin.requestCode);

        FacebookLogin login = launch(FacebookLogin.class, toLogin.intent);
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name is refused with a toast and the activity stays open. The latest dialog is
        // fetched again before typing, since the one shown may have changed.
        click(signIn, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signIn).getView()).setText("Asha");
        click(signIn, DialogInterface.BUTTON_POSITIVE);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Confirming with a name stores a non-empty generated user id and the name in prefs, and
        // adds a row to the user-info table.
        String userId = prefs().getString("FACEBOOK_USER_ID", "");
        assertFalse(userId.isEmpty());
        assertEquals("Asha", prefs().getString("FACEBOOK_USER_NAME", ""));
        assertTrue(userInfoProvider.getInstance(app).isAlreadyStoredInUserInfoTable(userId));

        // Delivering RESULT_OK opens the upload screen. Later taps go straight to it because the
        // login is now stored.
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertEquals(AudioUploadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.uploadButonId).performClick();
        assertEquals(AudioUploadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledLoginStoresNothing() throws Exception {
        // Cancelling the dialog finishes with RESULT_CANCELED and stores no user id.
        FacebookLogin login = launch(FacebookLogin.class, new Intent(app, FacebookLogin.class));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals("", prefs().getString("FACEBOOK_USER_ID", ""));
    }
}
