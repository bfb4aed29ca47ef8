/*
 * Builds a form element around a single check box that sits inside a bordered container and has an
 * error icon next to it. The constructor inflates the layout, colours the border and background
 * with fixed values, and adds a list-item check box that reports clicks back to this element.
 * isValid shows the icon when the element is required and unchecked, and any click on the check
 * box hides the icon again. Values are read and written as Booleans.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class CheckBoxFormElement extends FormElement implements CheckBoxListItemView.CheckBoxListener {
    protected CheckBoxListItemView checkBox;
    protected ImageView errorIcon;
    
    public CheckBoxFormElement(Context context, LowerCasePreferences wvSettings, String label,
            boolean required, String checkedImageUrl) {
        
        super(context, wvSettings, label, required);
        
        inflate(getContext(), R.layout.form_element_checkbox, this);

        //Set the border and container to the appropriate colors
        findViewById(R.id.fe_checkbox_border)
            .setBackgroundColor(ColorUtils.parseColor("#ff50595f"));

        findViewById(R.id.fe_checkbox_background)
            .setBackgroundColor(ColorUtils.parseColor("#ffffffff"));

        //Add the actual check box and populate it with the appropriate data
        checkBox = (CheckBoxListItemView) inflate(getContext(), R.layout.checkbox_list_item, null);
                
        // This element is passed as the listener, so onItemClick below runs for clicks on the
        // check box; the id is fixed at 0 because there is only one box.
        checkBox.bindCheckBox(this, Integer.valueOf(0), checkedImageUrl, 
                Boolean.valueOf(false), label, Boolean.valueOf(false));

        ViewGroup cbHolder = (ViewGroup) findViewById(R.id.fe_checkbox);
        cbHolder.addView(checkBox);

        //hook up the error icon so we can show it when validation fails
        errorIcon = (ImageView) findViewById(R.id.fe_checkbox_error);
    }
    
    @Override
    public boolean isValid() {
        // Only a required, unchecked box fails. An optional box always passes and has its icon
        // hidden.
        if (required && !checkBox.getCheckedState()) {
            errorIcon.setVisibility(View.VISIBLE);
            return false;
        }
        else {
            errorIcon.setVisibility(View.GONE);
            return true;
        }
    }
    
    @Override
    public void onItemClick(CheckBoxListItemView listItemView, Integer id) {
        // A click only hides the icon and does not check validity again, so the icon comes back
        // only on the next isValid call.
        errorIcon.setVisibility(View.GONE);
    }

    @Override
    public Object getValue(int index) {
        Boolean checked = checkBox.getCheckedState();
        return checked;
    }

    @Override
    public void setValue(Object value) throws Exception {
        Boolean checked;
        try {
            // A non-Boolean value throws here, while null passes the cast and reaches setChecked
            // unchanged.
            checked = (Boolean) value;
        }
        catch (ClassCastException e) {
            throw new Exception("The value of a " + 
                    this.getClass().getSimpleName() + " must be a Boolean."); 
        }
        setChecked(checked);
    }
    
    public void setChecked(Boolean checked) {
        checkBox.setCheckedState(checked);
        // The image is updated only after the new state has been stored.
        checkBox.updateCheckImage();
    }
    
}
