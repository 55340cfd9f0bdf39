/*
 * Tests the launcher screen's data flow. It covers the first run fetching clips page by page
 * behind a dialog that cannot be cancelled, later runs that show stored clips and refresh only
 * after twelve hours, search and category filters, the 600-clip paging limit, an empty server, and
 * the feedback and invite buttons. previousRun sets up a finished earlier run by adding a seventh
 * clip on the server and backdating the preferences.
 */
package com.zaltavan.nakalappindia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.ClipsServer;

import com.zaltavan.nakalappindia.database.audioClipInfo;

public class MainScreenTest extends AppTestCase {

    private static List<String> categories(MimicMainActivity main) {
        List<String> titles = new ArrayList<>();
        for (CategoryItem item : main.CategoryValuesArr)
            titles.add(item.cTitle);
        return titles;
    }

    /**
     * Reads every title through the adapter's cursor, so the result covers rows that are not on
     * screen as well.
     */
    private static List<String> titles(MimicMainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getCount(); i++)
            titles.add(title(main, i));
        return titles;
    }

    @Test
    public void firstRunPagesInClipsAndCategoriesBehindABlockingDialog() throws Exception {
        JSONArray served = server.table("clips");
        // Emptying the fourth clip's tags checks that a subtitle without tags drops the tag part
        // along with its comma.
        served.getJSONObject(3).put("Clip_tags", "");
        setOnServer("clips", served);
        // Only create() has run here, so the dialog is checked before the screen starts.
        ActivityController<MimicMainActivity> controller = Robolectric.buildActivity(MimicMainActivity.class, launcherIntent()).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        MimicMainActivity main = controller.start().resume().visible().get();

        waitFor(() -> storedClips() == 6);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("New", "All", "Comedy", "Romance"), categories(main));
        // The list shows the first page only, while storing goes on until all 6 clips are saved.
        assertEquals(ClipsServer.PAGE_SIZE, list(main).getAdapter().getCount());
        assertNotNull(((AdapterView<?>) main.findViewById(R.id.horizontalListViewId)).getAdapter());
        assertNotNull(main.getSupportActionBar());
        assertEquals("Hindi, comedy - Uploaded by Meera", subtitle(main, "Hasna mana hai"));
        assertEquals("Hindi - Uploaded by Arjun", subtitle(main, "Villain ka hisaab baaki hai"));
    }

    private static String subtitle(MimicMainActivity main, String title) throws Exception {
        return ((android.widget.TextView) row(main, title).findViewById(R.id.subtitleId)).getText().toString();
    }

    private static JSONObject clip(int id, String title, String tags) throws Exception {
        // Builds a server clip with the field names the server sends. Every such clip points at
        // the same audio file.
        return new JSONObject().put("Clip_id", id).put("Table_id", "" + id).put("Server_id", "1").put("User_id", "9")
                .put("User_name", "Asha").put("Clip_name", "clip_" + id).put("Clip_title", title).put("Clip_awaj", "Asha")
                .put("Clip_language", "Hindi").put("Clip_path", "audio/clip_1.m4a").put("Clip_tags", tags)
                .put("Clip_likes", 0).put("Clip_created_at", "2026-12-01 10:00:00");
    }

    /** A run that stored the server's clips and shared 7 of them; the server has one clip more now. */
    private void previousRun(int hoursAgo) throws Exception {
        launchLoaded().finish();
        addToServer("clips", clip(7, "Naya dialogue", "new"));
        // The L makes the millisecond product a long: 13 hours is 46,800,000 ms.
        prefs().edit().putLong("LAST_UPTATE_TIME", System.currentTimeMillis() - hoursAgo * 3600 * 1000L)
                .putInt("DIALOG_SHARE_COUNT", 7).commit();
    }

    @Test
    public void laterRunShowsStoredClipsAndRefreshesWhenTwelveHoursOld() throws Exception {
        previousRun(13);

        MimicMainActivity main = launch(MimicMainActivity.class, launcherIntent());
        // The 6 stored clips show at once, before the refresh brings in the seventh.
        assertEquals(6, list(main).getAdapter().getCount());
        waitFor(() -> storedClips() == 7);
        // A refresh resets the share count both in the preferences and in the activity's field.
        assertEquals(0, prefs().getInt("DIALOG_SHARE_COUNT", -1));
        assertEquals(0, main.dialogShareCount);
        // After the refresh, LAST_AUDIO_NAME holds the newest server clip.
        assertEquals("clip_7", prefs().getString("LAST_AUDIO_NAME", ""));
    }

    @Test
    public void searchBoxAndSearchIntentShowWordPrefixMatches() throws Exception {
        MimicMainActivity main = launchLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        // Without submit the list filters as the user types. "roman" matches a word prefix in two
        // clips, and an empty query brings back all 6.
        main.searchView.setQuery("roman", false);
        assertEquals(List.of("Tum bin jiya jaaye kaise", "Dil ki baat zubaan par"), titles(main));
        main.searchView.setQuery("hasn", true);
        assertEquals(List.of("Hasna mana hai"), titles(main));
        main.searchView.setQuery("", false);
        assertEquals(6, list(main).getAdapter().getCount());

        // A launch with ACTION_SEARCH runs the query from SearchManager.QUERY.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chai");
        assertEquals(List.of("Chai pe charcha"), titles(launch(MimicMainActivity.class, search)));
    }

    @Test
    public void searchWithNoMatchKeepsTheListShown() throws Exception {
        MimicMainActivity main = launchLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        main.searchView.setQuery("dost", false);
        main.searchView.setQuery("zzz", false);
        assertEquals(List.of("Yeh dosti kabhi nahi tootegi"), titles(main));
        // "zzz" matches nothing, so getWordMatches returns null and the list keeps showing the
        // previous "dost" results.
        assertNull(clips().getWordMatches("zzz", null));
    }

    private static void tapCategory(MimicMainActivity main, String title) {
        AdapterView<?> row = (AdapterView<?>) main.findViewById(R.id.horizontalListViewId);
        for (int i = 0; i < row.getAdapter().getCount(); i++) {
            if (((CategoryItem) row.getAdapter().getItem(i)).cTitle.equals(title)) {
                // getView builds the item's view directly, since the row may not have laid out its
                // children yet. The position is passed as the id too.
                View item = row.getAdapter().getView(i, null, row);
                row.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no category " + title);
    }

    @Test
    public void categoryTapShowsNewestAllOrTagMatches() throws Exception {
        MimicMainActivity main = launchLoaded();
        tapCategory(main, "New");
        // "New" lists the newest clips first, "Comedy" lists the clips that match its tag, and
        // "All" sorts by title.
        assertEquals(List.of("Tum bin jiya jaaye kaise", "Chai pe charcha", "Villain ka hisaab baaki hai",
                "Dil ki baat zubaan par", "Hasna mana hai", "Yeh dosti kabhi nahi tootegi"), titles(main));
        tapCategory(main, "Comedy");
        assertEquals(List.of("Chai pe charcha", "Hasna mana hai"), titles(main));
        tapCategory(main, "All");
        assertEquals(List.of("Chai pe charcha", "Dil ki baat zubaan par", "Hasna mana hai",
                "Tum bin jiya jaaye kaise", "Villain ka hisaab baaki hai", "Yeh dosti kabhi nahi tootegi"), titles(main));

        for (int i = 1; i <= 50; i++) {
            audioClipInfo extra = new audioClipInfo();
            extra.setName("extra_" + i);
            extra.setTitle("Extra " + i);
            clips().addAudioClip(extra);
        }
        // With 56 clips stored, "New" shows only 50, newest first, so the last one added comes
        // first.
        tapCategory(main, "New");
        assertEquals(50, list(main).getAdapter().getCount());
        assertEquals("Extra 50", title(main, 0));
    }

    @Test
    public void pagingStopsOnceMoreThanSixHundredClipsAreStored() throws Exception {
        JSONArray many = new JSONArray();
        for (int i = 1; i <= 608; i++)
            many.put(clip(i, "Dialogue " + i, "many"));
        setOnServer("clips", many);
        for (int i = 1; i <= 596; i++) {
            audioClipInfo stored = new audioClipInfo();
            stored.setName("clip_" + i);
            clips().addAudioClip(stored);
        }
        MimicMainActivity main = launch(MimicMainActivity.class, launcherIntent());
        // Before any fetch, the list shows the 596 stored clips.
        assertEquals(596, list(main).getAdapter().getCount());

        main.GotNewAudioList();
        // One more page takes the count from 596 to 604, which is past 600, so no further page
        // follows and the server's 608 clips are never all fetched.
        waitFor(() -> list(main).getAdapter().getCount() == 604);
        settle();
        assertEquals(604, storedClips());
    }

    @Test
    public void laterRunWithinTwelveHoursKeepsShareCountAndFetchesNothing() throws Exception {
        previousRun(11);

        launch(MimicMainActivity.class, launcherIntent());
        // The sleep gives a delayed fetch time to happen before the test checks that none did.
        Thread.sleep(2500);
        settle();
        assertEquals(6, storedClips());
        // At 11 hours, under the twelve-hour mark, the share count from the earlier run is kept.
        assertEquals(7, prefs().getInt("DIALOG_SHARE_COUNT", -1));
    }

    @Test
    public void firstRunWithNoClipsOnTheServerAsksForANetwork() throws Exception {
        // An empty JSON array means the server has no clips.
        java.nio.file.Files.write(new java.io.File(server.dir(), "clips.json").toPath(), "[]".getBytes());
        MimicMainActivity main = launch(MimicMainActivity.class, launcherIntent());
        waitFor(() -> "Please connect to data network".equals(ShadowToast.getTextOfLatestToast()));
        // With nothing fetched, the dialog is dismissed and the list never gets an adapter.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(list(main).getAdapter());
    }

    @Test
    public void feedbackOpensTheStorePageAndInviteSharesTheInvitation() throws Exception {
        MimicMainActivity main = launchLoaded();
        main.findViewById(R.id.feedbackButonId).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        // Feedback opens the store page for the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltavan.nakalappindia", feedback.getDataString());

        main.findViewById(R.id.inviteButonId).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // Invite wraps an ACTION_SEND of the invitation text in a chooser.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith("Add filmy masala to your chat"));
    }
}
