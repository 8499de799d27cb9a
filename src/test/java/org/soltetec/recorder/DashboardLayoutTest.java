/*
 * Checks that a layout written by saveToFile comes back from loadFromFile with every widget as it
 * was. Four widgets are altered first and each is summarised by describe. The layout is saved,
 * reload runs, and the file is loaded again. Both summaries must then match line by line.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.DashboardLayout;
import app.recorder.Widget;

/** A layout saved by the dashboard loads back as it was. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DashboardLayoutTest {

    /**
     * One line per widget with class, position, PID key, label, unit, range, decimals and type, so
     * a field lost on the way shows as a differing line; max is printed before min.
     */
    private static String describe(Widget w) {
        return w.getClass().getSimpleName() + " " + w.getX() + "," + w.getY() + " " + w.getPidKey() + " " + w.getLabel()
                + " " + w.getUnit() + " " + w.getMax() + ".." + w.getMin() + " " + w.getDecimalPlaces() + " " + w.getType();
    }

    @Test
    public void aSavedLayoutLoadsBackWithItsDisplays() {
        PluginActivity dashboard = Dashboard.start(new TorqueService()).get();
        Dashboard.idleUntilLoaded(dashboard);
        DashboardLayout layout = PluginActivity.getDashboardOf(dashboard);
        Widget[] widgets = layout.getWidgets();
        // The label holds a colon, an equals sign and a hash, which have meaning in a Properties
        // file, so the round trip checks that they are escaped.
        widgets[0].setLabel("Engine: speed = rpm #1");
        widgets[1].setDecimalPlaces(2);
        // Each change touches a different field of a different widget, so each is checked
        // independently.
        widgets[2].setX(333);
        widgets[3].setUnit("km/h");
        StringBuilder saved = new StringBuilder();
        for (Widget w : layout.getWidgets()) {
            saved.append(describe(w)).append('\n');
        }

        File file = new File(dashboard.getCacheDir(), "saved.dash");
        // Written to the app's cache directory.
        layout.saveToFile(dashboard, file);
        // reload runs between save and load, so the widgets compared afterwards come out of
        // loadFromFile.
        layout.reload(dashboard);
        layout.loadFromFile(dashboard, file);

        StringBuilder loaded = new StringBuilder();
        for (Widget w : layout.getWidgets()) {
            loaded.append(describe(w)).append('\n');
        }
        assertEquals(saved.toString(), loaded.toString());
    }
}
