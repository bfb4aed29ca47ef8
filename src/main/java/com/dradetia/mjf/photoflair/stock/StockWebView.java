/*
 * Hosts a web page that lists stock photos and turns its JavaScript signals into app actions.
 * Setup reads an HTML file from the app's asset storage folder and loads it with a file base URL
 * in that folder, so the page's relative links resolve there. Prompts and followed links feed
 * handleUrl, which opens a chosen stock image in the editor; an alert carrying an image data URL
 * hands the image to the activity and moves to the complete screen.
 */
package com.dradetia.mjf.photoflair.stock;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.util.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class StockWebView extends LinearLayout {

	private FrameLayout mapViewContainer;
	private PfSeedWebView webView;
	private FrameLayout webContainer;
	private String fileName;
	private File cacheDir;
	private BasePhotoFlairActivity activity;
	private BaseFragment fragment;
	private final int defaultWidth = 320;
	private int defaultHeight = 320;
	
	/**
	 * The context must be a BasePhotoFlairActivity, and the fragment must be a StockPhotosFragment
	 * for the alert handler's cast to succeed.
	 */
	public StockWebView(Context context, BaseFragment fragment) {
		super(context);
		this.fragment = fragment;
		this.activity = (BasePhotoFlairActivity) context;
		this.setGravity(Gravity.CENTER);
		setupWebView();
	}
	
	public void setupWebView() {
		// The storage folder becomes the cache dir; the HTML path and the base URL below are both
		// built from it.
		File file = AssetStorage.getStorageDir(getContext(), AssetStorage.getRootFolderName(), false);
		setCacheDir(file);
		
		PfSeedWebView wv = new PfSeedWebView(getContext());
		setWebView(wv);
		wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);
		// A fully transparent background lets whatever is behind the page show through.
		wv.setBackgroundColor(0x00000000);
		wv.getSettings().setGeolocationDatabasePath("/data/data/com.example.photoapp");
		this.addView(wv);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Every prompt is confirmed and reported handled, so no prompt dialog appears;
				// messages starting with debug are only logged, all others are treated as action
				// URLs.
				if (message.startsWith("debug")){
					Log.e("DEBUG TIME", message);
					result.confirm();
				}
				else{
					handleUrl(message);
					result.confirm();
				}
				
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				 // Grants geolocation to any origin that asks, without keeping the grant.
				 callback.invoke(origin, true, false);
		         return;
			}
			
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.e("DEBUG TIME", consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			};

		    @Override
		    public void onConsoleMessage(String message, int lineNumber,
		                                 String sourceID) {
		    	Log.e("DEBUG TIME", message);
		    }
		    
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message,
		            JsResult result) {
		    	Log.e("DEBUG TIME", message);

		    	// A data URL in the alert carries the finished image
		    	if (message.startsWith("data:image")){
		    		// The data URL is passed whole to the activity before the screen changes.
		    		activity.setImageFromBase64(message);
		    		((StockPhotosFragment)fragment).showCompleteScreen();
		    		result.confirm();

		    		return true;
		    	}
		    	else
		    		return super.onJsAlert(view, url, message, result);
		    }
		    
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows goes to handleUrl, and returning true stops the
				// WebView from loading it itself.
				handleUrl(url);
				return true;
			}
		});
		
		StringBuilder sb = new StringBuilder(getCacheDir().getPath());
		sb.append("/");
		sb.append(AppConstants.stockHtmlFileName);
		StringBuilder tUrl = new StringBuilder("/" + AppConstants.stockHtmlFileName);
		tUrl.append("?"+"bt"+"="+"1");
		String url = "file:///"+file.getPath()+tUrl.toString();
		
		File file2 = new File(getCacheDir().getPath(), String.format(".%1$s_completed", AppConstants.photoflairHtmlFileName));
		FileReader fr = null;
		try {
			// The file is read line by line, each line rejoined with a newline, and loaded as
			// UTF-8 text/html; if it is missing, nothing is loaded and the view stays blank.
			fr = new FileReader(sb.toString());
			BufferedReader reader = new BufferedReader(fr);
	        StringBuilder builder =  new StringBuilder();
	        String read = null;
	        String NEW_LINE = "\n";
	        
			while((read = reader.readLine()) != null) {
	            builder.append(read).append(NEW_LINE);    
	        }
			
			activity.getSearchQuery();

			String html = builder.toString();
			wv.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);

		} catch (FileNotFoundException e) {
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AppHelper.closeQuietly(fr);
		}
	}
	
	/**
	 * Strips a fixed prefix, turns ? and encoded slashes into /, then splits on /. Example:
	 * action/pickStockImage?folder=abc/img.jpg gives tokens action, pickStockImage, folder=abc and
	 * img.jpg, so folderName is abc and abc/img.jpg is formatted into the stock photos path
	 * pattern. URLs whose first two tokens differ, ignoring case, do nothing.
	 */
	protected void handleUrl(String url) {
		url = url.replace("http://app.example/", "");
		url = url.replace("?", "/");
		url = url.replace("%2F", "/");
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
		splitter.setString(url);
		String next = splitter.next();
		getResources();
		if (next.equalsIgnoreCase("action")){
			next = splitter.next();
			if (next.equalsIgnoreCase("pickStockImage")){
				next = splitter.next();
				String folderName = next.substring(next.lastIndexOf("=") + 1);
				next = splitter.next();
				AssetStorage.getStockPhotosPathPattern(activity);
				// Both names must be single path segments, neither . nor .., or the URL is
				// ignored.
				if (!isPlainName(folderName) || !isPlainName(next)) {
					return;
				}
				openImageFile(new File(String.format(AssetStorage.getStockPhotosPathPattern(activity), folderName + "/" + next)));
			}
		}
	}
	
	private static boolean isPlainName(String name) {
		return name != null && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * A null or missing file is ignored; otherwise the activity receives the file and switches to
	 * the editor.
	 */
	protected void openImageFile(File imgFile) {
		if (imgFile != null && imgFile.exists()) {
			 activity.setImageFile(imgFile);
			 activity.showScreen(Screen.EDITOR, fragment);
		}
	
	}

	public FrameLayout getMapViewContainer() {
		return mapViewContainer;
	}

	public void setWebView(PfSeedWebView webView) {
		this.webView = webView;
	}

	public PfSeedWebView getWebView() {
		return webView;
	}

	public void setWebContainer(FrameLayout webContainer) {
		this.webContainer = webContainer;
	}

	public FrameLayout getWebContainer() {
		return webContainer;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * Clears the WebView's resource cache; with false its disk files are kept.
	 */
	public void clearWebCache() {
		getWebView().clearCache(false);
	}

	protected String getBase64Image() {
		return "";
	}

}
