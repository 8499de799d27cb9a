/*
 * Acts on a pick from the layout menu by its text: it asks for confirmation to reset the dials or
 * opens the export or import dialog. The menu dialog is closed afterwards.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;

public class SecondaryMenuClickListener implements AdapterView.OnItemClickListener {

    final PluginActivity activity ;
    final ArrayAdapter adapter ;
    final Dialog dialog ;

    public SecondaryMenuClickListener(PluginActivity activity, ArrayAdapter adapter, Dialog dialog) {
        this.activity = activity ;
        this.adapter = adapter ;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) adapter.getItem(position);
        // A null item, or text matching none of the three labels, only closes the menu.
        if ( str!=null) {
            if ( str.equals(PluginActivity.RESET_DIALS_LABEL)) {
                activity.confirmResetLayout();
            } else if ( str.equals(PluginActivity.EXPORT_LAYOUT_LABEL)) {
                activity.showExportDialog();
            } else if ( str.equals(PluginActivity.IMPORT_LAYOUT_LABEL)) {
                activity.showImportDialog();
            }
        }
        dialog.dismiss();
    }
}
