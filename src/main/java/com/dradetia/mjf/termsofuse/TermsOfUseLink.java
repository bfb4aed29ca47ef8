/*
 * A single link cell whose title comes from settings, falling back to a bundled string. Its URL
 * comes from TermsOfUseURL, which defaults to an empty string when unset; the fragment drops links
 * with an empty URL.
 */
package com.dradetia.mjf.termsofuse;

import android.content.Context;
import android.view.View;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.LinkCell;

/**
 * View for showing the terms of use link
 *
 */
public class TermsOfUseLink extends LinkCell implements View.OnClickListener {

    public TermsOfUseLink(Context context, LowerCasePreferences settings, String skinPath) {
        super(context, settings, skinPath);
        String title = settings.getValueOr("TermsOfUseLinkTitle", context.getString(R.string.toa_link_button_text));
        String url = settings.getString("TermsOfUseURL", "");

        this.bindNameAndUrl(title, url);
    }
}
