/*
 * Rebuilds the camera choices shown in a SettingsActivity's three camera list preferences. It
 * reads the activity's camera manager and USB monitor and builds a new ordered map from camera key
 * to display label. It replaces the activity's shared cameraLabels field with that map, then loads
 * the map's labels and keys into the main, second and third preferences. Its size is compared with
 * the previous map's to decide whether to show a toast. The activity posts it to its handler from
 * refreshCameraList.
 */
package app.recorder;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.DeviceFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.soltetec.recorder.R;

class CameraListUpdater implements Runnable {

    final SettingsActivity activity;

    CameraListUpdater(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Holds the previous map so its size can be compared at the end. It is null on the first
        // run, so that run never shows the change toast.
        LinkedHashMap lastCL = activity.cameraLabels;
        List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(activity,
                R.xml.device_filter);
        final List<UsbDevice> devices = activity.usbMonitor.getDeviceList(filter);
        // Labels are numbered from 0 within each facing. For example, two back cameras and one
        // front camera give "Back facing camera 0", "Back facing camera 1" and "Front facing
        // camera 0".
        int lensFacingFront = 0;
        int lensFacingRear = 0;
        int lensFacingUnknown = 0;
        ArrayList mCameras = new ArrayList();
        // The field is replaced before the try block. If camera access throws, the preferences
        // receive whatever was added before the failure, possibly nothing and without the
        // "Disabled" entry.
        activity.cameraLabels = new LinkedHashMap();
        try {
            String[] cameras = activity.cameraManager.getCameraIdList();
            for (String ci : cameras) {
                CameraCharacteristics characteristics = activity.cameraManager
                        .getCameraCharacteristics(ci);
                int lensFacing = characteristics
                        .get(CameraCharacteristics.LENS_FACING);
                mCameras.add(ci);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    activity.cameraLabels.put(ci, "Back facing camera "
                            + lensFacingRear++);
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    activity.cameraLabels.put(ci, "Front facing camera "
                            + lensFacingFront++);
                } else {
                    activity.cameraLabels.put(ci, "External camera "
                            + lensFacingUnknown++);
                }
            }
            if (devices != null) {
                for (UsbDevice device : devices) {
                    // USB cameras use keys of the form "usb:<deviceId>:<serial>". The label shows
                    // the product name with the device id in brackets.
                    activity.cameraLabels.put("usb:" + device.getDeviceId() + ":"
                                    + device.getSerialNumber(),
                            "USB: " + device.getProductName() + " ("
                                    + device.getDeviceId() + ")");
                }
            }
            // Added last, so "Disabled" is always the final choice whenever the loop completes.
            // Its key is the same "disabled" value the activity uses for defaults and skips in its
            // duplicate checks.
            activity.cameraLabels.put(SettingsActivity.CAMERA_DISABLED_KEY, "Disabled");
        } catch (Throwable th) {
            Log2.recordException(th);
            activity.showToast("Could not access camera - no permission granted");
        }
        // Labels and keys are read from the same map in the same iteration order, so entry i
        // matches value i. All three preferences receive identical lists.
        activity.mainCameraPref.setEntries((CharSequence[]) activity.cameraLabels
                .values().toArray(new String[]{}));
        activity.mainCameraPref.setEntryValues((CharSequence[]) activity.cameraLabels
                .keySet().toArray(new String[]{}));
        activity.secondCameraPref.setEntries((CharSequence[]) activity.cameraLabels
                .values().toArray(new String[]{}));
        activity.secondCameraPref.setEntryValues((CharSequence[]) activity.cameraLabels
                .keySet().toArray(new String[]{}));
        activity.thirdCameraPref.setEntries((CharSequence[]) activity.cameraLabels
                .values().toArray(new String[]{}));
        activity.thirdCameraPref.setEntryValues((CharSequence[]) activity.cameraLabels
                .keySet().toArray(new String[]{}));
        // Only a change in size triggers the toast. Swapping one USB device for another leaves the
        // count unchanged, so it passes silently.
        if ((lastCL != null) && (lastCL.size() != activity.cameraLabels.size())) {
            activity.showToast("USB device list updated");
        }
    }
}
