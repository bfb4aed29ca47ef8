/*
 * Controls a filter bar that is already in the layout. bind finds the bar, the clear button and
 * the label among this view's children, skins them from files in the skin folder, and hides the
 * bar's parent frame. showText shows the frame with a label, and clearFilter blanks the label and
 * hides the frame. Taps on the label or the clear button go to a FilterBarListener. bindReadOnly
 * sets the read-only flag before binding, so no tap handler is attached to the label.
 */
package com.dradetia.mjf.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

public class FilterBarView extends RelativeLayout {		
	
	public interface FilterBarListener {
		void onClearClicked();
		void onTextClicked();
	}	

	private Context context;
	private RelativeLayout barLayout = null;
	private BitmapDrawable backgroundDrawable = null;
	private BitmapDrawable clearDrawable = null;	
	private GenericImageViewButton clearButton = null;
	private TextView filterText = null;
	/**
	 * May be null; both click handlers check it before calling.
	 */
	private FilterBarListener listener;
	private String skinPathFormat;
	/**
	 * Must be set before bind, because applyBackground reads it when deciding whether to attach
	 * the label handler.
	 */
	private boolean readOnly = false;

	public FilterBarView(Context context) {
		super(context);
		this.context = context;
	}
	public FilterBarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}	
	
	public void bindReadOnly(FilterBarListener listener, LowerCasePreferences settings, String eventName, String skinName, boolean readOnly){
		this.readOnly = readOnly;
		bind(listener, settings, eventName, skinName);
	}
	
	/**
	 * The context must be an Activity, because of the cast. The children are found by id, so the
	 * layout must already be inflated, and the bar's parent must be a FrameLayout.
	 */
	public void bind(FilterBarListener listener, LowerCasePreferences settings, String eventName, String skinName) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = ((Activity)context).getWindowManager();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		this.skinPathFormat = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath())
				.append("/").append(skinName).append("/%1$s").toString();
		this.listener = listener;
		
		Resources res = EventApplication.getAppContext().getResources();
		this.backgroundDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "back_filterbar.png"));
		this.clearDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "button_filter_clear.png"));		
		// Only the clear button image is scaled to the screen density; the background bitmap is
		// not.
		this.clearDrawable.setTargetDensity(outMetrics);		
		this.barLayout = (RelativeLayout)findViewById(R.id.filter_bar_layout);
		this.clearButton = (GenericImageViewButton)findViewById(R.id.clear_button);
		this.filterText = (TextView)findViewById(R.id.filter_text);
		// Falls back to white text when the FilterBarTextColor setting is missing.
		this.filterText.setTextColor(ColorUtils.parseColor(settings.getString("FilterBarTextColor", "#ffffff")));
		//by default the bar is not displayed
		((FrameLayout)barLayout.getParent()).setVisibility(GONE);
		applyBackground();
		applyClearButton();
	}
	
	/**
	 * An empty name keeps the previous label text, but the bar is still shown.
	 */
	public void showText(String filterName){
		if(!StringUtils.isEmpty(filterName))
			filterText.setText(filterName);
		((FrameLayout)barLayout.getParent()).setVisibility(VISIBLE);
	}
	
	public void clearFilter(){
		filterText.setText("");
		((FrameLayout)barLayout.getParent()).setVisibility(GONE);
	}
	
	private void applyBackground(){
		if(backgroundDrawable != null && barLayout != null)
			barLayout.setBackgroundDrawable(backgroundDrawable);
		if(filterText != null && !readOnly){
			filterText.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onTextClicked();				
				}
			});
		}
	}
	
	/**
	 * The clear handler is attached even in read-only mode, so clearing still reaches the
	 * listener.
	 */
	private void applyClearButton(){
		if(clearDrawable != null && clearButton != null)
			clearButton.setImageDrawable(clearDrawable);
		if(clearButton != null){
			clearButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onClearClicked();					
				}
			});
		}
	}
}
