/*
 * Dialog button handler that reloads the activity's dashboard and then closes the dialog the click
 * came from.
 */
package app.recorder;

import android.content.DialogInterface;

import org.soltetec.recorder.PluginActivity;

public class ActionClickListener implements DialogInterface.OnClickListener {


    final PluginActivity activity ;
    public ActionClickListener(PluginActivity activity) {
        this.activity = activity ;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The reload runs before dismiss, so the dialog is still open while it runs.
        PluginActivity.getDashboardOf(activity).reload(activity);
        dialog.dismiss();
    }
}
