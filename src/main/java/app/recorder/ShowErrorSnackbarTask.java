/*
 * Shows the message in a short Snackbar attached to the activity's root layout; any failure while
 * building or showing it is swallowed without logging.
 */
package app.recorder;

import android.support.design.widget.Snackbar;

import org.soltetec.recorder.PluginActivity;

public class ShowErrorSnackbarTask implements Runnable {
	final PluginActivity activity;
	final String message;
	
	public ShowErrorSnackbarTask( PluginActivity activity, String message ) {
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void run() {
		try {
			Snackbar snackbar = Snackbar.make(PluginActivity.getRootLayout(activity), message, Snackbar.LENGTH_SHORT);
			snackbar.ˎ();
		} catch( Throwable t ) {
			
		}
	}
	
}
