package com.dradetia.mjf.photoflair.store;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dradetia.mjf.photoflair.AppState;

/**
 * The store screen's container, on the editor's background; the pack bar and the pack's detail
 * are laid out in it.
 */
public class StoreLayout extends RelativeLayout {

	/** What the store tells its host; nothing yet. */
	public interface Listener {
	}

	public StoreLayout(Context context, Listener listener) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundDrawable(AppState.getInstance().getEmptyDrawable());
	}
}
