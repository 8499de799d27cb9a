/*
 * Drives the dashboard activity under Robolectric for the tests. First, start clears what an
 * earlier test left behind. It then starts the tile server once, mounts storage, registers the
 * given TorqueService for the TORQUE component and builds PluginActivity through its lifecycle.
 * The static current controller lives across tests, so freshProcess can close the previous
 * dashboard before the next start. Gesture helpers send MotionEvents straight to the dashboard
 * view and then run the main looper so that posted work lands. idleUntil is the polling loop every
 * other wait rests on. record needs a started dashboard, and stopRecording assumes record
 * succeeded.
 */
package org.soltetec.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.soltetec.torque.remote.TorqueService;

import app.recorder.LocalStrings;
import app.recorder.TorqueData;
import example.tiles.TileServer;

/** Starts the dashboard the way a user does, with the Torque stand-in registered for its bind. */
final class Dashboard {
    /**
     * Component the dashboard binds to; start registers the given TorqueService under this name,
     * so a bindService for it connects to that object.
     */
    static final ComponentName TORQUE = new ComponentName("org.soltetec.torque", "org.soltetec.torque.remote.TorqueService");

    /** Height of the record icon's band on an 800x480 screen */
    static final float RECORD_Y = 450;

    /**
     * The controller from the latest start; freshProcess closes it before the next start, so one
     * dashboard at a time is alive.
     */
    private static ActivityController<PluginActivity> current;
    /**
     * Started at most once per JVM and then kept, since serveTiles skips the start once it is set;
     * later tests reuse the same server and proxy setting.
     */
    private static TileServer tiles;

    /**
     * The usual case: storage permission granted up front.
     */
    static ActivityController<PluginActivity> start(TorqueService torque) {
        return start(torque, true);
    }

    /** Starts the dashboard; without storage it has to ask for the permission first */
    static ActivityController<PluginActivity> start(TorqueService torque, boolean storage) {
        // Runs first so that the previous dashboard, the service held in TorqueData and cached
        // translations cannot carry over into this start.
        freshProcess();
        serveTiles();
        // The device's storage is there, where the map keeps its tiles
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(TORQUE, torque);
        if (storage) {
            // Without this grant the dashboard requests the permission and stays unloaded until
            // onRequestPermissionsResult, which DashboardStartupTest relies on.
            shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        // setup takes the activity through create, start, resume and visible, so it is already on
        // screen when returned; it is kept in current for the next freshProcess.
        current = Robolectric.buildActivity(PluginActivity.class).setup();
        return current;
    }

    /** Starts the dashboard, then lets each camera window's surface come up as the screen would */
    static ActivityController<PluginActivity> startWithSurfaces(TorqueService torque) {
        ActivityController<PluginActivity> controller = start(torque);
        PluginActivity dashboard = controller.get();
        for (TextureView window : new TextureView[] {PluginActivity.getCameraTexture1(dashboard),
                PluginActivity.getCameraTexture2(dashboard), PluginActivity.getCameraTexture3(dashboard)}) {
            // A window gets its listener only once the dashboard has wired it, so each window is
            // waited for in turn before its surface is handed over.
            idleUntil("the window's surface listener", () -> window.getSurfaceTextureListener() != null);
            SurfaceTexture surface = new SurfaceTexture(false);
            window.setSurfaceTexture(surface);
            // Sets a new SurfaceTexture and calls the listener with the view's current size, the
            // call the framework makes when a surface is created.
            window.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, window.getWidth(), window.getHeight());
        }
        return controller;
    }

