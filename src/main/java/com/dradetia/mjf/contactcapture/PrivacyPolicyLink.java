/*
 * A link cell whose URL comes from the PrivacyPolicyURL setting, defaulting to an empty string.
 * The fragment drops cells with an empty URL, so an unset policy hides it.
 */
package com.dradetia.mjf.contactcapture;

import android.content.Context;

import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.LinkCell;

public class PrivacyPolicyLink extends LinkCell
{
    public PrivacyPolicyLink(Context context, LowerCasePreferences settings, String skinPath)
    {
        this(context, settings, skinPath, "View our privacy policy", settings.getString("PrivacyPolicyURL", ""));
    }

    public PrivacyPolicyLink(Context context, LowerCasePreferences settings, String skinPath, String name, String dataUrl)
    {
        super(context, settings, skinPath, name, dataUrl);
    }
}
