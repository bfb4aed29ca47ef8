/*
 * An ImageView that tints its own image with a translucent colour while pressed and clears the
 * tint on release, cancel, or when the finger slides out. Only the constructor taking a touchable
 * flag can install the touch listener; the XML constructors leave the view untouched. The colour
 * filter is set on the view itself, so no background drawable needs to be supplied first.
 */
package com.dradetia.mjf.photoflair.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PfImageView extends ImageView {
    private Rect bounds;
    private boolean pressed;

    private PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;
    private String pressColor = "#40000000";
    private String defaultColor = "#00000000";

    public PfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing false gives a plain image with no listener and no clickable flag.
     */
    public PfImageView(Context context, boolean touchable) {
        super(context);
        if (touchable) {
            this.setupTouch();
        }
    }

    private void setupTouch() {
        // Clickable is set here, so only touchable instances react to clicks.
        this.setClickable(true);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PfImageView.this.bounds = new Rect(arg0.getLeft(), arg0.getTop(), arg0.getRight(), arg0.getBottom());

                    PfImageView.this.pressed = true;
                    PfImageView.this.applyPressFilter();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    PfImageView.this.restoreFilter();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    PfImageView.this.applyDefaultFilter();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Dropping the press here makes the later ACTION_UP skip its reset, because
                    // the default tint is already applied.
                    if (!bounds.contains(arg0.getLeft() + (int) event.getX(), arg0.getTop() + (int) event.getY())) {
                        PfImageView.this.pressed = false;
                        PfImageView.this.applyDefaultFilter();
                    }
                }
                // Not consuming the event lets click listeners on this view still fire.
                return false;
            }
        });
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
        // The filter is applied to the image content, so with SRC_ATOP only the drawn pixels of
        // the image are darkened.
        this.setColorFilter(Color.parseColor(this.getPressColor()), this.filterMode);
    }

    private void restoreFilter() {
        if (this.pressed) {
            this.setColorFilter(Color.parseColor(this.getDefaultColor()), this.filterMode);
        }
    }

    private void applyDefaultFilter() {
        this.setColorFilter(Color.parseColor(this.getDefaultColor()), this.filterMode);
    }
}
