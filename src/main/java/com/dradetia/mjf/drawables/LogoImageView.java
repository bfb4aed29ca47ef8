package com.dradetia.mjf.drawables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image from the skin, such as a logo or a scroll indicator, scaled into its bounds with its
 * proportions kept.
 */
public class LogoImageView extends ImageView {

	public LogoImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
