/*
 * Dialog button handler that does nothing, for a button that needs no action of its own.
 */
package app.recorder;

import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class NoOpClickListener implements DialogInterface.OnClickListener {


    final PluginActivity activity ;
    public NoOpClickListener(PluginActivity activity) {
        this.activity = activity ;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
