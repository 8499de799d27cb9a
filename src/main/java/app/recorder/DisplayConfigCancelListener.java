/*
 * Keeps the activity and dialog it is built with, and on cancel dismisses that dialog before
 * calling showItemOptions, so the options list comes up once the dialog is gone.
 */
package app.recorder;

import android.app.Dialog;
import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class DisplayConfigCancelListener implements DialogInterface.OnCancelListener {

    final PluginActivity activity;
    final Dialog dialog;

    public DisplayConfigCancelListener(PluginActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Back or an outside touch closes this dialog and returns to the widget options list.
        dialog.dismiss();
        activity.showItemOptions();
    }
}
