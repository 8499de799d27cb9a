/*
 * Cancel handler for the high-flash dialog. It changes nothing, so the high warning stays as it
 * was while the AlertDialog closes itself.
 */
package app.recorder;

import android.content.DialogInterface;

class HighFlashCancelListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    HighFlashCancelListener(SettingsItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        //
        // Do nothing, the user has cancelled the operation
        //
    }
}
