/*
 * Builds the gallery screen in code: a header image, a badge store button, a bottom bar holding
 * either one stock-photos button or camera and gallery buttons, and a web view stacked with a
 * welcome overlay in a frame between them. Button taps go to the GalleryListener supplied by the
 * fragment, while the store button starts the queued pack downloads itself when getSoundEnabled is
 * false. The web view shows a gallery HTML file read from local storage. The page talks back
 * through JavaScript prompts, which handleWebUrl parses to open a chosen gallery image on the
 * COMPLETE screen. startDownloads turns the queue given by setDownloadQueue into DownloadObjects,
 * runs them behind a progress dialog and rebuilds the gallery screen on success.
 */
package com.dradetia.mjf.photoflair.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.controls.BadgeView;
import com.dradetia.mjf.photoflair.controls.PfButtonView;
import com.dradetia.mjf.photoflair.controls.PfImageView;
import com.dradetia.mjf.photoflair.controls.PfScaledImageView;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.dialog.ProgressView;
import com.dradetia.mjf.photoflair.objects.DownloadObject;
import com.dradetia.mjf.photoflair.objects.DownloadQueueObject;
import com.dradetia.mjf.photoflair.objects.GenericObject;
import com.dradetia.mjf.photoflair.task.PackDownloadTask;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.util.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the cancel listener so the progress dialog can stop the running pack download.
 */
public class GalleryView extends RelativeLayout implements ProgressView.CancelListener {
    private LinearLayout buttonBar;
    private PfButtonView                stockPhotosButton;
    private PfImageView                 cameraButton;
    private PfImageView                 galleryButton;
    private BadgeView storeButton;

    private RelativeLayout				welcomeOverlay;
    private Context context;
    private GalleryListener listener;
    private PhotoFlairDialog progressDialog;
    /**
     * Set only by startDownloads; onCancel and the task callbacks rely on startDownloads having
     * run first.
     */
    private DownloadTask downloadTask;
    /**
     * Null until the fragment calls setDownloadQueue; startDownloads then reads the queue from
     * storage.
     */
    private DownloadQueueObject downloadQueue;

    private PfScaledImageView headerImage;
    private PfSeedWebView webView;
    private Boolean isLoaded = false;


    public GalleryView(Context context, GalleryListener listener) {
        super(context);
        this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;
        this.listener = listener;

        setup();
    }

    /**
     * The order matters: bindListeners null-checks buttons that buildViews creates only in some
     * cases, and loadWebContent needs the web view that buildViews makes.
     */
    public void setup() {
        buildViews();
        bindListeners();
        //try to load it up
        loadWebContent();
    }

    private void buildViews() {
        getContext().getResources();
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        android.view.WindowManager wm = (android.view.WindowManager) ((Activity)getContext()).getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);

        //HEADER IMAGE
        headerImage 								= new PfScaledImageView(getContext(), false);
        // Fixed ids let the RelativeLayout rules below point at views: the store button sits below
        // this header, and the web frame sits below the store button and above the bar.
        headerImage.setId(1000002);
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (AppState.getInstance().getHeaderDrawable() != null) {
            headerImage.setImageDrawable(AppState.getInstance().getHeaderDrawable());
        } else {
            headerImage.setVisibility(View.GONE);
        }

        backgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(headerImage, backgroundLayoutParams);

