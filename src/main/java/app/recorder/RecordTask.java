/*
 * Toggles recording by stopping an active one or requesting screen capture to start one, then
 * gives haptic feedback, redraws the dashboard and clears the activity's thread reference.
 */
package app.recorder;

import android.view.HapticFeedbackConstants;

import org.soltetec.recorder.PluginActivity;

public class RecordTask implements Runnable {

    final PluginActivity activity ;

    public RecordTask(PluginActivity activity) {
        this.activity = activity ;
    }

    @Override
    public void run() {
        try {
            if (activity.recording) {
                activity.stopRecording();
            } else {
                // At 99 percent full the start is refused with a toast; at 98 it proceeds.
                if (activity.fillPercent > 98) {
                    activity.showToast("Not enough free space available", activity);
                } else {
                    activity.requestScreenCapture();
                }
            }
            PluginActivity.getRootLayout(activity).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Placed after the catch, so the redraw and the reset of recordStartThread happen even
        // when the toggle threw.
        PluginActivity.getDashboardView(activity).postInvalidate();
        activity.recordStartThread = null;
    }
}
