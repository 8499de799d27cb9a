/*
 * Cancel handler for the low-flash dialog. It changes nothing, so the low warning stays as it was
 * while the AlertDialog closes itself.
 */
package app.recorder;

import android.content.DialogInterface;

class LowFlashCancelListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    LowFlashCancelListener(SettingsItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        //
        // Do nothing, the user has cancelled the operation
        //
    }
}
