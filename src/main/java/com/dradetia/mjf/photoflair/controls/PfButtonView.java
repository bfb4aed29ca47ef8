/*
 * A Button whose background is darkened while pressed, using the same scheme as the badge. The
 * background drawable is kept in an off-screen ImageView, and the touch listener swaps that
 * ImageView's colour filter between the press and default colours. It tracks the press-down bounds
 * and whether the finger is still inside them. The filter helpers use the overlay directly, so a
 * non-null background must be set through setBackgroundDrawable before the button is touched.
 */
package com.dradetia.mjf.photoflair.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Custom View for Standard Button Widgets
 * Allows customizing the highlight color
 */
public class PfButtonView extends Button {
    private Rect bounds;
    private ImageView overlay;
    private boolean pressed;

    private PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;
    private String pressColor = "#40000000";
    private String defaultColor = "#00000000";

    public PfButtonView(Context context) {
        super(context);
        // Both constructors make the button clickable and install the tint listener, so
        // XML-inflated buttons behave the same as ones built in code.
        this.setClickable(true);
        this.setupTouch();
    }

    public PfButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        this.setupTouch();
    }

    private void setupTouch() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Captured on every press-down, so a move is always compared with the view's
                    // position at that moment.
                    PfButtonView.this.bounds = new Rect(arg0.getLeft(), arg0.getTop(), arg0.getRight(), arg0.getBottom());
                    PfButtonView.this.pressed = true;
                    PfButtonView.this.applyPressFilter();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    PfButtonView.this.restoreFilter();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    PfButtonView.this.applyDefaultFilter();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Converts the view-relative touch point into parent coordinates before
                    // testing it against the captured bounds.
                    if (!bounds.contains(arg0.getLeft() + (int) event.getX(), arg0.getTop() + (int) event.getY())) {
                        PfButtonView.this.pressed = false;
                        PfButtonView.this.applyDefaultFilter();
                    }
                }
                // The event is not consumed, so Button's own press and click handling still run.
                return false;
            }
        });
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable d) {
        // A null drawable changes nothing, and the overlay is only created by a non-null call.
        if (d != null) {
            if (this.overlay == null) {
                this.overlay = new ImageView(getContext());
            }

            this.overlay.setImageDrawable(d);
            super.setBackgroundDrawable(this.overlay.getDrawable());
        }
    }

    public void setPressColor(String color) {
        this.pressColor = color;
    }

    public void setDefaultColor(String color) {
        this.defaultColor = color;
    }

    public String getPressColor() {
        return this.pressColor;
    }

    public String getDefaultColor() {
        return this.defaultColor;
    }

    private void applyPressFilter() {
        // Uses the overlay unchecked, so it depends on an earlier non-null setBackgroundDrawable.
        this.overlay.setColorFilter(Color.parseColor(this.getPressColor()), this.filterMode);
    }

    private void restoreFilter() {
        if (this.pressed) {
            this.overlay.setColorFilter(Color.parseColor(this.getDefaultColor()), this.filterMode);
        }
    }

    private void applyDefaultFilter() {
        this.overlay.setColorFilter(Color.parseColor(this.getDefaultColor()), this.filterMode);
    }
}
