/*
 * Sets the aspect ratio of the third camera's texture view from its preview size, swapping the
 * sides unless the given value equals Configuration.ORIENTATION_LANDSCAPE.
 */
package app.recorder;

import android.content.res.Configuration;

import org.soltetec.recorder.PluginActivity;

public class ThirdAspectRatioTask implements Runnable {
	final PluginActivity activity;
	final int rotation;

	public ThirdAspectRatioTask( PluginActivity activity, int rotation ){
		this.activity = activity;
		this.rotation = rotation;
	}
	
	@Override
	public void run() {
		// A 1920x1080 preview gives 1920:1080 in landscape and 1080:1920 otherwise.
		if (this.rotation == Configuration.ORIENTATION_LANDSCAPE ) {
			PluginActivity.getCameraTexture3(activity).setAspectRatio(
					PluginActivity.getPreviewSize3(activity).getWidth(), 
					PluginActivity.getPreviewSize3(activity).getHeight() );
		} else {
			PluginActivity.getCameraTexture3(activity).setAspectRatio(
					PluginActivity.getPreviewSize3(activity).getHeight(), 
					PluginActivity.getPreviewSize3(activity).getWidth() );
			
		}
	}
	
}
