/*
 * Shows the adapter's items as a row of equal-width Buttons, built and placed by hand in onLayout
 * rather than measured. setAdapter drops the current buttons and asks for layout, and the next
 * pass creates one button per item through createItemButton. Tapping a button selects only that
 * button, stores its index and notifies the item-selected listener. selectedPosition is shared by
 * setSelection, getSelectedView, the click handler and the rebuild.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dradetia.mjf.adapters.TabButtonAdapter;

public class ButtonListView extends AdapterView<TabButtonAdapter>{
	
	private TabButtonAdapter adapter;
	
	private OnItemSelectedListener onItemSelectedListener;
	
	private int textColor;
	
	private int selectedPosition = 0;
	

	public ButtonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public TabButtonAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(selectedPosition);
	}

	@Override
	public void setAdapter(TabButtonAdapter adap) {
		adapter = adap;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		// Only stores the index; the buttons' selected look changes on the next rebuild or on a
		// click, not here.
		selectedPosition = position;
	}
	
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
		onItemSelectedListener = listener;
	}
	
	/**
	 * This sets the default text color for all subsequent items. 
	 * @param color int representation of color
	 */
	public void setTextColor(int color){
		textColor = color;
	}
	
	/**
	 * Each item must be a Cursor with a "Name" column, and getView must return a Button; the
	 * cursor's name replaces any text getView set.
	 */
	View createItemButton(int position){
		Button v = (Button)adapter.getView(position, null, this);
		v.setTextColor(textColor);
		final Cursor c = (Cursor) adapter.getItem(position);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Walks every sibling so that only the tapped button ends up selected;
				// onItemSelectedListener must be set before any button is tapped.
				ButtonListView parent = (ButtonListView)v.getParent();
				for(int i =0; i<parent.getChildCount(); i++){
					Button b = (Button) parent.getChildAt(i);
					if(b.equals(v)){
						b.setSelected(true);
						selectedPosition = i;
						onItemSelectedListener.onItemSelected(parent, v, i, parent.getItemIdAtPosition(i));
					}else{
						b.setSelected(false);	
					}
				}
			}
		});
		v.setText(c.getString(c.getColumnIndex("Name")));
		return v;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Buttons are rebuilt only when the child count differs from the adapter count; setting a
		// new adapter clears the existing buttons so they are rebuilt.
		if(adapter!=null && getChildCount()!= adapter.getCount()){
			removeAllViewsInLayout();
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			int childCount = adapter.getCount();
			// Integer division: a 1000 px view with 3 items gives 333 px buttons at 0, 333 and
			// 666, leaving 1 px unused on the right.
			int buttonWidth = (viewWidth/childCount);
			for(int i=0; i< childCount; i++){
				Button v = (Button) createItemButton(i);
				if(this.selectedPosition==i){
					v.setSelected(true);
				}
				v.layout((buttonWidth*i), 0, (buttonWidth*i)+buttonWidth, viewHeight);
				// addViewInLayout adds the child during this layout pass without requesting
				// another layout.
				addViewInLayout(v, i, null, true);
			}
			invalidate();
		}
	}
}
