/*
 * Shows a localized toast, with the activity as context, saying storage write permission was
 * refused and asking the user to grant it.
 */
package app.recorder;

import org.soltetec.recorder.PluginActivity;

public class StoragePermissionRunnable implements Runnable {
    final PluginActivity activity;
    public StoragePermissionRunnable(PluginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showToast(LocalStrings.lookup("The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission"), activity);
    }
}
