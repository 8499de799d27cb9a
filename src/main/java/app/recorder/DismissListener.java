package app.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog it was built with, not the interface passed to onClick.
 */
class DismissListener implements DialogInterface.OnClickListener {

    final SettingsActivity owner;

    final AlertDialog dialog;

    DismissListener(SettingsActivity owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
