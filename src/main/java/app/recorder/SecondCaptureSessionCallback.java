/*
 * Session callback for the second camera. Success stores the session and starts its repeating
 * request. Failure logs, writes an error on the first camera display's overlay, and posts a task
 * that hides the second preview on the UI thread.
 */
package app.recorder;

import android.hardware.camera2.CameraCaptureSession;

import org.soltetec.recorder.PluginActivity;

public class SecondCaptureSessionCallback extends CameraCaptureSession.StateCallback {
	final PluginActivity activity;

	public SecondCaptureSessionCallback(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	@Override
	public void onConfigured(CameraCaptureSession session) {
		// The session is stored before it is read back for the repeating request.
		PluginActivity.setSecondSession(activity, session);
		PluginActivity.startSecondRepeatingFor(activity, PluginActivity.getSecondSession(activity));
	}

	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
		Log2.logMessage("OnConfigureFailed for second");
		// The error text goes on display 1, which also shows the overlay that HideOverlayTask
		// clears.
		PluginActivity.getCameraDisplay1For(activity).setOverlayText("Cam 2 Error");
		// Just hide texture 2
		PluginActivity.getUiHandler(activity).post(new HideSecondPreviewTask(this));
	}
}
