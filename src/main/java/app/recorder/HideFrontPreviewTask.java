/*
 * Runnable posted to the UI handler on a front camera error; it makes the second camera texture
 * invisible, which keeps its layout space.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

/**
 * Hide the 2nd camera live view
 */
class HideFrontPreviewTask implements Runnable {
    final FrontCameraStateCallback callback;

    HideFrontPreviewTask( FrontCameraStateCallback callback) {
        this.callback=callback;
    }
    @Override
    public void run() {
        PluginActivity.getCameraTexture2(callback.activity).setVisibility(View.INVISIBLE);
    }
}
