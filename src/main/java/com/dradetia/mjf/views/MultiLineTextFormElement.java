/*
 * Turns a text form element into a multi-line box whose height comes from minLines converted from
 * dp to pixels.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.view.Gravity;

import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

public class MultiLineTextFormElement extends TextFormElement {

    public MultiLineTextFormElement(Context context, LowerCasePreferences wvSettings,
            String label, boolean required, int inputType, int minLines) {

        super(context, wvSettings, label, required, inputType);    
        
        //the input box height is given in dp
        editText.getLayoutParams().height = AppHelper.dpToPx(minLines, context);
        // Text starts at the top of the taller box.
        editText.setGravity(Gravity.TOP);
        
        editText.setSingleLine(false);

    }

}
