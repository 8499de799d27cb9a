/*
 * Handles the Camera2 lifecycle of the second camera. On open it stores the device on the activity
 * and builds its preview; on disconnect or error it closes the device and clears it. Each callback
 * releases the activity's cam2 close lock, whichever way the open ends. Visibility changes are
 * posted to the UI handler as ShowFrontPreviewTask or HideFrontPreviewTask. The first camera
 * display's overlay text clears on open and shows the offline notice otherwise.
 */
package app.recorder;

import android.hardware.camera2.CameraDevice;

import org.soltetec.recorder.PluginActivity;

/**
 * Camera2 API state callback for the second (front) camera
 */
public class FrontCameraStateCallback extends CameraDevice.StateCallback {

    final PluginActivity activity;

    public FrontCameraStateCallback(PluginActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // This is called when the camera is open
        PluginActivity.setSecondCameraDevice(activity,cameraDevice);
        PluginActivity.createSecondPreviewFor(activity);
        PluginActivity.getCam2CloseLock(activity).release();

        // The transform needs the texture's size, so both it and the show task are skipped when
        // there is no second texture.
        if (null != PluginActivity.getCameraTexture2(activity)) {
            PluginActivity.configureSecondTransformFor(activity,PluginActivity.getCameraTexture2(activity).getWidth(), PluginActivity.getCameraTexture2(activity).getHeight());
            PluginActivity.getUiHandler(activity).post(new ShowFrontPreviewTask(this));
        }
        PluginActivity.getCameraDisplay1For(activity).setOverlayText(null);
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        PluginActivity.getCam2CloseLock(activity).release();
        cameraDevice.close();
        PluginActivity.setSecondCameraDevice(activity, null);
        PluginActivity.getCameraDisplay1For(activity).setOverlayText("Cam 2 Offline");
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        PluginActivity.getCam2CloseLock(activity).release();
        cameraDevice.close();
        PluginActivity.setSecondCameraDevice(activity, null);
        Log2.logMessage("ERROR CAMERA FRONT:" + error);
        PluginActivity.getUiHandler(activity).post(new HideFrontPreviewTask(this));
        PluginActivity.getCameraDisplay1For(activity).setOverlayText("Cam 2 Offline");
    }
}
