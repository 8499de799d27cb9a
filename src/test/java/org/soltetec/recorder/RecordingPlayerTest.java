/*
 * Records a few seconds of dashboard session under Robolectric, then opens it in
 * RecordingPlayerActivity and checks that its displays, its position fix, the map centre and the
 * map overlay follow the session's pidlog.csv at the player's position. In the log, row 0 is the
 * header and column 0 is a time in milliseconds; columns 1, 10 and 11 hold latitude, revs and
 * speed. The helper logged turns a time into the set of values held by any row near that time. A
 * second test seeds recording folders and checks the order of the player's picker list.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.DashboardLayout;
import app.recorder.DeviceUtils;
import app.recorder.RecordingManager;
import app.recorder.RecordingPlayerActivity;
import app.recorder.SampleValue;
import app.recorder.Widget;

/** The other version's player shows a recorded session's logged values and position with its video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingPlayerTest {

    @Test
    public void aRecordedSessionPlaysWithItsLoggedValuesAndTheCarOnItsMap() throws Exception {
        // Registers 1000 blocks with 500 free and 500 available at the save location, so the
        // dashboard sees the disk half used and lets recording start.
        ShadowStatFs.registerStats(DeviceUtils.getSaveLocation(RuntimeEnvironment.getApplication()), 1000, 500, 500);
        ActivityController<PluginActivity> dashboard = Dashboard.start(new TorqueService());
        Dashboard.idleUntilLoaded(dashboard.get());
        Dashboard.record(dashboard.get());
        File session = PluginActivity.getRecordingDir(dashboard.get());
        // Waits on wall-clock time so the log spans more than the 2000 ms the player is later
        // checked at, plus the 150 ms window that logged allows.
        long end = System.currentTimeMillis() + 3500;
        Dashboard.idleUntil("three and a half seconds of recording", () -> System.currentTimeMillis() > end);
        Dashboard.stopRecording(dashboard.get());
        File csv = new File(session, "pidlog.csv");
        // The log is waited on by size because it may still be growing after the stop; 3000 bytes
        // is taken as more than a header and a few rows.
        Dashboard.idleUntil("the log", () -> csv.length() > 3000);
        dashboard.pause().stop();
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(csv.toPath())) {
            rows.add(line.split(","));
        }
        // Row 1 is the first data row, and its time is the zero that every offset passed to logged
        // is measured from.
        long start = Long.parseLong(rows.get(1)[0]);
        // Example: a first row at 10000 and a last row at 13480 give a duration of 3480 ms.
        long duration = Long.parseLong(rows.get(rows.size() - 1)[0]) - start;
        // The shadow player knows the video only through this registration, keyed by the file's
        // absolute path, with the log's span as its length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(session, "video.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));

        RecordingPlayerActivity player = Robolectric.buildActivity(RecordingPlayerActivity.class).setup().get();
        // The player opens with a dialog of recordings, and the session is picked from it by
        // equality with the recorded folder.
        Dashboard.idleUntil("the list of recordings", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dashboard.pick(entry -> session.equals(entry));
        // Advances the main looper's clock by 500 ms, the playback position that the next checks
        // compare against.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // Half a second in, the displays show what was logged half a second in
        DashboardLayout displays = (DashboardLayout) Dashboard.field(player, "dashboardData");
        Widget revs = displays.getWidgets()[0];
        Widget speed = displays.getWidgets()[1];
        assertEquals("Revs", revs.getLabel());
        // Each check accepts any value logged within 150 ms of the position, so the test does not
        // depend on which of the nearby rows the player sampled.
        Dashboard.idleUntil("the logged values", () -> logged(rows, start, 500, 10).contains(Dashboard.field(revs, "currentValue"))
                && logged(rows, start, 500, 11).contains(Dashboard.field(speed, "lastValue")));

        // The car goes where the log puts it a second ahead, and the map follows it
        Dashboard.idleUntil("the logged position", () -> Dashboard.field(player, "latestFix") != null);
        SampleValue fix = (SampleValue) Dashboard.field(player, "latestFix");
        List<Integer> lats = new ArrayList<Integer>();
        // Latitudes from rows near 1500 ms, one second ahead of the 500 ms position, are scaled to
        // integer millionths of a degree, the unit fix.lat uses; for example, 48.5 becomes
        // 48500000.
        for (float lat : logged(rows, start, 1500, 1)) {
            lats.add((int) (lat * 1000000d));
        }
        assertTrue(lats + " has no " + fix.lat, lats.contains(fix.lat));
        ShadowLooper.idleMainLooper();
        MapView map = (MapView) Dashboard.field(player, "mapView");
        // The centre is compared back in degrees with a 1e-4 tolerance, which absorbs the
        // truncation and float rounding of the stored fix.
        assertEquals(fix.lat / 1e6, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(fix.lon / 1e6, map.getMapCenter().getLongitude(), 1e-4);

        // Two seconds in, they show what was logged two seconds in
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Dashboard.idleUntil("the values logged later", () -> logged(rows, start, 2000, 10).contains(Dashboard.field(revs, "currentValue"))
                && logged(rows, start, 2000, 11).contains(Dashboard.field(speed, "lastValue")));

        // The map's picture is drawn over the video with the car's arrow at its centre
        View overlay = (View) Dashboard.field(player, "mapOverlayView");
        // Draws the overlay onto a fresh bitmap that is painted black first, so a transparent
        // centre reads as black and fails the red check.
        Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        overlay.draw(canvas);
        int centre = shot.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
        // The centre pixel must be clearly red, with red above 80 and more than twice its green;
        // for example, 0xFFC83C3C passes with 200 against 60. The pixel's hex is the failure
        // message.
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 2 * Color.green(centre) && Color.red(centre) > 80);
    }

    @Test
    public void loopedAndPlainRecordingsAreListedNewestFirst() throws Exception {
        File base = RecordingManager.getBaseDir(RuntimeEnvironment.getApplication());
        // Mixes looped and plain folder names with numbers out of order. The expected list sorts
        // them by the number after any Loop- prefix, largest first: 400, 300, 250, 200, 100, 50.
        for (String name : new String[] {"Loop-100", "Loop-300", "200", "Loop-50", "Loop-250", "Loop-400"}) {
            File dir = new File(base, name);
            dir.mkdirs();
            // Each folder gets a 20000-byte video.mp4, so every seeded folder holds a video file
            // as a real session does.
            Files.write(new File(dir, "video.mp4").toPath(), new byte[20000]);
        }
        Robolectric.buildActivity(RecordingPlayerActivity.class).setup();
        Dashboard.idleUntil("the list of recordings", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Reads the order straight from the dialog's adapter, whose items are the folders as File
        // objects.
        ListView list = Dashboard.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            order.append(((File) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        assertEquals("Loop-400 Loop-300 Loop-250 200 Loop-100 Loop-50 ", order.toString());
    }

    /** The column's values in the rows logged within 150 ms of that time into the recording */
    private static List<Float> logged(List<String[]> rows, long start, long at, int column) {
        // Skips row 0, the header, and keeps the column's values from rows whose time minus start
        // lies within 150 ms of at. For example, start 10000 and at 500 keep rows stamped 10350 to
        // 10650 inclusive. An empty list means no row fell in the window, which makes the callers'
        // contains checks fail.
        List<Float> values = new ArrayList<Float>();
        for (String[] row : rows.subList(1, rows.size())) {
            if (Math.abs(Long.parseLong(row[0]) - start - at) <= 150) {
                values.add(Float.parseFloat(row[column]));
            }
        }
        return values;
    }
}
