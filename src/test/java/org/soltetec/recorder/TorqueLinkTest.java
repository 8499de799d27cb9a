/*
 * Checks the link between the dashboard and a test TorqueService. Once the dashboard has bound,
 * TorqueData.service is set. Static lookups are then answered from values the test put into the
 * service: translations, sensor values, the vehicle name, settings and the sensor picker's PID
 * list. The last test sets an old service version and checks that the resulting alert closes the
 * dashboard.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.soltetec.torque.pid.PID;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.LocalStrings;
import app.recorder.TorqueData;

/** The dashboard binds to Torque and every reader gets its answers through the bound proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TorqueLinkTest {
    /**
     * Each test fills this service before starting the dashboard, which then binds to it.
     */
    private final TorqueService torque = new TorqueService();

    @Test
    public void theBoundServiceAnswersTranslationsValuesAndTheProfile() {
        torque.setTranslation("Link test text", "Verbindungstext");
        torque.setValue("0d,0", 42.5f);
        torque.setVehicleName("Blue van");
        // Before the bind a lookup answers nothing
        Dashboard.freshProcess();
        assertNull(TorqueData.getPidValues(new String[] {"0d,0"}));
        Dashboard.start(torque);
        // Lookups below only answer once the bind has set TorqueData.service.
        Dashboard.idleUntil("the bind", () -> TorqueData.service != null);

        assertEquals("Verbindungstext", LocalStrings.lookup("Link test text"));
        assertEquals(42.5f, TorqueData.getFloatValue("0d,0", 0), 0f);
        assertTrue(TorqueData.getLongValue("0d,0", 1) > 0);
        assertEquals("Blue van", TorqueData.getVehicleName());
        // The profile's maximum rpm comes back through createSettings as 7000.
        assertEquals(7000, TorqueData.createSettings().getMaxRpm());
    }

    @Test
    public void theSensorPickerParsesTorquesInformationRecordsIntoPids() {
        ActivityController<PluginActivity> dashboard = Dashboard.start(torque);
        Dashboard.idleUntil("the bind", () -> TorqueData.service != null);

        dashboard.get().showSensorPicker(PluginActivity.NEEDLE_DIAL_LABEL, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = Dashboard.find(picker.getWindow().getDecorView(), ListView.class);
        PID rpm = null;
        // Scans the picker's adapter for the PID numbered 0x0c. If several match, the last one
        // wins; if none matches, assertNotNull fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PID pid = (PID) list.getAdapter().getItem(i);
            if (pid.getPid() == 0x0c) {
                rpm = pid;
            }
        }
        assertNotNull(rpm);
        assertEquals("Engine RPM", rpm.getName());
        assertEquals("Revs", rpm.getShortName());
        assertEquals("rpm", rpm.getUnit());
        // Its range of 0 to 7000 matches the profile's maximum rpm in the test above.
        assertEquals(7000f, rpm.getMaxValue(), 0f);
        assertEquals(0f, rpm.getMinValue(), 0f);
    }

    @Test
    public void aTorqueOlderThanVersion33GetsTheAlertWhoseOkClosesTheDashboard() {
        // Version 32 is one below 33, the lowest version the test name says is accepted.
        torque.setVersion(32);
        ActivityController<PluginActivity> dashboard = Dashboard.start(torque);
        Dashboard.idleUntil("the version alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Incorrect version", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(alert)).getTitle().toString());
        // The dashboard stays open while the alert shows; only OK closes it.
        assertFalse(dashboard.get().isFinishing());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(dashboard.get().isFinishing());
    }
}
