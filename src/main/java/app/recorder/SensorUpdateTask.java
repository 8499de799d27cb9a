package app.recorder;

import java.util.TimerTask;

import org.soltetec.recorder.PluginActivity;

public class SensorUpdateTask extends TimerTask {
	final PluginActivity activity;
	boolean firstRun = true;

	public SensorUpdateTask(PluginActivity pluginActivity) {
		activity = pluginActivity;
	}

	public void run() {
		// Cancelling the timer does not end this pass; the rest of this run still executes.
		if (PluginActivity.isPaused(activity)) {
			PluginActivity.getDashTimer(activity).cancel();
		}
		if (TorqueData.service != null) {
			for (Widget d : PluginActivity.getDashboardOf(activity).getWidgets()) {
				try {
					// First pass parses the PID info record: text between the first and second
					// comma is the label, and the unit comes from Torque. Example: "x,Speed,km/h,rest"
					// gives "Speed". A missing comma makes substring throw, and the catch below logs
					// it.
					if (firstRun) {
						String data = TorqueData.getPidValues(new String[] {d.getPidKey()})[0];
						int firstComma = data.indexOf(',');
						int secondComma = data.indexOf(',', firstComma + 1);
						String pidName = data.substring(firstComma + 1, secondComma);
						try {
							d.setUnit(TorqueData.service.getUnits(new String[] {d.getPidKey()})[0]);
						} catch (Throwable e) {
						}
						if (pidName == null) {
							pidName = d.getPidKey();
						}
						d.setLabel(pidName);
					}
					// Values are read under TorqueData.lock.
					synchronized (TorqueData.lock) {
						d.setValue(TorqueData.getFloatValue(d.getPidKey(), 0), TorqueData.getLongValue(d.getPidKey(), 0));
					}
				} catch (Throwable e) {
					Log2.recordException(e);

					// Yield briefly
					try {
						Thread.sleep(10);
					} catch (InterruptedException ex) {
					}
				}
			}
			// Cleared after one pass even if some widgets failed. It is reset to true while the
			// service is null, so labels and units are fetched again on reconnect.
			firstRun = false;
			TorqueData.clearCaches();

			PluginActivity.getDashboardView(activity).postInvalidate();
		} else {
			firstRun = true;
		}
	}
}
