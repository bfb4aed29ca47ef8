/*
 * A WebView that writes 0 to the "double_tap_toast_count" key in the private "WebViewSettings"
 * preferences each time it is constructed. It also carries a handler and a task that, when run,
 * removes its own pending callbacks, marks the view destroyed and destroys it.
 */
package com.dradetia.mjf.photoflair.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class PfSeedWebView extends WebView {
    private Handler handler = new Handler();
    private boolean destroyed;
    /**
     * One second longer than the platform's zoom-controls timeout.
     */
    private static final long hideDelay =
            ViewConfiguration.getZoomControlsTimeout() + 1000L;
    private Runnable destroyTask = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(destroyTask);
            destroyed = true;
            PfSeedWebView.this.destroy();

        }
    };

    public PfSeedWebView(Context context) {
        super(context);
        resetDoubleTapToast(context);
    }

    public PfSeedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetDoubleTapToast(context);
    }

    public PfSeedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetDoubleTapToast(context);
    }

    private void resetDoubleTapToast(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as 1, so the first construction
        // always writes the 0.
        SharedPreferences load = context.getSharedPreferences("WebViewSettings", 0);
        if (load.getInt("double_tap_toast_count", 1) > 0)
            load.edit().putInt("double_tap_toast_count", 0).commit();
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
