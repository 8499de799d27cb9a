/*
 * Timer task that asks a SettingsActivity to refresh its camera list. Each run happens on the
 * timer's own thread.
 */
package app.recorder;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final SettingsActivity activity;

    RefreshTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshCameraList();
    }
}
