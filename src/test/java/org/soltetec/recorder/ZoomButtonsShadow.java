/*
 * Stands in for the zoom-button controller under Robolectric. Enabling and disabling the buttons
 * is ignored, and visibility is only stored in a field, so isVisible returns whatever setVisible
 * last set.
 */
package org.soltetec.recorder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's own shadow builds no zoom buttons, so the map view's calls on them would fail;
 * the buttons are never shown under the host.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController {
    /**
     * This starts false, so isVisible answers false until setVisible(true) is called.
     */
    private boolean visible;

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected boolean onTouch(View v, MotionEvent event) {
        // Returning false means this controller never consumes a touch.
        return false;
    }
}
