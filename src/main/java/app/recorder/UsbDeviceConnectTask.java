/*
 * Marks the preview active, reopens the cameras, and then looks for the pending USB device whose
 * serial matches the text after the last colon of the given string. A match becomes the main USB
 * device. The monitor is registered, and then either permission is requested or, if it is already
 * granted, the connection is processed. A throwable is logged and clears the main camera device.
 */
package app.recorder;

import android.hardware.camera2.CameraDevice;
import android.hardware.usb.UsbDevice;

import org.soltetec.recorder.PluginActivity;

public class UsbDeviceConnectTask implements Runnable {
	final PluginActivity activity;
	final String deviceSerial;

	public UsbDeviceConnectTask(PluginActivity pluginActivity, String s) {
		activity = pluginActivity;
		deviceSerial = s;
	}

	public void run() {
		try {
			PluginActivity.setPreviewActive(activity, true);
			activity.reopenCameras();
			UsbDevice usbDeviceFound = null;
			// Example: "usb:1234" gives "1234". With no colon, lastIndexOf returns -1, so the
			// whole string is used.
			String serial = deviceSerial.substring(deviceSerial.lastIndexOf(":") + 1);
			if (PluginActivity.getPendingUsbDevices(activity) != null) {
				for (UsbDevice u : PluginActivity.getPendingUsbDevices(activity)) {
					// Devices with no serial number are skipped, so equals is never called on
					// null.
					if (u.getSerialNumber() != null) {
						if (u.getSerialNumber().equals(serial)) {
							usbDeviceFound = u;
							break;
						}
					}
				}
			}

			if (usbDeviceFound != null) {
				PluginActivity.setMainUsbDevice(activity, usbDeviceFound);
				PluginActivity.getUsbMonitor(activity).register();
				if (!PluginActivity.getUsbMonitor(activity).hasPermission(usbDeviceFound)) {
					PluginActivity.getUsbMonitor(activity).requestPermission(usbDeviceFound);
				} else {
					PluginActivity.getUsbMonitor(activity).processConnect(usbDeviceFound);
				}
			}
		} catch (Throwable e) {
			Log2.recordException(e);
			PluginActivity.setMainCameraDevice(activity, (CameraDevice) null);
		}
		// This sits outside the try, so the flag is reset after both success and a caught failure.
		PluginActivity.setPreviewActive(activity, false);
	}
}
