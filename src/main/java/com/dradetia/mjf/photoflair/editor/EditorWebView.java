/*
 * Builds and drives the web page that does the actual editing. The constructor reads a local HTML
 * file from app storage, replaces its %base64image% placeholder with the image string stored on
 * the activity, and loads the result into a PfSeedWebView. The page talks back through prompts,
 * alerts and link navigations. Prompts and navigations go to handleUrl, which answers sticker and
 * frame requests by calling CT functions in the page with Base64 data URIs and updates undo state
 * on the owning EditorFragment. A saveImage request makes the page alert its image, which
 * onJsAlert stores on the activity before calling completeEditing.
 */
package com.dradetia.mjf.photoflair.editor;

import android.content.Context;
import android.graphics.Color;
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
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.util.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class EditorWebView extends LinearLayout {

    private com.dradetia.mjf.photoflair.base.BaseFragment parentFragment;
    private FrameLayout webContainer;
    private FrameLayout mapViewContainer;
    private PfSeedWebView webView;

    private String fileName;
    private File cacheDir;
    private final int size = 320;
    private int currentSize = 320;
    private BasePhotoFlairActivity activity;
    private boolean cropping = false;

    /**
     * The context must be a BasePhotoFlairActivity, and parent must be an EditorFragment for the
     * casts in handleUrl and onJsAlert. When justBackground is true, the page URL gets ps=1.
     */
    public EditorWebView(Context context, com.dradetia.mjf.photoflair.base.BaseFragment parent, boolean justBackground) {
        super(context);
        parentFragment = parent;
        activity = (BasePhotoFlairActivity) context;
        cropping = justBackground;
        this.setGravity(Gravity.CENTER);
        loadEditorPage();
    }

    public void loadEditorPage() {
        // This folder holds the HTML file read below and also serves as the base URL directory, so
        // relative references in the page resolve there.
        File dir = AssetStorage.getStorageDir(getContext(), AssetStorage.getRootFolderName(), false);
        setCacheDir(dir);
        setWebView(new PfSeedWebView(getContext()));
        PfSeedWebView web = getWebView();

        web.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Required because every exchange with the page goes through script calls, prompts and
        // alerts.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(false);
        web.setBackgroundColor(Color.TRANSPARENT);
        web.getSettings().setGeolocationDatabasePath("/data/data/com.example.editorapp");
        this.addView(web);
        WebChromeClient webChrome = new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue, JsPromptResult result) {
                // Prompts starting with "debug" are only logged. Every other prompt is handled as
                // a command path and confirmed so the page's prompt call returns.
                if (message.startsWith("debug")) {
                    Log.e("EDITOR TIME", message);
                } else {
                    handleUrl(message);
                    result.confirm();
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows geolocation for the requesting origin without retaining the grant.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("EDITOR TIME", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.e("EDITOR TIME", message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("EDITOR TIME", message);
                // Alerts double as the result channel: a data:image string is the finished image
                // requested by saveImage. Other alerts are only logged. Cancelling the result
                // while returning true suppresses the native dialog.
                if (message.startsWith("data:image")) {
                    activity.setImageFromBase64(message);
                    ((EditorFragment)parentFragment).completeEditing();
                }
                result.cancel();
                return true;
            }
        };
        web.setWebChromeClient(webChrome);
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                return true;
            }
        };
        web.setWebViewClient(webClient);
        // The file is read from the storage folder, but the base URL adds bt=1 and, in cropping
        // mode, ps=1. This lets the page script read those flags from its own location.
        StringBuilder tempFile = new StringBuilder(getCacheDir().getPath()).append("/").append(AppConstants.photoflairHtmlFileName);
        StringBuilder url = new StringBuilder("/" + AppConstants.photoflairHtmlFileName);
        url.append("?bt=1");
        if (cropping) {
            url.append("&ps=1");
        }

        FileReader fr = null;
        try {

            fr = new FileReader(tempFile.toString());
            BufferedReader br = new BufferedReader(fr);
            String line;
            StringBuilder fileBuilder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Restores the line breaks that readLine strips, so inline scripts keep their line
                // structure, for example line comments that would otherwise swallow the following
                // code.
                fileBuilder.append(line);
                fileBuilder.append('\n');
            }
            String base64Image = activity.getSearchQuery();
            String fileText = fileBuilder.toString();
            // Every placeholder occurrence is replaced by the stored image string. If reading
            // fails, the exception is printed and no page is loaded, and the reader is closed
            // either way.
            web.loadDataWithBaseURL("file:///" + getCacheDir().getPath() + url.toString(), fileBuilder.toString().replace("%base64image%", base64Image), "text/html", "UTF-8", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AppHelper.closeQuietly(fr);
        }
    }

    protected String getBase64Image() {
        String base64 = "";
        return base64;
    }

    /**
     * Strips the editor URL prefix and turns ? and encoded slashes into / so the command splits
     * into segments. For example, action/getSticker?cat=3/star.png becomes the segments action,
     * getSticker, cat=3 and star.png, giving category 3 and file star.png.
     */
    protected void handleUrl(String url) {
        String formatted = url.replace("http://editor.example/", "");
        formatted = formatted.replace("?", "/");
        formatted = formatted.replace("%2F", "/");

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
        splitter.setString(formatted);
        String urlPiece = splitter.next();

        getResources();
        if (urlPiece.equalsIgnoreCase("action")) {
            urlPiece = splitter.next();
            if (urlPiece.equalsIgnoreCase("pageState")) {
                urlPiece = splitter.next();
                // "0" is accepted with no action. "1" shows undo and invalidates the menu so that
                // prepareMenu runs again.
                if (urlPiece.equals("0")) {
                } else if (urlPiece.equals("1")) {
                    ((EditorFragment) parentFragment).setUndoVisible(true);
                    activity.invalidateOptionsMenu();
                }
            } else if (urlPiece.equalsIgnoreCase("getSticker")) {
                urlPiece = splitter.next();
                // The category is the text after the last '=', or the whole segment if it has
                // none.
                String catNum = urlPiece.substring(urlPiece.lastIndexOf("=") + 1);
                urlPiece = splitter.next();
                // Both parts must be single names so the formatted path points to a file directly
                // inside one category folder. Otherwise the request is ignored.
                if (!isNameSegment(catNum) || !isNameSegment(urlPiece)) {
                    return;
                }
                String stickerFile = AssetStorage.encodeFileToBase64(new File(String.format(AssetStorage.getStickersPathPattern(getContext()), catNum + "/" + urlPiece)));
                stickerFile.trim();
                StringBuilder fullURI = new StringBuilder(stickerFile);
                // Wraps the file as a PNG data URI and passes it as a single-quoted script
                // argument. Base64 text has no quotes, so it fits.
                fullURI.insert(0, "data:image/png;base64,");
                getWebView().loadUrl("javascript:CT.dropSticker('" + fullURI.toString() + "');");
            } else if (urlPiece.equalsIgnoreCase("getFrame")) {
                urlPiece = splitter.next();
                String catNum = urlPiece.substring(urlPiece.lastIndexOf("=") + 1);
                urlPiece = splitter.next();
                if (!isNameSegment(catNum) || !isNameSegment(urlPiece)) {
                    return;
                }
                String frameFile = AssetStorage.encodeFileToBase64(new File(String.format(AssetStorage.getFramesPathPattern(getContext()), catNum + "/" + urlPiece)));
                frameFile.trim();
                StringBuilder fullURI = new StringBuilder(frameFile);
                fullURI.insert(0, "data:image/png;base64,");
                getWebView().loadUrl("javascript:CT.dropFrame('" + fullURI.toString() + "');");
            } else if (urlPiece.equalsIgnoreCase("saveImage")) {
                // The image comes back asynchronously through onJsAlert, not here.
                getWebView().loadUrl("javascript:alert(CT.getImage())");
            }
        }
    }

    /**
     * Rejects "." and "..", and any segment containing a slash, a backslash or a NUL character. An
     * empty segment passes.
     */
    private static boolean isNameSegment(String segment) {
        return !segment.equals(".") && !segment.equals("..")
                && segment.indexOf('/') < 0 && segment.indexOf('\\') < 0 && segment.indexOf('\0') < 0;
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

    public void setCacheDir(File dir) {
        cacheDir = dir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Clears the in-memory cache only, since includeDiskFiles is false.
     */
    public void clearWebCache() {
        getWebView().clearCache(false);
    }

}
