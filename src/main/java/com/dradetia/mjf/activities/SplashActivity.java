/*
 * Launch screen that readies the local database, settings, skin and density data, then walks the
 * user to the first real screen. onCreate ensures the database, syncs settings and starts the
 * data, skin and density tasks; startup continues only when initialization, data and skin are all
 * ready and the activity is resumed, so whichever of onResume or the two loader callbacks comes
 * last triggers it. From there the flow may show terms of use, an instance picker or contact
 * capture, each reported back through onActivityResult with its own request code, before reaching
 * the main activity. The navigated flag stops onResume from restarting the flow once setup has
 * finished.
 */
package com.dradetia.mjf.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.analytics.tracking.AnalyticsHelper;
import com.flurry.android.f;
import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.tasks.DataTask;
import com.dradetia.mjf.tasks.DensityTask;
import com.dradetia.mjf.tasks.SkinTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ClientEventUtils;
import com.dradetia.mjf.util.DeviceIds;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import java.io.IOException;

import org.acra.ErrorReporter;

/**
 * Splash screen displayed when the application is first launched.
 * Prepares the database, skin and settings, then navigates to the first activity.
 */
public class SplashActivity extends BaseFragmentActivity {
    /**
     * The four flags gate continueStartup: initialized is set in onCreate, dataReady and skinReady
     * by the loaders, resumed2 tracks onResume and onPause.
     */
    private boolean skinReady;
    private boolean dataReady;
    private boolean initialized;
    private boolean navigated;
    private boolean resumed2;

    private String deviceId;

    /**
     * In onCreate, initialize the splash activity - make sure the layout is set correctly,
     * launch any initialization tasks, and initialize the page.
     * @param savedInstanceState A bundle with any state that was passed to this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsHelper.trackCreate(this);

        LowerCasePreferences.setSelectedSkin(this, EventApplication.getTrackingId());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        setNavigated(false);

        setDeviceId(DeviceIds.getDeviceId(this));

        // An empty id is replaced with placeholder text so later users of the id always get a
        // non-empty value.
        if (StringUtils.isEmpty(getUserDeviceId())) {
            setDeviceId("No Device ID");
        }

        View layoutRoot = findViewById(R.id.splash_layout_root);
        layoutRoot.setBackgroundResource(R.drawable.splash);
        setRootView(layoutRoot);

        RawDatabaseHelper rawDbHelper = new RawDatabaseHelper(this, EventApplication.getTrackingId());

        // An I/O failure while preparing the database is turned into an Error, which stops the
        // app.
        try {
            rawDbHelper.ensureDatabase();
            this.deleteDatabase("default.sqlite");
        } catch (IOException e) {
            throw new Error("Unable to create file");
        }

        String databaseName = rawDbHelper.getDatabaseFileName();
        rawDbHelper.close();

        // If writing or syncing settings hits SQLite, the error is reported, the helper's database
        // file is deleted, and the process exits.
        try {
            LowerCasePreferences.LowerCaseEditor editor = getGlobalSettings().edit();
            editor.putString("Selected_Skin", EventApplication.getTrackingId());
            editor.commit();

            LowerCasePreferences.syncFromProvider(this, EventApplication.getTrackingId());
        } catch (SQLiteException err) {
            ErrorReporter.b().b(err);
            this.deleteDatabase(databaseName);
            finish();
            System.exit(0);
        }

        // Set before the loaders start, so their callbacks can already see a complete ready state.
        setInitialized(true);

        DataLoader dataLoader = new DataLoader();
        // The data task is started with one null argument.
        dataLoader.execute(new Object[1]);

        int skinRsrcId;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = this.getResources();

        // A 160 dpi screen selects the mdpi-named skin resource; every other density, including
        // 240 and 320, selects the xhdpi-named one. getIdentifier returns 0 when no resource has
        // that name.
        if (metrics.densityDpi == 160) {
            skinRsrcId = resources.getIdentifier(
                String.format("skin_%1$s_android_mdpi", EventApplication.getTrackingId()), "raw", getPackageName());
        } else if (metrics.densityDpi == 240) {
            skinRsrcId = resources.getIdentifier(
                    String.format("skin_%1$s_android_xhdpi", EventApplication.getTrackingId()), "raw", getPackageName());
        } else if (metrics.densityDpi == 320) {
            skinRsrcId = resources.getIdentifier(
                    String.format("skin_%1$s_android_xhdpi", EventApplication.getTrackingId()), "raw", getPackageName());
        } else {
            skinRsrcId = resources.getIdentifier(
                String.format("skin_%1$s_android_xhdpi", EventApplication.getTrackingId()), "raw", getPackageName());
        }

        SkinLoader skinLoader = new SkinLoader();
        skinLoader.execute(new Integer[]{skinRsrcId});

        DensityTask densityLoader = new DensityTask();
        densityLoader.execute(new Integer[]{metrics.densityDpi});

        // Weather refresh is started here and does not gate startup.
        AppHelper.refreshWeather(this, getSettings());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start with the id settled in onCreate, which is the placeholder text when
        // none was found.
        f.c(this.getUserDeviceId());
    }

    /**
     * Navigate to the first screen once everything else is completed.
     */
    @Override
    public void onResume() {
        AnalyticsHelper.trackResume(this);

        super.onResume();

        // Marked resumed before the check so a loader finishing later can also continue startup.
        setResumed2(true);

        // Covers the case where both loaders finished while the activity was paused or not yet
        // resumed.
        if (isReady2() && !isNavigated()) {
            continueStartup();
        }
    }

