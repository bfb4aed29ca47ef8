/*
 * Application subclass that, at process start, turns on crash reporting in the main process, sets
 * up the shared image loader, initializes client event state from preferences and records a
 * tracking id. It stores itself in a static field so that static helpers such as getAppContext and
 * getEventFolder can reach a Context; these depend on onCreate having run first. The reporting
 * flag is a static field that enableReporting and disableReporting set while passing the change on
 * to ClientEventUtils.
 */
package com.dradetia.mjf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.dradetia.mjf.util.ClientEventUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.a.a;

@a(a = "",
        b = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY",
        c = ReportingInteractionMode.TOAST,
        n = R.string.crash_toast_text)

public class EventApplication extends Application {

    private static EventApplication instance;
    private static String trackingId = "";
    private static boolean reportingEnabled;

    @Override
    public void onCreate() {

        // Crash reporting is set up only when this process is the package's main process, so other
        // processes of the app skip it.
        if (isMainProcess(getApplicationContext().getPackageName())) {
            ACRA.init(this);
        }

        super.onCreate();

        instance = this;

        // Initialize ImageLoader with desired configuration
        this.initImageLoader();

        // Any exception while loading preferences or initializing client events is swallowed, so
        // startup continues without that state.
        try {
            LowerCasePreferences lowerCasePreferences = LowerCasePreferences.forSkin(this);
            ClientEventUtils.initialize(this, lowerCasePreferences);
        } catch (Exception e) {
            // Ignored
        }

        // The tracking id is reset to this fixed value on every application start, replacing
        // anything set earlier in the process.
        setTrackingId("4225");
    }

    private void initImageLoader() {
        // Images are cached in memory and on disk by default and decoded as RGB_565, which uses 2
        // bytes per pixel instead of 4.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();


        // Loader threads run two steps below normal priority; the memory cache holds up to 10 MB
        // (10 × 1024 × 1024 bytes) and the disk cache up to 50 MB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .defaultDisplayImageOptions(defaultOptions)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                        .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                        .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Checks if this process is the main process.
     */
    protected boolean isMainProcess(String packageName) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        boolean isMainProcess = false;
        // A process counts as main only if its pid is ours and its name equals the package name; a
        // process with any other name yields false.
        for (ActivityManager.RunningAppProcessInfo procInfo : manager.getRunningAppProcesses()) {
            if (procInfo.pid == android.os.Process.myPid()
                    && packageName.equals(procInfo.processName)) {
                isMainProcess = true;
                break;
            }
        }

        return isMainProcess;
    }

    public static Context getAppContext() {
        return EventApplication.instance;
    }

    public void setTrackingId(String id) {
        trackingId = id;
    }

    /** The name of the folder of the client event's content (see StorageUtils). */
    public static String getEventFolder() {
        // Reads the int ClientEventID from skin preferences, defaulting to 0, and returns it as
        // text; for example, 12 gives "12".
        return String.valueOf(LowerCasePreferences.forSkin(instance).getInt("ClientEventID", 0));
    }

    public static String getTrackingId() {
        return EventApplication.trackingId;
    }

    public static boolean isReportingEnabled() {
        return reportingEnabled;
    }

    /**
     * Enable the analytics data collection.
     */
    public static void enableReporting(Context context, LowerCasePreferences settingsPrefs) {
        // The in-memory flag is set before ClientEventUtils applies the change to the given
        // preferences.
        reportingEnabled = true;
        ClientEventUtils.enableReporting(settingsPrefs);
    }

    /**
     * Disable the analytics data collection.
     */
    public static void disableReporting(Context context, LowerCasePreferences settingsPrefs) {
        reportingEnabled = false;
        ClientEventUtils.disableReporting(settingsPrefs);
    }
}
