/*
 * Makes the second preview texture visible again, undoing both the GONE set by HideOverlayTask and
 * the INVISIBLE set by HideSecondPreviewTask.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

public class ShowPreviewTask implements Runnable {
	final PluginActivity activity;

	public ShowPreviewTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		PluginActivity.getCameraTexture2(activity).setVisibility(View.VISIBLE);
	}
}
