/*
 * Drives the layout settings menu of a started dashboard through Robolectric shadows: exporting
 * under a typed name, importing from the file list, deleting from that list, resetting to the
 * defaults, and keeping the layout over a pause. Each test starts with an empty DASHBOARD_DIR and
 * no saved data file, so the dashboard begins on its default displays. displays() writes the
 * loaded layout as text, one line of class, position and pid per display, so two layouts compare
 * with assertEquals.
 */
package org.soltetec.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.DashboardLayout;
import app.recorder.Widget;

/** Layouts are exported, imported, deleted and reset from the menu, and kept over a pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutFilesTest {
    private ActivityController<PluginActivity> controller;
    private PluginActivity dashboard;

    @Before
    public void startDashboard() {
        // listFiles gives null when the directory does not exist, so the loop is guarded.
        File[] old = PluginActivity.DASHBOARD_DIR.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        // Deleting the saved data file before the start keeps a layout saved by an earlier test,
        // such as the pause test, from being loaded instead of the defaults.
        DashboardLayout.getDataFile(org.robolectric.RuntimeEnvironment.getApplication()).delete();
        controller = Dashboard.start(new TorqueService());
        dashboard = controller.get();
        Dashboard.idleUntilLoaded(dashboard);
    }

    private DashboardLayout layout() {
        return PluginActivity.getDashboardOf(dashboard);
    }

    private String displays() {
        StringBuilder s = new StringBuilder();
        // Lines follow the order of getWidgets, so the same displays in another order count as a
        // different layout.
        for (Widget w : layout().getWidgets()) {
            s.append(w.getClass().getSimpleName()).append(' ').append(w.getX()).append(',').append(w.getY())
                    .append(' ').append(w.getPidKey()).append('\n');
        }
        return s.toString();
    }

    private void layoutOption(String option) {
        // Every layout option sits under the layout settings entry, so the menu and that entry are
        // opened first every time.
        Dashboard.openMenu(dashboard);
        Dashboard.pick(PluginActivity.LAYOUT_SETTINGS_LABEL);
        Dashboard.pick(option);
    }

    private void export(String name) {
        layoutOption(PluginActivity.EXPORT_LAYOUT_LABEL);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Dashboard.find(prompt.getWindow().getDecorView(), EditText.class)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button queued, so the exported file or the refusal toast is there when
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void deleteDisplay(float x, float y) {
        // The tests rely on 150,110 landing on a display of the default layout; the export test
        // checks that this delete really changed the displays.
        Dashboard.longPress(dashboard, x, y);
        Dashboard.pick(PluginActivity.getDeleteDisplayLabel());
    }

    @Test
    public void anExportedLayoutIsImportedBackFromTheList() {
        String exported = displays();
        export("mine");
        File file = new File(PluginActivity.DASHBOARD_DIR, "mine.dash");
        assertTrue(file.exists());
        // Waits until the thumbnail beside the layout file holds more than 100 bytes, not just an
        // empty or near-empty file.
        Dashboard.idleUntil("the thumbnail", () -> new File(PluginActivity.DASHBOARD_DIR, "mine.dash.png").length() > 100);

        deleteDisplay(150, 110);
        assertFalse(exported.equals(displays()));

        layoutOption(PluginActivity.IMPORT_LAYOUT_LABEL);
        // The list's entries are Files, so the entry equal to the exported file is the one picked.
        Dashboard.pick(entry -> file.equals(entry));
        assertEquals(exported, displays());
    }

    @Test
    public void aLayoutWithoutANameIsRefused() {
        export("");
        assertEquals("File must be given a name", ShadowToast.getTextOfLatestToast());
        File[] files = PluginActivity.DASHBOARD_DIR.listFiles();
        // Passes when the directory is missing or empty, or when its first file is not a layout;
        // only the first entry is checked.
        assertTrue(files == null || files.length == 0 || !files[0].getName().endsWith(".dash"));
    }

    @Test
    public void theNewestLayoutIsListedFirstAndADeletedOneIsGone() throws InterruptedException {
        export("older");
        // Moving older's modification time a minute back makes the order certain even when both
        // exports land within the file system's timestamp resolution.
        new File(PluginActivity.DASHBOARD_DIR, "older.dash").setLastModified(System.currentTimeMillis() - 60000);
        export("newer");

        layoutOption(PluginActivity.IMPORT_LAYOUT_LABEL);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView rows = Dashboard.find(list.getWindow().getDecorView(), ListView.class);
        assertEquals("newer.dash", ((File) rows.getAdapter().getItem(0)).getName());
        assertEquals("older.dash", ((File) rows.getAdapter().getItem(1)).getName());

        // Row 1 is older.dash; its button asks for confirmation before the file is deleted.
        View row = rows.getAdapter().getView(1, null, rows);
        Dashboard.find(row, Button.class).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(new File(PluginActivity.DASHBOARD_DIR, "older.dash").exists());
        // The same adapter now holds one row, so the open list drops the deleted file without
        // being opened again.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("newer.dash", ((File) rows.getAdapter().getItem(0)).getName());
    }

    @Test
    public void resetBringsBackTheDefaultDashboard() {
        String defaults = displays();
        deleteDisplay(150, 110);
        layoutOption(PluginActivity.RESET_DIALS_LABEL);
        // Reset asks for confirmation, and only the positive button brings back the defaults
        // captured before the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(defaults, displays());
    }

    @Test
    public void theDisplaysAreKeptOverAPauseAndResume() {
        deleteDisplay(150, 110);
        String changed = displays();
        // The pause must write the data file, as asserted next; after reload and resume, idleUntil
        // waits until the displays match what they were before the pause.
        controller.pause();
        File saved = DashboardLayout.getDataFile(dashboard);
        assertTrue(saved.exists());

        layout().reload(dashboard);
        controller.resume();
        Dashboard.idleUntil("the saved layout", () -> displays().equals(changed));
    }
}
