/*
 * Holds the activity and, each time it runs, sets the decor view's system UI flags to hide the
 * navigation bar; the call replaces any flags set before rather than adding to them.
 */
package app.recorder;

import android.view.View;

import org.soltetec.recorder.PluginActivity;

public class HideNavigationRunnable implements Runnable {
    final PluginActivity activity ;

    public HideNavigationRunnable(PluginActivity activity) {
        this.activity = activity ;
    }

    @Override
    public void run() {
        // Hides the navigation bar and lays out as if it were gone, so the layout stays steady.
        activity.getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
