/*
 * Starts the dashboard and, after the layout loads, lets three seconds of wall time pass with the
 * looper running, so readings from the given TorqueService can reach the displays. It then renders
 * the whole window into a bitmap and writes it as a PNG. The printout gives the recording status,
 * the private warning and status messages read through Dashboard.field, and each widget with its
 * position, label, PID key and current value. Nothing is asserted: the run fails only on a timeout
 * or an exception.
 */
package org.soltetec.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.TorqueData;
import app.recorder.Widget;

/**
 * The start: the dashboard as a user starts it, with the Torque stand-in in Torque's place. It
 * runs a few seconds, writes target/start/dashboard.png and prints what the dashboard shows.
 * Run it with: mvn -B -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardStart {

    @Test
    public void start() throws Exception {
        ActivityController<PluginActivity> controller = Dashboard.start(new TorqueService());
        PluginActivity dashboard = controller.get();
        Dashboard.idleUntilLoaded(dashboard);
        long end = System.currentTimeMillis() + 3000;
        // idleUntil keeps running the main looper throughout the wait, which a plain sleep would
        // not.
        Dashboard.idleUntil("three seconds", () -> System.currentTimeMillis() > end);

        // The decor view rather than the dashboard view, so the image holds the whole window.
        View root = dashboard.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start/dashboard.png");
        // Creates target/start if missing; the path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Dashboard " + root.getWidth() + "x" + root.getHeight() + " written to " + png);
        System.out.println("Status: " + (dashboard.recording ? PluginActivity.STATUS_RECORDING : PluginActivity.STATUS_READY)
                + ", warning: " + Dashboard.field(dashboard, "warningMessage") + ", message: " + Dashboard.field(dashboard, "statusMessage"));
        for (Widget w : PluginActivity.getDashboardOf(dashboard).getWidgets()) {
            // Widgets with no PID key print a dash, so getFloatValue is never called with a null
            // key.
            System.out.println(w.getClass().getSimpleName() + " at " + w.getX() + "," + w.getY() + ": " + w.getLabel()
                    + " [" + w.getPidKey() + "] = " + (w.getPidKey() == null ? "-" : TorqueData.getFloatValue(w.getPidKey(), 50))
                    + " " + w.getUnit());
        }
    }
}
