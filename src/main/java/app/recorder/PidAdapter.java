/*
 * getView creates each row's TextView only once, tags it with a StatusHolder, and on every call
 * rebinds that holder to the PID at the current position, recycled rows included. The first new
 * row creates one Timer for the adapter, and every new row schedules a VisibilityPoller on it with
 * the adapter, parent, row and holder.
 */
package app.recorder;

import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Timer;
import java.util.Vector;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.pid.PID;

/**
 * The sensor list of the add-display dialog: one row per PID with its name and unit, green while
 * Torque reports values for it. Each shown row is checked again every second.
 */
public class PidAdapter extends BaseAdapter {

	/** The row's text and the sensor it shows */
	static class StatusHolder {
		TextView text;
		PID pid;
	}

	final PluginActivity activity;
	final Vector<PID> pids;
	/**
	 * Created lazily on the first new row and then shared, so one timer thread runs every row's
	 * poller.
	 */
	Timer timer;
	final Handler handler = new Handler();

	public PidAdapter(PluginActivity activity, Vector<PID> pids) {
		this.activity = activity;
		this.pids = pids;
	}

	@Override
	public int getCount() {
		return pids.size();
	}

	@Override
	public Object getItem(int position) {
		return pids.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusHolder holder;
		if (convertView == null) {
			TextView text = new TextView(activity);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setPadding(20, 20, 20, 20);
			holder = new StatusHolder();
			holder.text = text;
			convertView = text;
			convertView.setTag(holder);
			if (timer == null) {
				timer = new Timer("PidAdapter");
			}
			// Polling is scheduled only when a row is created, starting after one second and
			// repeating every second. A recycled row keeps its poller, which sees each new PID
			// because the holder object is the same.
			timer.schedule(new VisibilityPoller(this, parent, convertView, holder), 1000, 1000);
		} else {
			holder = (StatusHolder) convertView.getTag();
		}
		holder.pid = pids.elementAt(position);
		bindView(convertView, holder);
		return convertView;
	}

	/** Shows the sensor's name and unit, green when Torque has a value for it */
	void bindView(View view, StatusHolder holder) {
		PID pid = holder.pid;
		// A null or empty unit adds nothing; a unit of "rpm" makes the row read like "name (rpm)".
		String unit = pid.getUnit() == null || pid.getUnit().length() == 0 ? "" : " (" + pid.getUnit() + ")";
		holder.text.setText(pid.getName() + unit);
		// The row counts as active only with a connected service and a nonzero long value for the
		// PID's source, so a sensor reading exactly 0 shows gray.
		boolean active = TorqueData.service != null && TorqueData.getLongValue(pid.getSource(), 1) != 0;
		holder.text.setTextColor(active ? Color.GREEN : Color.LTGRAY);
	}
}
