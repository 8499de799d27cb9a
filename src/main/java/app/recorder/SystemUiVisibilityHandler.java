/*
 * Reacts to system UI visibility changes. When the navigation bar comes back, the controls are
 * shown and, while recording, set to hide again after 2000 ms. When the bar hides, the controls
 * flag is cleared. The dashboard and the root layout are redrawn in both cases.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

public class SystemUiVisibilityHandler implements View.OnSystemUiVisibilityChangeListener {
	final PluginActivity activity;

	public SystemUiVisibilityHandler(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void onSystemUiVisibilityChange(int visibility) {
		// Detect when the navigation bar is shown again.
		if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			// Navigation visible, start timer for hiding controls if recording.
			PluginActivity.getUiHandler(activity).removeCallbacks(PluginActivity.getHideControlsRunnable(activity));
			// Because any pending hide was just removed, at most one hide is queued, and each
			// change restarts the delay.
			if (activity.recording) {
				PluginActivity.getUiHandler(activity).postDelayed(PluginActivity.getHideControlsRunnable(activity), 2000);
			}
			activity.showControls = true;
		} else {
			activity.showControls = false;
		}
		PluginActivity.getDashboardView(activity).postInvalidate();
		PluginActivity.getRootLayout(activity).postInvalidate();
	}
}
