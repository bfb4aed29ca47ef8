/*
 * A LinearLayout that inflates the weather_overlay layout into itself in both constructors, so its
 * children come from that resource and the view can be placed directly in XML layouts.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradetia.mjf.R;

public class WeatherOverlayView extends LinearLayout {

	public WeatherOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.weather_overlay, this);
	}
	public WeatherOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.weather_overlay, this);

	}
}
