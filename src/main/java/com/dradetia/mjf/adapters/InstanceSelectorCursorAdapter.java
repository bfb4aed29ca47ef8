/*
 * Lists instances from a cursor and marks the one whose id matches the selected id in settings
 * with the selected text and cell colors. Each row's background button carries its Instance as tag
 * and passes clicks to the listener given to setClickListener. The four colors are read from
 * settings once, in the constructor.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.CellBackgroundDrawable;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.GenericImageViewButton;

public class InstanceSelectorCursorAdapter extends CursorAdapter {
	
	private int menuTextColor;
	private int menuCellColor;
	private int menuTextSelectedColor;
	private int menuCellSelectedColor;
	/**
	 * Null until setSkinName is called; it is handed to CellBackgroundDrawable on every bind, so
	 * set it before rows are shown.
	 */
	private String skinName;
	private OnClickListener clickListener;
	LowerCasePreferences settings;

	public InstanceSelectorCursorAdapter(Context context, Cursor c, LowerCasePreferences settings) {
		super(context, c, 0);
		this.settings = settings;
		// The defaults apply when settings lack the key.
		menuTextColor = ColorUtils.parseColor(this.settings.getString("MenuTextColor", "#ff444444"));
		menuCellColor = ColorUtils.parseColor(this.settings.getString("MenuCellColor", "#ffffffff"));
		menuTextSelectedColor = ColorUtils.parseColor(this.settings.getString("MenuTextSelectedColor", "#ff666666"));
		menuCellSelectedColor = ColorUtils.parseColor(this.settings.getString("MenuCellSelectedColor", "#ffffffff"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Instance item = Instance.fromCursor(cursor);
		TextView name = (TextView) view.findViewById(R.id.instance_list_item_name);
		GenericImageViewButton bg = (GenericImageViewButton) view.findViewById(R.id.list_item_background);

		// The selected id is read from settings on each bind, so a new selection shows once rows
		// are rebound.
		if (Instance.getSelectedInstanceId(settings) == item.getInstanceId()){
			
			name.setTextColor(menuTextSelectedColor);
			
			CellBackgroundDrawable cbd = new CellBackgroundDrawable(context, skinName, "menu_cellback_on.png", "menu_cellback_on.png", menuCellSelectedColor, menuCellSelectedColor);
			bg.setImageDrawable(cbd);
			
		} else {
			
			name.setTextColor(menuTextColor);
			
			CellBackgroundDrawable cbd = new CellBackgroundDrawable(context, skinName, "menu_cellback_off.png", "menu_cellback_off.png", menuCellColor, menuCellColor);
			bg.setImageDrawable(cbd);
			
		}
		
		name.setText(item.getName());
		// The tag lets the shared click listener tell which instance was tapped.
		bg.setTag(item);
		bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is looked up at click time, so it must be set before any row is
				// clicked.
				clickListener.onClick(view);
			}
		});
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The context must be an Activity for this cast.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		return inflater.inflate(R.layout.instance_selector_list_item, null);
	}
	
	public void setSkinName(String skinName) {
		this.skinName = skinName;
	}
	
	public void setClickListener(OnClickListener l) {
		this.clickListener = l;
	}
}
