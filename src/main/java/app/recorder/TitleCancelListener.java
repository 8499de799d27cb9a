/*
 * No-op Cancel handler for the title dialog. The label keeps its old value and the AlertDialog
 * closes itself.
 */
package app.recorder;

import android.content.DialogInterface;

class TitleCancelListener implements DialogInterface.OnClickListener {

    final SettingsItemClickListener owner;
    TitleCancelListener(SettingsItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        //
        // Do nothing
        //
    }
}
