package app.recorder;

import org.soltetec.recorder.PluginActivity;

// Redraws the dashboard while a recording is running.
public class PendingStopTask implements Runnable {

	final PluginActivity activity;

	public PendingStopTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	@Override
	public void run() {
		// Does nothing once recording has ended.
		if (activity.recording) {
			activity.invalidateDashboard();
		}
	}
}
