/*
 * Shows one piece of detail text, either a bold 28sp title or a description, by inflating a layout
 * that holds both text views and hiding the unused one. Colors come from settings. Easy-reader
 * mode switches both views to one fixed gray, and turning it off restores the stored colors.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

public class DetailTextControlView extends LinearLayout {
	
	public static enum TextStyle	{
		Title, Description
	}
	
	private Context context;
	private TextView titleView;	
	private TextView descriptionView;
	private LowerCasePreferences settings;
	/**
	 * The fixed gray used for both text views while easy-reader mode is on.
	 */
	private int easyReaderColor;
	/**
	 * Title and description colors are kept so that turning easy-reader mode off can restore them.
	 */
	private int titleColor;
	private int descriptionColor;
	private boolean easyReaderMode;
	
	public DetailTextControlView(
			Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}
	
	public DetailTextControlView(
			Context context, TextStyle style, String text,
			LowerCasePreferences settings, String skinName, boolean easyReaderMode) {
		
		// Builds the text first, then applies the mode, because setEasyReaderModeOn does nothing
		// until the text views exist.
		this(context, style, text, settings, skinName);
		setEasyReaderModeOn(easyReaderMode);
	}

	public DetailTextControlView(
			Context context, TextStyle style, String text,
			LowerCasePreferences settings, String skinName) {
		super(context);
		this.context = context;		
		this.settings = settings;
		this.easyReaderColor = ColorUtils.parseColor("#50595f");
		setupText(style, text);
		if(easyReaderMode)
			setEasyReaderModeOn(true);
	}
	
	/**
	 * Inflates only when the style is non-null and the text is non-empty. Otherwise the view gets
	 * no children and titleView stays null, which makes setEasyReaderModeOn a no-op.
	 */
	private void setupText(TextStyle style, String textValue){
		if(style != null && (!StringUtils.isEmpty(textValue))){
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.detail_text_control, this, true);
			titleView = (TextView)findViewById(R.id.detail_title_text);
			descriptionView = (TextView)findViewById(R.id.detail_description_text);
			
			// Only the color for the chosen style is read from settings; the other color field
			// keeps its default of 0, which applies only to the hidden view.
			switch(style){
			case Title:
				// Falls back to opaque white when the setting is missing; the description falls
				// back to opaque black.
				titleColor = ColorUtils.parseColor(settings.getString("DetailTitleTextColor", "FFFFFFFF"));
				titleView.setText(textValue);
				titleView.setTextColor(titleColor);
				titleView.setTextSize(28);
				titleView.setTypeface(null, Typeface.BOLD);
				titleView.setVisibility(VISIBLE);
				descriptionView.setVisibility(GONE);
				break;
			case Description:
				descriptionColor = ColorUtils.parseColor(settings.getString("DetailTextColor", "FF000000"));
				descriptionView.setText(textValue);
				descriptionView.setTextColor(descriptionColor);
				descriptionView.setVisibility(VISIBLE);
				titleView.setVisibility(GONE);
				break;
			}
		}
	}
	
	/**
	 * The title-view check is enough to cover both views, since setupText finds both views at the
	 * same time.
	 */
	public void setEasyReaderModeOn(Boolean easyReaderMode){		
		if(titleView == null)
			return;
		if(easyReaderMode){
			titleView.setTextColor(easyReaderColor);
			descriptionView.setTextColor(easyReaderColor);
		}
		else{
			titleView.setTextColor(titleColor);
			descriptionView.setTextColor(descriptionColor);
		}
	}
}
