/*
 * Dismisses the alert dialog given at construction when any of its buttons is clicked, regardless
 * of which button it was or the dialog passed to the callback.
 */
package app.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    final Activity owner;

    final AlertDialog dialog;

    public DismissListener(Activity owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