        storeButton = new BadgeView(getContext());
        storeButton.setId(1000003);
        storeButton.setBackgroundDrawable(AppState.getInstance().getIconDrawable());
        storeButton.setTextMainColor(AppState.getInstance().getRowCount());
        storeButton.setTextCountColor(AppState.getInstance().getRowCount());
        RelativeLayout.LayoutParams storeButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                dpToPx(35));
        storeButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        storeButtonLayoutParams.addRule(RelativeLayout.BELOW, headerImage.getId());
        storeButtonLayoutParams.setMargins(dpToPx(5), 0, dpToPx(5), 0);
        storeButton.setGravity(Gravity.CENTER);
        this.addView(storeButton, storeButtonLayoutParams);

        // Both branches start the button hidden and differ only in its text; the fragment's
        // updateStoreButton decides later whether to show it.
        if (AppState.getInstance().getSoundEnabled()) {
            storeButton.setText(AppConstants.stickerStoreTitle);
            storeButton.setVisibility(View.GONE);
        } else {
            storeButton.setText(AppConstants.newStickersMessage);
            storeButton.setVisibility(View.GONE);
        }

        buttonBar = new LinearLayout(getContext());
        buttonBar.setId(1000001);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams buttonBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(60));
        buttonBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The corner drawable goes on the bar only in the two-button layout; with
        // getVibrateEnabled it is used as the stock-photos button's background instead.
        if (AppState.getInstance().getCornerDrawable() != null && !AppState.getInstance().getVibrateEnabled()) {
            buttonBar.setBackgroundDrawable(AppState.getInstance().getCornerDrawable());
        }
        this.addView(buttonBar, buttonBarLayoutParams);

        // getVibrateEnabled selects one full-width stock-photos button; otherwise camera and
        // gallery buttons share the bar, each with weight 1.0, so each takes half the width.
        if (AppState.getInstance().getVibrateEnabled()) {
            stockPhotosButton = new PfButtonView(getContext());
            LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

            stockPhotosButton.setText(AppState.getInstance().getSelectPhotoMessage());
            stockPhotosButton.setTextColor(AppState.getInstance().getRowCount());
            stockPhotosButton.setBackgroundDrawable(AppState.getInstance().getCornerDrawable());
            buttonBar.addView(stockPhotosButton, lpv);

        } else {
            cameraButton = new PfImageView(getContext(), true);
            LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            BitmapDrawable imageDrawable = AppState.getInstance().getStickerDrawable();
            cameraButton.setImageDrawable(imageDrawable);
            cameraButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            buttonBar.addView(cameraButton, lpv);

            galleryButton = new PfImageView(getContext(), true);
            LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            BitmapDrawable overlayDrawable = AppState.getInstance().getOverlayDrawable();
            galleryButton.setImageDrawable(overlayDrawable);
            galleryButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            buttonBar.addView(galleryButton, lpr);
        }

        FrameLayout parentLayout = new FrameLayout(getContext());
        // The frame fills the space between the store button and the bottom bar.
        RelativeLayout.LayoutParams tglp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tglp.addRule(RelativeLayout.BELOW, storeButton.getId());
        tglp.addRule(RelativeLayout.ABOVE, buttonBar.getId());
        tglp.setMargins(dpToPx(5), dpToPx(10), dpToPx(5), 0);

        this.addView(parentLayout, tglp);

        webView = new PfSeedWebView(getContext());
        webView.setId(1000004);
        FrameLayout.LayoutParams wplp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.addView(webView, wplp);

        // Added after the web view so it draws on top; being clickable, it takes touches that
        // would otherwise reach the page while it is visible.
        welcomeOverlay = new RelativeLayout(context);
        welcomeOverlay.setClickable(true);
        FrameLayout.LayoutParams aplp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parentLayout.addView(welcomeOverlay, aplp);

        TextView welcomeMessageView = new TextView(context);
        welcomeMessageView.setText(AppState.getInstance().getErrorMessage());
        welcomeMessageView.setTextColor(AppState.getInstance().getMaxStickers().intValue());
        welcomeMessageView.setBackgroundColor(AppState.getInstance().getSelectedIndex());
        welcomeMessageView.setGravity(Gravity.CENTER);
        welcomeMessageView.setPadding(20, 25, 20, 25);
        RelativeLayout.LayoutParams welcomeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(220), RelativeLayout.LayoutParams.WRAP_CONTENT);
        welcomeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        welcomeOverlay.addView(welcomeMessageView, welcomeLayoutParams);
        // Hidden at first; the fragment shows it in onResume when there are no gallery photos.
        welcomeOverlay.setVisibility(View.GONE);
    }

    private void bindListeners() {
        headerImage.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener != null) {
                }
            }
        });

        // Only one set of bottom buttons exists, depending on getVibrateEnabled, so each listener
        // is bound only if its button was built.
        if (cameraButton != null){
            cameraButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openCamera();
                    }
                }
            });
        }

        if (galleryButton != null) {
            galleryButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openGallery();
                    }
                }
            });
        }

        if (stockPhotosButton != null) {
            stockPhotosButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openStockPhotos();
                    }
                }
            });
        }

        storeButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                //OPEN THE STORE OR START THE QUEUED DOWNLOADS
                if (listener != null && AppState.getInstance().getSoundEnabled()) {
                    listener.openStore();
                } else if (listener != null && !AppState.getInstance().getSoundEnabled()) {
                    startDownloads();
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebContent() {
        // The false argument clears only the in-memory cache and leaves cached files on disk.
        webView.clearCache(false);
        //web root with the unpacked gallery files
        File webRootDir 		= AssetStorage.getStorageDir(getContext(), AssetStorage.getRootFolderName(), false);

        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //ALLOW JAVASCRIPT
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setGeolocationDatabasePath("/data/data/com.example.photoapp");

        // Set web chrome client
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                //messages from the page's JS bridge
                if (message.startsWith("debug")) {
                    Log.e("GALLERY WEB", message);
                    result.confirm();
                } else {
                    handleWebUrl(message);
                    result.confirm();
                }
                return true;

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without keeping that decision for
                // later requests.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("GALLERY WEB", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.e("GALLERY WEB", message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("GALLERY WEB", message);
                // Alerts carrying image data are only logged and return true, so no dialog is
                // shown for them; other alerts get default handling.
                if (message.startsWith("data:image")) {
                    return true;
                } else {
                    return super.onJsAlert(view, url, message, result);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation, so the page stays on the document
                // loaded below.
                return true;
            }
        });
        // The time in seconds is used as a cache-busting value.
        long unixEpoch = System.currentTimeMillis() / 1000L;
        String cacheBuster = String.valueOf(unixEpoch);

        String htmlHeader 	= "/" + AppConstants.galleryHtmlFileName;
        // Gives "/<gallery html name>?bt=1&cachebuster=<seconds>", which is appended to the web
        // root path to form the base URL.
        String fileName 	= htmlHeader + "?" + "bt=1" + "&" + "cachebuster=" + cacheBuster;
        String assetFile 	= "file:///" + webRootDir.getPath() + fileName;

        FileReader reader = null;
        try {
            // The HTML is read from disk rather than loaded by URL so that lines naming
            // gallery.json can be rewritten before display.
            String assetFilePath = webRootDir.getPath() + "/" + AppConstants.galleryHtmlFileName;

            reader = new FileReader(assetFilePath);
            BufferedReader buffRead = new BufferedReader(reader);
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = buffRead.readLine()) != null) {
                // replace changes every "json" on the matching line, so with cacheBuster 123,
                // gallery.json becomes gallery.json?bt=1&cachebuster=123, and any other "json" on
                // that same line gets the suffix too.
                if (line.contains("gallery.json")) {
                    line = line.replace("json", "json" + "?" + "bt=1" + "&" + "cachebuster=" + cacheBuster);
                }
                out.append(line);
                out.append('\n');
            }

            //LOAD THE PAGE WITH THE FILE URL AS BASE
            webView.loadDataWithBaseURL(assetFile, out.toString(), "text/html", "UTF-8", null);
        } catch (Exception ex) {
            //IO error, ignored; loaded again on resume
        } finally {
            // Runs on success and on failure alike; a read error leaves the previous page in place
            // until the next call.
            AppHelper.closeQuietly(reader);
        }
    }

    public void setDownloadQueue(DownloadQueueObject queue) {
        downloadQueue = queue;
    }

    /**
     * Parses a bridge message. For example, after the prefix is stripped,
     * "action/pickGalleryImage?key=abc.jpg" becomes "action/pickGalleryImage/key=abc.jpg" and
     * splits on '/' into action, pickGalleryImage and key=abc.jpg. Both action words are compared
     * without regard to case.
     */
    protected void handleWebUrl(String browserURL) {
        browserURL = browserURL.replace("http://bridge.example/", "");

        String findAction = "action";
        String findImageAction = "pickGalleryImage";

        browserURL = browserURL.replace("?", "/");

        TextUtils.SimpleStringSplitter parser = new TextUtils.SimpleStringSplitter('/');
        parser.setString(browserURL);

        getResources();
        String currentAction = parser.next();
        //DETECT OPEN GALLERY URL FROM HTML JS HOOK
        if (currentAction.equalsIgnoreCase(findAction)) {
            currentAction = parser.next(); //GET NEXT ACTION IN STRING
            if (currentAction.equalsIgnoreCase(findImageAction)) {
                currentAction = parser.next();

                // Takes the text after the last '='; with no '=', lastIndexOf gives -1, so the
                // whole token becomes the key.
                String imageKey = currentAction.substring(currentAction.lastIndexOf("=") + 1);
                // A key that is not a single plain file name ends the call with no change of
                // screen.
                if (!isPlainFileName(imageKey)) {
                    return;
                }

                // The key fills the gallery path pattern to locate the image file.
                File fileSrc = new File(String.format(AssetStorage.getGalleryPathPattern(getContext()), imageKey));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeFile returns null for a missing or undecodable file, and that null is
                // passed on to the activity as is.
                Bitmap bitSrc = BitmapFactory.decodeFile(fileSrc.getPath(), options);
                ((BasePhotoFlairActivity)context).setPreviewBitmap(bitSrc);
                ((BasePhotoFlairActivity)context).setSourcePath(imageKey);

                ((BasePhotoFlairActivity)context).showScreen(Screen.COMPLETE, (BaseFragment)((BasePhotoFlairActivity)context).getFragment());
            }
        }
    }

    /**
     * Accepts only a single path component: not empty, not "." or "..", no '/', '\\' or NUL, and
     * equal to its own File name. For example, "abc.jpg" passes, while "../abc.jpg" fails on '/'.
     */
    private static boolean isPlainFileName(String name) {
        return name.length() > 0
                && !name.equals(".")
                && !name.equals("..")
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && new File(name).getName().equals(name);
    }

    public BadgeView getStoreButton() {
        return storeButton;
    }

    public void setWelcomeMessageVisibility(int newVisibility) {
        welcomeOverlay.setVisibility(newVisibility);
    }

    public WebView getGalleryWebView() {
        return webView;
    }

    public interface GalleryListener {
        public void openStore();
        public void openCamera();
        public void openGallery();
        public void openStockPhotos();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 35dp at density 1.5 gives 52.5
     * + 0.5 = 53, and at density 2.0 gives 70.5, which truncates to 70.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int)((float)dp * density + 0.5f);
    }

    /**
     * Builds one DownloadObject per entry in the queue's sticker, frame and stock-photo maps, in
     * that order.
     */
    private void startDownloads() {
        //build the downloads from the queue
        ArrayList<DownloadObject> queuedDownloads = new ArrayList<DownloadObject>();

        if (downloadQueue == null) {
            downloadQueue = AssetStorage.readDownloadQueue(context);
        }

        for (Map.Entry<String, ? extends GenericObject> entry : downloadQueue.getStickerHash().entrySet()) {
            // The URL is the base directory plus a per-type folder and the key: key "k1" in the
            // sticker map gives base + "stickers/k1.zip", and the destination is the stickers path
            // pattern filled with "k1".
            String stickerUrl 		= AppState.getInstance().getBaseDirectory() + "stickers/" + entry.getKey() + ".zip";
            String tempDestination 	= String.format(AssetStorage.getStickersPathPattern(context), entry.getKey());

            DownloadObject newDownload = new DownloadObject(stickerUrl, tempDestination, entry.getValue());
            queuedDownloads.add(newDownload);
        }

        for (Map.Entry<String, ? extends GenericObject> entry : downloadQueue.getFrameHash().entrySet()) {
            String stickerUrl 		= AppState.getInstance().getBaseDirectory() + "frames/" + entry.getKey() + ".zip";
            String tempDestination 	= String.format(AssetStorage.getFramesPathPattern(context), entry.getKey());

            DownloadObject newDownload = new DownloadObject(stickerUrl, tempDestination, entry.getValue());
            queuedDownloads.add(newDownload);
        }

        for (Map.Entry<String, ? extends GenericObject> entry : downloadQueue.getStockPhotoHash().entrySet()) {
            String stickerUrl 		= AppState.getInstance().getBaseDirectory() + "stockPhotos/" + entry.getKey() + ".zip";
            String tempDestination 	= String.format(AssetStorage.getStockPhotosPathPattern(context), entry.getKey());

            DownloadObject newDownload = new DownloadObject(stickerUrl, tempDestination, entry.getValue());
            queuedDownloads.add(newDownload);
        }

        // The task starts before the dialog exists; the dialog gets this view as its cancel
        // listener, so onCancel can stop the task.
        downloadTask = new DownloadTask(context);
        downloadTask.execute(queuedDownloads);

        progressDialog = new PhotoFlairDialog(context, this);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    public void onCancel() {
        // Passing true lets the running download thread be interrupted, not just flagged.
        downloadTask.cancel(true);
        progressDialog.dismiss();
    }

    private class DownloadTask extends PackDownloadTask {
        public DownloadTask(Context context) {
            super(context);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress goes through reportProgress, which feeds the first value to the dialog.
            reportProgress(values);
        }

        @Override
        protected void reportProgress(Integer... currentProgress) {
            super.reportProgress(currentProgress);
            progressDialog.setProgress(currentProgress[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            reportResult(success);
        }

        @Override
        protected void reportResult(Boolean success) {
            // The dialog is dismissed whatever the outcome; only on success is the gallery screen
            // replaced, so the new packs take effect.
            super.reportResult(success);
            progressDialog.dismiss();

            if (success == true) {
                ((BasePhotoFlairActivity)context).replaceFragment(Screen.GALLERY);
            }
        }
    }
}
