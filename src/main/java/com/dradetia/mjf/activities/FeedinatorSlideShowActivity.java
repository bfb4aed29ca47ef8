/*
 * Shows a slideshow in a WebView, built from a feed JSON file and an HTML template kept on local
 * storage. onCreate works out the feed's folder from the file URI extra and starts two loads. The
 * local load (source 1) reports back through onFeedLoaded. The cloud fetch (source 2) reports back
 * only when no local copy existed yet, and its result then starts the local load. A type 1 result
 * puts the feed content and the current slide position into the template and loads it. The slide
 * position is saved across recreation and handed back to the caller on Back.
 */
package com.dradetia.mjf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.FeedCallback;
import com.dradetia.mjf.tasks.FeedFetchTask;
import com.dradetia.mjf.tasks.LocalFeedTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FeedinatorSlideShowActivity extends BaseFragmentActivity implements FeedCallback {
    private PfSeedWebView webView;
    private FrameLayout browserContainer;

    private ProgressDialog progressDialog;
    private String folderName;
    private String jsonFileName;
    private int clientEventId;
    private boolean useDescription;
    /**
     * Starts from the intent extra, is replaced by the saved value on recreation, is written into
     * the page script, and is returned on Back.
     */
    private int slidePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AnalyticsHelper.trackCreate(this);

        setFlurryEventName("Slideshow");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow);

        final Bundle extras = getIntent().getExtras();
        final String fileUri = extras.getString("com.dradetia.fileuri");
        // The folder is the text after the last "feeds" up to and including the last slash. For
        // ".../feeds/abc/feed.json" this gives "/abc/", which is used both as a storage subfolder
        // and inside the cloud URL.
        folderName = fileUri.substring(fileUri.lastIndexOf("feeds") + 5, fileUri.lastIndexOf("/") + 1);
        jsonFileName = "feed.json";
        // Used to select the local storage directory and passed along to the cloud fetch; it
        // defaults to 0 when the setting is absent.
        clientEventId = getSettings().getInt("ClientEventID", 0);

        // With a local copy, the local load drives the display, and the cloud fetch gets a null
        // callback. Without one, the cloud fetch reports back and its type 2 result triggers the
        // local load in onFeedLoaded.
        if (loadLocalFeed(fileUri)) {
        	// There's a local copy, so try to get remote
        	loadFeed(folderName, jsonFileName, null, 2L, false);
        } else {
        	// There's no local copy, so have to wait for one
        	loadFeed(folderName, jsonFileName, this, 2L, false);
        }

        useDescription = extras.getBoolean("com.dradetia.use_desc", false);
        slidePosition = extras.getInt("com.dradetia.slideshow_position", 0);
        // A saved position from a recreated activity wins over the one the caller passed in.
        if (savedInstanceState != null) {
        	slidePosition = savedInstanceState.getInt("currentPosition",
                    slidePosition);
        }

        this.setRootView((View) findViewById(R.id.slideshow_layout_root));
        /* Initialize the WebView */
        browserContainer = (FrameLayout) findViewById(R.id.slideshow_browser);
        webView = new PfSeedWebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setInitialScale(0);
        webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
        // The page can reach this object under the global name androidSlideshow.
        webView.addJavascriptInterface(new SlideshowInterface(),
                "androidSlideshow");
        browserContainer.addView(webView);
        browserContainer.setVisibility(View.VISIBLE);
        // The dialog is cancelable, and cancelling it finishes the activity. It is dismissed only
        // in onFeedLoaded for a type 1 result.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true,
                true);
        progressDialog.setOnCancelListener(cancelListener);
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
    public void onResume() {
    	AnalyticsHelper.trackResume(this);
        super.onResume();

    }

    /**
     * Android Activity Lifecycle Methods
     */

    @Override
    protected void onDestroy() {
    	AnalyticsHelper.trackDestroy(this);

        // The WebView is taken out of its container before destroy() is called, and the field is
        // then nulled so onLowMemory skips it.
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
    }

    @Override
    public void onLowMemory() {
        if (webView != null) {
            webView.clearCache(false);
            webView.freeMemory();
        }
    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate under the same key.
        outState.putInt("currentPosition", slidePosition);
    }

    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    protected PfSeedWebView getWebView() {
        return webView;
    }

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by the default behaviour so the caller receives the
        // current position under the same extra key it used to pass the starting position.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // return the current selected image to be centered
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.dradetia.slideshow_position",
                    slidePosition);
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    final class SlideshowInterface {
    }

    /**
     * Only checks that the given file exists. loadFeed then looks for feed.json again, in the
     * directory it builds itself.
     */
    private Boolean loadLocalFeed(String fileUri) {
    	File feedFile = new File(fileUri);
    	if (feedFile.exists()) {
		    loadFeed(folderName, jsonFileName, this, 1L, false);
		    return true;
    	} else {
    		return false;
    	}
    }
    
	/**
	 * The generic name parameters are cast to String, so callers must pass strings. dataSource is
	 * unboxed when compared, so a null value throws, and any value other than 1 or 2 does nothing.
	 */
	public <T> void loadFeed(T folderName, T jsonFileName, FeedCallback callback, Long dataSource, boolean usePreviousEtag) {	
		// Only need to handle local or cloud
    	if (dataSource == 1L) {
    		// The local path is the storage directory for this client event id under "feeds" plus
    		// the folder name.
    		final File storageDir =  StorageUtils.getDirectory(this, clientEventId,  "feeds", (String) folderName, true, true);
    		File file = new File(storageDir, (String) jsonFileName);
    		
    		// Load the feed
    		if (file.exists()) {	
    			// When the file is missing, no task runs and no callback fires, so the progress
    			// dialog stays up until the user cancels it.
    			new LocalFeedTask(callback).execute((File) file, (Long) dataSource);
    		}
    	} else if (dataSource == 2L) {
    		new FeedFetchTask(callback).execute(getSettings().getString("CloudDirectory", "") + "Feeds" + (String) folderName + (String) jsonFileName, dataSource, (String) "", clientEventId);
    	}


	}

	@Override
	public <T> void onFeedError(T error) {
		// No other error is handled, and the progress dialog is left showing.
		if (error == FeedFetchTask.FeedTaskError.NoDataConnection) {
			AppHelper.checkNetwork(this);
    	}
	}

	@Override
	public <T> void onFeedLoaded(T result) {
		FeedResult r = (FeedResult) result;
		// Type 1 is a local load whose content becomes page script. Type 2 is a finished cloud
		// fetch, which is reached only when this activity was passed as its callback.
		if (r.feedId == 1L) {
			String script = r.content;
			try {
	            // With blank content, no page is loaded, but the dialog below is still dismissed.
	            if (!StringUtils.isBlank(script)) {
	                
	                String folderPath = StorageUtils.getDirectory(this, "slideshow", null, true, false).getPath();
	               
			        StringBuilder localPath = new StringBuilder();
			        localPath.append(folderPath);
			        localPath.append("/slideshow.html");
	
			        BufferedReader reader = null;
			        try {
		            	FileReader bf = new FileReader(localPath.toString());
		            	reader = new BufferedReader(bf);
		            	StringBuilder text = new StringBuilder();
		            	String line;
		            	
		            	// readLine drops line endings, so a newline is added back to keep the
		            	// template's line structure.
		            	while ((line = reader.readLine()) != null) { 
		            		text.append(line);
		            		text.append('\n');
		            	}
		            	
		            	final String search = "%%javascript%%";
		            	
		            	int start = text.indexOf(search);
		            	
		            	// With slidePosition 3 this yields "slideshowPosition = 3;". It is
		            	// appended right after the feed script.
		            	String fullScript = String.format("slideshowPosition = %1$s;",
		                        slidePosition);
		            	
		            	// Only the first placeholder is replaced. Without one, the template loads
		            	// unchanged.
		            	if (start != -1) {
		            		text.replace(start, start + search.length(), script + fullScript);
		            	}
		            	
		            	
		            	
		            	// The base URL is the slideshow folder, so relative links in the template
		            	// resolve to files beside slideshow.html.
		            	getWebView().loadDataWithBaseURL("file:///" + folderPath + "/", text.toString(), "text/html", "UTF-8", null);
			        } catch (Exception ex) {
			        	ex.printStackTrace();
			        } finally {
			        	AppHelper.closeQuietly(reader);
			        }
	            }
	            
	            // Reached whether or not the template was read, because read errors are caught
	            // inside.
	            if ((getProgressDialog() != null && getProgressDialog()
	                    .isShowing())) {
	                getProgressDialog().dismiss();
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
		} else if (r.feedId == 2L) {
			// After a cloud fetch, the feed is read from local storage, taking the same path as a
			// local load.
			loadFeed(folderName, jsonFileName, this, 1L, false);
		}
	}
}
