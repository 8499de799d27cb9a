/*
 * Handles a pick from the size list shown when a widget is added. The chosen label is turned into
 * a size code by PluginActivity.getSizeCode, and the action label given at construction decides
 * which add-widget method receives it. An action matching none of the six labels adds nothing, and
 * the dialog is closed in every case.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;

public class PluginItemClickListener implements AdapterView.OnItemClickListener {
    final PluginActivity activity;
    final Dialog dialog;
    /**
     * The label the list was opened for. It is compared with equals against the PluginActivity
     * label constants, so it must not be null.
     */
    final String action;
    final ArrayAdapter adapter;

    public PluginItemClickListener(PluginActivity activity, ArrayAdapter adapter, String action, Dialog dialog ) {
        this.activity = activity;
        this.adapter = adapter;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the same adapter the list shows, so the item is the exact string
        // the user tapped.
        String item = (String) adapter.getItem(position);
        item = PluginActivity.getSizeCode(item);

        if (action.equals(PluginActivity.COMPASS_LABEL)) {
            activity.addCompassWidget(item);
        } else if (action.equals(PluginActivity.PITCH_METER_LABEL)) {
            activity.addPitchMeterWidget(item);
        } else if (action.equals(PluginActivity.ROLL_METER_LABEL)) {
            activity.addRollMeterWidget(item);
        } else if (action.equals(PluginActivity.ACCELERATION_LABEL)) {
            activity.addAcceleratorWidget(item);
        } else if (action.equals(PluginActivity.CLOCK_LABEL)) {
            activity.addClockWidget(item);
        } else if (action.equals(PluginActivity.MAP_LABEL)) {
            activity.addMapWidget(item);
        }

        dialog.dismiss();
    }
}
