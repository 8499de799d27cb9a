/*
 * Makes the third camera's texture view visible again, undoing HideVideoViewTask.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

public class ShowVideoViewTask implements Runnable {
	
	final PluginActivity activity;
	
	public ShowVideoViewTask(PluginActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		PluginActivity.getCameraTexture3(activity).setVisibility(View.VISIBLE);
	}
	
}
