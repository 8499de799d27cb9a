/*
 * Timer task that calls animate() on every widget of the activity's dashboard on each tick. A
 * widget that throws is logged and skipped, so the rest still animate.
 */
package app.recorder;

import java.util.TimerTask;

class OverlayUpdateTask extends TimerTask {

    int index = 0;
    Widget current_task;
    boolean running = false;
    long lastRunTime = System.currentTimeMillis();
    long currenttime = System.currentTimeMillis();
    final RecordingPlayerActivity owner;

    OverlayUpdateTask(RecordingPlayerActivity owner) {
        this.owner= owner;
    }
    @Override
    public final void run() {

        currenttime = System.currentTimeMillis();
        // Returns only while another run is marked running and fewer than 300 ms have passed since
        // lastRunTime, the start time saved by the last finished run. For example, with
        // lastRunTime 1000 and a run in progress, now 1200 returns and now 1300 proceeds.
        if (running && currenttime < lastRunTime + 300)
            return;
        running = true;
        try {
            Widget[] widgets = owner.dashboardData.getWidgets();
            int length = widgets.length;
            index = 0;
            while (index < length) {
                try {
                    current_task = widgets[index];
                    current_task.animate();
                } catch (Throwable e1) { // Insulate against one failure to the rest
                    Log2.recordException(e1);
                }
                index++;
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
        running = false;
        lastRunTime = currenttime;

    }
}
