/*
 * Timer task that runs while the media player is playing. It passes the current playback position
 * and duration to pidLog.logPosition three times, with last argument 0, 1 and 2.
 */
package app.recorder;

import android.util.Log;

import java.util.TimerTask;

class PositionPollTask extends TimerTask {

    final RecordingPlayerActivity activity;

    PositionPollTask(RecordingPlayerActivity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {
        // Exceptions are caught and logged, because one escaping a TimerTask would end the Timer's
        // thread and all later ticks.
        try {
            if (activity.mediaPlayer.isPlaying()) {
                int position = activity.mediaPlayer.getCurrentPosition();
                activity.pidLog.logPosition(activity, activity.dashboardData, position, activity.mediaPlayer.getDuration(), 0);
                activity.pidLog.logPosition(activity, activity.dashboardData, position, activity.mediaPlayer.getDuration(), 1);
                activity.pidLog.logPosition(activity, activity.dashboardData, position, activity.mediaPlayer.getDuration(), 2);
            }
        } catch (Throwable e) {
            Log.e("TorqueRecorder", e.getMessage(), e);
        }
    }
}
