/*
 * Clears the second camera display's overlay text and hides the third camera's texture view; GONE
 * also frees its layout space, and ShowVideoViewTask undoes the hiding.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

public class HideVideoViewTask implements Runnable {
	
	final PluginActivity activity;
	
	public HideVideoViewTask( PluginActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		PluginActivity.getCameraDisplay2For(activity).setOverlayText(null);
		PluginActivity.getCameraTexture3(activity).setVisibility(View.GONE);
	}
	
}
