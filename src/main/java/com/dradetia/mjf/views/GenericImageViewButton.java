package com.dradetia.mjf.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that works as a button: clickable, and darkened while pressed.
 */
public class GenericImageViewButton extends ImageView {

	public enum ButtonTrigger {
		Tap
	}

	public GenericImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public GenericImageViewButton(Context context, ButtonTrigger trigger, Drawable image) {
		super(context);
		setClickable(true);
		setImageDrawable(image);
	}

	/** A disabled button takes no taps and shows faded. */
	public void setDisabledState(boolean disabled) {
		setEnabled(!disabled);
		setAlpha(disabled ? 0.4f : 1f);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(Color.argb(96, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
