/*
 * A Button subclass whose constructors defer entirely to Button, so it can be inflated from layout
 * XML. It adds only a settable activity code.
 */
package com.dradetia.mjf.fb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SeedLoginButton extends Button {

    private Placeholder placeholder = new Placeholder();
    /**
     * Boxed, so it stays null until setActivityCode is called.
     */
    private Integer activityCode;

    public SeedLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeedLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setActivityCode(int activityCode) {
        this.activityCode = activityCode;
    }

    private class Placeholder {

    }
}
