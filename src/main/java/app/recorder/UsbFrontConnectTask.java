/*
 * Connects a USB camera for the first camera display. It flags the second camera as open, reopens
 * the cameras, and looks among the pending USB devices for one whose serial matches. It then
 * either asks for permission or connects through the USB monitor. The flag is cleared at the end
 * on both the success path and the logged-failure path.
 */
package app.recorder;

import android.hardware.camera2.CameraDevice;
import android.hardware.usb.UsbDevice;

import org.soltetec.recorder.PluginActivity;

public class UsbFrontConnectTask implements Runnable {
	final PluginActivity activity;
	final String serialNumber;

	public UsbFrontConnectTask( PluginActivity activity, String serialNumber ){
		this.activity = activity;
		this.serialNumber = serialNumber;
	}

	@Override
	public void run() {
		try {
			PluginActivity.setSecondCameraOpen( activity, true );
			activity.reopenCameras();
			
			// The serial is the text after the last colon, so "usb:ABC" gives "ABC"; with no colon
			// the whole string is used.
			String serial = serialNumber.substring( serialNumber.lastIndexOf(":")+1 );
			UsbDevice chosen = null;
			
			if (PluginActivity.getPendingUsbDevices(activity)!=null) {
				for ( UsbDevice device : PluginActivity.getPendingUsbDevices(activity) ) {
					if (device.getSerialNumber()!= null && device.getSerialNumber().equals(serial)) {
						chosen = device;
						break;
					}
				}
			}
			
			// If no device matches, including when there is no pending list, the first camera
			// display shows a not-connected overlay.
			if ( chosen != null) {
				PluginActivity.setSecondUsbDevice( activity, chosen );
				Log2.logMessage( "ChosenFront:" + chosen);
				
				PluginActivity.getUsbMonitor(activity).register();
				// Without permission the monitor requests it, and no connection is made here.
				if (!PluginActivity.getUsbMonitor(activity).hasPermission(chosen)) {
					PluginActivity.getUsbMonitor(activity).requestPermission(chosen);
				} else {
					PluginActivity.getUsbMonitor(activity).processConnect(chosen);
				}
			} else {
				Log2.logMessage( "NotChosenFront:" + chosen);
				PluginActivity.getCameraDisplay1For(activity).setOverlayText("Not Connected");
			}
		} catch (Throwable e) { 
			Log2.recordException(e);
			PluginActivity.setSecondCameraDevice( activity, (CameraDevice) null );
		}
		PluginActivity.setSecondCameraOpen( activity, false );
	}
}
