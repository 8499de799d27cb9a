/*
 * Runnable that shows the stored message as a short toast on the stored context; any Throwable
 * from creating or showing it is caught and dropped.
 */
package app.recorder;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ShortToastRunnable implements Runnable {
    final Activity activity;
    final Context context;
    final String message;

    public ShortToastRunnable(Activity activity, Context context, String message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }
}
