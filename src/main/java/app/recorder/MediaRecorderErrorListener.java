package app.recorder;

import android.media.MediaRecorder;

import org.soltetec.recorder.PluginActivity;

public class MediaRecorderErrorListener implements MediaRecorder.OnErrorListener {
	final PluginActivity activity;

	public MediaRecorderErrorListener(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	/**
	 * Only clears the recording flag and logs; nothing here stops or releases the recorder.
	 */
	public void onError(MediaRecorder mr, int what, int extra) {
		activity.recording = false;
		Log2.logMessage("MEDIA RECORDER ERROR:" + mr + "  " + what + "  " + extra);
	}
}
