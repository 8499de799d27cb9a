package app.recorder;

import android.media.MediaRecorder;

import org.soltetec.recorder.PluginActivity;

public class MediaRecorderErrorListener implements MediaRecorder.OnErrorListener {
	final PluginActivity activity;

	public MediaRecorderErrorListener(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	/**
	 * Stops the recording: the log is closed and the recorder released.
	 */
	public void onError(MediaRecorder mr, int what, int extra) {
		activity.stopRecording();
		Log2.logMessage("MEDIA RECORDER ERROR:" + mr + "  " + what + "  " + extra);
	}
}
