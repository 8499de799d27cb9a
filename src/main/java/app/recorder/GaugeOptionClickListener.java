/*
 * Routes a pick from the display-type list. The item text decides whether a widget is added at
 * once, a size dialog opens, or a sensor picker opens for the slot, and the list dialog is then
 * closed. Drive-cycle and GPS items add their widget with no size step; clock, compass,
 * acceleration, pitch, roll and map items go to the size dialog first.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import org.soltetec.recorder.PluginActivity;

public class GaugeOptionClickListener implements AdapterView.OnItemClickListener {

    final PluginActivity activity ;
    final LabelledImageAdapter adapter ;
    final Dialog dialog ;
    final int slot ;

    public GaugeOptionClickListener(PluginActivity activity, LabelledImageAdapter adapter, int slot, Dialog dialog) {
        this.activity = activity ;
        this.adapter = adapter ;
        this.slot = slot ;
        this.dialog = dialog ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) adapter.getItem(position);
        if (str != null) {
            if ( str.equals(PluginActivity.CURRENT_DRIVE_CYCLE_LABEL)) {
                activity.addReadynessWidget();
            } else if ( str.equals(PluginActivity.CLOCK_LABEL)) {
                activity.showSizeDialog(str, slot);
            } else if ( str.equals(PluginActivity.GPS_LABEL)) {
                activity.addGpsWidget();
            } else if ( str.equals(PluginActivity.COMPASS_LABEL)) {
                activity.showSizeDialog(str, slot);
            } else if ( str.equals(PluginActivity.ACCELERATION_LABEL)) {
                activity.showSizeDialog(str, slot);
            } else if (  str.equals( PluginActivity.PITCH_METER_LABEL ) ) {
                activity.showSizeDialog(str, slot);
            } else if ( str.equals(PluginActivity.ROLL_METER_LABEL)) {
                activity.showSizeDialog(str, slot);
            } else if ( str.equals(PluginActivity.MAP_LABEL)) {
                activity.showSizeDialog(str, slot);
            } else {
                // Any text not matched above opens the sensor picker, so a new fixed label must be
                // added to this chain or it will land here.
                activity.showSensorPicker(str, slot);
            }
        }
        dialog.dismiss();
    }
}
