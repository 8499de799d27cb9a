/*
 * Timer task whose every scheduled run asks the player activity to move its smoothed marker
 * position and heading one step toward the latest fix.
 */
package app.recorder;

import android.graphics.Canvas;

import java.util.TimerTask;

class PlaybackTickTask extends TimerTask {
    final RecordingPlayerActivity playerActivity;
    private Canvas canvas;

    PlaybackTickTask(RecordingPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }



        public void run() {
            playerActivity.animateMarker();
        }
    }
