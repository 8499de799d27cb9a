/*
 * Runs once storage is ready after startup. When the owner's loadFiles flag is false it loads the
 * saved dashboard layout, or the defaults, and then starts the dashboard timer.
 */
package app.recorder;

import java.io.File;

import org.soltetec.recorder.PluginActivity;

class FileLoadTask implements Runnable {
	final StartupTask owner;

	FileLoadTask(StartupTask task) {
		owner = task;
	}

	public void run() {
		try {
			if (!owner.loadFiles) {
				File file = DashboardLayout.getDataFile(owner.activity);
				if (file.exists()) {
					PluginActivity.getDashboardOf(owner.activity).loadFromFile(owner.activity, file);
					// A layout with null widgets or at most one widget is replaced by the
					// defaults, and a usage hint toast is shown.
					if (PluginActivity.getDashboardOf(owner.activity).getWidgets() == null || PluginActivity.getDashboardOf(owner.activity).getWidgets().length <= 1) {
						PluginActivity.getDashboardOf(owner.activity).loadDefaults(owner.activity);
						owner.activity.showToast(LocalStrings.lookup("Long press on the screen or on a display for more options"), owner.activity);
					}
				} else {
					PluginActivity.getDashboardOf(owner.activity).loadDefaults(owner.activity);
				}
			}
			// The timer starts whether or not a layout was loaded, but not if an earlier step
			// threw.
			owner.activity.startDashTimer();
		} catch (Throwable e) {
			Log2.recordException(e);
		}
	}
}
