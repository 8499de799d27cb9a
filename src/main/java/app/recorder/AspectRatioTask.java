/*
 * Reopens all three cameras, each at the current size of its own preview texture, and restarts
 * each preview right after it is opened; any throwable is printed.
 */
package app.recorder;

import org.soltetec.recorder.PluginActivity;

public class AspectRatioTask implements Runnable {
	final PluginActivity activity;

	public AspectRatioTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		// The steps run main, second, then third, so a failure in one camera skips every camera
		// after it.
		try {
			activity.openMainCamera(PluginActivity.getCameraTexture1(activity).getWidth(), PluginActivity.getCameraTexture1(activity).getHeight());
			activity.restartMainPreview();
			activity.openSecondCamera(PluginActivity.getCameraTexture2(activity).getWidth(), PluginActivity.getCameraTexture2(activity).getHeight());
			activity.restartSecondPreview();
			activity.openThirdCamera(PluginActivity.getCameraTexture3(activity).getWidth(), PluginActivity.getCameraTexture3(activity).getHeight());
			activity.restartThirdPreview();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
