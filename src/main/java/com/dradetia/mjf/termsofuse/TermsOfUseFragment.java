/*
 * Builds the terms-of-use panel once the activity exists: a skin logo, a title and preview text
 * coloured from settings, the configured links, and an accept button. All five loaders read the
 * root view stored in onCreateView and the shared settings, so they only work after the view has
 * been created. Accepting stores a flag in the settings, returns RESULT_OK to the hosting activity
 * and finishes it.
 */
package com.dradetia.mjf.termsofuse;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.fragments.AppBaseFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.views.GenericImageViewButton;
import com.dradetia.mjf.views.LinkCell;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Terms Of Use Fragment
 *
 */
public class TermsOfUseFragment extends AppBaseFragment {

    /**
     * Rebuilt by createLinks on each loadLinks call; it holds every candidate link, including ones
     * later skipped because their URL is empty.
     */
    protected LinkCell[] links;

    protected void createLinks() {
        this.links = new LinkCell[]{
                new TermsOfUseLink(this.getActivity(), this.getSettings(), this.getSkinPath()),
        };
    }

    public TermsOfUseFragment() {
        super();
        // The layout id fixed here is read back in onCreateView.
        this.setLayoutId(R.layout.terms_of_use_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(this.getLayoutId(), container, false);
        this.setRootView(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.loadLogo();
        this.loadTitle();
        this.loadPreview();
        this.loadLinks();
        this.loadAcceptButton();
    }

    protected void loadLogo() {
        LogoImageView imgLogo = (LogoImageView) this.getView().findViewById(R.id.tou_logo);
        String logoPath = String.format(this.getSkinPath(), "menu_logo.png");

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is decoded, so outHeight is known without loading the bitmap;
            // a missing file throws FileNotFoundException and the logo is hidden instead.
            options.inJustDecodeBounds = true;
            AppHelper.decodeBounds(logoPath, options);
            // The view fills the parent's width, and its height is the image's pixel height scaled
            // for the screen density.
            imgLogo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AppHelper.scaleForDensity(options.outHeight, this.getActivity())));

            imgLogo.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
            imgLogo.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException fnfex) {
            imgLogo.setVisibility(View.GONE);
        }
    }

    protected void loadTitle() {
        TextView txtTitle = (TextView) this.getView().findViewById(R.id.tou_title);
        // getValueOr falls back to the bundled string when the setting is absent; the colour falls
        // back to opaque black.
        txtTitle.setText(this.getSettings().getValueOr("TermsOfUseTitle", this.getString(R.string.toa_title)));
        txtTitle.setTextColor(ColorUtils.parseColor(this.getSettings().getString("DetailTitleTextColor", "#ff000000")));
    }

    protected void loadPreview() {
        TextView txtPreview = (TextView) this.getView().findViewById(R.id.tou_preview);
        txtPreview.setText(this.getSettings().getValueOr("TermsOfUseText", this.getString(R.string.toa_preview)));
        txtPreview.setTextColor(ColorUtils.parseColor(this.getSettings().getString("DetailTextColor", "#ff000000")));
        txtPreview.setBackgroundColor(ColorUtils.parseColor(this.getSettings().getString("DetailContainerBackgroundColor", "#ffffffff")));

        this.getView().findViewById(R.id.tou_preview_border).setBackgroundColor(ColorUtils.parseColor(this.getSettings().getString("DetailContainerBorderColor", "#ff474747")));
    }

    protected void loadLinks() {
        this.createLinks();

        LinearLayout linksLayout = (LinearLayout) this.getView().findViewById(R.id.tou_links_layout);
        linksLayout.setBackgroundColor(ColorUtils.parseColor(this.getSettings().getString("DetailContainerBackgroundColor", "#ffffffff")));

        List<LinkCell> enabledLinks = new ArrayList<LinkCell>();

        for (LinkCell link : this.links) {
            // A link whose data URL is empty counts as disabled and is left out.
            if (!link.getDataUrl().isEmpty()) {
                enabledLinks.add(link);
            }
        }

        // With no enabled link, the whole links area is hidden.
        if (enabledLinks.size() <= 0) {
            linksLayout.setVisibility(View.GONE);
        } else {
            linksLayout.setVisibility(View.VISIBLE);

            int borderColor = ColorUtils.parseColor(this.getSettings().getString("DetailTextColor", "#FF474747"));
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    this.getResources().getDimensionPixelSize(R.dimen.tou_links_border_size));

            this.getView().findViewById(R.id.tou_links_border).setBackgroundColor(ColorUtils.parseColor(this.getSettings().getString("DetailContainerBorderColor", "#ff474747")));

            for (int i = 0; i < enabledLinks.size(); i++) {
                linksLayout.addView(enabledLinks.get(i));

                // A separator goes only between consecutive links, so three links produce link,
                // border, link, border, link, and one link gets no border.
                if (i < enabledLinks.size() - 1) {
                    View border = new View(this.getActivity());
                    // All separators share this one LayoutParams object, with a height taken from
                    // the tou_links_border_size dimension.
                    border.setLayoutParams(lineParams);
                    border.setBackgroundColor(borderColor);
                    linksLayout.addView(border);
                }
            }
        }
    }

    protected void loadAcceptButton() {
        TextView txtAcceptButtonText = (TextView) this.getView().findViewById(R.id.tou_accept_button_text);
        txtAcceptButtonText.setTextColor(ColorUtils.parseColor(this.getSettings().getString("ButtonTextColor", "ff000000")));

        GenericImageViewButton acceptButton = (GenericImageViewButton) this.getView().findViewById(R.id.tou_accept_button);
        acceptButton.setEnabled(true);
        acceptButton.setImageDrawable(new BitmapDrawable(getResources(), String.format(this.getSkinPath(), "button.png")));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { acceptTerms(); }
        });
    }

    protected void acceptTerms() {
        // commit writes the flag synchronously, so the accepted state is stored before the result
        // is set and the activity finishes.
        this.getSettings().edit().putBoolean("com.dradetia.mjf.termsofuse.accepted", true).commit();
        // A caller that started this screen for a result receives RESULT_OK.
        this.getActivity().setResult(Activity.RESULT_OK);
        this.getActivity().finish();
    }
}
