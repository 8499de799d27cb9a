/*
 * Restarts recording when MediaRecorder reports either its maximum duration or its maximum file
 * size. Both cases mark the activity as looping, stop the current recording and request screen
 * capture again to begin the next segment.
 */
package app.recorder;

import android.media.MediaRecorder;

import org.soltetec.recorder.PluginActivity;

/**
 * Manage auto splitting
 */
public class RecordingInfoListener implements MediaRecorder.OnInfoListener {

    final PluginActivity activity;
    public RecordingInfoListener(PluginActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            PluginActivity.setLooping(activity, true);
            activity.stopRecording();
            activity.requestScreenCapture(); // Start again
        }
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            PluginActivity.setLooping(activity, true);
            activity.stopRecording();
            activity.requestScreenCapture(); // Start again
        }
    }
}
