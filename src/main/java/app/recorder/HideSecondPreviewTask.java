/*
 * Posted to the UI handler when the second camera session fails to configure. It makes the second
 * preview invisible but keeps its layout space.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

class HideSecondPreviewTask implements Runnable {
	final SecondCaptureSessionCallback owner;

	HideSecondPreviewTask(SecondCaptureSessionCallback callback) {
		owner = callback;
	}

	public void run() {
		PluginActivity.getCameraTexture2(owner.activity).setVisibility(View.INVISIBLE);
	}
}
