package com.dradetia.mjf.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Base class for form elements. Subclasses implement validation
 * (isValid()) and access to their values (getValue(int), setValue(Object)).
 */
abstract public class FormElement extends LinearLayout {
    protected LowerCasePreferences settings;
    protected String label;
    protected boolean required;
    protected int textColor;
    
    /**
     * Both detail colors are lower-cased so the equality check below ignores letter case, e.g.
     * "#FFFFFFFF" and "#ffffffff" count as the same color.
     */
    public FormElement(Context context, LowerCasePreferences settings, 
            String label, boolean required) {
        super(context);

        this.settings = settings;
        this.label = label;
        this.required = required;

        //all form elements use the same padding
        int pad = getResources().getDimensionPixelSize(R.dimen.fe_control_padding);
        setPadding(pad, pad, pad, pad);

        String detailTextColor = this.settings.getString("DetailTextColor", "#ff000000").toLowerCase();
        String detailContainerBackgroundColor = this.settings.getString("DetailContainerBackgroundColor", "#ffffffff").toLowerCase();
        
        //if text and background share a color, use black or white text instead
        if (detailTextColor.equals(detailContainerBackgroundColor)) {
            // Only a shared color ending in six zeros gets white text, e.g. "#ff000000"; any other
            // shared color gets black text.
            if (detailContainerBackgroundColor.endsWith("000000")) {
                textColor = ColorUtils.parseColor("#ffffffff");
            }
            else {
                textColor = ColorUtils.parseColor("#ff000000");
            }
        }
        else {
            textColor = ColorUtils.parseColor(detailTextColor);
        }

    }    

    public abstract boolean isValid();
    
    public void showError() {
        //move focus to the form element
        requestFocus();
    }
    
    /**
     * The index only matters for elements with several inputs.
     */
    public abstract Object getValue(int index);
    /**
     * Implementations throw when the value has the wrong type for the element.
     */
    public abstract void setValue(Object value) throws Exception;

    public String getLabel() {
        return label;
    }
}
