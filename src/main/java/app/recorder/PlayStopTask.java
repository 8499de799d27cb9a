package app.recorder;

import org.soltetec.recorder.PlayActivity;

public class PlayStopTask implements Runnable {
	final PlayActivity activity;
	
	public PlayStopTask(PlayActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.hideSystemUi();
	}
	
}
