/*
 * Camera2 session callback for the main camera. On success it stores the session in the activity
 * and starts the repeating request from that stored session; a failure is only logged.
 */
package app.recorder;

import android.hardware.camera2.CameraCaptureSession;

import org.soltetec.recorder.PluginActivity;

public class MainCaptureSessionCallback extends CameraCaptureSession.StateCallback {
	final PluginActivity activity;

	public MainCaptureSessionCallback(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	@Override
	public void onConfigured(CameraCaptureSession session) {
		// The session is stored first because the repeating start reads it back from the activity.
		PluginActivity.setMainSession(activity, session);
		try {
			PluginActivity.startMainRepeatingFor(activity, PluginActivity.getMainSession(activity));
		} catch (Throwable e) {
			Log2.recordException(e);
		}
	}

	/**
	 * Unlike the second and third callbacks, a failure here sets no overlay text and hides no
	 * preview.
	 */
	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
		Log2.logMessage("OnConfigureFailed for main");
	}
}
