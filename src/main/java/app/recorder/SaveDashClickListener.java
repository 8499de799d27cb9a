/*
 * Saves the current dashboard under the typed name, with a .dash suffix in the dashboard folder,
 * and starts a background thread that writes its thumbnail.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import org.soltetec.recorder.PluginActivity;

public class SaveDashClickListener implements DialogInterface.OnClickListener {

    final PluginActivity activity ;
    final EditText text ;

    public SaveDashClickListener(PluginActivity activity, EditText text) {
        this.activity = activity ;
        this.text = text ;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Save dash
        String save = text.getText().toString();
        // An empty name saves nothing and only shows a toast.
        if (save.length() > 0 ) {
            try {
                PluginActivity.getDashboardOf(activity).saveToFile(activity,new File(PluginActivity.DASHBOARD_DIR, save+".dash")) ;
                // The thumbnail thread starts only once the save returns without throwing.
                new Thread(  new SaveScreenshotTask(this, save) ).start();
            } catch (Throwable e) {
                Log2.recordException(e);
                activity.showToast(LocalStrings.lookup("Unable to save:")+e.getMessage(), activity);
            }
        } else {
            activity.showToast(LocalStrings.lookup("File must be given a name"), activity);
        }
    }
}
