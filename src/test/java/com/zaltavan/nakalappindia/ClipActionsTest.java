/*
 * Tests the buttons on each row of the clip list. Play downloads the clip into the cache and
 * switches a single MediaPlayer between playing and paused. A stored file the player rejects is
 * downloaded again. Share sends the stored file and counts toward a daily limit, while picker
 * launches return a content URI instead. Storing one file past the cap deletes the oldest files.
 * Each test starts from AppTestCase's fresh server and singletons and uses waitFor where the app
 * works off the main thread.
 */
package com.zaltavan.nakalappindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.zaltavan.nakalappindia.database.audioClipInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ClipActionsTest extends AppTestCase {

    private static Button button(View row, int id) {
        return (Button) row.findViewById(id);
    }

    /**
     * Returns the clip's stored file path. The last test shows that it is empty once the app has
     * deleted that file.
     */
    private String storedPath(String name) {
        return clips().getAudioClipByName(name).getLocal_path();
    }

    @Test
    public void playDownloadsTheClipThenPausesAndPlaysOneAtATime() throws Exception {
        MimicMainActivity main = launchLoaded();
        Button play = button(row(main, "Hasna mana hai"), R.id.playButtonId);
        play.performClick();
        waitFor(() -> main.mediaPlayer != null);
        File stored = new File(storedPath("clip_2"));
        // The file is saved under the clip name with .mp4 in the cache, even though the server's
        // file is .m4a. Both sides are made canonical so that different forms of the same path
        // still compare equal.
        assertEquals(new File(app.getCacheDir(), "clip_2.mp4").getCanonicalFile(), stored);
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(server.dir(), "audio/clip_2.m4a").toPath()),
                java.nio.file.Files.readAllBytes(stored.toPath()));
        MediaPlayer first = main.mediaPlayer;
        assertTrue(first.isPlaying());
        assertEquals(Uri.fromFile(stored), shadowOf(first).getSourceUri());
        assertEquals("Pause", play.getText().toString());

        // A second tap pauses the same player and creates no new one.
        play.performClick();
        assertFalse(first.isPlaying());
        assertEquals("Play", play.getText().toString());

        // A third tap starts a new player. The first one reaching END shows that it was released
        // rather than resumed.
        play.performClick();
        MediaPlayer again = main.mediaPlayer;
        assertTrue(again.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        Button other = button(row(main, "Dil ki baat zubaan par"), R.id.playButtonId);
        other.performClick();
        // The other row's clip has to be downloaded first, so the test waits until its button
        // reads Pause. By then the previous player must also be released.
        waitFor(() -> "Pause".equals(other.getText().toString()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(Uri.fromFile(new File(storedPath("clip_3"))), shadowOf(main.mediaPlayer).getSourceUri());
    }

    @Test
    public void aStoredClipThatCannotBePlayedIsDownloadedAgain() throws Exception {
        MimicMainActivity main = launchLoaded();
        Button play = button(row(main, "Hasna mana hai"), R.id.playButtonId);
        play.performClick();
        waitFor(() -> main.mediaPlayer != null);
        play.performClick();
        File stored = new File(storedPath("clip_2"));
        // Overwrites the stored file with 10 zero bytes. The provider below answers null for files
        // of 10 bytes or fewer, which the player treats as unplayable, and treats anything longer
        // as a 2 s clip again.
        java.nio.file.Files.write(stored.toPath(), new byte[10]);
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                stored.length() > 10 ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null);

        play.performClick();
        waitFor(() -> main.mediaPlayer != null && main.mediaPlayer.isPlaying());
        // Equal bytes prove the app fetched the file again instead of giving up.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(server.dir(), "audio/clip_2.m4a").toPath()),
                java.nio.file.Files.readAllBytes(stored.toPath()));
        assertEquals("Pause", play.getText().toString());
    }

    @Test
    public void shareOpensAChooserAndCountsTowardTheLimit() throws Exception {
        MimicMainActivity main = launchLoaded();
        button(row(main, "Hasna mana hai"), R.id.shareButtonId).performClick();
        // Sharing may first download the clip, so the test waits for the chooser to start.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(storedPath("clip_2"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, prefs().getInt("DIALOG_SHARE_COUNT", 0));

        button(row(main, "Hasna mana hai"), R.id.shareButtonId).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, prefs().getInt("DIALOG_SHARE_COUNT", 0));

        // Setting the field straight to the cap reaches the limit without sharing that many times.
        main.dialogShareCount = MimicMainActivity.MAX_DIALOG_SHARE;
        button(row(main, "Dil ki baat zubaan par"), R.id.shareButtonId).performClick();
        // settle gives any background work time to finish, so the null check below cannot pass
        // just because it ran too early.
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Today Max Dialog Share Limit Reached!"));
    }

    @Test
    public void pickerModeHidesOwnButtonsAndReturnsTheClipAsAContentUri() throws Exception {
        // Each of the three actions must put the screen into picker mode and hide the four top
        // buttons.
        for (String action : new String[] {Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MimicMainActivity.ACTION_WHATSAPP}) {
            MimicMainActivity picker = launch(MimicMainActivity.class, new Intent(action).setType("audio/*"));
            assertTrue(picker.bFileShare);
            for (int id : new int[] {R.id.videoButonId, R.id.uploadButonId, R.id.feedbackButonId, R.id.inviteButonId})
                assertEquals(View.GONE, picker.findViewById(id).getVisibility());
        }
        MimicMainActivity picker = launch(MimicMainActivity.class, new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"));
        // 6 is the number of clips the server holds in the shared test data.
        waitFor(() -> storedClips() == 6 && list(picker).getAdapter() != null);
        View row = row(picker, "Hasna mana hai");
        assertEquals(View.GONE, row.findViewById(R.id.videoButtonId).getVisibility());
        button(row, R.id.shareButtonId).performClick();
        waitFor(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The content URI names the file by its stored name, and the read grant lets the receiving
        // app open it.
        assertEquals("content://com.zaltavan.nakalappindia.fileprovider/clips/clip_2.mp4", result.getDataString());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Returning a clip to a picker counts as one share.
        assertEquals(1, prefs().getInt("DIALOG_SHARE_COUNT", 0));
    }

    @Test
    public void theTwoHundredTenthStoredFileDeletesTheTenOldest() throws Exception {
        // Twelve copies are registered in order, so they are the oldest stored files, with old_0
        // first.
        File[] files = new File[12];
        for (int i = 0; i < files.length; i++) {
            files[i] = copy("stubs/data/audio/clip_1.m4a", new File(app.getCacheDir(), "old_" + i + ".mp4"));
            audioClipInfo old = new audioClipInfo();
            old.setName("old_" + i);
            old.setTitle("Old " + i);
            old.setLocal_path(files[i].getPath());
            clips().addAudioClip(old);
        }
        audioClipInfo fresh = new audioClipInfo();
        // The fresh clip has no local path, so tapping play must download it and store one more
        // file.
        fresh.setAudioClipInfoServerParams(2, "2", "1", "102", "Meera", "clip_2", "Hasna mana hai", "Meera", "Hindi",
                "audio/clip_2.m4a", "comedy", 0, "", "");
        clips().addAudioClip(fresh);
        // Starting one below the cap makes this download reach it. Deleting ten files then leaves
        // MAX - 10, which the test expects to be 200.
        prefs().edit().putInt("AUDIO_FILES_COUNT", MimicMainActivity.MAX_AUDIO_FILES_TO_STORE - 1).commit();

        MimicMainActivity main = launch(MimicMainActivity.class, launcherIntent());
        button(row(main, "Hasna mana hai"), R.id.playButtonId).performClick();
        waitFor(() -> main.mediaPlayer != null);

        for (int i = 0; i < files.length; i++) {
            // old_0 to old_9 are deleted and their paths cleared, while old_10 and old_11 remain.
            assertEquals(i >= 10, files[i].exists());
            assertEquals(i >= 10, !storedPath("old_" + i).isEmpty());
        }
        assertTrue(new File(storedPath("clip_2")).exists());
        assertEquals(200, prefs().getInt("AUDIO_FILES_COUNT", 0));
    }
}
