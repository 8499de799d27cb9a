/*
 * Runnable that opens the play activity's recording dialog when it is run.
 */
package app.recorder;

import org.soltetec.recorder.PlayActivity;

public class PlayResumeTask implements Runnable {
	final PlayActivity activity;
	
	public PlayResumeTask(PlayActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showRecordingDialog();
	}
	
}
