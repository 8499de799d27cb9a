/*
 * When playback ends, tells the play activity that it finished and then shows its media controls;
 * any error is logged instead of thrown back into the MediaPlayer callback.
 */
package app.recorder;

import android.media.MediaPlayer;

import org.soltetec.recorder.PlayActivity;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final PlayActivity activity;
	
	public PlaybackCompletionListener( PlayActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			
			activity.playbackFinished();			
			
			PlayActivity.getMediaControls(activity).show();
			
		} catch (Throwable t) {
			Log2.recordException(t);
		}
	}

}
