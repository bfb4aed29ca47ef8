/*
 * Builds the text view for one pack in the store's pack bar and keeps the pack, its kind and a
 * unique id, which callers read back through the getters. Its look is set once in the constructor,
 * and afterwards only the background changes, through setPackSelected.
 */
package com.dradetia.mjf.photoflair.store;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.enums.ItemKind;
import com.dradetia.mjf.photoflair.objects.GenericObject;

/**
 * One pack in the store's pack bar: its name, on the selected background while chosen, with the
 * downloaded badge once the store's version is installed.
 */
public class PackItemView extends TextView {

	private final String uniqueId;
	private final GenericObject pack;
	private final ItemKind kind;

	public PackItemView(Context context, String uniqueId, GenericObject pack, ItemKind kind) {
		super(context);
		this.uniqueId = uniqueId;
		this.pack = pack;
		this.kind = kind;
		// Converts ten density-independent pixels to pixels; for example, density 2.0 gives 20 px
		// of padding on each side.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setText(pack.getName());
		setTextColor(AppState.getInstance().getCellHeight());
		// The badge is shown only when an installed version exists (above zero) and equals the
		// store's version, so an older installed version gets no badge.
		if (pack.getVersion() > 0 && pack.getVersion() == pack.getStoreVersion()) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, AppState.getInstance().getLogoDrawable(), null);
		}
		setClickable(true);
	}

	public GenericObject getObject() {
		return pack;
	}

	public ItemKind getType() {
		return kind;
	}

	public String getUniqueID() {
		return uniqueId;
	}

	public void setPackSelected(boolean selected) {
		setBackgroundDrawable(selected ? AppState.getInstance().getPreviewDrawable() : null);
	}
}
