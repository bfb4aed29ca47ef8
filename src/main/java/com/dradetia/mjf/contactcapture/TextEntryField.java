/*
 * A single text input that is also a FormEntry, submitting its current text under one entry key.
 * setEntryKey lets NameFields assign keys after construction. getEntryKey ignores its index so it
 * matches NameFields' indexed signature.
 */
package com.dradetia.mjf.contactcapture;

import android.content.Context;

import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.TextFormElement;

import java.util.HashMap;
import java.util.Map;

public class TextEntryField extends TextFormElement implements FormEntry
{
    protected String entryKey;

    public TextEntryField(Context context, LowerCasePreferences settings, String key, String hint, boolean required, int inputType)
    {
        super(context, settings, hint, required, inputType);

        entryKey = key;
    }

    public String getEntryKey(int index)
    {
        return entryKey;
    }

    @Override
    public Map<String, String> getEntries()
    {
        HashMap<String, String> data = new HashMap<String, String>();
        // Reads the live EditText text at call time, so the values are those present when the task
        // collects them.
        data.put(entryKey, editText.getText().toString());

        return data;
    }

    protected void setEntryKey(String value)
    {
        entryKey = value;
    }
}
