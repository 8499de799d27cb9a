/*
 * Cancel handler that closes the dialog given at construction and then reopens the display-type
 * chooser for the slot given at construction.
 */
package app.recorder;

import android.app.Dialog;
import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class CancelDismissListener implements DialogInterface.OnCancelListener {


    final PluginActivity activity ;
    final Dialog dialog ;
    final int slot ;

    public CancelDismissListener(PluginActivity activity, Dialog dialog, int slot) {
        this.activity = activity ;
        this.dialog = dialog ;
        this.slot = slot ;
    }

    /**
     * The dialog being cancelled is ignored; the stored one is the one dismissed.
     */
    public void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
        activity.showDisplayTypeDialog(slot);
    }
}
