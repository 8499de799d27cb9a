/*
 * OK handler for a message dialog that closes it and, when the runnable that built it asked for
 * it, finishes the whole activity.
 */
package app.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;

class MessageOkClickListener implements DialogInterface.OnClickListener
{
    final ShowMessageRunnable owner;
    final AlertDialog dialog ;

    MessageOkClickListener(ShowMessageRunnable owner, AlertDialog dialog) {
        this.owner = owner ;
        this.dialog = dialog ;
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialog.dismiss();
        if (owner.finishOnOk) {
            owner.activity.finish();
        }
    }
}
