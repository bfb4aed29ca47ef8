/*
 * Two text fields shown as one form group, each submitted under its own key. createInputs builds
 * both TextEntryFields with empty keys because it receives no keys. The constructor sets the real
 * keys once super has filled inputs. getEntries returns one pair per field, read from each field's
 * key and its current value.
 */
package com.dradetia.mjf.contactcapture;

import android.content.Context;

import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.DualFormElement;
import com.dradetia.mjf.views.TextFormElement;

import java.util.HashMap;
import java.util.Map;

public class NameFields extends DualFormElement implements FormEntry
{
    public NameFields(Context context, LowerCasePreferences settings,
                      String key1, String hint1,
                      boolean required1, int inputType1,
                      String key2, String hint2,
                      boolean required2, int inputType2)
    {
        super(context, settings,
                hint1, required1, inputType1,
                hint2, required2, inputType2);

        ((TextEntryField)inputs[0]).setEntryKey(key1);
        ((TextEntryField)inputs[1]).setEntryKey(key2);
    }

    @Override
    protected void createInputs(
            TextFormElement[] inputs,
            Context context,
            LowerCasePreferences settings,
            String[] hints,
            boolean[] requires,
            int[] inputTypes)
    {
        inputs[0] = new TextEntryField(context, settings, "", hints[0], requires[0], inputTypes[0]);
        inputs[1] = new TextEntryField(context, settings, "", hints[1], requires[1], inputTypes[1]);
    }

    public String getEntryKey(int index)
    {
        // TextEntryField ignores the index, so this simply returns that field's single key.
        return ((TextEntryField)inputs[index]).getEntryKey(index);
    }

    public String getEntryValue(int index)
    {
        // The field value is cast to String for the posted map.
        return (String)getValue(index);
    }

    @Override
    public Map<String, String> getEntries()
    {
        // If both keys are equal, the second value replaces the first and only one pair is
        // returned.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(getEntryKey(0), getEntryValue(0));
        data.put(getEntryKey(1), getEntryValue(1));

        return data;
    }
}
