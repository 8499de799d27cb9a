/*
 * Posted to the UI handler when the third camera session fails to configure. It makes the third
 * preview invisible but keeps its layout space.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

class HideThirdPreviewTask implements Runnable {
	final ThirdCaptureSessionCallback owner;

	HideThirdPreviewTask(ThirdCaptureSessionCallback callback) {
		owner = callback;
	}

	public void run() {
		PluginActivity.getCameraTexture3(owner.activity).setVisibility(View.INVISIBLE);
	}
}
