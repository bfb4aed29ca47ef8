/*
 * Shows one labelled text input inside a bordered container. The label uses the text colour worked
 * out by FormElement, while the border, background and input text use fixed colours. Typing clears
 * any error shown on the input, and isValid puts an error message with an icon on it when a
 * required input is empty. Its id and focus setters let DualFormElement link two instances
 * together.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class TextFormElement extends FormElement {
    protected EditText editText;
    
    /**
     * The index is passed on to getText, which ignores it and returns the whole text.
     */
    @Override
    public Object getValue(int index) {
        return getText(index);
    }

    public TextFormElement(Context context, LowerCasePreferences wvSettings, String label,
            boolean required, int inputType) {
        
        super(context, wvSettings, label, required);
        
        setOrientation(LinearLayout.VERTICAL);
        
        //inflate the form_element_text layout and add it to this
        inflate(getContext(), R.layout.form_element_text, this);

        //set up the label on the top edge
        TextView labelView = (TextView) findViewById(R.id.fe_text_label);
        // textColor was already set by the FormElement constructor, which ran in the super call
        // above.
        labelView.setTextColor(textColor);
        
        //set label text in super
        labelView.setText(super.label);
        
        // These locals are fixed literals and are not read from settings.
        String detailTextColor = "#ff50595f";
        String detailContainerBackgroundColor = "#ffffffff";
        
        //Set the border and container to the appropriate colors
        findViewById(R.id.fe_text_border)
            .setBackgroundColor(ColorUtils.parseColor(detailTextColor));

        findViewById(R.id.fe_text_background)
            .setBackgroundColor(ColorUtils.parseColor(detailContainerBackgroundColor));

        //Set up the edit text and apply any set color to it
        editText = (EditText) findViewById(R.id.fe_text);
        editText.setTextColor(ColorUtils.parseColor(detailTextColor));

        //set the input type of the edit text if it was passed in
        if (inputType >= 0) {
            // A negative inputType, such as -1, keeps the input type defined in the layout.
            editText.setInputType(inputType);            
        }
        
        //add a TextWatcher so it can clear an error when the user changes the value
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text removes the current error, so an error stays visible only
                // until the next edit or the next isValid call.
                editText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        
    }

    @Override
    public boolean isValid() {
        // Only the length is checked, so text made of spaces, such as " ", counts as filled in.
        if (required && editText.getText().length() > 0) {
            editText.setError(null);

            return true;
        }
        else if (!required) {
            editText.setError(null);

            return true;
        }
        else {
            
            Drawable exDrawable = this.getResources().getDrawable(R.drawable.indicator_input_error);
            // The icon needs bounds before it can be passed to setError, so they are set to its
            // intrinsic size.
            exDrawable.setBounds(new Rect(0, 0, exDrawable.getIntrinsicWidth(), exDrawable.getIntrinsicHeight()));


            // With the label Email, the message reads "Email" is required, with the quotation
            // marks included.
            editText.setError(String.format("\"%1$s\" is required.", label), exDrawable);
            return false;
        }
    }

    @Override
    public void showError() {
        editText.requestFocus();
    }
    
    protected void setNextFocus(int id) {
        // Both the down and right directions go to the same target id.
        editText.setNextFocusDownId(id);
        editText.setNextFocusRightId(id);
    }
    
    protected void setPrevFocus(int id) {
        editText.setNextFocusLeftId(id);
        editText.setNextFocusUpId(id);
    }
    
    protected void setInputId(int id) {
        // This replaces the layout's id on the EditText, so every instance that shares a form
        // needs its own id.
        editText.setId(id);
    }
    
    public String getText(int inputId) {
        return editText.getText().toString();
    }
    
    @Override
    public void setValue(Object value) throws Exception {
        String text;
        try {
            // A non-String value throws, while null passes the cast.
            text = (String) value;
        }
        catch (ClassCastException e) {
            throw new Exception("The value of a " + 
                    this.getClass().getSimpleName() + " must be a String."); 
        }
        // Because text has the static type String, this calls the setValue(String) overload and
        // does not call this method again.
        setValue(text);
    }
    
    public void setValue(String value) {
        editText.setText(value);
    }
}
