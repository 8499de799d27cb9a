/*
 * Handles the Camera2 lifecycle of the third camera. On open it stores the device on the activity
 * and builds its preview; on disconnect or error it closes the device and clears it. Each callback
 * releases the activity's cam3 close lock, whichever way the open ends. The third texture is made
 * visible through a ShowThirdPreviewTask posted to the UI handler. The second camera display's
 * overlay text clears on open and shows the offline notice otherwise.
 */
package app.recorder;

import android.hardware.camera2.CameraDevice;

import org.soltetec.recorder.PluginActivity;

/**
 * Camera2 API state callback for the third camera
 */
public class ThirdCameraStateCallback extends CameraDevice.StateCallback {


    final PluginActivity activity;

    public ThirdCameraStateCallback(PluginActivity activity) {
        this.activity=activity;

    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // This is called when the camera is open
        PluginActivity.setThirdCameraDevice(activity, cameraDevice);
        PluginActivity.createThirdPreviewFor(activity);
        PluginActivity.getCam3CloseLock(activity).release();

        // The transform needs the texture's size, so both it and the show task are skipped when
        // there is no third texture.
        if (null != PluginActivity.getCameraTexture3(activity)) {
            PluginActivity.configureThirdTransformFor(activity,PluginActivity.getCameraTexture3(activity).getWidth(), PluginActivity.getCameraTexture3(activity).getHeight());
            PluginActivity.getUiHandler(activity).post(new ShowThirdPreviewTask(this));
        }
        PluginActivity.getCameraDisplay2For(activity).setOverlayText(null);
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {

        PluginActivity.getCam3CloseLock(activity).release();
        cameraDevice.close();
        PluginActivity.setThirdCameraDevice(activity,null);
        PluginActivity.getCameraDisplay2For(activity).setOverlayText("Cam 3 Offline");
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        PluginActivity.getCam3CloseLock(activity).release();
        cameraDevice.close();
        PluginActivity.setThirdCameraDevice(activity, null);
        Log2.logMessage("ERROR CAMERA THIRD:" + error);
        PluginActivity.getUiHandler(activity).post(new HideViewRunnable(this));
        PluginActivity.getCameraDisplay2For(activity).setOverlayText("Cam 3 Offline");

    }
}