    @Override
    public void onPause() {
        // Cleared first so loader callbacks arriving while paused do not navigate; the next
        // onResume picks startup up instead.
        setResumed2(false);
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
        AppHelper.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        AnalyticsHelper.trackDestroy(this);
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

    /*
     * Functional implementation methods.
     */

    protected boolean isReady2(){
        return isInitialized() && isDataReady() && isSkinReady();
    }

    protected void continueStartup() {
        // Terms are shown only when the flag is on, a URL is configured and acceptance is not
        // recorded; otherwise instance selection starts.
        if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.ShowTermsOfUse) &&
            !TextUtils.isEmpty(getSettings().getString("TermsOfUseURL", "")) &&
            !getSettings().getBoolean("com.dradetia.mjf.termsofuse.accepted", false)) {
            launchTermsOfUse();
        } else {
            chooseInstance();
        }
    }

    protected void launchMainActivity() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "MainActivity"));
        startActivity(intent);
        finish();
    }

    protected void chooseInstance() {
        Instance previouslySelected = Instance.getSelectedInstance(this, getSettings());

        // With no saved selection the first instance is loaded; a saved one must pass its access
        // check again.
        if (previouslySelected == null) {
            loadFirstInstance();
        } else {
            previouslySelected.verifyAccess(
                    this, getSupportFragmentManager(), getSettings(), new Instance.AccessCallback() {
                        @Override
                        public void onAccessChecked(boolean result) {
                            if (result) {
                                finishSetup();
                            } else {
                                // On denied access the picker opens only when more than one
                                // instance exists; with one or none the app closes.
                                boolean goToInstancePicker = false;
                                Cursor instanceCursor = Instance.queryAllInstances(SplashActivity.this);
                                int instanceCount = instanceCursor.getCount();
                                instanceCursor.close();
                                if (instanceCount > 1) {
                                    goToInstancePicker = true;
                                    openInstancePicker();
                                }

                                if (!goToInstancePicker) {
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

    protected void loadFirstInstance() {
        try {
            Cursor allInstances = Instance.queryAllInstances(SplashActivity.this);
            // Several instances open the picker unless multiple-instance schedules are enabled, in
            // which case the first row is used.
            if (allInstances.getCount() > 1 && !LowerCasePreferences.hasGeneralFlag(FeatureFlags.MultipleInstanceSchedules)) {
                allInstances.close();
                openInstancePicker();
            } else if (allInstances.moveToFirst()) {
                final Instance instance = Instance.fromCursor(allInstances);
                allInstances.close();

                instance.verifyAccess(this, getSupportFragmentManager(),
                    getSettings(), new Instance.AccessCallback() {
                        @Override
                        public void onAccessChecked(boolean result) {
                            if (result) {
                                // The instance is saved as selected only after access is granted,
                                // so a later launch goes through chooseInstance.
                                instance.saveAsSelected(getSettings());
                                finishSetup();
                            } else {
                                finish();
                            }
                        }
                    }
                );
            } else {
                allInstances.close();
                // An empty instance table is treated as a crash: a toast is shown and the screen
                // finishes.
                throw new Exception("No instances found in the database.");
            }
        } catch (Exception err) {
            err.printStackTrace();
            Toast.makeText(SplashActivity.this, R.string.crash_toast_text,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void openInstancePicker() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(),
                String.format(getActivityNameFormat(), "InstanceSelectorActivity"));
        intent.putExtra("InstanceSelectorActivity.isInitialPresentation", true);
        // Request code 1 is read in onActivityResult; finishSetup runs only on RESULT_OK.
        startActivityForResult(intent, 1);
    }

    protected void launchContactCapture() {
        Intent contactCaptureIntent = new Intent();
        contactCaptureIntent.setClassName(this, "com.dradetia.mjf.contactcapture.ContactCaptureActivity");
        contactCaptureIntent.putExtra("ContactCaptureActivity.InitialPresentation", true);
        // Request code 2 leads to the main activity whatever the result.
        startActivityForResult(contactCaptureIntent, 2);
    }

    protected void launchTermsOfUse() {
        Intent termsOfUseIntent = new Intent();
        termsOfUseIntent.setClassName(this, "com.dradetia.mjf.termsofuse.TermsOfUseActivity");
        // Request code 3 finishes on any non-OK result.
        startActivityForResult(termsOfUseIntent, 3);
    }

    /**
     * Navigate to the initial activity once the instance is selected / set.
     * @param requestCode -- The request code.
     * @param resultCode -- The result code.
     * @param intent -- The intent object, passed through normally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 1:
            switch (resultCode) {
            case RESULT_OK:
                finishSetup();
                break;
            default:
                finish();
                break;
            }
            break;
        case 2:
            launchMainActivity();
            break;
        case 3:
            // On RESULT_OK nothing happens here; because navigated is still false, the following
            // onResume re-enters continueStartup, which re-checks the accepted setting.
            if (resultCode != RESULT_OK) {
                finish();
            }
            break;
        }
    }

    protected void finishSetup() {
        // Set first so a later onResume cannot start the flow again, even while contact capture is
        // open.
        setNavigated(true);

        try {
            // Set up Urban Airship for this application.
            ClientEventUtils.setupUrbanAirship(getApplication(), getSettings());
            // Set up handling of push messages.
            ClientEventUtils.setupUrbanAirship(getSettings());
        } catch (Exception err) {
            // A failing push setup only warns; startup continues.
            Toast.makeText(this, "Warning:  Urban Airship is not set up correctly.  " +
                    "Push messaging will not work.  Please check the logs.",
                    Toast.LENGTH_LONG).show();
            err.printStackTrace();
        }

        boolean contactCaptureShown =
                getSettings().getBoolean("ContactCaptureActivity.FirstShown", false);

        // Contact capture is launched only when the flag is on, it was not shown before and a
        // network is available; otherwise the main activity opens directly.
        if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.ContactCaptureEnabled) && !contactCaptureShown &&
                AppHelper.isNetworkAvailable(this)) {
            launchContactCapture();
        } else {
            launchMainActivity();
        }
    }

    /*
     * Accessors
     */

    public boolean isSkinReady() {
        return skinReady;
    }

    public void setSkinReady(boolean skinReady) {
        this.skinReady = skinReady;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public void setDataReady(boolean dataReady) {
        this.dataReady = dataReady;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isNavigated() {
        return navigated;
    }

    public void setNavigated(boolean navigated) {
        this.navigated = navigated;
    }

    public boolean isResumed2() {
        return resumed2;
    }

    public void setResumed2(boolean resumed2) {
        this.resumed2 = resumed2;
    }

    public String getUserDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    class DataLoader extends DataTask {
        @Override
        protected void onPostExecute(Object result) {
            handleDataResult((Boolean) result);
        }

        /**
         * The result value is not checked; finishing the task counts as data ready.
         */
        protected void handleDataResult(Boolean result) {
            SplashActivity.this.setDataReady(true);
            if (SplashActivity.this.isReady2() && SplashActivity.this.isResumed2()) {
                continueStartup();
            }
        }
    }

    class SkinLoader extends SkinTask {

        @Override
        protected void onPostExecute(Object result) {
            handleSkinResult((Boolean) result);
        }

        /**
         * As with data, any result marks the skin ready, and startup continues only if the
         * activity is resumed.
         */
        protected void handleSkinResult(Boolean result) {
            SplashActivity.this.setSkinReady(true);
            if (SplashActivity.this.isReady2() && SplashActivity.this.isResumed2()) {
                continueStartup();
            }
        }
    }
}
