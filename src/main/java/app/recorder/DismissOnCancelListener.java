/*
 * Cancel handler that dismisses the dialog given at construction, which may differ from the one
 * being cancelled; the stored activity is not used here.
 */
package app.recorder;

import android.app.Dialog;
import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final PluginActivity activity ;
    final Dialog dialog ;

    public DismissOnCancelListener(PluginActivity activity, Dialog dialog) {

        this.activity = activity ;
        this.dialog = dialog ;
    }

    public void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
