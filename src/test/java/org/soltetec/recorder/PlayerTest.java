/*
 * Exercises the player that the dashboard's browse icon opens, from its list of recording sessions
 * to playing, sharing and deleting one, with Robolectric's ShadowMediaPlayer in place of a
 * decoder. Sessions are folders under torqueRecorder in the save location, each holding video.mp4;
 * one is made by the dashboard's own recorder and the others by session(). A video plays only if
 * playable() has registered it with the shadow player as a minute long. The long test is one
 * ordered scenario, and each step relies on the state the earlier steps left.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.DeviceUtils;

/** The browse icon's player: the list of recordings, playing one, deleting one and sharing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the player lists; session() creates its subfolders directly.
     */
    private final File recordings = new File(DeviceUtils.getSaveLocation(app), "torqueRecorder");
    /**
     * Set by each test before control() uses it.
     */
    private PlayActivity player;

    @Test
    public void recordingsAreListedPlayedDeletedAndShared() throws Exception {
        // byHand's 30000-byte video is the one that is later played, shared and deleted.
        File byHand = session("1700000000000", 30000);
        // broken is never passed to playable(), so the shadow player has no media for it.
        File broken = session("1600000000000", 500);
        // Gives the save location 1000 blocks, 500 of them free and 500 available, for StatFs
        // queries made while the dashboard records.
        ShadowStatFs.registerStats(DeviceUtils.getSaveLocation(app), 1000, 500, 500);
        PluginActivity dashboard = Dashboard.start(new TorqueService()).get();
        Dashboard.idleUntilLoaded(dashboard);
        Dashboard.record(dashboard);
        File recorded = PluginActivity.getRecordingDir(dashboard);
        Dashboard.stopRecording(dashboard);
        playable(recorded);
        playable(byHand);

        // The browse icon, above the map icon
        Dashboard.tap(dashboard, 20, 240);
        // The intent that the tap started is the one PlayActivity is built with here.
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        player = controller.get();
        ShadowLooper.idleMainLooper();
        ListView list = list();
        // The session just recorded comes before byHand, and broken is not listed at all.
        assertEquals(Arrays.asList(recorded, byHand), rows(list));
        assertFalse("a recording without its video is cleared away", broken.exists());
        Dashboard.idleUntil("the recording's thumbnail", () -> new File(recorded, "thumbnail.png").exists());
        // getView builds row 0 afresh, so its icon shows a drawable once the thumbnail file
        // exists.
        assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon)).getDrawable());
        View row = list.getAdapter().getView(1, null, list);
        // The expected texts are formatted in the default locale and time zone from byHand's
        // folder name, 1700000000000 ms.
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy").format(new Date(1700000000000L)), text(row, R.id.datetext));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(1700000000000L)), text(row, R.id.timetext));
        // The size is shown in whole kilobytes: 30000 bytes / 1024 = 29.3, shown as 29K.
        assertEquals("29K", text(row, R.id.sizetext));

        Dashboard.pick(entry -> byHand.equals(entry));
        ShadowMediaPlayer playing = shadowOf(PlayActivity.getPlayer(player));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        assertEquals(DataSource.toDataSource(new File(byHand, "video.mp4").getAbsolutePath()), playing.getDataSource());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MediaController controls = PlayActivity.getMediaControls(player);
        // The framework's pause button toggles: this click pauses, and the click after fast
        // forward starts playing again.
        control("pause").performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing.getState());
        int stoppedAt = playing.getCurrentPositionRaw();
        control("ffwd").performClick();
        ShadowLooper.idleMainLooper();
        // Fast forward moves the paused position on by the framework's 15000 ms.
        assertEquals(stoppedAt + 15000, playing.getCurrentPositionRaw());
        control("pause").performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());

        // The bars come back on a swipe, and the player's own bar hides again two seconds later
        player.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        assertTrue(player.getActionBar().isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.getActionBar().isShowing());

        controls.hide();
        // Runs the looper up to the end of the 60000 ms duration that playable() gave, counted
        // from the current position.
        ShadowLooper.idleMainLooper(60000 - PlayActivity.getPlayer(player).getCurrentPosition(), TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, playing.getState());
        assertTrue("the controls show at the end", controls.isShowing());

        // Paused and back: the video is reloaded where it stood
        control("rew").performClick();
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // The framework's rewind steps back 5000 ms from the end, 60000 - 5000 = 55000, and the
        // player must come back at that position after the pause and resume.
        assertEquals(55000, shadowOf(PlayActivity.getPlayer(player)).getCurrentPositionRaw());

        shadowOf(player).clickMenuItem(R.id.action_share);
        // The started activity is a chooser; the share intent it wraps carries the video's content
        // Uri as its stream.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri video = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("video/mp4", app.getContentResolver().getType(video));
        try (ParcelFileDescriptor file = app.getContentResolver().openFileDescriptor(video, "r")) {
            byte[] shared = new byte[30000];
            // One read must return all 30000 bytes through the content resolver, and they must
            // equal byHand's video byte for byte.
            assertEquals(30000, new FileInputStream(file.getFileDescriptor()).read(shared));
            assertArrayEquals(Files.readAllBytes(new File(byHand, "video.mp4").toPath()), shared);
        }

        // Back stops the playing video and shows the list again
        control("pause").performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayActivity.getPlayer(player)).getState());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(PlayActivity.getPlayer(player)).getState());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        list = list();
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_button).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // The delete confirmation must be a dialog of its own, not the list, which stays open
        // behind it.
        assertNotSame(again, sure);
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The list that was left open loses byHand's row, and its folder is gone from storage.
        assertEquals(Arrays.asList(recorded), rows(list));
        assertFalse(byHand.exists());

        // Cancelling the list dialog finishes the player.
        again.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void withNoRecordingsThePlayerSaysSo() {
        // No session is created here, and the player is started without an intent; it must report
        // the empty storage area and show its help text as the container's second child.
        player = Robolectric.buildActivity(PlayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("No recorded files found on this storage area - record something first", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(((TextView) PlayActivity.getVideoContainer(player).getChildAt(1)).getText()).startsWith("This is the video player"));
    }

    /** A session folder as the recorder leaves it, with a video of that many bytes */
    private File session(String name, int videoBytes) throws Exception {
        File folder = new File(recordings, name);
        folder.mkdirs();
        Files.write(new File(folder, "video.mp4").toPath(), randomBytes(videoBytes));
        // The .nomedia file holds only two line breaks.
        Files.write(new File(folder, ".nomedia").toPath(), "\n\n".getBytes());
        return folder;
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        // Seeding with the byte count makes the content the same on every run for a given size.
        new java.util.Random(count).nextBytes(bytes);
        return bytes;
    }

    /** The device's decoder can play the session's video: a minute long */
    private static void playable(File session) {
        // MediaInfo(60000, 0) gives a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(session, "video.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static ListView list() {
        return Dashboard.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Adapter items are the session Files themselves, so the result compares directly with lists
     * of Files.
     */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** A button of the media controller, by its framework id */
    private View control(String name) {
        // The names are ids of MediaController's own buttons in the android package, such as
        // pause, ffwd and rew.
        return PlayActivity.getMediaControls(player).findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }
}
