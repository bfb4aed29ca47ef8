/*
 * Turns a list of time-label strings into fixed-width axis cells that do not respond to input.
 * Sizes, padding and colours are resolved once in the constructor, with colours from settings and
 * resource defaults as fallback. They are applied only when a cell is first inflated; recycled
 * cells just get new text through their ViewHolder.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.gridsched.widget.AbsHListView;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.util.ArrayList;
import java.util.List;

public class TimeAxisAdapter extends BaseAdapter {

	protected int textPaddingLeft;
	protected int textPaddingTop;
	protected int textPaddingRight;
	protected int textPaddingBottom;
	
	protected float textSize;
	protected int textColor;
	protected int dividerColor;
	
	protected Context context;
	protected List<String> items = new ArrayList<String>();
	protected int cellWidth;
	protected LowerCasePreferences settings;
	
	public TimeAxisAdapter(Context context, LowerCasePreferences settings) {
		
		this.context = context;
		this.settings = settings;
		
		// getDimension returns pixels as a float, so each size is rounded once here and reused for
		// every cell.
		cellWidth = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_cell_width));
		
		textPaddingLeft = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingLeft));
		textPaddingTop = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingTop));
		textPaddingRight = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingRight));
		textPaddingBottom = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_textPaddingBottom));

		// Kept unrounded and later applied in pixel units so it is not scaled by density a second
		// time.
		textSize = context.getResources().getDimension(R.dimen.gs_timeaxis_textSize);
		
		textColor = ColorUtils.parseColor(settings.getString("GridAxisTextColor", context.getString(R.string.gs_timeaxis_text_color)));
		dividerColor = ColorUtils.parseColor(settings.getString("GridAxisTextColor", context.getString(R.string.gs_divider_color)));
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			// Inflated without a parent, so layout params with the shared cell width and full
			// height are set explicitly afterwards.
			convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gridsched_timeaxis_cell, null);
			convertView.setLayoutParams(new AbsHListView.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			
			TextView label = (TextView) convertView.findViewById(R.id.gs_timeaxis_cell_label);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
			label.setSingleLine();
			// Long labels stay on one line and end in an ellipsis instead of widening the cell.
			label.setEllipsize(TextUtils.TruncateAt.END);
			label.setTextColor(textColor);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			View divider = (View) convertView.findViewById(R.id.gs_timeaxis_cell_rightdiv);
			divider.setBackgroundColor(dividerColor);
			
			holder.label = label; 
			
			convertView.setTag(holder);
			
		}else {
			// A recycled cell already has its styling; only its label text changes below.
			holder = (ViewHolder) convertView.getTag();
		}
		
		String label = items.get(position);
		holder.label.setText(label);
		
		return convertView;
	}
	
	/**
	 * Stores the given list itself, which must not be null since getCount calls size on it, then
	 * tells observers to refresh.
	 */
	public void setItems(List<String> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the label lookup so findViewById runs only once per inflated cell.
	 */
	protected class ViewHolder {
		TextView label;
	}
}
