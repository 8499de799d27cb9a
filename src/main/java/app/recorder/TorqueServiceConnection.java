/*
 * Publishes the bound remote service in the shared TorqueData.service field and clears it on
 * disconnect, so other code checks it for null before calling. On connect, the service version is
 * checked and old versions get an alert.
 */
package app.recorder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.remote.ITorqueService;

public class TorqueServiceConnection implements ServiceConnection {

    final PluginActivity activity ;

    public TorqueServiceConnection(PluginActivity activity) {
        this.activity = activity ;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {

        TorqueData.service = ITorqueService.Stub.asInterface(service);
        Log2.logMessage("Service bound:"+TorqueData.service );
        try {
            // Version 32 or lower shows the alert with its last argument true; 33 and up pass. A
            // remote failure during the check is ignored.
            if (TorqueData.service.getVersion()<33) {
                activity.showAlert(LocalStrings.lookup("Incorrect version"), LocalStrings.lookup("You are using an old version of Torque with this plugin.\n\nThe plugin needs the latest version of Torque to run correctly.\n\nPlease upgrade Torque from the Google Play Store.\n\nTorque is only distributed on the Google Play Store"),true);

            }

        } catch (RemoteException e) {
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        TorqueData.service = null;
    }

}
