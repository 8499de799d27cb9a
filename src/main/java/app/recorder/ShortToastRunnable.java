package app.recorder;

import android.content.Context;
import android.widget.Toast;

import org.soltetec.recorder.PlayActivity;

public class ShortToastRunnable implements Runnable {
    final PlayActivity activity;
    final Context context;
    final String message;

    public ShortToastRunnable(PlayActivity activity, Context context, String message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // Any failure creating or showing the toast is swallowed, so run() never throws to
            // whoever posted it.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }
}
