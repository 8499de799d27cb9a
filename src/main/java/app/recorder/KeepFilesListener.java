/*
 * Keeps the DeleteClickListener that created it; its click only dismisses the dialog passed in, so
 * the choice has no effect beyond closing.
 */
package app.recorder;

import android.content.DialogInterface;

/**
 * Closes the dialog and leaves every file in place.
 */
class KeepFilesListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;
    KeepFilesListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
