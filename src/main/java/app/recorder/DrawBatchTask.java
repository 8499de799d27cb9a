/*
 * Runs each queued draw request through owner.drawTask, then empties the batch list and removes it
 * from owner.drawBatches. Every element must be a ListHost.DrawTask, or the cast fails.
 */
package app.recorder;

import java.util.ArrayList;

class DrawBatchTask implements Runnable {
	
	final ListHost owner;
	final ArrayList tasks;
	DrawBatchTask(ListHost owner, ArrayList tasks) {
		this.owner = owner;
		this.tasks = tasks;
	}
	@Override
	public void run() {
		for(ListHost.DrawTask task: (ArrayList<ListHost.DrawTask>)tasks) {
			owner.drawTask(task.target,task.canvas,task.dirtyX,task.dirtyY,task.dirtyBottom);
		}
		tasks.clear();
		owner.drawBatches.remove(tasks);
		
	}

}
