/*
 * Loads a saved dashboard from the file picked in a list into the activity's dashboard, then
 * closes the list dialog.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import org.soltetec.recorder.PluginActivity;

public class ImportFileClickListener implements AdapterView.OnItemClickListener {
    final PluginActivity activity ;
    final LogFileAdapter adapter ;
    final Dialog dialog ;

    public ImportFileClickListener(PluginActivity activity, LogFileAdapter adapter, Dialog dialog) {
        this.activity = activity ;
        this.adapter = adapter ;
        this.dialog = dialog ;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        File f = (File) adapter.getItem(position);
        if ( f!= null) {
            try {

                // Any Throwable, errors as well as exceptions, is caught and shown as a toast with
                // its message, so a bad file still lets the dialog close.
                PluginActivity.getDashboardOf(activity).loadFromFile(activity,f);
            } catch ( Throwable th ) {
                activity.showToast(LocalStrings.lookup("Unable to import file: " + th.getMessage()), activity);
            }
        }
        dialog.dismiss();
    }

}
