/*
 * Dialog button handler that finishes the given activity.
 */
package app.recorder;

import android.app.Activity;
import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class FinishOnClickListener implements DialogInterface.OnClickListener {

	final PluginActivity.MessageDialogFragment owner;
	final Activity activity;

	public FinishOnClickListener(PluginActivity.MessageDialogFragment owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is ignored, so every button of the dialog closes the screen.
		activity.finish();
	}

}
