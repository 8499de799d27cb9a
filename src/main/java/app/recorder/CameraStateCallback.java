/*
 * Tracks the main camera's lifecycle. When the camera opens, the activity stores the device,
 * builds its preview and, if the first camera texture exists, fits the transform to that texture's
 * width and height. On disconnect or error the activity releases its close lock, closes the device
 * and clears it, and an error also logs its code.
 */
package app.recorder;

import android.hardware.camera2.CameraDevice;

import org.soltetec.recorder.PluginActivity;

public class CameraStateCallback extends CameraDevice.StateCallback {

	final PluginActivity activity;

	public CameraStateCallback(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	@Override
	public void onOpened(CameraDevice cd) {
		// This is called when the camera is open
		PluginActivity.setMainCameraDevice(activity, cd);
		PluginActivity.createMainPreviewFor(activity);
		// The lock is released only once the device is stored and the preview built.
		PluginActivity.getCam1CloseLock(activity).release();
		if (null != PluginActivity.getCameraTexture1(activity)) {
			// Skipped while no texture exists, so the transform is fitted later instead.
			PluginActivity.configureMainTransformFor(activity,
					PluginActivity.getCameraTexture1(activity).getWidth(),
					PluginActivity.getCameraTexture1(activity).getHeight()
			);
		}
	}

	@Override
	public void onDisconnected(CameraDevice cd) {
		PluginActivity.getCam1CloseLock(activity).release();
		cd.close();
		PluginActivity.setMainCameraDevice(activity, null);
	}

	@Override
	public void onError(CameraDevice cd, int error) {
		PluginActivity.getCam1CloseLock(activity).release();
		cd.close();
		PluginActivity.setMainCameraDevice(activity, null);
		Log2.logMessage("ERROR CAMERA BACK:" + error);
	}
}
