/*
 * Follows navigation bar visibility: when the bar reappears, shows the action bar, restarts
 * delayed control hiding if a player exists and controls are shown, and marks the player ready;
 * when it hides, marks it not ready. The video container is redrawn either way.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PlayActivity;

public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final PlayActivity activity;

    public SystemUiVisibilityListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // navigation bar became visible again
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            try {
                if (PlayActivity.getPlayer(activity) != null && activity.controlsShown) {
                    activity.getActionBar().show();
                    activity.hideControlsDelayed();
                }
            } catch (Throwable e) {
                Log2.recordException(e);
            }

            // Outside the try, so the action bar shows even if that check threw.
            activity.getActionBar().show();
            PlayActivity.setPlayerReady(activity, true);

        } else {
            PlayActivity.setPlayerReady(activity, false);
        }
        PlayActivity.getVideoContainer(activity).postInvalidate();
    }
}
