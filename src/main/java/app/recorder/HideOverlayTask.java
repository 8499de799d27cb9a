/*
 * Clears the first camera display's overlay text and hides the second preview texture as GONE, so
 * it no longer takes layout space.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

public class HideOverlayTask implements Runnable {
	final PluginActivity activity;

	public HideOverlayTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		PluginActivity.getCameraDisplay1For(activity).setOverlayText(null);
		PluginActivity.getCameraTexture2(activity).setVisibility(View.GONE);
	}
}
