/*
 * Dialog button handler whose only effect is closing the dialog; the stored activity is not used
 * by the click.
 */
package app.recorder;

import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {


    final PluginActivity activity ;
    public DismissClickListener(PluginActivity activity) {
        this.activity = activity ;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
