/*
 * Starts the dashboard under different TorqueService settings and checks what it does with no user
 * input. The checks cover the default layout's widget classes, the message sent to Torque,
 * translated labels, and the warning and status messages. They also cover the storage permission
 * gate and closing on a portrait screen. Each test gets its own TorqueService, configured before
 * Dashboard.start, so the dashboard meets those settings from its first bind.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.ResourceIds;
import app.recorder.StartupTask;
import app.recorder.Widget;

/** What the dashboard does on its own when it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DashboardStartupTest {
    private final TorqueService torque = new TorqueService();

    @Test
    public void startupLoadsTheDefaultDashboardAndAsksTorque() {
        // Set before start, so the German text must end up in SETTINGS_LABEL when the dashboard
        // loads its strings.
        torque.setTranslation("Settings", "Einstellungen");
        PluginActivity dashboard = Dashboard.start(torque).get();
        Dashboard.idleUntilLoaded(dashboard);

        StringBuilder classes = new StringBuilder();
        for (Widget w : PluginActivity.getDashboardOf(dashboard).getWidgets()) {
            classes.append(w.getClass().getSimpleName()).append(' ');
        }
        // The default layout holds six widgets, in this order.
        assertEquals("Meter MeterB Readout BarMeter CameraDisplay CameraDisplay ", classes.toString());
        // During startup the dashboard has sent Torque a message with the text Test.
        assertEquals("Test", torque.getLastMessage());
        assertEquals("Einstellungen", PluginActivity.SETTINGS_LABEL);
        // The expected text ends in a space, so the message must match exactly as the dashboard
        // built it.
        assertEquals("Faster communications not enabled in Torque App settings ", Dashboard.field(dashboard, "warningMessage"));
        assertNull(Dashboard.field(dashboard, "statusMessage"));
        // Torque's day theme, with no theme installed, gets the day dial
        assertEquals(R.drawable.carbackgound5, ResourceIds.Drawable.defaultdial);
    }

    @Test
    public void fastCommunicationsClearTheWarningAndAMissingEcuIsReported() {
        // The baudRate option set to true clears the warning; a disconnected service makes the ECU
        // status appear.
        torque.setOption("baudRate", true);
        torque.setConnected(false);
        PluginActivity dashboard = Dashboard.start(torque).get();
        Dashboard.idleUntilLoaded(dashboard);
        // The status message is set apart from loading the layout, so it gets its own wait.
        Dashboard.idleUntil("the ECU status", () -> Dashboard.field(dashboard, "statusMessage") != null);

        assertNull(Dashboard.field(dashboard, "warningMessage"));
        assertEquals("Waiting for ECU connection", Dashboard.field(dashboard, "statusMessage"));
    }

    @Test
    public void theDashboardStartsOnceStorageMayBeWritten() {
        // Started without the storage grant, so the dashboard must ask for it.
        PluginActivity dashboard = Dashboard.start(torque, false).get();

        Dashboard.idleUntil("the storage permission request",
                () -> shadowOf(dashboard).getLastRequestedPermission() != null);
        assertTrue(Arrays.asList(shadowOf(dashboard).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.WRITE_EXTERNAL_STORAGE"));
        // The negation of what idleUntilLoaded waits for: while the permission is pending the
        // layout must not yet hold more than two widgets.
        assertFalse(PluginActivity.getDashboardOf(dashboard).getWidgets() != null
                && PluginActivity.getDashboardOf(dashboard).getWidgets().length > 2);

        // Granted to the application before the callback, so a permission check inside
        // onRequestPermissionsResult also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        dashboard.onRequestPermissionsResult(PluginActivity.STORAGE_PERMISSION_REQUEST_CODE,
                new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {PackageManager.PERMISSION_GRANTED});
        Dashboard.idleUntilLoaded(dashboard);
        // Waiting for the dash timer shows the start goes on past loading the layout once the
        // permission arrives.
        Dashboard.idleUntil("the first values", () -> PluginActivity.getDashTimer(dashboard) != null);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-port-mdpi")
    public void aScreenThatStaysPortraitClosesTheDashboardAndEndsItsStartup() {
        ActivityController<PluginActivity> dashboard = Dashboard.start(torque);
        Dashboard.idleUntilLoaded(dashboard.get());
        // Back on a screen already laid out upright
        dashboard.pause().resume();

        Dashboard.idleUntil("the dashboard to close", dashboard.get()::isFinishing);
        // Scans every live thread's stack for a frame of StartupTask; the wait ends only when no
        // thread still runs its code, so the startup work does not outlive the closed dashboard.
        Dashboard.idleUntil("the startup to end", () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(e -> StartupTask.class.getName().equals(e.getClassName())));
    }
}
