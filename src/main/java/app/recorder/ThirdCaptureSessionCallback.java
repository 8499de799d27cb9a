/*
 * Session callback for the third camera. Success stores the session and starts its repeating
 * request. Failure logs, writes an error on the second camera display's overlay, and posts a task
 * that hides the third preview on the UI thread.
 */
package app.recorder;

import android.hardware.camera2.CameraCaptureSession;

import org.soltetec.recorder.PluginActivity;

public class ThirdCaptureSessionCallback extends CameraCaptureSession.StateCallback {
	final PluginActivity activity;

	public ThirdCaptureSessionCallback(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	@Override
	public void onConfigured(CameraCaptureSession session) {
		// The session is stored before it is read back for the repeating request.
		PluginActivity.setThirdSession(activity, session);
		PluginActivity.startThirdRepeatingFor(activity, PluginActivity.getThirdSession(activity));
	}

	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
		Log2.logMessage("OnConfigureFailed for third");
		// The camera 3 error text is shown on the overlay of display 2.
		PluginActivity.getCameraDisplay2For(activity).setOverlayText("Cam 3 Error");
		// Just hide texture 3
		PluginActivity.getUiHandler(activity).post(new HideThirdPreviewTask(this));
	}
}
