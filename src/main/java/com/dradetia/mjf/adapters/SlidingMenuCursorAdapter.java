/*
 * Builds sliding menu rows from a cursor. Each row layout has a header part (topRow) and an item
 * part (bottomRow), and bindView shows one of them according to the Type column. SubMenu rows
 * become upper-case headers; other rows show an icon and a name, are highlighted when _id equals
 * selectedId, and pass icon clicks to the SlidingMenuFragment with the row's cursor position.
 * Colors are read from settings once, in the constructor.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.fragments.SlidingMenuFragment;
import com.dradetia.mjf.holders.ButtonRowHolder;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.GenericImageViewButton;

public class SlidingMenuCursorAdapter extends CursorAdapter {

	private LowerCasePreferences settings;
	private String skinName;

	private int textColor;
	private int cellColor;
	private int headerTextColor;
	private int headerColor;
	private int selectedCellColor;
	/**
	 * Compared with each row's _id to choose the highlight color.
	 */
	private long selectedId;

	private SlidingMenuFragment callbacks;

	public SlidingMenuCursorAdapter(Context context,
			LowerCasePreferences settings, SlidingMenuFragment callbacks,
			Cursor c, String skinName, long selectedId) {
		super(context, c, 0);
		this.settings = settings;
		this.skinName = skinName;
		this.callbacks = callbacks;
		this.selectedId = selectedId;

		headerColor = ColorUtils.parseColor(this.settings.getString("MenuHeaderColor", "#555555"));
		headerTextColor = ColorUtils.parseColor(this.settings.getString("MenuHeaderTextColor", "#ffffffff"));
		cellColor = ColorUtils.parseColor(this.settings.getString("MenuCellColor", "#aa000000"));
		textColor = ColorUtils.parseColor(this.settings.getString("MenuTextColor", "#ffffffff"));
		selectedCellColor = ColorUtils.parseColor(this.settings.getString("MenuCellSelectedColor", "#dd000000"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ButtonRowHolder holder = (ButtonRowHolder) view.getTag();

		if (cursor.getInt(cursor.getColumnIndex("Type")) == ActionType.SubMenu
				.getCode()) {

			// submenu header
			holder.topRow.setVisibility(View.VISIBLE);
			holder.bottomRow.setVisibility(View.GONE);
			String menuName = cursor.getString(cursor
					.getColumnIndex("Name"));
			holder.subtitle.setText(menuName.toUpperCase());

		} else {

			String menuName;
			int col = cursor.getInt(cursor
					.getColumnIndex("Type"));
			// Captured as final because the cursor moves on after binding; the click listener
			// needs this row's position as it was at bind time.
			final int cursorPos = cursor.getPosition();
			
			// The selected instance name is appended, e.g. "Switch" and "Downtown" give "Switch
			// Downtown".
			if (col == ActionType.ChangeInstance.getCode()) {
				menuName = String.format(
						"%1$s %2$s",
						cursor.getString(cursor
								.getColumnIndex("Name")),
						Instance.getSelectedInstanceName(this.settings));
			} else {
				menuName = cursor.getString(cursor
						.getColumnIndex("Name"));
			}

			holder.bottomRow.setVisibility(View.VISIBLE);
			holder.topRow.setVisibility(View.GONE);

			// Both branches set the color because rows are recycled; otherwise a reused row would
			// keep an old highlight.
			if (cursor.getLong(cursor.getColumnIndex("_id")) == this.selectedId) {
				holder.bottomRow.setBackgroundColor(this.selectedCellColor);
			} else {
				holder.bottomRow.setBackgroundColor(this.cellColor);
			}

			// mContext is the context kept by CursorAdapter and must be a BaseFragmentActivity;
			// the Image column is put into its skin path format.
			BitmapDrawable d = new BitmapDrawable(
					mContext.getResources(),
					String.format(
							((BaseFragmentActivity) mContext).getSkinPathFormat(),
							cursor.getString(cursor
									.getColumnIndex("Image"))));
			holder.button.setImageDrawable(d);

			holder.button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the position is meaningful; the list view and row arguments are null
					// and the id is 0.
					callbacks.onListItemClick(null, null, cursorPos, 0);
				}

			});

			if (holder.title != null) {
				holder.title.setText(menuName);
				
				// When no bitmap could be decoded from the path, the name gets 10dp of left
				// padding; otherwise it gets 50dp to leave room for the icon.
				if (d.getBitmap() == null) {
					holder.title.setPadding(AppHelper.dpToPx(10, context), 0, 0, 0);
				} else {
					holder.title.setPadding(AppHelper.dpToPx(50, context), 0, 0, 0);
				}
			}
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		ButtonRowHolder holder = new ButtonRowHolder();
		View view = inflater
				.inflate(R.layout.sliding_menu_list_item, null);

		holder.title = (TextView) view.findViewById(R.id.sliding_menu_name);
		holder.title.setTextColor(this.textColor);
		holder.subtitle = (TextView) view
				.findViewById(R.id.sliding_menu_header_name);
		holder.subtitle.setTextColor(this.headerTextColor);
		holder.topRow = (RelativeLayout) view
				.findViewById(R.id.sliding_menu_item_header);
		// Initial colors; bindView overrides bottomRow's color on every item row.
		holder.topRow.setBackgroundColor(this.headerColor);

		holder.bottomRow = (RelativeLayout) view
				.findViewById(R.id.sliding_menu_item);
		holder.bottomRow.setBackgroundColor(this.cellColor);

		// A nonzero cellColor also paints the row's root view.
		if (cellColor != 0) {
			view.setBackgroundColor(cellColor);
		}

		holder.button = (GenericImageViewButton) view
				.findViewById(R.id.sliding_menu_image);

		view.setTag(holder);
		return view;
	}

}
