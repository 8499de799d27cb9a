package app.recorder;

import android.content.pm.ActivityInfo;

/**
 * Waits for the layout and the service, then loads the dashboard
 */
class StartupRunnable implements Runnable {


    final RecordingPlayerActivity owner;

    StartupRunnable(RecordingPlayerActivity owner) {
        this.owner=owner;
    }

    @Override
    public void run() {
        int max;
        int maxwaits = 40;
        // Requests landscape every 100 ms until width is at least height. At the 41st check finish
        // is called and the startup ends there.
        while (owner.rootLayout.getWidth() < owner.rootLayout.getHeight()) {
            Log2.logMessage("Waiting for sony.....");
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (maxwaits-- == 0) {
                owner.finish();
                return;
            }
        }
        maxwaits = 40;
        // Same wait for a zero-sized layout, with its own count of 40.
        while (owner.rootLayout.getHeight() == 0 || owner.rootLayout.getWidth() == 0) {
            Log2.logMessage("Waiting for note 3.....");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (maxwaits-- == 0) {
                owner.finish();
                return;
            }
        }

        // Built from the measured size, so both waits must come first.
        owner.dashboardData = new DashboardLayout(owner, owner.rootLayout.getWidth(), owner.rootLayout.getHeight());
        // Wait for service
        max = 100;
        // Polls up to 100 times, 50 ms apart (about 5 s), for the service to appear.
        while (max-- > 0) {
            if (TorqueData.service != null) break;
            try {
                Thread.sleep(50);
            } catch (final Throwable t) {
            }
        }

        // The remaining attempts are shared with the wait above
        boolean success = false;
        while (max-- > 0 && !success) {
            try {
                try {
                    Thread.sleep(50);
                } catch (final Throwable t) {
                }
                // A still-null service throws here, which counts as one failed try.
                TorqueData.service.send("Test");
                success = true;
            } catch (final Throwable t) {

            }
        }
        // Loading goes on whether or not the ping succeeded.
        Log2.logMessage("Complete - dash load now");
        ThemeManager.loadTheme(owner);
        Widget.initDefaults();
        // Any older tick timer is cancelled first, so a rerun does not leave it firing.
        if (owner.tickTimer != null)
            owner.tickTimer.cancel();
        owner.startTickTimer();
        // The picker opens once the dashboard a recording loads into exists, and only when no
        // recording has been loaded yet.
        if (owner.playbackDir == null) {
            owner.runOnUiThread(new PlayerStopTask(owner));
        }
    }
}
