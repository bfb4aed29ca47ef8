/*
 * Action-mode callback that also hears when a list item's checked state changes.
 */
package com.dradetia.mjf.gridsched.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface MultiChoiceCallback extends ActionMode.Callback {
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
