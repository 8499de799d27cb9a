/*
 * Timer task that on each tick posts a rebind of one row to the adapter's handler. Once the parent
 * view is no longer shown it cancels and clears the adapter's timer, then still posts that last
 * rebind. Any failure is recorded and also stops the timer.
 */
package app.recorder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.TimerTask;

class VisibilityPoller extends TimerTask {
	
	final PidAdapter owner;
	final ViewGroup parent;
	final View view;
	final PidAdapter.StatusHolder holder;
	
	VisibilityPoller(PidAdapter adapter, ViewGroup parent, View v, PidAdapter.StatusHolder h) {
		owner = adapter;
		this.parent = parent;
		view = v;
		holder = h;
	}
	
	@Override
	public void run() {
		try {
			if(!parent.isShown()) {
				Log.d("Torque", "Cancelling timer");
				owner.timer.cancel();
				owner.timer = null;
			}
			owner.handler.post(new PollRunnable(this));
		} catch(Throwable t) {
			Log2.recordException(t);
			try {
				owner.timer.cancel();
				owner.timer = null;
			} catch(Throwable t2) { }
		}
	}
}
