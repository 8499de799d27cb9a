/*
 * Runnable that shows the stored message as a long toast on the stored context.
 */
package app.recorder;

import android.content.Context;
import android.widget.Toast;

import org.soltetec.recorder.PlayActivity;

public class LongToastRunnable implements Runnable {
    final PlayActivity activity;
    final Context context;
    final String message;

    public LongToastRunnable(PlayActivity activity, Context context, String message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Any Throwable from building or showing the toast is swallowed, so a failure never
        // reaches the thread running this.
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
        }
    }
}
