/*
 * Timer task that asks the activity to reopen its cameras on each run, skipping runs while a
 * recording is in progress.
 */
package app.recorder;

import java.util.TimerTask;

import org.soltetec.recorder.PluginActivity;

public class PeriodicUpdateTask extends TimerTask {
    final PluginActivity activity ;
    public PeriodicUpdateTask(PluginActivity activity) {
        this.activity = activity ;
    }
    @Override
    public void run() {
        if (!activity.recording) {
            activity.reopenCameras();
        }
    }
}
