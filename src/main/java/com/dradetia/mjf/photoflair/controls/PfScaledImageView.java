/*
 * Sizes the image to the full width it is offered and derives the height from the drawable's
 * aspect ratio. When there is no drawable, or its intrinsic width is not positive, it falls back
 * to normal ImageView measurement.
 */
package com.dradetia.mjf.photoflair.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PfScaledImageView extends PfImageView {
    public PfScaledImageView(Context context, boolean touchEnabled) {
        super(context, touchEnabled);
    }

    public PfScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfScaledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = this.getDrawable();
        if (d != null) {
            // The size is taken whatever the spec mode, and the height spec is ignored in this
            // branch.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = d.getIntrinsicWidth();
            if (intrinsicWidth > 0) {
                // Multiplies before dividing to keep integer precision: a 400x300 drawable at
                // width 1080 gives 300*1080/400 = 810.
                int height = d.getIntrinsicHeight() * width / intrinsicWidth;
                this.setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
