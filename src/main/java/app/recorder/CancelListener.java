/*
 * When the dialog is cancelled, clears the activity's finishOnBack flag and then finishes the
 * activity.
 */
package app.recorder;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final RecordingPlayerActivity owner;
    CancelListener(RecordingPlayerActivity owner) {
        this.owner=owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.finishOnBack = false;
        owner.finish();
    }
}
