/*
 * Runnable posted to the UI handler once the third camera opens; it makes the third camera texture
 * visible from the UI thread.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

/**
 * Show the 3rd camera live view
 */
class ShowThirdPreviewTask implements Runnable {
    final ThirdCameraStateCallback callback;

    ShowThirdPreviewTask(ThirdCameraStateCallback callback) {
        this.callback=callback;
    }

    @Override
    public void run() {
        PluginActivity.getCameraTexture3(callback.activity).setVisibility(View.VISIBLE);

    }
}
