/*
 * Shows an HTML page named by a URL extra inside a WebView, preferring a copy kept on local
 * storage. onCreate applies the skin images and title and maps the URL's file name to a storage
 * directory. Each onResume loads the local file if it exists. If the network is available, it then
 * starts RemoteHtmlTask with the same WebView, so the remote copy follows any local one on every
 * resume.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.tasks.RemoteHtmlTask;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;

import java.io.File;

public class HTMLViewerActivity extends BaseFragmentActivity {
    private PfSeedWebView webView;
    private FrameLayout browserContainer;
    private String url;
    private String fileName;
    private File htmlDirectory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AnalyticsHelper.trackCreate(this);
    	
        setFlurryEventName("Local HTML");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_viewer);
        String pageTitle = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The title stays empty unless the extra is present. A blank title is still set when
            // titles are not hidden.
            if (extras.getString("com.dradetia.pagetitle") != null) {
                pageTitle = extras.getString("com.dradetia.pagetitle");
            }

            // The URL extra is required, since the file name and storage directory are derived
            // from it in onCreate.
            url = extras.getString("com.dradetia.url");
        }
        
        Resources res = getResources();

        View layoutRoot = findViewById(R.id.html_viewer_layout_root);
        layoutRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(
                getSkinPathFormat(), "back_detail.png")));
        setRootView(layoutRoot);

        // Set custom Title area
        {
            getSupportActionBar().setBackgroundDrawable(
                    new BitmapDrawable(res, String.format(getSkinPathFormat(),
                            "back_title.png")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // With the HideTitles flag the title text is switched off. Otherwise it uses the
            // TitleColor setting.
            if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
                getSupportActionBar().setTitle(pageTitle);
                setTitleTextColor(
                        ColorUtils.parseColor(getSettings().getString(
                                "TitleColor", "FF40FF00")));
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        
        // Get the file name
        fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        String newFileName = fileName;
        // Now we have to use the file name to build the path
        int dotIndex = newFileName.lastIndexOf(".");
        // The directory is named after the file name without its last extension. For
        // ".../docs/page.html", fileName is "page.html" and the directory is "page". A name with
        // no dot is used whole.
        htmlDirectory = StorageUtils.getDirectory(this, "html", dotIndex >= 0 ? newFileName.substring(0, dotIndex) : newFileName, true, false);

        /* Initialize the WebView */
        browserContainer = (FrameLayout) findViewById(R.id.html_viewer_browser);
        webView = new PfSeedWebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(0);
        webView.setBackgroundColor(ColorUtils.parseColor(getSettings()
                .getString("WebViewColor", "00000000")));
        browserContainer.addView(webView);
        browserContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
    	AnalyticsHelper.trackResume(this);
        super.onResume();
        
        // Load the local HTML if it exists
        StringBuilder fileUri = new StringBuilder(htmlDirectory.getPath());
        fileUri.append("/");
        fileUri.append(fileName);
        
        File localFile = new File(fileUri.toString());
        if (localFile.exists()) {
        	fileUri.insert(0, "file:///");
        	webView.loadUrl(fileUri.toString());
        }
        
        // Runs on every resume, even when the local copy was just loaded.
        loadRemoteHtml();  
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        AnalyticsHelper.trackPause(this);
    }
    
	@Override
	public void onStop() {
		super.onStop();
    	
	    AnalyticsHelper.trackStop(this);
	}

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before destroy(), then nulled so onLowMemory
        // skips it.
        if (browserContainer != null) {
        	browserContainer.removeAllViews();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        AppHelper.releaseView(this.getRootView());
        this.setRootView((View) null);
        super.onDestroy();
        AnalyticsHelper.trackDestroy(this);
    }

    @Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();		
		}
	}

    private void loadRemoteHtml() {
        // Without a network only the local copy, if any, is shown, and the progress indicator is
        // not turned on.
        if (AppHelper.isNetworkAvailable(this)) {
            setSupportProgressBarIndeterminateVisibility(true);

            String[] params = { url };
            // The task receives the WebView itself, along with the page URL.
            new RemoteHtmlTask(webView).execute(params);
        }
    }

    @Override
    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    protected boolean showsScheduleAction() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
