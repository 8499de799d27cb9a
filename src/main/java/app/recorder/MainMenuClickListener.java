/*
 * Acts on a pick from the main menu by its text: add a display, call the bound service, open the
 * settings screen, or show layout options, then close the menu dialog.
 */
package app.recorder;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;

public class MainMenuClickListener implements AdapterView.OnItemClickListener {

    final PluginActivity activity ;
    final ArrayAdapter adapter ;
    final Dialog dialog ;

    public MainMenuClickListener(PluginActivity activity, ArrayAdapter adapter, Dialog dialog) {
        this.activity = activity ;
        this.adapter = adapter ;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) adapter.getItem(position);
        if (str != null) {
            if (PluginActivity.getAddDisplayLabel().equals(str)) {
                activity.showDisplayTypeDialog(0);
            } else if (PluginActivity.CALIBRATE_LABEL.equals(str)) {
                try {
                    // The service field is cleared on disconnect, hence the null check; a failing
                    // remote call is logged and not passed on to the UI.
                    if (TorqueData.service != null) {
                        TorqueData.service.isReady() ;
                    }
                } catch (Throwable e) {
                    Log2.recordException(e);
                }
            } else if (PluginActivity.SETTINGS_LABEL.equals(str)) {
                // The request code lets the activity's result callback recognise the return from
                // settings.
                activity.startActivityForResult(new Intent( activity, SettingsActivity.class ), PluginActivity.SETTINGS_REQUEST_CODE);
            } else if (PluginActivity.LAYOUT_SETTINGS_LABEL.equals(str)) {
                activity.showLayoutOptions();
            }
        }
        dialog.dismiss();
    }
}
