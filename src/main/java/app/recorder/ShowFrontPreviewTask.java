/*
 * Runnable posted to the UI handler once the second camera opens; it makes the second camera
 * texture visible from the UI thread.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

/**
 * Show the 2nd camera live view
 */
class ShowFrontPreviewTask implements Runnable {
    final FrontCameraStateCallback callback;

    ShowFrontPreviewTask(FrontCameraStateCallback callback) {
        this.callback=callback;
    }

    @Override
    public void run() {
        PluginActivity.getCameraTexture2(callback.activity).setVisibility(View.VISIBLE);

    }
}
