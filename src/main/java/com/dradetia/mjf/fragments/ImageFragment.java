/*
 * Shows one image by wrapping its URL in a small HTML page that a PfSeedWebView renders at full
 * width with zoom enabled. The URL is set through newInstance, saved with the instance state and
 * read back from it only when the field is null. onActivityCreated builds the page. The web view
 * is created in code and added to a container from the layout. onDestroy removes it from that
 * container and destroys it, and onLowMemory clears its memory cache while it exists.
 */
package com.dradetia.mjf.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;

public class ImageFragment extends AppBaseFragment {
    private PfSeedWebView webView;
    private ViewGroup container;
    private String imageUrl;
    private static final String STATE_IMAGE_URL = "imageUrl";

    /**
     * The URL is kept in a field and saved with the instance state, so it must be set before
     * onActivityCreated builds the page.
     */
    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        fragment.setImageUrl(url);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutId(R.layout.image_fragment);
        View view = inflater.inflate(getLayoutId(), container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container = (FrameLayout) getView().findViewById(R.id.image_fragment_web_container);

        webView = new PfSeedWebView(getActivity());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Without a stored ImageViewerBackgroundColor, the string 00000000 is parsed as the
        // background.
        webView.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("ImageViewerBackgroundColor", "00000000")));
        // An initial scale of 1, with overview mode and a wide viewport, makes the page start
        // zoomed out to its width instead of at full size.
        webView.setInitialScale(1);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        container.addView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The field wins; the saved bundle is consulted only when the field is null, for example
        // after the fragment is recreated by the system.
        if (imageUrl == null && savedInstanceState != null) {
            imageUrl = savedInstanceState.getString(STATE_IMAGE_URL);
        }
        String image = imageUrl;
        // The URL is HTML-escaped so quotes or angle brackets in it cannot break out of the src
        // attribute.
        String html = "<html><head><style type='text/css'> img{width:100%} </style></head>" + "<body><img src=\"" + TextUtils.htmlEncode(image) + "\"></body></html>";
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_IMAGE_URL, imageUrl);
    }

    @Override
    public void onDestroy() {
        // The web view is released first, then the root view is released and cleared, all before
        // the base class's onDestroy.
        releaseWebView();
        AppHelper.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (webView != null) {
            // Passing false clears only the in-memory cache and keeps files on disk.
            webView.clearCache(false);
            webView.freeMemory();
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Detaching before destroy keeps a destroyed view out of the hierarchy; nulling the field
     * makes later calls and onLowMemory skip it.
     */
    private void releaseWebView() {
        if (container != null) {
            container.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
