/*
 * Runnable that shows the given text as a short toast in the given context. Any exception from
 * making or showing the toast is swallowed, so the caller is unaffected.
 */
package app.recorder;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast task - alternate
 */
class ShowToastTaskAlt implements Runnable {
    final RecordingPlayerActivity owner;
    final Context context;
    final String text;

    ShowToastTaskAlt(RecordingPlayerActivity owner, Context context, String text) {
        this.owner=owner;
        this.context= context;
        this.text=text;
    }
    @Override
    public void run() {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        } catch (final Throwable e) {
        }
    }
}
