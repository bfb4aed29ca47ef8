package com.dradetia.mjf.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Tells the user, on the first visit of a schedule that has one, that turning the device sideways
 * shows the grid schedule. The text is the HintGridSchedule setting, else the app's own.
 */
public class GridHintDialog extends BaseDialogFragment {

	public GridHintDialog(Context context, DataType filter, LowerCasePreferences settings, String skin) {
		super(context, filter, settings, skin, context.getString(R.string.grid_hint_title));
	}

	public GridHintDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		TextView text = new TextView(context);
		text.setText(settings.getValueOr("HintGridSchedule", context.getString(R.string.grid_hint_message)));
		text.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF000000")));
		int padding = AppHelper.dpToPx(12, context);
		text.setPadding(padding, padding, padding, padding);
		((RelativeLayout) view.findViewById(R.id.body)).addView(text);
		return view;
	}
}
