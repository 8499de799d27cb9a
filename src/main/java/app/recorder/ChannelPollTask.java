/*
 * Timer task that asks each widget on the activity's dashboard to animate once per tick. A running
 * flag makes a tick return at once while an earlier tick is still looping. Errors are logged
 * rather than thrown, so an exception never escapes run and stops the timer.
 */
package app.recorder;

import java.util.TimerTask;

import org.soltetec.recorder.PluginActivity;

public class ChannelPollTask extends TimerTask {

    final PluginActivity activity;
    int index = 0;
    /**
     * Volatile so the value written at the end of one run is seen by whichever thread runs the
     * next one.
     */
    volatile boolean running = false;

    Widget current;

    public ChannelPollTask(PluginActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public final void run(){

        if (running) {
            return;
        }

        running = true;

        try {

            if (PluginActivity.getDashboardOf(activity) != null) {
                Widget[] widgets = PluginActivity.getDashboardOf(activity).getWidgets();
                if (widgets != null) {
                    for (index = 0; index < widgets.length; index++) {
                        // Per-widget catch: a widget that throws is logged and the loop goes on to
                        // the next widget.
                        try {
                            current = widgets[index];
                            current.animate();
                        } catch (Throwable t) {
                            Log2.recordException(t);
                        }
                    }
                }
            }
        } catch(Throwable tx) {
            Log2.recordException(tx);
        }

        running = false;
    }
}
