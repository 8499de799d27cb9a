/*
 * Writes the activity's current dashboard layout to the same data file that FileLoadTask reads at
 * startup.
 */
package app.recorder;

import org.soltetec.recorder.PluginActivity;

public class StorageUpdateTask implements Runnable {
	final PluginActivity activity;

	public StorageUpdateTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		PluginActivity.getDashboardOf(activity).saveToFile(activity, DashboardLayout.getDataFile(activity));
	}
}