    /** A built-in camera facing that way, with its sensor turned and its preview sizes */
    static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // Three output sizes, 1280x720 down to 640x480, for the dashboard to choose a preview size
        // from.
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(800, 480)).addOutputSize(new Size(640, 480)).build());
        return characteristics;
    }

    /** Map tiles come from the tile server stand-in, which this JVM uses as its HTTP proxy */
    static void serveTiles() {
        // Only the first call starts a server; the proxy setting then stays for the rest of the
        // JVM.
        if (tiles == null) {
            try {
                tiles = TileServer.start();
            } catch (IOException e) {
                // A server that cannot start fails the calling test at once as an AssertionError.
                throw new AssertionError(e);
            }
            tiles.useAsProxy();
        }
    }

    /**
     * Tests share one process, where a real start begins a new one: the dashboard an earlier test
     * started is closed, and the service and translations it left behind are forgotten.
     */
    static void freshProcess() {
        if (current != null) {
            try {
                // Closes in lifecycle order; a controller the test already destroyed throws, and
                // that is swallowed so the reset still goes on.
                current.pause().stop().destroy();
            } catch (Throwable ignored) {
                // A dashboard the test already closed
            }
            current = null;
        }
        // Forgets the static service reference, so the next dashboard must bind again and cannot
        // pick up the previous test's TorqueService.
        TorqueData.service = null;
        try {
            // LocalStrings keeps translations in a static Properties field named properties;
            // emptying it keeps one test's translation, such as Settings, out of the next test.
            Field translations = LocalStrings.class.getDeclaredField("properties");
            translations.setAccessible(true);
            ((Properties) translations.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails here instead of leaving old translations in place.
            throw new AssertionError(e);
        }
    }

    /** Waits for the layout the dashboard loads when it starts */
    static void idleUntilLoaded(PluginActivity dashboard) {
        // Counts as loaded once the layout exists and holds more than two widgets; a layout with
        // two or fewer is still waited for.
        idleUntil("the dashboard's displays", () -> PluginActivity.getDashboardOf(dashboard) != null
                && PluginActivity.getDashboardOf(dashboard).getWidgets() != null
                && PluginActivity.getDashboardOf(dashboard).getWidgets().length > 2);
    }

    /** A field a class keeps to itself, such as the dashboard's warning text, looked up through its superclasses */
    static Object field(Object owner, String name) {
        // Walks from the runtime class up to Object, so a private field declared on a superclass
        // is found. The first class that declares the name wins, so a same-named field in a
        // subclass hides the parent's.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; the event goes to the view
        // directly, not through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger held on the dashboard until the long press fires, then lifted */
    static void longPress(PluginActivity dashboard, float x, float y) {
        View view = PluginActivity.getDashboardView(dashboard);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Advances the looper clock past the long-press timeout plus 100 ms while the finger is
        // down, so the delayed long-press callback fires before the up event; with a 500 ms
        // timeout that is 600 ms.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Runs what the up event posted before the caller looks for a dialog.
        ShadowLooper.idleMainLooper();
    }

    /** The dashboard view as the screen shows it */
    static Bitmap draw(PluginActivity dashboard) {
        View view = PluginActivity.getDashboardView(dashboard);
        // Sized to the view's laid-out width and height; a view with zero size makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the menu icon, 320 dp above the bottom of the drawn dashboard */
    static void openMenu(PluginActivity dashboard) {
        // Draws once before tapping, as record does, so the tap meets the dashboard in its drawn
        // state.
        draw(dashboard);
        tap(dashboard, 20, 190);
    }

    /** Taps the record icon and gives the consent the system asks for */
    static ShadowMediaRecorder record(PluginActivity dashboard) {
        // The device has been up longer than the two seconds a tap after a capture request waits
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        draw(dashboard);
        tap(dashboard, 20, RECORD_Y);
        ShadowActivity shadow = shadowOf(dashboard);
        // The tap starts the consent activity for result; the wait ends once that request is
        // queued.
        idleUntil("the capture consent request", () -> shadow.peekNextStartedActivityForResult() != null);
        // Answers the request with RESULT_OK and an empty Intent; recording must then be true or
        // the helper fails.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        if (!dashboard.recording) {
            throw new AssertionError("the recording did not start");
        }
        // Shadow of the dashboard's private mediaRecorder, so tests can inspect how it was set up.
        return shadowOf((MediaRecorder) field(dashboard, "mediaRecorder"));
    }

    /** Stops the recording; the device's encoder leaves a two second video with a middle frame */
    static void stopRecording(PluginActivity dashboard) {
        File video = new File(PluginActivity.getRecordingDir(dashboard), "video.mp4");
        try {
            // Writes 20000 zero bytes, so a non-empty video.mp4 exists in the recording directory
            // before the stop.
            Files.write(video.toPath(), new byte[20000]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // ShadowMediaMetadataRetriever answers by path, so the metadata is keyed on the absolute
        // path: 160 by 90 pixels, 2000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is at 1000000 microseconds, which is one second and so half of the 2000 ms
        // duration; a request for the middle frame gets this blank 160x90 bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1000000, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        // Three seconds pass before the stop tap, for the same reason as in record.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        tap(dashboard, 20, RECORD_Y);
        // The same icon toggles, so the wait ends only when recording has turned false.
        idleUntil("the stop", () -> !dashboard.recording);
    }

    /** A quick tap on the dashboard */
    static void tap(PluginActivity dashboard, float x, float y) {
        View view = PluginActivity.getDashboardView(dashboard);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Down and up with no time between, so the gesture is a tap and never a long press.
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down on the dashboard, rested at the point, then lifted there */
    static void dropAt(PluginActivity dashboard, float x, float y) {
        View view = PluginActivity.getDashboardView(dashboard);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Twenty moves at the very same point; the position never changes between down and up.
        for (int i = 0; i < 20; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the first entry of the latest list dialog that matches */
    static void pick(Predicate<Object> entry) {
        // Only the latest dialog is searched, so a pick must directly follow the action that
        // opened its list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.test(list.getAdapter().getItem(i))) {
                // Clicks with no view and the position as id; the first match wins, so among
                // duplicate entries the earliest is chosen.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no such entry in " + dialog);
    }

    /** Clicks the entry with the text in the latest list dialog */
    static void pick(String text) {
        // Entries are compared by String.valueOf, so adapter items match on how they print and a
        // null item reads as "null".
        pick(entry -> text.equals(String.valueOf(entry)));
    }

    /** The first view of the type in the tree, depth first */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type exists anywhere under root.
        return null;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void idleUntil(String what, BooleanSupplier done) {
        // The ten-second limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The condition is checked before idling, so one that already holds returns at once.
            // Otherwise each round runs the due main-looper tasks and then sleeps 20 ms so
            // background threads can post work.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
