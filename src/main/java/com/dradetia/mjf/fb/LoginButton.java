/*
 * An ImageButton subclass with no behaviour of its own: both constructors pass context, attributes
 * and style straight to ImageButton, so it can be declared and inflated from layout XML.
 */
package com.dradetia.mjf.fb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class LoginButton extends ImageButton{

    private Placeholder placeholder = new Placeholder();

    private class Placeholder {

    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
