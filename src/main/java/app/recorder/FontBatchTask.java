/*
 * Runs each queued ListTask through owner.runTask, then empties the batch list and removes it from
 * owner.fontBatches.
 */
package app.recorder;

import java.util.ArrayList;

class FontBatchTask implements Runnable {
	
	final ListHost owner;
	final ArrayList tasks;
	FontBatchTask(ListHost owner, ArrayList tasks) {
		this.owner = owner;
		this.tasks = tasks;
	}
	@Override
	public void run() {
		for(ListHost.ListTask task: (ArrayList<ListHost.ListTask>)tasks) {
			owner.runTask(task);
		}
		tasks.clear();
		owner.fontBatches.remove(tasks);
		
	}

}
