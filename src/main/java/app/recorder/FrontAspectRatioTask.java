/*
 * Sets the aspect ratio of the second camera's texture view from its preview size, swapping the
 * sides unless the given value equals Configuration.ORIENTATION_LANDSCAPE.
 */
package app.recorder;

import android.content.res.Configuration;

import org.soltetec.recorder.PluginActivity;

public class FrontAspectRatioTask implements Runnable {
	final PluginActivity activity;
	final int rotation;

	public FrontAspectRatioTask( PluginActivity activity, int rotation ){
		this.activity = activity;
		this.rotation = rotation;
	}
	
	@Override
	public void run() {
		// A 1920x1080 preview gives 1920:1080 in landscape and 1080:1920 otherwise.
		if (this.rotation == Configuration.ORIENTATION_LANDSCAPE ) {
			PluginActivity.getCameraTexture2(activity).setAspectRatio(
					PluginActivity.getPreviewSize2(activity).getWidth(), 
					PluginActivity.getPreviewSize2(activity).getHeight() );
		} else {
			PluginActivity.getCameraTexture2(activity).setAspectRatio(
					PluginActivity.getPreviewSize2(activity).getHeight(), 
					PluginActivity.getPreviewSize2(activity).getWidth() );
			
		}
	}
	
}
