/*
 * Places two text inputs side by side in one row, each taking half the width. It links their focus
 * so that moving right or down from the first goes to the second and moving left or up goes back.
 * Validation checks both inputs, records which one should get focus, and showError moves focus
 * there. Values are read one input at a time by index and written as a String array.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

public class DualFormElement extends FormElement {

    protected TextFormElement[] inputs;
    protected int focusIndex;
    
    public DualFormElement(Context context, LowerCasePreferences webViewSettings, String label1, 
            boolean required1, int inputType1, String label2, 
            boolean required2, int inputType2) {
        
        // The outer element has no label of its own and counts as required when either input is.
        super(context, webViewSettings, "", (required1 || required2));
        
        setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum of 2, together with a weight of 1 on each child, splits the row into
        // equal halves.
        setWeightSum(2);
        
        setEnabled(false);
        
        LayoutParams childParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

        // Each input pads only its inner edge by this amount, so the gap between the two inputs is
        // twice this value.
        int quarterPad = AppHelper.dpToPx(3, context);

        inputs = new TextFormElement[2];

        createInputs(inputs, 
                context,
                webViewSettings,
                new String[] { label1, label2 }, 
                new boolean[] { required1, required2 },
                new int[] { inputType1, inputType2 });

        //add padding to the insides of each child so they have a 
        //gap between them
        inputs[0].setPadding(0, 0, quarterPad, 0);
        // The ids 100 and 101 are what setNextFocus and setPrevFocus point at below, so they have
        // to match those calls.
        inputs[0].setInputId(100);

        inputs[1].setPadding(quarterPad, 0, 0, 0);
        inputs[1].setInputId(101);

        inputs[1].setInputId(101);
        
        addView(inputs[0], childParams);
        addView(inputs[1], childParams);
        
        // From the first input, moving down or right goes to the second input, and from the
        // second, moving up or left goes back to the first.
        inputs[0].setNextFocus(101);

        inputs[1].setPrevFocus(100);

    }
    
    protected void createInputs(TextFormElement[] inputs, 
            Context context,
            LowerCasePreferences webViewSettings, 
            String[] labels, 
            boolean[] requiredFlags, 
            int[] inputTypes) {
        // Subclasses can override this to build different inputs, but the method has to fill both
        // slots because the constructor uses both right after it returns.
        inputs[0] = new TextFormElement(getContext(), settings,
                labels[0],
                requiredFlags[0],
                inputTypes[0]);

        inputs[1] = new TextFormElement(context, webViewSettings,
                labels[1],
                requiredFlags[1],
                inputTypes[1]);
    }

    @Override
    public boolean isValid() {
        // When both inputs fail, focusIndex stays 0 and both inputs show their errors.
        if (!inputs[0].isValid()) {
            focusIndex = 0;
            //validate the second input too so it shows its error as well
            inputs[1].isValid();
        }
        else if (!inputs[1].isValid()) {
            focusIndex = 1;
        }
        else {
            return true;
        }

        return false;
    }

    @Override
    public void showError() {
        // This uses the focusIndex from the last failed isValid call. Before any failure the
        // field's default of 0 applies.
        inputs[focusIndex].requestFocus();
    }
    
    @Override
    public Object getValue(int index) {
        // Only index 0 or 1 is valid, and any other index goes past the end of the array.
        String value = inputs[index].getText(index);
        return value;
    }
    
    @Override
    public void setValue(Object value) throws Exception {
        String[] array;
        try {
            array = (String[]) value;
        }
        catch (ClassCastException e) {
            throw new Exception("The value of a " + 
                    this.getClass().getSimpleName() + " must be a string array."); 
        }
        setValues(array);
    }
    
    public void setValues(String[] values) throws Exception {
        // Entries after the second are ignored, so {"a", "b", "c"} sets "a" and "b".
        if (values.length < 2) {
            throw new Exception("The string array passed to " + 
                    DualFormElement.class.getSimpleName() + 
                    " must contain at least two String objects."); 
        }
        inputs[0].setValue(values[0]);
        inputs[1].setValue(values[1]);
    }
    
    
}
