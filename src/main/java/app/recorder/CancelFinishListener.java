/*
 * When the dialog is cancelled, clears the activity's dialog-shown flag and then finishes the
 * activity, so cancelling closes the screen.
 */
package app.recorder;

import android.content.DialogInterface;

import org.soltetec.recorder.PlayActivity;

public class CancelFinishListener implements DialogInterface.OnCancelListener {
    final PlayActivity activity;

    public CancelFinishListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PlayActivity.setDialogShown(activity, false);
        activity.finish();

    }
}
