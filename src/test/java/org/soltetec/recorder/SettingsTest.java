/*
 * Opens the settings screen from the dashboard's menu under Robolectric and checks that each
 * choice is saved as it is made. It also checks that the choices change the dashboard on return:
 * map, theme, timestamps, cameras, quality, storage and sound. openSettings and back reproduce the
 * activity handoff by hand, pausing and stopping the dashboard around the settings activity and
 * returning a cancelled result, so tests must pair them. Nested screens open as dialogs, so
 * screen, click and titles work on ListView adapters of Preference items. Other tests cover a USB
 * camera joining the camera lists while settings are open, and the AppSettings screen writing the
 * same preference file.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaRecorder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.SettingsActivity;

/** The settings screen from the dashboard's menu, and what its choices change on the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file the dashboard reads, named after PluginActivity; tests check saved
     * values here directly.
     */
    private final SharedPreferences saved = app.getSharedPreferences(PluginActivity.class.getName(), 0);
    private final TorqueService torque = new TorqueService();
    private ActivityController<PluginActivity> dashboard;
    private ActivityController<SettingsActivity> settings;
    /**
     * Kept from openSettings, so back can return a result for the same request.
     */
    private Intent settingsIntent;

    @Before
    public void attachCameras() {
        // Adds two built-in cameras, id 0 facing back and id 1 facing front, and grants camera and
        // audio permissions, so the camera lists and previews have something to show.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", Dashboard.camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameras).addCamera("1", Dashboard.camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    @Test
    public void choicesMadeInSettingsAreWhatTheDashboardUsesWhenItComesBack() {
        // A translation from the bound Torque service renames the camera screen, and the title
        // list then shows the translated name.
        torque.setTranslation("Camera Settings", "Kameraeinstellungen");
        dashboard = Dashboard.startWithSurfaces(torque);
        Dashboard.idleUntilLoaded(dashboard.get());
        Dashboard.idleUntil("the main preview", () -> PluginActivity.getMainCameraDevice(dashboard.get()) != null);
        // The map starts hidden, so turning Show Map on is visible once the dashboard returns.
        assertEquals(View.GONE, mapView().getVisibility());
        openSettings();
        assertEquals(Arrays.asList("General Preferences", "Kameraeinstellungen", "Recording Settings"),
                titles(settings.get().getListView()));

        ListView general = screen(settings.get(), "General Preferences");
        click(general, "Show Map by default");
        assertTrue("saved as it changes", saved.getBoolean("showMap", false));
        click(general, "Record timestamp in video");
        click(general, "Make Torque Theme Semi-Transparent");
        assertFalse(saved.getBoolean("transBg", true));
        assertTrue(saved.getBoolean("useTheme", false));

        ListView camera = screen(settings.get(), "Kameraeinstellungen");
        // The camera list is filled later, so its entries are waited on before any pick.
        Dashboard.idleUntil("the camera list", () -> ((ListPreference) settings.get().findPreference("pseccamera")).getEntries() != null);
        click(camera, "Secondary Camera");
        // Back facing camera 0 is the current main camera, hence the warning. The pick still
        // stands, since the second camera reads id 0 on return.
        Dashboard.pick("Back facing camera 0");
        assertEquals("Warning - already used as main camera", ShadowToast.getTextOfLatestToast());
        click(camera, "Main Camera");
        Dashboard.pick("Front facing camera 0");
        // The front camera's id, 1, is stored as the main camera.
        assertEquals("1", saved.getString("mainCameraId", null));

        ListView recording = screen(settings.get(), "Recording Settings");
        click(recording, "Recording Quality");
        // Low quality shows up later as 2000000 bps at 20 frames per second.
        Dashboard.pick("Low (Blocky video, smaller files)");
        click(recording, "Storage Location");
        // The storage entry is matched by pattern because its sizes vary. It ends with the app's
        // package followed by total and free sizes such as (32G total, 900M free).
        Dashboard.pick(entry -> String.valueOf(entry).matches(".*org\\.soltetec\\.recorder \\(\\d+G total, \\d+[GM] free\\)"));
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Caution", shadowOf(caution).getTitle().toString());
        // Confirms the Caution dialog; the chosen path is read from saveLocationNewB afterwards.
        caution.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File chosen = new File(saved.getString("saveLocationNewB", null));
        assertTrue(chosen.getPath(), chosen.getPath().contains("org.soltetec.recorder"));
        // Registers the chosen location as half free, so recording there is not refused for lack
        // of space.
        ShadowStatFs.registerStats(chosen, 1000, 500, 500);
        click(recording, "Set focus to infinity");
        click(recording, "Mute the microphone by default");
        back();

        PluginActivity shown = dashboard.get();
        assertEquals(View.VISIBLE, mapView().getVisibility());
        // Both previews reopen on return and are waited for; the ids then show the front camera as
        // main and the back camera as second.
        Dashboard.idleUntil("both previews", () -> PluginActivity.getMainCameraDevice(shown) != null
                && PluginActivity.getSecondCameraDevice(shown) != null);
        assertEquals("1", PluginActivity.getMainCameraDevice(shown).getId());
        assertEquals("0", PluginActivity.getSecondCameraDevice(shown).getId());
        // Record timestamp was clicked once, so showTimestamps now reads false.
        Dashboard.idleUntil("the timestamp setting", () -> !(Boolean) Dashboard.field(shown, "showTimestamps"));

        // Reopening settings shows the theme choices as they were saved.
        openSettings();
        assertTrue(checkbox("Use Torque Theme").isChecked());
        assertFalse(checkbox("Make Torque Theme Semi-Transparent").isChecked());
        back();
        // Recording now uses low quality and no microphone, and places sessions under the chosen
        // storage's torqueRecorder folder.
        ShadowMediaRecorder recorder = Dashboard.record(shown);
        assertEquals(2000000, recorder.getVideoEncodingBitRate());
        assertEquals(20, recorder.getVideoFrameRate());
        assertFalse(recorder.getAudioSource() == MediaRecorder.AudioSource.MIC);
        assertEquals(new File(chosen, "torqueRecorder"), PluginActivity.getRecordingDir(shown).getParentFile());
    }

    @Test
    public void aCameraPluggedInWhileSettingsAreOpenJoinsTheListsBeforeDisabled() {
        dashboard = Dashboard.start(torque);
        Dashboard.idleUntilLoaded(dashboard.get());
        openSettings();
        ListPreference third = (ListPreference) settings.get().findPreference("pthirdcamera");
        Dashboard.idleUntil("the camera list", () -> third.getEntries() != null);
        // Before the device is plugged in, the third camera list holds the two built-in cameras
        // with Disabled last.
        assertEquals(Arrays.asList("Back facing camera 0", "Front facing camera 0", "Disabled"), Arrays.asList((Object[]) third.getEntries()));

        UsbDevice usbCamera = CamerasTest.usbCamera("CAM7");
        // Attaches a USB device built as CamerasTest builds one. The open settings screen must
        // notice it, and the wait is on the list growing to four.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
        Dashboard.idleUntil("the list refresh", () -> third.getEntries().length == 4);
        // The USB camera is inserted at index 2, before Disabled, labelled with its device id. Its
        // value joins the usb prefix, that id and CAM7.
        assertEquals("USB: Dash Cam (" + usbCamera.getDeviceId() + ")", third.getEntries()[2]);
        assertEquals("usb:" + usbCamera.getDeviceId() + ":CAM7", third.getEntryValues()[2]);
        assertEquals("USB device list updated", ShadowToast.getTextOfLatestToast());
        settings.pause(); // stops its refresh timer, which would otherwise post into the next test
    }

    @Test
    public void theOtherVersionsSettingsScreenSavesToTheFileTheDashboardReads() {
        // Builds and shows AppSettings on its own, without the dashboard.
        ActivityController<AppSettings> other = Robolectric.buildActivity(AppSettings.class).setup();
        ShadowLooper.idleMainLooper();
        ListView general = screen(other.get(), "General Preferences");
        click(general, "Show Map by default");
        click(general, "Make Torque Theme Semi-Transparent");
        // Destroying the screen must leave showMap saved.
        other.pause().stop().destroy();
        assertTrue(saved.getBoolean("showMap", false));

        // Reopened, the screen shows the saved theme state, and after it pauses the shared file
        // holds useTheme on and transBg off.
        other = Robolectric.buildActivity(AppSettings.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(other.get().useThemePref.isChecked());
        assertFalse(other.get().transBgPref.isChecked());
        other.pause();
        assertTrue(saved.getBoolean("useTheme", false));
        assertFalse(saved.getBoolean("transBg", true));

        // A dashboard started afterwards reads showMap and shows the map.
        dashboard = Dashboard.start(torque);
        assertEquals(View.VISIBLE, mapView().getVisibility());
    }

    private View mapView() {
        return (View) Dashboard.field(dashboard.get(), "mapView");
    }

    /** The menu's Settings item; the dashboard goes behind the settings screen */
    private void openSettings() {
        // Picks the Settings item from the menu, then plays out the handoff in the order Android
        // uses when one activity starts another. The dashboard pauses, settings is created and
        // resumed from the captured intent, and then the dashboard stops.
        Dashboard.openMenu(dashboard.get());
        Dashboard.pick(PluginActivity.SETTINGS_LABEL);
        settingsIntent = shadowOf(dashboard.get()).getNextStartedActivityForResult().intent;
        dashboard.pause();
        settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        dashboard.stop();
        ShadowLooper.idleMainLooper();
    }

    /** Back from the settings screen to the dashboard */
    private void back() {
        // Settings pauses first. The dashboard then receives RESULT_CANCELED for its request,
        // restarts and resumes, and only after that is settings stopped and destroyed. Idling lets
        // the dashboard act on the return.
        settings.pause();
        shadowOf(dashboard.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        dashboard.restart().resume();
        settings.stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the nested screen with that title; its list shows in a dialog */
    private static ListView screen(PreferenceActivity settings, String title) {
        // Clicking a nested screen's title opens it as a dialog, and its ListView is found in the
        // newest dialog.
        click(settings.getListView(), title);
        return Dashboard.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /** A checkbox of the General screen, as the settings screen shows it */
    private CheckBoxPreference checkbox(String title) {
        // Reopens General on each call. A title that is not in the list gives index -1, and
        // getItem then fails.
        ListView general = screen(settings.get(), "General Preferences");
        return (CheckBoxPreference) general.getAdapter().getItem(titles(general).indexOf(title));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns a missing title into the text null instead of throwing.
            titles.add(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /** Taps the preference with that title in a settings list */
    private static void click(ListView list, String title) {
        int i = titles(list).indexOf(title);
        // A missing title fails here, with the title as the message.
        assertTrue(title, i >= 0);
        // Position and id are both i, and no view is passed. Idling afterwards runs whatever the
        // click posted.
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }
}
