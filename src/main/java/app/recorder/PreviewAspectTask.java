/*
 * Sets the first preview texture's aspect ratio from the first preview size, then applies the main
 * transform for the given view width and height.
 */
package app.recorder;

import android.content.res.Configuration;

import org.soltetec.recorder.PluginActivity;

public class PreviewAspectTask implements Runnable {
	final PluginActivity activity;
	final int orientation;
	final int width;
	final int height;

	public PreviewAspectTask(PluginActivity pluginActivity, int o, int w, int h) {
		activity = pluginActivity;
		orientation = o;
		width = w;
		height = h;
	}

	public void run() {
		// Example: a 1920x1080 preview gives 1920:1080 in landscape. Any other orientation value
		// swaps the sides to 1080:1920.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			PluginActivity.getCameraTexture1(activity).setAspectRatio(PluginActivity.getPreviewSize1(activity).getWidth(), PluginActivity.getPreviewSize1(activity).getHeight());
		} else {
			PluginActivity.getCameraTexture1(activity).setAspectRatio(PluginActivity.getPreviewSize1(activity).getHeight(), PluginActivity.getPreviewSize1(activity).getWidth());
		}
		PluginActivity.configureMainTransformFor(activity, width, height);
	}
}
