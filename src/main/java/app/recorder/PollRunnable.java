/*
 * Rebinds a poller's row through its adapter when the adapter's handler runs it.
 */
package app.recorder;

class PollRunnable implements Runnable {
	
	final VisibilityPoller task;
	
	PollRunnable(VisibilityPoller task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.owner.bindView(task.view, task.holder);
	}
}
