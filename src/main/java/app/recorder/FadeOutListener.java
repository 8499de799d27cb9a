/*
 * Links a fade-out animation to removing one list item: the owner is told when the fade starts,
 * and when it ends the view is restored and the item is finished.
 */
package app.recorder;

import android.view.View;

import app.recorder.ItemList.ListItem;

class FadeOutListener extends ListHost.ListListener {
	
final ListHost owner;
	
	final ListItem item;
	
	final ViewAnimator animator;

	FadeOutListener(
			ListHost owner,
			ListItem item,
			ViewAnimator animator
	) {
		this.owner = owner;
		this.item = item;
		this.animator = animator;
	}

	@Override
	public void onAnimationStart(View v) {
		
		owner.beginRemoval(item);
	}

	@Override
	public void onAnimationEnd(View v) {
		// The callback is detached first so this listener fires no more, and alpha goes back to 1
		// so the view is not left transparent.
		animator.setCallback((AnimatorCallback) null);
		AnimUtil.setAlpha(v, 1f);
		owner.finishItem(item);
		owner.fadingItems.remove(item);
		
		owner.refreshList();

	}
}
