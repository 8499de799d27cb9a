/*
 * Timer task that works out how full the save location's volume is and stops an active recording
 * past 98 percent, then sets the status message from the Torque service's connection. Each part
 * has its own try block, so a failure in the disk check still lets the status update run.
 */
package app.recorder;

import android.os.StatFs;

import java.util.TimerTask;

import org.soltetec.recorder.PluginActivity;

public class DiskSpaceTimerTask extends TimerTask {
	final PluginActivity activity;

	public DiskSpaceTimerTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		try {
			StatFs stat = new StatFs(DeviceUtils.getSaveLocation(activity).getPath());
			// Get free space
			long av = stat.getAvailableBlocks();
			// And divide by total to work out percent.
			long tot = stat.getBlockCount();
			// Example: 15 free of 1000 blocks gives 1.5, which truncates to 1, so fillPercent is
			// 99.
			activity.fillPercent = 100 - (int) ((double) av / (double) tot * 100);
			if (activity.recording) {
				// The test is strictly greater than 98, so 99 and 100 stop the recording and 98
				// does not.
				if (activity.fillPercent > 98) {
					activity.showToast(LocalStrings.lookup("Low disk space - recording stopped"), activity);
					activity.stopRecording();
				}
			}
		} catch (Throwable e) {
			Log2.recordException(e);
		}

		try {
			// With no service, the status message is left as it is.
			if (TorqueData.service != null) {
				if (TorqueData.service.isConnected()) {
					PluginActivity.setStatusMessage(activity, null);
				} else {
					PluginActivity.setStatusMessage(activity, "Waiting for ECU connection");
				}
			}
		} catch (Throwable e) {
			Log2.recordException(e);
		}
	}
}
