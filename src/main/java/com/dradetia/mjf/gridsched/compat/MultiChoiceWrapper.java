/*
 * Forwards action-mode events to a settable callback and ties the mode to the list. Long-click is
 * disabled while a mode is active, and checks are cleared when the mode ends.
 */
package com.dradetia.mjf.gridsched.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.dradetia.mjf.gridsched.widget.AbsHListView;

/**
 * Wraps a multi choice callback
 * <p></p>
 * The ActionMode finishes as soon as no item is checked any more
 */
public class MultiChoiceWrapper implements MultiChoiceCallback {

	private MultiChoiceCallback callback;
	private AbsHListView listView;
	
	public MultiChoiceWrapper(AbsHListView listView) {
		this.listView = listView;
	}
	
	public void setCallback(MultiChoiceCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Every forwarding method dereferences the callback, so one must be set before any action mode
	 * starts.
	 */
	public boolean hasCallback() {
		return callback != null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		if (callback.onCreateActionMode(mode, menu)) {
			// Long-click is turned off only when the wrapped callback agrees to create the mode.
			listView.setLongClickable(false);
			return true;
		}
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return callback.onPrepareActionMode(mode, menu);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return callback.onActionItemClicked(mode, item);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		callback.onDestroyActionMode(mode);
		// After the wrapped callback runs, the list drops its reference to the mode, clears
		// checks, marks its data changed and requests a layout, then long-click is re-enabled.
		listView.choiceActionMode = null;
		listView.clearChoices();
		listView.dataChanged = true;
		listView.rememberSyncState();
		listView.requestLayout();
		listView.setLongClickable(true);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		callback.onItemCheckedStateChanged(mode, position, id, checked);
		if (listView.getCheckedItemCount() == 0) {
			mode.finish();
		}
	}



}
