/*
 * Runnable that hides the play activity's system bars by running HideSystemUiRunnable directly on
 * the current thread.
 */
package app.recorder;

import org.soltetec.recorder.PlayActivity;

public class PlayStopTask implements Runnable {
	final PlayActivity activity;
	
	public PlayStopTask(PlayActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// The bars hide with the navigation, so the visibility listener does not bring them back
		new HideSystemUiRunnable(activity).run();
	}
	
}
