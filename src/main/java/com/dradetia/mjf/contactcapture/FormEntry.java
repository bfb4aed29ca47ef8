/*
 * Contract for one form group: validation, showing errors, and submitted key/value pairs.
 */
package com.dradetia.mjf.contactcapture;

import java.util.Map;

public interface FormEntry
{
    public void showError();

    public boolean isValid();

    public Map<String,String> getEntries();
}
