/*
 * Handles a pick from a list of sensors: the chosen PID is passed with the widget name and slot to
 * the activity's size dialog, and the list dialog is closed afterwards.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.pid.PID;

public class PidSelectClickListener implements AdapterView.OnItemClickListener {

    final PluginActivity activity ;
    final PidAdapter pidAdapter ;
    final Dialog dialog ;
    final String widgetName ;
    final int slot ;

    public PidSelectClickListener(PluginActivity activity, PidAdapter pidAdapter, String widgetName, int slot, Dialog dialog) {
        this.activity = activity ;
        this.pidAdapter = pidAdapter ;
        this.widgetName = widgetName ;
        this.slot = slot ;
        this.dialog = dialog ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PID pid = (PID) pidAdapter.getItem(position);
        // A null item skips the size dialog but still closes the list.
        if ( pid!= null) {
            activity.showPidSizeDialog( activity, pid,widgetName,slot);
        }
        dialog.dismiss();
    }
}
