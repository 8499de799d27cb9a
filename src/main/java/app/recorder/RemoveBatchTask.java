/*
 * Removes each queued ListItem through owner.removeItem, then empties the batch and removes it
 * from owner.removeBatches. Elements that are not ListItems fail the cast.
 */
package app.recorder;

import app.recorder.ItemList.ListItem;

import java.util.ArrayList;

class RemoveBatchTask implements Runnable {
	
	final ListHost owner;
	final ArrayList tasks;
	RemoveBatchTask(ListHost owner, ArrayList tasks) {
		this.owner = owner;
		this.tasks = tasks;
	}
	@Override
	public void run() {
		for(ListItem task: (ArrayList<ListItem>)tasks) {
			owner.removeItem(task);
		}
		tasks.clear();
		owner.removeBatches.remove(tasks);
		
	}

}
