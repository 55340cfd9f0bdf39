package com.zaltavan.nakalappindia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zaltavan.nakalappindia.database.DatabaseHelper;
import com.zaltavan.nakalappindia.database.audioClipInfoProvider;
import com.zaltavan.nakalappindia.database.userInfoProvider;
import com.zaltavan.nakalappindia.database.videoInfoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.ClipsServer;

/**
 * Runs the app against a fresh clips-server stand-in. Each test is a new process of the app, so the
 * process-wide singletons start empty, and the media player knows every file as a 2 s clip, as a
 * device would tell it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ClipsServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        for (Class<?> c : new Class<?>[] {DatabaseHelper.class, audioClipInfoProvider.class, videoInfoProvider.class, userInfoProvider.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof DatabaseHelper)
                ((DatabaseHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        server = ClipsServer.start(new File("target/clips-server"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lets the answers to requests still under way arrive, for half a second. */
    protected static void settle() throws Exception {
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("MimicMainActivity", 0);
    }

    protected audioClipInfoProvider clips() {
        return audioClipInfoProvider.getInstance(app);
    }

    protected int storedClips() {
        try (android.database.Cursor stored = clips().getAudioListCursor()) {
            return stored.getCount();
        }
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MimicMainActivity.class);
    }

    /** The launcher screen after the first run has stored every clip of the server. */
    protected MimicMainActivity launchLoaded() throws Exception {
        MimicMainActivity main = launch(MimicMainActivity.class, launcherIntent());
        int all = server.table("clips").length();
        waitFor(() -> storedClips() == all && list(main).getAdapter() != null);
        settle();
        return main;
    }

    protected static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.audioListId);
    }

    /** The row of the list that shows the clip with this title. */
    protected static View row(Activity main, String title) throws Exception {
        ListView list = list(main);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((android.widget.TextView) row.findViewById(R.id.titleId)).getText()))
                return row;
        }
        throw new AssertionError("no row " + title);
    }

    protected static String title(Activity main, int position) {
        android.database.Cursor c = (android.database.Cursor) list(main).getAdapter().getItem(position);
        return c.getString(c.getColumnIndex("TITLE"));
    }

    /** Adds a row to one of the stand-in server's tables, as if it had been uploaded elsewhere. */
    protected void addToServer(String table, JSONObject row) throws Exception {
        setOnServer(table, server.table(table).put(row));
    }

    protected void setOnServer(String table, JSONArray rows) throws Exception {
        Files.write(new File(server.dir(), table + ".json").toPath(), rows.toString().getBytes("UTF-8"));
    }

    protected static File copy(String from, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return to;
    }
}
