/*
 * Robolectric shadows for MediaProjectionManager, MediaProjection and VirtualDisplay, so screen
 * recording can run in tests. A consent result of RESULT_OK yields a projection, which is kept in
 * the static field granted. That projection's shadow holds the callback the app registered and the
 * surface it mirrors into. Calling stop on the projection triggers the callback's onStop.
 */
package org.soltetec.recorder;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's screen capture, which Robolectric does not have. The user's consent gives a
 * projection that mirrors into the surface the app hands it and tells the app when it stops.
 */
public final class ScreenCapture {
    /** The projection the last consent gave */
    static MediaProjection granted;

    @Implements(MediaProjectionManager.class)
    public static class ManagerShadow {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Any result other than RESULT_OK gives null. The projection is built from nulls,
            // which the shadowed constructor ignores. granted is static, so it outlives a test
            // until the next consent replaces it.
            granted = resultCode == Activity.RESULT_OK ? new MediaProjection(null, null, null) : null;
            return granted;
        }
    }

    @Implements(MediaProjection.class)
    public static class ProjectionShadow {
        /**
         * Only one callback is kept, so a second registration replaces the first.
         */
        MediaProjection.Callback callback;
        Surface surface;

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displays) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            this.callback = callback;
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
            // Clears the stored callback whichever callback is passed.
            this.callback = null;
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Keeps the app's surface, then builds a VirtualDisplay through its hidden
            // constructor, passing that surface and nulls for the other parts.
            this.surface = surface;
            return ReflectionHelpers.callConstructor(VirtualDisplay.class, from(DisplayManagerGlobal.class, null),
                    from(Display.class, null), from(IVirtualDisplayCallback.class, null), from(Surface.class, surface));
        }

        @Implementation
        protected void stop() {
            // With no callback registered, stop does nothing.
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    @Implements(VirtualDisplay.class)
    public static class DisplayShadow {
        /**
         * Release does nothing, so the null parts given at construction are not used on release.
         */
        @Implementation
        protected void release() {
        }
    }
}
