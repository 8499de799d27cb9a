/*
 * No-op for the decimal-places dialog's Cancel button. The AlertDialog closes itself and the
 * widget's decimal places stay unchanged.
 */
package app.recorder;

import android.content.DialogInterface;

class DecimalCancelListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    DecimalCancelListener(SettingsItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        //
        // Do nothing
        //
    }
}
