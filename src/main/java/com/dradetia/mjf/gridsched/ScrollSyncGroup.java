/*
 * Keeps its scroll views at the same vertical offset: a scroll in one view moves the rest, and the
 * change then goes to the group's listeners.
 */
package com.dradetia.mjf.gridsched;

public class ScrollSyncGroup extends SyncGroup<SyncScrollView>
								implements SyncScrollView.ScrollListener {

	@Override
	public boolean add(SyncScrollView item) {
		if(super.add(item)) {
			item.addListener(this);
			return true;
		}
		return false;
	}

	@Override
	public void onScrolled(SyncScrollView scrolled, int left, int top, int oldLeft, int oldTop) {
		for(SyncScrollView scrollView : this.items) {
			if(scrollView != scrolled) {
				// Only the vertical offset is shared. The other views are held at x 0.
				scrollView.scrollTo(0, top);
			}
		}
		notifyScrolled(left, top, oldLeft, oldTop);
	}
}
