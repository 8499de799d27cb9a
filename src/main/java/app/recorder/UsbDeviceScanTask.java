/*
 * Polls for USB devices. It creates the monitor on first use, keeps the previous pending list as
 * the scanned list, and then fetches a new pending list filtered by the device_filter XML. When a
 * previous list exists and its size differs from the new one, at most one camera is reopened,
 * checked in the order main, second, third. Throwables are logged.
 */
package app.recorder;

import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.util.List;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.recorder.R;

public class UsbDeviceScanTask implements Runnable {
	final PluginActivity activity;

	public UsbDeviceScanTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		try {
			if (PluginActivity.getUsbMonitor(activity) == null) {
				// The activity is passed both as the context and as the monitor's device listener.
				PluginActivity.setUsbMonitor(activity, new USBMonitor(activity, activity));
			}
			// The old list is saved before it is replaced so that the two sizes can be compared.
			PluginActivity.setScannedUsbDevices(activity, PluginActivity.getPendingUsbDevices(activity));
			final List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(activity, R.xml.device_filter);
			PluginActivity.setPendingUsbDevices(activity, PluginActivity.getUsbMonitor(activity).getDeviceList(filters));
			// Only counts are compared, so swapping one device for another leaves the count
			// unchanged and is not treated as a change. While the scanned list is null, nothing is
			// reopened. The else-if chain reopens only the first camera whose device is null and
			// whose flag is false, and later scans handle the rest.
			if ((PluginActivity.getScannedUsbDevices(activity) != null) && (PluginActivity.getScannedUsbDevices(activity).size() != PluginActivity.getPendingUsbDevices(activity).size())) {

				// A change in USB devices
				if (PluginActivity.getMainCameraDevice(activity) == null && !PluginActivity.isPreviewActive(activity)) {
					// Re-open main
					activity.openMainCamera(PluginActivity.getCameraTexture1(activity).getWidth(), PluginActivity.getCameraTexture1(activity).getHeight());
				} else if (PluginActivity.getSecondCameraDevice(activity) == null && !PluginActivity.isSecondCameraOpen(activity)) {
					// Re-open second
					activity.openSecondCamera(PluginActivity.getCameraTexture2(activity).getWidth(), PluginActivity.getCameraTexture2(activity).getHeight());
				} else if (PluginActivity.getThirdCameraDevice(activity) == null && !PluginActivity.isUsbCameraRequested(activity)) {
					// Re-open third
					activity.openThirdCamera(PluginActivity.getCameraTexture3(activity).getWidth(), PluginActivity.getCameraTexture3(activity).getHeight());
				}
			}
		} catch (Throwable e) {
			Log2.recordException(e);
		}
	}
}
