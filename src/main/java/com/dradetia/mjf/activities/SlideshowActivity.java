/*
 * Shows a full-screen web slideshow: the link from the launching intent is fetched by a content
 * task on every resume, and the returned script is spliced into a local HTML template together
 * with the starting slide position. The finished page is loaded into a web view built in onCreate
 * and exposed to page script through a bridge object. A cancelable progress dialog covers loading;
 * cancelling it closes the screen. The position comes from the intent extra or saved state, is
 * saved again on rotation, and is handed back to the caller as the activity result when Back is
 * pressed.
 */
package com.dradetia.mjf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.fragments.dialogs.NetworkDialog;
import com.dradetia.mjf.models.Feed;
import com.dradetia.mjf.tasks.ContentTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Activity for displaying a slideshow with app content.
 * The loaded content is merged into the slideshow.html template in the slideshow directory.
 */
public class SlideshowActivity extends BaseFragmentActivity {
    private ProgressDialog progressDialog;
    private File slideshowDir;
    private FrameLayout browserLayout;
    private PfSeedWebView webView;
    private String link;
    /**
     * Slide index written into the page script and returned to the caller; it defaults to 0 when
     * the extra is absent.
     */
    private int position;
    private boolean useDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsHelper.trackCreate(this);
        setFlurryEventName("Slideshow");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slideshow);

        Bundle bundle = getIntent().getExtras();
        link = bundle.getString("com.dradetia.link");
        useDescription = bundle.getBoolean("com.dradetia.use_desc", false);
        // getExtras() is used without a null check, so this screen must be started with extras.
        position = bundle.getInt("com.dradetia.slideshow_position", 0);

        // On recreation the saved "currentPosition" wins over the intent extra, keeping the slide
        // index across rotation.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("currentPosition", position);
        }

        setRootView(findViewById(R.id.slideshow_layout_root));
        slideshowDir = StorageUtils.getDirectory(this, "slideshow", true, false);
        browserLayout = (FrameLayout) findViewById(R.id.slideshow_browser);
        // The web view is built in code and placed in browserLayout, which onDestroy empties
        // before destroying the view.
        webView = new PfSeedWebView(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(0);
        webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
        // Registered before any page is loaded, so script in the slideshow page can reach the
        // object as window.androidSlideshow.
        webView.addJavascriptInterface(new SlideshowBridge(), "androidSlideshow");
        browserLayout.addView(webView);
        browserLayout.setVisibility(View.VISIBLE);

        // Indeterminate and cancelable; a cancel goes to cancelListener, which finishes the
        // activity.
        progressDialog = ProgressDialog.show(SlideshowActivity.this, "", "Loading...", true, true);
        progressDialog.setOnCancelListener(cancelListener);
    }

    @Override
    public void onResume() {
        AnalyticsHelper.trackResume(this);
        super.onResume();

        // A new load task runs on each resume, including a return from another screen. Without a
        // network only the dialog is shown and the progress dialog stays up.
        if (AppHelper.isNetworkAvailable(this)) {
            // The link is wrapped in a Feed whose id, name and last value are filler; only the
            // link matters to the load task here.
            Feed feed = new Feed(-1L, "name", link, -1);
            createLoadTask().execute(new Feed[]{feed});
        } else {
            NetworkDialog.newInstance().show(getSupportFragmentManager(), "dialog");
        }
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
        // The web view is detached from its parent before destroy() and the field is nulled, so
        // onLowMemory skips it afterwards.
        if (browserLayout != null) {
            browserLayout.removeAllViews();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        AppHelper.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        AnalyticsHelper.trackDestroy(this);
    }

    /**
     * On low memory, tell the web view to release.
     */
    @Override
    public void onLowMemory() {
        if (webView != null) {
            // false clears only the in-memory cache and keeps cached files on disk.
            webView.clearCache(false);
            webView.freeMemory();
        }
    }

    /*
     * Functional implementation methods.
     */

    /**
     * Cancel listener for the loading dialog.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        /**
         * When cancelled, finish the activity.
         * @param dialog - The dialog being cancelled.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            SlideshowActivity.this.finish();
        }
    };

    /*
     * Overrides for the loader.
     */

    /**
     * Create a loader to load the slideshow.
     * @return - A slideshow loader.
     */
    protected ContentTask createLoadTask() {
        return new SlideshowLoader();
    }

    /**
     * Turns the content task's result, used as a String, into the page shown in the web view.
     */
    protected class SlideshowLoader extends ContentTask {
        /**
         * Once the content is retrieved, display it in the web browser.
         * @param feedResult - The content retrieved.
         */
        @Override
        protected void onPostExecute(Object feedResult) {
            loadHtml((String) feedResult);
        }

        protected void loadHtml(String result) {
            try {
                // A blank result skips the template entirely, but the progress dialog below is
                // still dismissed.
                if (!StringUtils.isBlank(result)) {
                    StringBuilder htmlPath = new StringBuilder(
                            SlideshowActivity.this.getSlideshowDir().getPath());
                    htmlPath.append("/slideshow.html");

                    BufferedReader brin = null;
                    try {
                        FileReader fin = new FileReader(htmlPath.toString());
                        brin = new BufferedReader(fin);

                        StringBuilder buffer = new StringBuilder();
                        String line;

                        // readLine drops line endings, so '\n' is put back to keep the template's
                        // lines apart.
                        while ((line = brin.readLine()) != null) {
                            buffer.append(line).append('\n');
                        }

                        // Inject the loaded script and the starting position into the template.
                        int javascriptIndex = buffer.indexOf("%%javascript%%");
                        // With position 3 this yields "slideshowPosition = 3;", which is appended
                        // after the loaded script so the page sees both.
                        String javascript = String.format("slideshowPosition = %1$s;",
                                SlideshowActivity.this.position);

                        // Only the first placeholder is replaced; a template without one is loaded
                        // unchanged, with neither the script nor the position.
                        if (javascriptIndex != -1) {
                            buffer.replace(javascriptIndex,
                                    javascriptIndex + "%%javascript%%".length(), result + javascript);
                        }

                        // The base URL points at the slideshow directory, so relative references
                        // in the template resolve against files stored there.
                        SlideshowActivity.this.getWebView().loadDataWithBaseURL(
                                "file:///" + SlideshowActivity.this.getSlideshowDir().getPath() + "/",
                                buffer.toString(), "text/html", "UTF-8", null);
                    } catch (Exception err) {
                        // A missing or unreadable template is only logged; nothing is shown, but
                        // the dialog is still dismissed.
                        err.printStackTrace();
                    } finally {
                        AppHelper.closeQuietly(brin);
                    }
                }

                // Kept outside the inner try so the dialog closes whether loading worked, failed
                // or was skipped.
                if (SlideshowActivity.this.getProgressDialog() != null &&
                        SlideshowActivity.this.getProgressDialog().isShowing()) {
                    SlideshowActivity.this.getProgressDialog().dismiss();
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * JavaScript interface exposed to the slideshow page as "androidSlideshow".
     */
    final class SlideshowBridge {
    }

    /*
     * Options Menu
     */

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected boolean showsScheduleAction() {
        return false;
    }

    /**
     * Handles the home button by finishing the activity.
     * @param menuItem - The MenuItem object for the menu item clicked.
     * @return A boolean indicating whether the click was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;

        // The home button finishes the screen; every other item goes to the base class.
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(menuItem);
            break;
        }

        return result;
    }

    /**
     * Save the current slideshow position.
     * @param bundle - The bundle to save the slideshow position to.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the key that onCreate reads back.
        bundle.putInt("currentPosition", position);
    }

    /*
     * Accessors
     */

    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    protected File getSlideshowDir() {
        return slideshowDir;
    }

    protected PfSeedWebView getWebView() {
        return webView;
    }

    /**
     * On pressing the back button, return the current position to the calling activity.
     *
     * @param keyCode -- the key code that was pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;

        // Back returns the position under the same extra key used for input and finishes without
        // calling super, so the caller always gets RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("com.dradetia.slideshow_position", position);
            setResult(RESULT_OK, intent);
            finish();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }
}
