/*
 * A full-width web view, fixed at 300 dp tall, that loads one address with JavaScript on.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dradetia.mjf.photoflair.controls.PfSeedWebView;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * A web page embedded in a detail page; links open inside it.
 */
public class WebPageView extends FrameLayout {

	public WebPageView(Context context, LowerCasePreferences settings, String url) {
		super(context);
		WebView web = new PfSeedWebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading in this view instead of handing them
		// to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, AppHelper.dpToPx(300, context)));
	}
}
