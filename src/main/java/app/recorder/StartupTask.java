package app.recorder;

import android.content.pm.ActivityInfo;

import org.soltetec.recorder.PluginActivity;

/**
 * Polls the root layout with sleeps until it is usable, so it has to run off the UI thread; layout
 * cannot change while the UI thread is blocked.
 */
public class StartupTask implements Runnable {
	final PluginActivity activity;
	final boolean loadFiles;

	public StartupTask(PluginActivity pluginActivity, boolean l) {
		activity = pluginActivity;
		loadFiles = l;
	}

	public void run() {
		int x = 40;
		// Waits for landscape, meaning width at least height. finish() is requested, and the wait
		// ends, when the counter hits zero, after 41 polls of 100 ms, about 4.1 s.
		while (PluginActivity.getRootLayout(activity).getWidth() < PluginActivity.getRootLayout(activity).getHeight()) {
			Log2.logMessage("Waiting for sony.....");

			// Lock the orientation to landscape and give it a moment to take effect
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (x-- == 0) {
				activity.finish();
				return;
			}
		}
		x = 40;
		while (PluginActivity.getRootLayout(activity).getHeight() == 0 || PluginActivity.getRootLayout(activity).getWidth() == 0) {
			Log2.logMessage("Waiting for note 3.....");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (x-- == 0) {
				activity.finish();
				return;
			}
		}


		// One budget of 100 ticks of 50 ms, about 5 s, covers both waiting for the service and the
		// send attempts.
		x = 100;
		// Check if we have the torque app or not, give up after 5s
		while (x-- > 0 && TorqueData.service == null) {
			try {
				Thread.sleep(50);
			} catch (Throwable e) {
			}
		}
		boolean sent = false;
		// The send attempts use up what is left of the same counter
		while (x-- > 0 && !sent) {
			try {
				try {
					Thread.sleep(50);
				} catch (Throwable e) {
				}
				// A throw here leaves sent false, so it retries after another 50 ms while ticks
				// remain.
				TorqueData.service.send("Test");
				sent = true;
			} catch (Throwable e) {
			}
		}

		PluginActivity.setShowTimestamps(activity, SettingsActivity.getBooleanPref(activity, "timeStamp", true));
		PluginActivity.setWarningMessage(activity, null);
		if (!PrefCache.getBoolean("baudRate", PrefKeys.USE_FAST_MODE)) {
			PluginActivity.setWarningMessage(activity, LocalStrings.lookup("Faster communications not enabled in Torque App settings "));
		}
		// Camera opening runs on its own thread so it does not hold up the rest of startup.
		new Thread(new SurfaceCheckTask(this)).start();

		Widget.initDefaults();
		activity.translateLabels();

		ThemeManager.loadTheme(activity);


		// An existing dashboard is kept; a new one is sized to the root layout measured above.
		if (PluginActivity.getDashboardOf(activity) == null) {
			PluginActivity.setDashboardLayout(activity, new DashboardLayout(activity, PluginActivity.getRootLayout(activity).getWidth(), PluginActivity.getRootLayout(activity).getHeight()));
		}

		PluginActivity.setMapVisibleLabel(activity, "Torque Pro - Profile: " + TorqueData.getVehicleName() + ",    Map data(c)OpenStreetMap,CCBYSA");
		PluginActivity.setMapHiddenLabel(activity, "Torque Pro - Profile: " + TorqueData.getVehicleName());

		// Saved layout loading only starts once storage has been ensured.
		PluginActivity.ensureStorageThenFor(activity, activity, new FileLoadTask(this));
	}
}
