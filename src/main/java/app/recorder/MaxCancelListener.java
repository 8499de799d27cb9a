/*
 * Holds the SettingsItemClickListener given to it; the empty click body means no setting is
 * written when its button is pressed.
 */
package app.recorder;

import android.content.DialogInterface;

class MaxCancelListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;

    MaxCancelListener(SettingsItemClickListener owner) {
        this.owner = owner;
    }

    /**
     * Cancel keeps the existing maximum; AlertDialog dismisses itself after the click.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
