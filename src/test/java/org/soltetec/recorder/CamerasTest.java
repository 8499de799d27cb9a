/*
 * Robolectric tests that register a back-facing built-in camera and a USB camera with the shadow
 * managers, and grant camera and audio permissions, before each test. The tests then write camera
 * choices into the activity's shared preferences and start the dashboard. They wait on private
 * fields such as mainSession or uvcCamera2 through Dashboard.field, because the previews open
 * asynchronously. They cover previews opening and closing on pause, disabled windows and fixed
 * focus, USB detach and re-attach, and the settings list offering the USB camera.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.ListPreference;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.soltetec.torque.remote.TorqueService;
import org.soltetec.torque.widgets.CameraDisplay;

import app.recorder.SettingsActivity;

/** The camera previews behind the dashboard: built-in cameras and USB video cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CamerasTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The serial given here must match the one in usbCameraChoice, since the choice string
     * combines the built device's id with that serial.
     */
    private final UsbDevice usbCamera = usbCamera("CAM42");
    /** The setting's value for that camera, as the settings screen lists it */
    private final String usbCameraChoice = "usb:" + usbCamera.getDeviceId() + ":CAM42";

    @Before
    public void attachCameras() {
        // Camera "0" faces back and is the only built-in camera unless a test adds another.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", Dashboard.camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
        // Camera and audio permissions are granted up front, so permission checks in the activity
        // pass.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    @Test
    public void chosenCamerasPreviewInTheirWindowsUntilThePause() {
        // Adds a front-facing built-in camera as id "1", so all three windows have a source.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", Dashboard.camera(CameraCharacteristics.LENS_FACING_FRONT));
        // Main is built-in "0", the second window uses the USB camera, and the third uses built-in
        // "1".
        choose("0", usbCameraChoice, "1");
        ActivityController<PluginActivity> controller = Dashboard.startWithSurfaces(new TorqueService());
        PluginActivity dashboard = controller.get();
        // Waits until the main and third sessions and the USB camera field are all non-null.
        Dashboard.idleUntil("three previews", () -> Dashboard.field(dashboard, "mainSession") != null
                && Dashboard.field(dashboard, "uvcCamera2") != null && Dashboard.field(dashboard, "thirdSession") != null);

        assertEquals(View.VISIBLE, PluginActivity.getCameraTexture2(dashboard).getVisibility());
        assertEquals(View.VISIBLE, PluginActivity.getCameraTexture3(dashboard).getVisibility());
        // overlayText, read by reflection, stays null on both camera displays while the previews
        // run.
        assertNull(overlay(PluginActivity.getCameraDisplay1For(dashboard)));
        assertNull(overlay(PluginActivity.getCameraDisplay2For(dashboard)));
        // The devices are kept before pausing so they can still be probed after the activity drops
        // its references.
        CameraDevice main = PluginActivity.getMainCameraDevice(dashboard);
        CameraDevice third = PluginActivity.getThirdCameraDevice(dashboard);

        controller.pause();
        // Pausing must release every camera. The fields go null, and the kept devices reject new
        // capture requests with the IllegalStateException camera2 throws for a closed device.
        assertNull(PluginActivity.getMainCameraDevice(dashboard));
        assertNull(PluginActivity.getThirdCameraDevice(dashboard));
        assertNull(Dashboard.field(dashboard, "uvcCamera2"));
        assertThrows(IllegalStateException.class, () -> main.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
        assertThrows(IllegalStateException.class, () -> third.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void disabledCamerasHideTheirWindowsAndFixedFocusIsAtInfinity() {
        choose("0", "disabled", "disabled");
        // With the "focus" preference true, the preview request must turn autofocus off and set
        // focus distance 0, which camera2 defines as infinity.
        app.getSharedPreferences(PluginActivity.class.getName(), 0).edit().putBoolean("focus", true).commit();
        PluginActivity dashboard = Dashboard.startWithSurfaces(new TorqueService()).get();
        Dashboard.idleUntil("the main preview", () -> Dashboard.field(dashboard, "mainSession") != null);
        // The windows must be GONE, taking no layout space, not merely INVISIBLE.
        Dashboard.idleUntil("hidden windows", () -> PluginActivity.getCameraTexture2(dashboard).getVisibility() == View.GONE
                && PluginActivity.getCameraTexture3(dashboard).getVisibility() == View.GONE);

        // Read only after the main session exists, so the request builder has already been
        // configured.
        CaptureRequest.Builder preview = (CaptureRequest.Builder) Dashboard.field(dashboard, "mainRequestBuilder");
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) preview.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(0f, preview.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
    }

    /** A device with one built-in camera still opens a USB camera in a small window */
    @Test
    public void anUnpluggedUsbCameraClosesAndOpensAgainWhenPluggedIn() {
        // Only the main built-in camera and the USB camera are chosen; the third window is
        // disabled.
        choose("0", usbCameraChoice, "disabled");
        PluginActivity dashboard = Dashboard.startWithSurfaces(new TorqueService()).get();
        Dashboard.idleUntil("the USB preview", () -> Dashboard.field(dashboard, "uvcCamera2") != null);

        // Detaching takes both steps: the shadow manager forgets the device, and the broadcast
        // tells the registered receivers.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usbCamera);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbCamera));
        // Closing is confirmed by the USB camera field going null with no pending USB devices
        // left.
        Dashboard.idleUntil("the closed camera", () -> Dashboard.field(dashboard, "uvcCamera2") == null
                && PluginActivity.getPendingUsbDevices(dashboard).isEmpty());

        // Re-adding the device with permission granted sends no attach broadcast, so the dashboard
        // must pick the device up without one.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
        Dashboard.idleUntil("the USB preview again", () -> Dashboard.field(dashboard, "uvcCamera2") != null);
        assertNull(overlay(PluginActivity.getCameraDisplay1For(dashboard)));
    }

    @Test
    public void aUsbCameraCanBeChosenBesideASingleBuiltInCamera() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // pseccamera is the second camera's list preference; its entries fill in later, so the
        // test waits for them.
        ListPreference second = (ListPreference) settings.findPreference("pseccamera");
        Dashboard.idleUntil("the camera list", () -> second.getEntryValues() != null);

        assertTrue(second.isEnabled());
        assertTrue(settings.findPreference("pthirdcamera").isEnabled());
        // Expected order: built-in "0", then the USB choice, then "disabled". With a single
        // built-in camera the USB camera still makes the list and both pickers stay enabled.
        assertEquals(Arrays.asList("0", usbCameraChoice, "disabled"), Arrays.asList((Object[]) second.getEntryValues()));
        controller.pause(); // stops its refresh timer, which would otherwise post into the next test
    }

    /** A USB video camera (miscellaneous class, common subclass) with its serial number */
    static UsbDevice usbCamera(String serial) {
        // Class 239 with subclass 2 and protocol 1 is the interface-association form that USB
        // video devices declare.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1, "Maker", "Dash Cam", "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    private void choose(String main, String second, String third) {
        // commit rather than apply, so the three choices are stored before the dashboard reads
        // them.
        app.getSharedPreferences(PluginActivity.class.getName(), 0).edit()
                .putString("mainCameraId", main).putString("secondCameraId", second).putString("thirdCameraId", third).commit();
    }

    private static Object overlay(CameraDisplay display) {
        // Reads the private overlayText field; a reflection failure becomes an AssertionError so
        // the test fails instead of passing silently.
        try {
            Field text = CameraDisplay.class.getDeclaredField("overlayText");
            text.setAccessible(true);
            return text.get(display);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
