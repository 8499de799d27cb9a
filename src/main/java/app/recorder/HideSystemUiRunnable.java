/*
 * Runnable that hides the navigation bar, keeps the layout stable and laid out as if the bar were
 * hidden, then hides the activity's action bar.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PlayActivity;

public class HideSystemUiRunnable implements Runnable {
    final PlayActivity activity;

    public HideSystemUiRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getActionBar().hide();

    }
}
