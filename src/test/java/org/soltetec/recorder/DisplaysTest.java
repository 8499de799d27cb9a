/*
 * Loads one display at a time from a small layout file into a started dashboard, feeds it values
 * through the TorqueService the dashboard was started with, and renders the dashboard's displays
 * into an 800x480 bitmap to see what they drew. Most tests go through assertDrawsTheValue: let the
 * display settle on one value, measure how much the picture still moves on its own, then change
 * the value and require a much larger change. The other tests read pixels at known places, or
 * private fields by name, to check where a value landed. The TorqueService and dashboard are new
 * for each test, and show must only run after startDashboard.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.DashboardLayout;
import app.recorder.ThemeManager;
import app.recorder.Widget;

/**
 * Each display type, placed on the running dashboard from a layout file, draws what Torque
 * reports: its picture changes when the value it shows changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplaysTest {
    /**
     * Values set here are what the dashboard's displays read, so a value set before show is there
     * when the display first draws.
     */
    private final TorqueService torque = new TorqueService();
    private PluginActivity dashboard;

    @Before
    public void startDashboard() {
        // show uses this dashboard's cache directory and layout, so the dashboard must be loaded
        // before any test body runs.
        dashboard = Dashboard.start(torque).get();
        Dashboard.idleUntilLoaded(dashboard);
    }

    /** Loads a layout holding one display of the class, showing the sensor, as Import does */
    private Widget show(String widgetClass, String pid) throws IOException {
        return show(widgetClass, pid, 0, 0);
    }

    /** The same, with the layout's own maximum and minimum for the display */
    private Widget show(String widgetClass, String pid, int max, int min) throws IOException {
        // The file is rewritten under the same name on every call, and every key carries the
        // suffix 0, so the display loaded is the first and only one, which getWidgets()[0]
        // returns; max and min of 0,0 come from the short form of show.
        File file = new File(dashboard.getCacheDir(), "one.dash");
        try (FileWriter out = new FileWriter(file)) {
            // Width and height match the 800x480 bitmap that drawnAfter renders, and the display
            // sits at 200,100 at half size, which the pixel positions in lightInBar rely on.
            out.write("width=800\nheight=480\nx0=200\ny0=100\ntype0=8\nscale0=1.0\ndisplayscale0=0.5\nmax0=" + max + "\nmin0=" + min + "\n"
                    + "unit0=\nlabel0=Test\npid0=" + pid + "\nclass0=org.soltetec.torque.widgets." + widgetClass + "\n");
        }
        DashboardLayout layout = PluginActivity.getDashboardOf(dashboard);
        layout.loadFromFile(dashboard, file);
        return layout.getWidgets()[0];
    }

    /** The dashboard's displays drawn after the given time of feeding, animating and redrawing */
    private int[] drawnAfter(long millis) {
        // At the mdpi qualifier one dp is one pixel, so this bitmap covers the whole 800x480
        // screen the layout was written for.
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + millis;
        // The lambda runs again until the time is up; the bitmap is cleared to transparent before
        // each frame, so it ends up holding only the last frame, and a pixel of 0 means nothing
        // was drawn there.
        Dashboard.idleUntil("the feed", () -> {
            bitmap.eraseColor(0);
            PluginActivity.getDashboardOf(dashboard).draw(new Canvas(bitmap), 0);
            return System.currentTimeMillis() > end;
        });
        int[] pixels = new int[800 * 480];
        bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 480);
        return pixels;
    }

    /**
     * Both arrays come from drawnAfter, so they have the same 800*480 length and positions line
     * up.
     */
    private static int differing(int[] a, int[] b) {
        int count = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws the display while Torque holds one value, again a little later, then after the value
     * changed: the change must move far more of the picture than the needles' own easing does.
     */
    private void assertDrawsTheValue(String widgetClass, String pid, float first, float second) throws IOException {
        torque.setValue(pid, first);
        Widget widget = show(widgetClass, pid);
        // Four seconds lets the display reach the first value before the baseline picture is
        // taken.
        int[] shown = drawnAfter(4000);
        assertTrue(widgetClass + " draws nothing", Arrays.stream(shown).anyMatch(p -> p != 0));
        int[] later = drawnAfter(1000);
        torque.setValue(pid, second);
        int[] changed = drawnAfter(4000);
        // easing is how much the picture changes while the value is held; if 50 pixels changed on
        // their own, the new value must change more than 3*50+100 = 250 pixels.
        int easing = differing(shown, later);
        assertTrue(widgetClass + " does not show the new value", differing(later, changed) > 3 * easing + 100);
        // The pid written into the layout file must come back unchanged from the loaded display.
        assertEquals(pid, widget.getPidKey());
    }

    /** The topmost row where the graph's green line is drawn */
    private static int topOfLine(int[] pixels) {
        // Scans row by row from the top left, so the first match lies on the topmost row; i / 800
        // turns the index into that row, so index 80450 gives row 100.
        for (int i = 0; i < pixels.length; i++) {
            // A pixel counts as the line when its green is strong and its red and blue are weak.
            if (Color.green(pixels[i]) > 150 && Color.red(pixels[i]) < 100 && Color.blue(pixels[i]) < 100) {
                return i / 800;
            }
        }
        // With no matching pixel the row is Integer.MAX_VALUE, which compares as lower on screen
        // than any row that was drawn.
        return Integer.MAX_VALUE;
    }

    @Test
    public void needleDialShowsRpm() throws IOException {
        assertDrawsTheValue("Meter", "0c,0", 1500, 5500);
    }

    @Test
    public void meterDialShowsSpeed() throws IOException {
        assertDrawsTheValue("MeterB", "0d,0", 20, 120);
    }

    @Test
    public void halfDialsShowTheValue() throws IOException {
        assertDrawsTheValue("HalfMeter", "0d,0", 20, 120);
        assertDrawsTheValue("HalfDial", "0d,0", 20, 120);
    }

    @Test
    public void barAndHistogramShowTheValue() throws IOException {
        assertDrawsTheValue("BarMeter", "11,0", 10, 90);
        assertDrawsTheValue("Histogram", "11,0", 10, 90);
    }

    /**
     * A bearing histogram over the layout's 0..359, with no limits fixed by the user: each value
     * fills the bar of its bin (100 the 6th of 21, 300 the 18th), drawn at 200,100 at half size.
     */
    @Test
    public void histogramCountsTheValuesInTheLayoutsRange() throws IOException {
        torque.setValue("ff123b,0", 100f);
        show("Histogram", "ff123b,0", 359, 0);
        // Of the 60 pixels that lightInBar samples, more than 20 must be light for a bar to count
        // as drawn.
        assertTrue("no bar for 100", lightInBar(drawnAfter(3000), 5) > 20);
        torque.setValue("ff123b,0", 300f);
        int[] both = drawnAfter(4000);
        assertTrue("no bar for 300", lightInBar(both, 17) > 20);
        // The bar for the first value must still be lit after the second one, so the histogram
        // keeps earlier values and does not show only the latest.
        assertTrue("the bar for 100 is gone", lightInBar(both, 5) > 20);
    }

    /** Light pixels in the lower half of a histogram bar's slot, above its axis */
    private static int lightInBar(int[] pixels, int bin) {
        // Slot left edges step 106/21 pixels per bin from x=222, rounded down by integer division:
        // bin 5 starts at 222 + 530/21 = 247 and bin 17 at 222 + 1802/21 = 307.
        int left = 222 + bin * 106 / 21;
        int count = 0;
        // Ten rows by six columns gives 60 pixels, and a pixel is light when its red exceeds 120.
        for (int y = 200; y < 210; y++) {
            for (int x = left; x < left + 6; x++) {
                count += Color.red(pixels[y * 800 + x]) > 120 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void graphLineRisesWithTheValue() throws IOException {
        torque.setValue("05,0", 30f);
        show("Graph", "05,0");
        // Smaller row numbers are higher on screen, so a larger value must move the line's top row
        // up.
        int low = topOfLine(drawnAfter(2000));
        torque.setValue("05,0", 100f);
        assertTrue("the graph does not plot the value", topOfLine(drawnAfter(2000)) < low);
    }

    @Test
    public void aGraphKeepsTheMaximumTheUserSet() throws IOException {
        torque.setValue("05,0", 250f);
        Widget graph = show("Graph", "05,0");
        graph.setMaxValue(255, true);
        drawnAfter(1500);
        // The fed value 250 stays under 255, and after 1.5 s of feeding the private scaleMax, read
        // by name, must still equal 255 exactly.
        assertEquals(255f, (float) Dashboard.field(graph, "scaleMax"), 0f);
    }

    @Test
    public void aHalfDialTurnsNegativeValuesIntoItsNegativeQuarter() throws IOException {
        torque.setValue("0d,0", -50f);
        // With a range of -100..100 and a value of -50, the needle's turn from its start offset,
        // less 270 degrees, must be -45 within 5 degrees: half of the range's negative half maps
        // onto half of a 90 degree quarter.
        Widget dial = show("HalfMeter", "0d,0", 100, -100);
        drawnAfter(3000);
        float turn = (float) Dashboard.field(dial, "needleAngle") - (float) Dashboard.field(dial, "startOffset") - 270f;
        assertEquals(-45f, turn, 5f);
    }

    @Test
    public void digitalReadoutShowsTheValue() throws IOException {
        assertDrawsTheValue("Readout", "05,0", 30, 100);
    }

    @Test
    public void onOffShowsTheState() throws IOException {
        assertDrawsTheValue("OnOff", "11,0", 0, 1);
    }

    @Test
    public void compassPointsAlongTheGpsHeading() throws IOException {
        assertDrawsTheValue("Compass", "ff123b,0", 10, 200);
    }

    /** A theme that brings only a dial background: the round displays draw on it */
    @Test
    public void aThemesDialBackgroundIsUsedWithoutADisplayBackground() throws IOException {
        // Builds a theme in THEME_DIR that holds a 64x64 magenta dial background and an empty
        // properties file, with no display background.
        File theme = ThemeManager.THEME_DIR;
        theme.mkdirs();
        Bitmap dial = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        dial.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(new File(theme, ThemeManager.DIAL_BACKGROUND_FILE))) {
            dial.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(theme, ThemeManager.PROPERTIES_FILE).createNewFile();
        try {
            ThemeManager.loadTheme(dashboard);
            show("Compass", "ff123b,0");
            // Color.MAGENTA includes full alpha, so only fully opaque magenta pixels are counted,
            // and more than 1000 of them must appear.
            assertTrue("the theme's dial is not drawn", Arrays.stream(drawnAfter(1000)).filter(p -> p == Color.MAGENTA).count() > 1000);
        } finally {
            // Runs even when the assertion fails: every theme file is removed and the theme
            // reloaded, so later tests draw without it.
            for (File f : theme.listFiles()) {
                f.delete();
            }
            ThemeManager.loadTheme(dashboard);
        }
    }

    @Test
    public void pitchAndRollMetersTilt() throws IOException {
        assertDrawsTheValue("PitchMeter", "ff124c,0", -10, 12);
        assertDrawsTheValue("RollMeter", "ff124a,0", -15, 15);
    }

    @Test
    public void accelerometerMarksTheGForce() throws IOException {
        assertDrawsTheValue("Accelerator", "ff1252,0", -0.8f, 0.8f);
    }

    @Test
    public void gpsPositionShowsTheLatitude() throws IOException {
        assertDrawsTheValue("GPSPosition", "ff1006,0", 51.5f, 48.1f);
    }

    @Test
    public void statusDisplaysShowTheFuelSystemAndMonitors() throws IOException {
        assertDrawsTheValue("FuelStatusWidget", "ff122b,0", 1, 2);
        assertDrawsTheValue("OtherStatus", "ff122b,0", 1, 2);
        assertDrawsTheValue("Readyness", "ff1228,0", 0x07, 0x00);
    }

    @Test
    public void clockShowsTheTime() throws IOException {
        // The clock gets an empty pid and no value, and it only has to draw something within half
        // a second.
        show("Clock", "");
        assertTrue("the clock draws nothing", Arrays.stream(drawnAfter(500)).anyMatch(p -> p != 0));
    }
}
