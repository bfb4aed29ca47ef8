/*
 * Builds a horizontal badge: a title text with a small dark oval count bubble laid out to its
 * right, the bubble hidden until a non-empty, non-zero count is set. A touch listener tints the
 * badge background while it is pressed. The background drawable is held by an off-screen
 * ImageView, and colour filters set on it reach the drawn background. The bounds captured at
 * press-down, the pressed flag and that overlay are the state shared between the listener and the
 * filter helpers.
 */
package com.dradetia.mjf.photoflair.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BadgeView extends RelativeLayout {
    /**
     * Public, so callers can style the count bubble directly; it starts GONE and is shown only
     * through setUpdateNum.
     */
    public TextView countView;
    private TextView titleView;
    private ImageView overlay;
    /**
     * Rectangle of this view in its parent's coordinates, captured on ACTION_DOWN and tested on
     * ACTION_MOVE.
     */
    private Rect bounds;
    /**
     * True from press-down until the finger leaves the bounds; ACTION_UP resets the tint only
     * while this is still true.
     */
    private boolean pressed;
    private PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;
    /**
     * Both colour strings must be accepted by Color.parseColor (for example "#AARRGGBB"), or the
     * next touch that uses them throws; the default is fully transparent, so SRC_ATOP leaves the
     * background unchanged.
     */
    private String pressColor = "#40000000";
    private String defaultColor = "#00000000";

    public BadgeView(Context context) {
        super(context);

        LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Horizontal padding of 16dp on each side, converted to pixels for the current screen
        // density.
        this.setPadding(this.dpToPx(16), 0, this.dpToPx(16), 0);
        this.setLayoutParams(flp);

        this.setupViews();
    }

    private void setupViews() {
        // Title View
        this.titleView = new TextView(this.getContext());
        RelativeLayout.LayoutParams trlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Fixed ids let the count view's RIGHT_OF rule refer to the title.
        this.titleView.setId(111111);
        this.titleView.setBackgroundColor(Color.TRANSPARENT);
        this.titleView.setPadding(this.dpToPx(8), 0, this.dpToPx(8), 0);
        this.addView(this.titleView, trlp);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.BLACK);
        // Alpha 85 of 255 makes the black oval about one third opaque.
        shape.setAlpha(85);
        shape.setShape(GradientDrawable.OVAL);

        // Count View
        this.countView = new TextView(this.getContext());
        this.countView.setBackgroundDrawable(shape);

        LayoutParams crlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        crlp.addRule(RelativeLayout.RIGHT_OF, this.titleView.getId());
        this.countView.setId(222222);
        // This padding is given in pixels, unlike the dp-converted sizes around it.
        this.countView.setPadding(8, 0, 8, 0);
        this.countView.setMinWidth(this.dpToPx(20));
        this.countView.setMinHeight(this.dpToPx(20));
        this.countView.setText("");
        this.countView.setGravity(Gravity.CENTER);
        this.addView(this.countView, crlp);

        // Hidden at start so an empty bubble is never drawn.
        this.countView.setVisibility(View.GONE);

        this.setClickable(true);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The view's own edges in parent coordinates.
                    BadgeView.this.bounds = new Rect(arg0.getLeft(), arg0.getTop(), arg0.getRight(), arg0.getBottom());
                    BadgeView.this.pressed = true;
                    BadgeView.this.applyPressFilter();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    BadgeView.this.restoreFilter();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    BadgeView.this.applyDefaultFilter();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Event X/Y are relative to the view, so adding left/top converts them to
                    // parent coordinates; with bounds (100,50,300,130) a move to x=-10 gives 90,
                    // outside, so the press is dropped and the default tint restored.
                    if (!bounds.contains(arg0.getLeft() + (int) event.getX(), arg0.getTop() + (int) event.getY())) {
                        BadgeView.this.pressed = false;
                        BadgeView.this.applyDefaultFilter();
                    }
                }
                // Returning false leaves the event unconsumed, so the normal click handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * Rounds dp times density to the nearest pixel: 20dp at density 1.33 gives 26.6+0.5=27.1,
     * truncated to 27.
     */
    private int dpToPx(int dp) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (d != null) {
            if (this.overlay == null) {
                this.overlay = new ImageView(getContext());
            }

            this.overlay.setImageDrawable(d);
            // The background becomes the drawable the overlay holds, so later overlay filters act
            // on it. A null drawable is ignored and leaves overlay unset.
            super.setBackgroundDrawable(this.overlay.getDrawable());
        }
    }

    public void setPressColor(String color) {
        this.pressColor = color;
    }

    public void setDefaultColor(String color) {
        this.defaultColor = color;
    }

    public void setUpdateNum(String num) {
        // Null, empty or "0" hide the bubble; any other text, including "00", is shown as given.
        if (num == null || num.length() == 0 || num.equals("0")) {
            this.countView.setVisibility(View.GONE);
        } else {
            this.countView.setVisibility(View.VISIBLE);
            this.countView.setText(num);
        }
    }

    public String getPressColor() {
        return this.pressColor;
    }

    public String getDefaultColor() {
        return this.defaultColor;
    }

    public void setText(String text) {
        this.titleView.setText(text);
    }

    public void setTextMainColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTextCountColor(int color) {
        this.countView.setTextColor(color);
    }

    private void applyPressFilter() {
        if (this.overlay != null) {
            this.overlay.setColorFilter(Color.parseColor(this.getPressColor()), this.filterMode);
        }
    }

    private void restoreFilter() {
        // Skips the reset when a move outside the bounds has already restored the default tint.
        if (this.pressed && this.overlay != null) {
            this.overlay.setColorFilter(Color.parseColor(this.getDefaultColor()), this.filterMode);
        }
    }

    private void applyDefaultFilter() {
        if (this.overlay != null) {
            this.overlay.setColorFilter(Color.parseColor(this.getDefaultColor()), this.filterMode);
        }
    }
}
