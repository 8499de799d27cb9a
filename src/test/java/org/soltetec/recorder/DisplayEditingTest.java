/*
 * Edits displays through the gestures and dialogs a user would. Long presses open the display
 * menu, Dashboard.pick chooses entries in the latest list dialog, and editor dialogs are filled in
 * and confirmed with ok. Each test starts a fresh dashboard with key 0c,0 at 2000. It then checks
 * both the widgets in memory and the Properties file that saveToFile writes, where each key is a
 * name followed by the widget's index. Touch points such as 150,110 and 335,115 rely on where the
 * default layout places its displays on the 800x480 landscape screen.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.soltetec.torque.pid.PID;
import org.soltetec.torque.remote.TorqueService;
import org.soltetec.torque.widgets.Compass;
import org.soltetec.torque.widgets.Meter;
import org.soltetec.torque.widgets.MeterB;
import org.soltetec.torque.widgets.OnOff;
import org.soltetec.torque.widgets.Readout;

import app.recorder.DashboardLayout;
import app.recorder.Widget;

/** Displays are added, moved, configured, reset and deleted through the dashboard's dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayEditingTest {
    private final TorqueService torque = new TorqueService();
    private PluginActivity dashboard;

    @Before
    public void startDashboard() {
        // Set before start, so displays on this key have a reading from the first poll.
        torque.setValue("0c,0", 2000f);
        dashboard = Dashboard.start(torque).get();
        Dashboard.idleUntilLoaded(dashboard);
    }

    private DashboardLayout layout() {
        return PluginActivity.getDashboardOf(dashboard);
    }

    /**
     * The newest display is the last in the array, which the tests that add a display rely on.
     */
    private Widget last() {
        Widget[] widgets = layout().getWidgets();
        return widgets[widgets.length - 1];
    }

    /**
     * First widget whose class is T or a subclass of it; null when there is none.
     */
    private <T extends Widget> T find(Class<T> type) {
        for (Widget w : layout().getWidgets()) {
            if (type.isInstance(w)) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** The layout as the dashboard saves it, keyed by each display's index */
    private Properties saved() throws IOException {
        // Each call overwrites check.dat, so the result always reflects the layout at that moment.
        File file = new File(dashboard.getCacheDir(), "check.dat");
        layout().saveToFile(dashboard, file);
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    private int indexIn(Widget w) {
        // The index in the current array, which shifts when a display is deleted or replaced, so
        // it is looked up right before each use.
        return java.util.Arrays.asList(layout().getWidgets()).indexOf(w);
    }

    private AlertDialog editor(String entry) {
        Dashboard.pick(entry);
        // The latest AlertDialog after the pick is the editor that entry opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper after the positive click, so the dialog's handler has applied the value
        // before the test checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSensorDisplayIsAddedFromALongPressAndDroppedWhereTheFingerLifts() throws IOException {
        Dashboard.longPress(dashboard, 400, 400);
        Dashboard.pick(PluginActivity.getAddDisplayLabel());
        Dashboard.pick(PluginActivity.NEEDLE_DIAL_LABEL);
        // The PID list holds PID objects, so the match goes by getName and not by how the entry
        // prints.
        Dashboard.pick(entry -> "Speed (OBD)".equals(((PID) entry).getName()));
        Dashboard.pick(PluginActivity.SIZE_LARGE_LABEL);

        Widget added = last();
        assertTrue(added instanceof Meter);
        // Choosing the Speed (OBD) PID gives key 0d,0 and a maximum of 160; the large size sets
        // drawScale to 0.5.
        assertEquals("0d,0", added.getPidKey());
        assertEquals(160f, added.getMax(), 0f);
        assertEquals(0.5f, added.drawScale, 0f);
        Dashboard.dropAt(dashboard, 500, 350);
        // Centred under the finger, snapped to the 20 pixel grid: 500 - 75, 350 - 75
        assertEquals(420, added.getX());
        assertEquals(260, added.getY());
        // A pixel just above and to the left of the drop point is no longer transparent, so the
        // display is drawn there.
        assertNotEquals(Color.TRANSPARENT, Dashboard.draw(dashboard).getPixel(495, 335));

        Properties p = saved();
        int k = indexIn(added);
        // Keys are the field name with the display's index appended; x is stored as a float, so it
        // reads 420.0.
        assertEquals("org.soltetec.torque.widgets.Meter", p.getProperty("class" + k));
        assertEquals("0d,0", p.getProperty("pid" + k));
        assertEquals("420.0", p.getProperty("x" + k));
    }

    @Test
    public void aCompassIsAddedFromTheMainMenu() {
        Dashboard.openMenu(dashboard);
        Dashboard.pick(PluginActivity.getAddDisplayLabel());
        Dashboard.pick(PluginActivity.COMPASS_LABEL);
        Dashboard.pick(PluginActivity.SIZE_SMALL_LABEL);

        Widget added = last();
        assertTrue(added instanceof Compass);
        // A compass gets the key ff123b,0 and type 7 without a PID being chosen.
        assertEquals("ff123b,0", added.getPidKey());
        assertEquals("7", added.getType());
        Dashboard.dropAt(dashboard, 400, 300);
        // The drop at 400 puts the left edge at 360, by the same centring and snapping as for the
        // needle dial.
        assertEquals(360, added.getX());
    }

    @Test
    public void aDisplayIsMovedResetAndDeleted() throws IOException {
        Meter meter = find(Meter.class);
        torque.setValue("0c,0", 6000f);
        // The wait shows that a reading of 6000 gives a maxTarget of 6. The reading then falls to
        // 1000, so the recorded maximum stays above it until reset.
        Dashboard.idleUntil("the high reading", () -> meter.maxTarget == 6f);
        torque.setValue("0c,0", 1000f);

        Dashboard.longPress(dashboard, 150, 110);
        Dashboard.pick(PluginActivity.getMoveDisplayLabel());
        Dashboard.dropAt(dashboard, 600, 350);
        // Centred and snapped as in the add test: 600 - 75 = 525 becomes 520, and 350 - 75 = 275
        // becomes 260.
        assertEquals(520, meter.getX());
        assertEquals(260, meter.getY());

        // Later presses go to 600,350, where the meter now sits.
        Dashboard.longPress(dashboard, 600, 350);
        Dashboard.pick(PluginActivity.getResetMinMaxLabel());
        // After the reset maxTarget follows the current reading of 1000, which gives 1.
        Dashboard.idleUntil("the recorded maximum to restart from the current reading", () -> meter.maxTarget == 1f);

        Dashboard.longPress(dashboard, 600, 350);
        Dashboard.pick(PluginActivity.getDeleteDisplayLabel());
        assertEquals(null, find(Meter.class));
        // The deleted display must also be gone from the saved file, not only from memory.
        assertFalse(saved().containsValue("org.soltetec.torque.widgets.Meter"));
    }

    @Test
    public void titleMaximumTypeAndSizeAreConfigured() throws IOException {
        Dashboard.longPress(dashboard, 150, 110);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        AlertDialog title = editor(PluginActivity.getChangeTitleLabel());
        ((EditText) Dashboard.find(title.getWindow().getDecorView(), EditText.class)).setText("Revolutions");
        ok(title);
        Meter meter = find(Meter.class);
        assertEquals("Revolutions", meter.getLabel());
        assertEquals("Revolutions", saved().getProperty("label" + indexIn(meter)));

        MeterB speed = find(MeterB.class);
        Dashboard.longPress(dashboard, 335, 115);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        AlertDialog max = editor(PluginActivity.getSetMaxLabel());
        ((EditText) Dashboard.find(max.getWindow().getDecorView(), EditText.class)).setText("not a number");
        ok(max);
        // Text that is not a number shows a toast and leaves the maximum at its previous 0.
        assertEquals("Invalid value entered", ShadowToast.getTextOfLatestToast());
        assertEquals(0f, speed.getMaxValue(), 0f);

        Dashboard.longPress(dashboard, 335, 115);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        max = editor(PluginActivity.getSetMaxLabel());
        ((EditText) Dashboard.find(max.getWindow().getDecorView(), EditText.class)).setText("200");
        ok(max);
        assertEquals(200f, speed.getMaxValue(), 0f);
        assertEquals("200.0", saved().getProperty("max" + indexIn(speed)));

        Dashboard.longPress(dashboard, 150, 110);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        Dashboard.pick(PluginActivity.getChangeTypeLabel());
        Dashboard.pick(PluginActivity.METER_DIAL_LABEL);
        // Changing the type swaps the Meter for a MeterB at index 0 that keeps key 0c,0, so no
        // Meter remains.
        assertEquals(null, find(Meter.class));
        assertEquals("0c,0", layout().getWidgets()[0].getPidKey());
        assertTrue(layout().getWidgets()[0] instanceof MeterB);

        Dashboard.longPress(dashboard, 150, 110);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        Dashboard.pick(PluginActivity.getChangeSizeLabel());
        Dashboard.pick(PluginActivity.SIZE_LARGER_LABEL);
        // Fetched again after the change rather than kept from before; the larger size gives
        // drawScale 1.0, saved as displayscale0.
        Widget resized = layout().getWidgets()[0];
        assertEquals(1f, resized.drawScale, 0f);
        assertEquals("0c,0", resized.getPidKey());
        assertEquals("1.0", saved().getProperty("displayscale0"));
    }

    @Test
    public void aSmallMinimumIsShownAgainAsItWasEntered() {
        MeterB speed = find(MeterB.class);
        // The first round enters 0.0001 and the second confirms the editor without typing. The
        // minimum must still be 0.0001, so the value shown when the editor reopens must not round
        // it away.
        for (String entered : new String[] {"0.0001", null}) {
            Dashboard.longPress(dashboard, 335, 115);
            Dashboard.pick(PluginActivity.getDisplayConfigLabel());
            AlertDialog min = editor(PluginActivity.getSetMinLabel());
            ((CheckBox) Dashboard.find(min.getWindow().getDecorView(), CheckBox.class)).setChecked(false);
            if (entered != null) {
                ((EditText) Dashboard.find(min.getWindow().getDecorView(), EditText.class)).setText(entered);
            }
            ok(min);
        }
        assertEquals(0.0001f, speed.getMinValue(), 0f);
    }

    @Test
    public void aHighWarningFlashesTheDisplay() throws IOException {
        // A reading of 5000 is above the 3000 limit set next, so the warning applies as soon as
        // the limit is saved.
        torque.setValue("0c,0", 5000f);
        Dashboard.longPress(dashboard, 150, 110);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        AlertDialog high = editor(PluginActivity.getSetHighWarningLabel());
        ((CheckBox) Dashboard.find(high.getWindow().getDecorView(), CheckBox.class)).setChecked(false);
        ((EditText) Dashboard.find(high.getWindow().getDecorView(), EditText.class)).setText("3000");
        ok(high);
        Meter meter = find(Meter.class);
        assertEquals(3000f, meter.getHighWarning(), 0f);
        assertEquals("3000.0", saved().getProperty("highwarning" + indexIn(meter)));

        // The veil blinks half a second on, half off: within a second it shows red over the dial
        boolean flashed = false;
        long end = System.currentTimeMillis() + 1200;
        // Redraws for up to 1.2 s of wall time, longer than one full blink. Each draw tests one
        // pixel on the dial: red must exceed both twice the blue and 100.
        while (!flashed && System.currentTimeMillis() < end) {
            int pixel = Dashboard.draw(dashboard).getPixel(90, 50);
            flashed = Color.red(pixel) > 2 * Color.blue(pixel) && Color.red(pixel) > 100;
        }
        assertTrue("the display does not flash", flashed);
    }

    @Test
    public void decimalPlacesAndOnOffWordingAreConfigured() throws IOException {
        // 515,115 lies on the readout in the default layout.
        Dashboard.longPress(dashboard, 515, 115);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        AlertDialog decimals = editor(PluginActivity.getDecimalPlacesLabel());
        ((CheckBox) Dashboard.find(decimals.getWindow().getDecorView(), CheckBox.class)).setChecked(false);
        ((EditText) Dashboard.find(decimals.getWindow().getDecorView(), EditText.class)).setText("2");
        ok(decimals);
        Readout readout = find(Readout.class);
        assertEquals(2, readout.getDecimalPlaces());
        assertEquals("2", saved().getProperty("decimals" + indexIn(readout)));

        Dashboard.longPress(dashboard, 400, 400);
        Dashboard.pick(PluginActivity.getAddDisplayLabel());
        Dashboard.pick(PluginActivity.ON_OFF_LABEL);
        // On/off displays choose from the same PID list, matched by name.
        Dashboard.pick(entry -> "Throttle Position".equals(((PID) entry).getName()));
        Dashboard.pick(PluginActivity.SIZE_LARGE_LABEL);
        // The finger is lifted at 400,350, and the next long press goes there to reach the new
        // display.
        Dashboard.dropAt(dashboard, 400, 350);
        OnOff onOff = find(OnOff.class);
        Dashboard.longPress(dashboard, 400, 350);
        Dashboard.pick(PluginActivity.getDisplayConfigLabel());
        Dashboard.pick(PluginActivity.getChangeOnOffLabel());
        // The yes/no wording is stored as Yes/No, both in the widget and under its source key.
        Dashboard.pick(PluginActivity.getYesNoText());
        assertEquals("Yes/No", onOff.getConfigValue());
        assertEquals("Yes/No", saved().getProperty("source" + indexIn(onOff)));
    }
}
