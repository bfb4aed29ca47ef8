/*
 * Drives the app's main menu screen. It skins the layout with image files from the skin directory
 * and shows optional parts (countdown, settings gear, weather, rotating featured pager, news
 * ticker, instance picker) according to general feature flags. It then either hosts a menu
 * fragment or, for menu type 2, routes straight to the first sliding-menu item and finishes. Each
 * resume starts background tasks for ads, app messages, updates, config, ticker and weather, plus
 * cursor loaders for featured items (id 0) and weather (id 1). The task fields, the rotation
 * handler and the feature index and count are shared across lifecycle callbacks, loader callbacks
 * and the task callbacks; onDestroy and reloadActivity cancel the tasks.
 */
package com.dradetia.mjf.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.reporting.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.ChildAppSelectionListener;
import com.dradetia.mjf.adapters.ContentPagerAdapter;
import com.dradetia.mjf.ads.AdDisplay;
import com.dradetia.mjf.ads.AdManager;
import com.dradetia.mjf.ads.AdType;
import com.dradetia.mjf.ads.InterstitialAd;
import com.dradetia.mjf.controllers.EventOptInDialog;
import com.dradetia.mjf.controllers.WeatherPopupFragment;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.fragments.HomeFragment;
import com.dradetia.mjf.fragments.ListPageFragment;
import com.dradetia.mjf.fragments.dialogs.InterstitialDialogFragment;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.fragments.dialogs.NetworkDialog;
import com.dradetia.mjf.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.mjf.fragments.dialogs.PushDialog;
import com.dradetia.mjf.fragments.dialogs.UpdateDialogFragment;
import com.dradetia.mjf.holders.EventViewHolder;
import com.dradetia.mjf.models.Feed;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.PagedQuery;
import com.dradetia.mjf.models.Story;
import com.dradetia.mjf.parsers.AppMessageParser;
import com.dradetia.mjf.models.WeatherData;
import com.dradetia.mjf.tasks.AdsLoadTask;
import com.dradetia.mjf.tasks.AppConfigTask;
import com.dradetia.mjf.tasks.AppMessageTask;
import com.dradetia.mjf.tasks.AsyncLoadTask;
import com.dradetia.mjf.tasks.RssFeedTask;
import com.dradetia.mjf.tasks.UpdateCheckTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ClientEventUtils;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.LowerCasePreferences.LowerCaseEditor;
import com.dradetia.mjf.util.Navigator;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.util.TickerView;
import com.dradetia.mjf.views.CountdownView;
import com.dradetia.mjf.views.GenericImageViewButton;
import com.analytics.tracking.AnalyticsHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Acts as the loader callback for its own two cursor loaders, as the listener for menu item taps,
 * and as the ad callback that receives loaded ads from AdManager.
 */
public class MainActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		ChildAppSelectionListener, AdManager.AdCallback {

	/**
	 * False from onCreate until the end of the first onResume, so interstitials are requested only
	 * on the first resume after creation and not when returning from the background.
	 */
	protected boolean resumedBefore;
	protected Handler rotationHandler;
	/**
	 * Position of the next page the rotation runnable will show; it is reset to 0 whenever new
	 * featured data arrives.
	 */
	protected int featureIndex;
	/**
	 * Row count of the latest featured cursor; while it is 0 the rotation runnable stops without
	 * rescheduling itself.
	 */
	protected int featureCount;

	protected RelativeLayout weatherOverlay;
	protected Vector<WeatherData.Forecast> weatherEntries;
	protected ImageView weatherImage;
	protected TextView weatherCityLabel;
	protected TextView weatherTempLabel;

	protected PopupWindow popupWindow;
	protected View tickerContainer;
	protected TickerView tickerView;
	protected ViewPager featurePager;
	protected ContentPagerAdapter featureAdapter;
	/**
	 * When non-null, the next non-repeated back key press is consumed by onKeyDown and this is
	 * cleared, instead of going to the base class.
	 */
	protected Long pendingBackTime;
	protected boolean testMode;

	protected AdDisplay adDisplay;
	
	protected UpdateCheckTask updateTask;
	protected AppConfigTask configTask;
	protected TickerTask tickerTask;
	protected WeatherTask weatherTask;
	protected AdsLoadTask adsTask;
	protected ProgressDialogFragment infoDialog;

	protected FrameLayout countdownLayout;
	protected String cloudDirectory;
	protected boolean countdownEnabled;
	
	/**
	 * Static reference to the latest created instance, used as the dialog context when the push
	 * prompt is accepted.
	 */
	public static Activity currentActivity;

	/**
	 * Default handler in place before installCrashHandler ran; onDestroy restores it, but only if
	 * ours is still the default.
	 */
	private Thread.UncaughtExceptionHandler previousCrashHandler;
	private Thread.UncaughtExceptionHandler crashHandler;

	protected String urbanAirshipKey;
	protected String urbanAirshipSecret;
	/**
	 * Static preference key string; it is not read by any code in this class.
	 */
	public static String urbanAirshipTagArray = "com.dradetia.mjf.UrbanAirshipUtils.TagArray";

	/**
	 * Closes popupWindow on click; that field must have been assigned before this listener fires.
	 */
	protected View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	};

	/**
	 * Auto-advances the featured pager every 5000 ms. Example with featureCount 3: it shows pages
	 * 0, 1 and 2, then featureIndex reaches 3 and wraps to 0. Removing pending callbacks first
	 * keeps only one rotation chain queued.
	 */
	private Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			rotationHandler.removeCallbacks(rotateRunnable);
			if (featureCount == 0) {
				return;
			}
			featurePager.setCurrentItem(featureIndex++ % featureCount, true);
			if (featureIndex == featureCount) {
				featureIndex = 0;
			}
			rotationHandler.postDelayed(rotateRunnable, 5000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Crash handling is installed before any other setup, so failures later in onCreate
		// already go through it.
		AnalyticsHelper.trackCreate(this);
		installCrashHandler();
		currentActivity = MainActivity.this;
		
		// The event name is set before super.onCreate, so the base class has it during its own
		// creation.
		super.setFlurryEventName("Menu");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Failures while registering the client event are only printed, so a bad stored event id
		// cannot stop the screen from being built.
		try {
			LowerCasePreferences clientPrefs = getSettings();
			int clientEventID = clientPrefs.getInt("ClientEventID", 0);
			ClientEventUtils.registerClientEvent(clientPrefs, Integer.valueOf(clientEventID));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// initViews is empty here, and setupMenu may already finish this activity for menu type 2.
		// The setup below still runs either way.
		initViews();
		setupMenu();
		
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		testMode = defaultPrefs.getBoolean("test_mode", false);
		
		cloudDirectory = getSettings().getString("CloudDirectory", "");
		Resources res = getResources();
		
		View root = findViewById(R.id.main_root_layout);
		root.setBackgroundDrawable(new BitmapDrawable(res,
				String.format(getSkinPathFormat(), "back_menu.png")));
		this.setRootView(root);
		
		LogoImageView logo = (LogoImageView) findViewById(R.id.main_logo);
		String logoPath = String.format(getSkinPathFormat(), "menu_logo.png");
		// Only the bounds are decoded to size the logo view: full width, with the image height
		// scaled for screen density. If the skin has no logo file, the view is made INVISIBLE, so
		// it keeps its place in the layout.
		try {
			BitmapFactory.Options dummy = new BitmapFactory.Options();
			dummy.inJustDecodeBounds = true;
			AppHelper.decodeBounds(logoPath, dummy);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AppHelper.scaleForDensity(dummy.outHeight, this));
			logo.setLayoutParams(params);
			logo.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
			logo.setVisibility(View.VISIBLE);
		} catch (FileNotFoundException ex) {
			logo.setVisibility(View.INVISIBLE);
		}

		// setup the countdown timer bar
		countdownEnabled = LowerCasePreferences.hasGeneralFlag(FeatureFlags.CountDownEnabled);

		countdownLayout = (FrameLayout) findViewById(R.id.main_countdown_timer_layout);
		// The bar is always inflated, but it is initialized and attached only when the countdown
		// flag is set; otherwise the container is collapsed with GONE.
		CountdownView bar = (CountdownView) View.inflate(this, R.layout.countdown_bar, null);

		if (countdownEnabled) {
			bar.initialize(getSettings(), getSkinName());
			countdownLayout.addView(bar);
			countdownLayout.setVisibility(View.VISIBLE);
			countdownLayout.invalidate();
		} else {
			countdownLayout.setVisibility(View.GONE);
		}
		
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.SettingsEnabled)) {
			GenericImageViewButton setgear = (GenericImageViewButton) findViewById(R.id.main_settings);
            setgear.setImageDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "icon_settings.png")));
			setgear.setVisibility(View.VISIBLE);
		}

		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.WeatherEnabled)) {
			weatherOverlay = (RelativeLayout) findViewById(R.id.weather_overlay_layout);
			weatherOverlay.setVisibility(View.VISIBLE);
		}

		// The featured pager starts with no cursor; loader 0 supplies rows later through
		// dispatchLoadFinished, and the indicator follows the pager's pages.
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.MenuFeatureEnabled)) {
			String frameLoc = String.format(getSkinPathFormat(), "featured_frame.png");

			featureAdapter = new ContentPagerAdapter(getSupportFragmentManager(), null);
			featurePager = (ViewPager) findViewById(R.id.main_features);
			featurePager.setAdapter(featureAdapter);
			CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.main_features_indicator);
			indicator.setViewPager(featurePager);

			// The pager is sized to the frame image scaled for density and centered below the
			// countdown bar. If the frame file is missing, it keeps its layout size, has no frame,
			// and is still shown.
			try {
				BitmapFactory.Options dummy = new BitmapFactory.Options();
				dummy.inJustDecodeBounds = true;
				AppHelper.decodeBounds(frameLoc, dummy);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.scaleForDensity(dummy.outWidth, this),
						AppHelper.scaleForDensity(dummy.outHeight, this));
				params.addRule(RelativeLayout.BELOW, R.id.main_countdown_timer_layout);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				featurePager.setLayoutParams(params);
				featurePager.setBackgroundDrawable(new BitmapDrawable(getResources(), frameLoc));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			featurePager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
		}

		// The ticker view is created only when the flag is set and a ticker URL exists; onResume
		// checks the same two conditions before starting TickerTask, which later calls
		// loadTickerItems on tickerView.
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.TickerEnabled)
				&& !StringUtils.isEmpty(getSettings().getString("TickerUrl", ""))) {
			ViewStub stub = (ViewStub) findViewById(R.id.main_ticker);
			tickerContainer = stub.inflate();
			tickerContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(
					getSkinPathFormat(), "back_ticker.png")));
			tickerView = new TickerView(this, tickerContainer, ColorUtils.parseColor(getSettings().getString("TickerTextColor", "FF40FF00")));

			if (getInstanceId() != -1L) {
				loadTickerItems();
			}
		}

		// getIdentifier returns 0 when the app has no raw resource named intro, so the intro
		// player is considered only when one is bundled. It launches at most once, because the
		// show flag is cleared before the launch.
		int introID = res.getIdentifier("intro", "raw", getPackageName());
		if (introID != 0) {
			LowerCasePreferences prefs = getSettings();
			LowerCaseEditor editor = prefs.edit();
			if (getSettings().getBoolean("com.dradetia.showIntro", true)) {
				editor.putBoolean("com.dradetia.showIntro", false);
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "RawMediaPlayerActivity"));
				startActivity(intent);
			}
			editor.commit();
		}

		if (!AppHelper.isNetworkAvailable(this)) {
			NetworkDialog dialog = NetworkDialog.newInstance();
			dialog.show(getSupportFragmentManager(), "dialog");
		}

		resumedBefore = false;

		weatherImage = (ImageView) findViewById(R.id.weather_image);
		weatherCityLabel = (TextView) findViewById(R.id.weather_city_label);
		weatherTempLabel = (TextView) findViewById(R.id.weather_temperature_label);

		// The switch-instance button appears only when the flag is set and more than one instance
		// exists. It sits at the top, left of the settings gear, with 8 dp top and right margins.
		// It is hidden if its image file is missing.
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.ShowInstanceSelector) && Instance.countInstances(this) > 1) {
			String pickerImg = String.format(getSkinPathFormat(), "button_switch_instance.png");

			GenericImageViewButton picker = (GenericImageViewButton) findViewById(R.id.main_instance_picker);
			try {
				BitmapFactory.Options dummy = new BitmapFactory.Options();
				dummy.inJustDecodeBounds = true;
				AppHelper.decodeBounds(pickerImg, dummy);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.scaleForDensity(dummy.outWidth, this),
						AppHelper.scaleForDensity(dummy.outHeight, this));
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.LEFT_OF, R.id.main_settings);
				int margin_8 = dpToPx(8);
				params.setMargins(0, margin_8, margin_8, 0);
				picker.setLayoutParams(params);
				picker.setImageDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(),
						"button_switch_instance.png")));
				picker.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException ex) {
				picker.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Replaces the process-wide default uncaught exception handler and keeps the previous one so
	 * onDestroy can put it back.
	 */
	public void installCrashHandler() {
		 final Thread.UncaughtExceptionHandler defaultHandler =
                 Thread.getDefaultUncaughtExceptionHandler();
		 previousCrashHandler = defaultHandler;
		 MainActivity activity = MainActivity.this;
		 // Logs the failure. If the message mentions exceeding the VM budget, it sets an alarm
		 // whose one-shot PendingIntent relaunches MainActivity; otherwise it passes the exception
		 // to the previous handler. Both paths end in System.exit(0).
		 Thread.UncaughtExceptionHandler restartActivityOnCrash = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable exception) {
				Class cls = null;
				try {
                     // If the class lookup fails, cls stays null and the relaunch intent is built
                     // with a null class.
                     cls = Class.forName("com.dradetia.mjf.activities.MainActivity");
             } catch (ClassNotFoundException e) {
                     e.printStackTrace();
             }
				
				Log.i("New Exception", "Caught " + exception);
				exception.printStackTrace();

				System.gc();
				int pendingIntentId = 192837;
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, pendingIntentId, new Intent(activity, cls),
                        PendingIntent.FLAG_ONE_SHOT);

				String msg = exception.getMessage();
				Log.e("Mother f'in ERROR", String.valueOf(msg));
				if (msg != null && msg.contains("exceeds VM budget")) {
					// out of memory: schedule a restart of this activity
					AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					int TIME_TO_RESTART = 10;
					mgr.set(AlarmManager.ELAPSED_REALTIME, TIME_TO_RESTART, pendingIntent);
				} else {
					// Send the Exception to the default handler which will
					// terminate the application.
					defaultHandler.uncaughtException(thread, exception);
				}
		        System.exit(0);
			}
		};

		crashHandler = restartActivityOnCrash;
		Thread.setDefaultUncaughtExceptionHandler(restartActivityOnCrash);
	}

	/**
	 * The main screen turns off the base class's options menu and schedule action.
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
	 * The push prompt is considered only when the menu type is not 2, both push key and secret are
	 * set, and isReady() is false.
	 */
	@Override
	public void onStart() {
		super.onStart();		
		this.urbanAirshipKey = getSettings().getString("UrbanAirshipKey", null);
		this.urbanAirshipSecret = getSettings().getString("UrbanAirshipSecret", null);

		if (getSettings().getInt("MenuType", 0) != 2
				&& !StringUtils.isEmpty(urbanAirshipKey) && !StringUtils.isEmpty(urbanAirshipSecret)
				&& !this.isReady()) {
			// PushStatus 0 means not yet asked. Showing the dialog stores 1, so the prompt appears
			// at most once across launches.
			int pushStatus = getSettings().getInt("PushStatus", 0);
			if (pushStatus < 1) {
				LowerCaseEditor editor = getSettings().edit();

				if (pushStatus == 0) {
					PushDialog pushDialog = PushDialog.newInstance(getSkinName(), pushPromptListener);
					pushDialog.show(getSupportFragmentManager(), "dialog");

					editor.putInt("PushStatus", 1);
					editor.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		AnalyticsHelper.trackResume(this);
		Boolean mainAds = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.Main);
		Boolean listAds = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.ListPages);
		Boolean mainInts = LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.Main);
		Boolean listInts = LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.ListPages);
		// Ad definitions are loaded when any of the four ad or interstitial flags is on. The path
		// keeps a positional placeholder, and the task gets the skin name first and the template
		// second. Test mode adds "-test" before ".xml".
		if (mainAds || listAds || listInts || mainInts) {
			StringBuilder adsFile = new StringBuilder();
			adsFile.append(cloudDirectory);
			adsFile.append("Ads/ads-%2$s");
			if (testMode) {
				adsFile.append("-test");
			}
			adsFile.append(".xml");

			String[] adsUrl = new String[] { getSkinName(), adsFile.toString() };
			adsTask = new AdsLoadTask();
			adsTask.execute(adsUrl);
		}

		// Chooses the request type. With both banners and interstitials allowed on the first
		// resume it asks for ANY. On later resumes, or with banners only, it asks for
		// BANNER_BOTTOM. With interstitials only, it asks for INTERSTITIAL on the first resume and
		// nothing afterwards.
		if (mainAds || mainInts) {
			boolean ints = false;
			if (mainInts && !resumedBefore) {
				// this check is to avoid showing interstitials when
				// resuming from background
				ints = true;
			}
			if (mainAds && ints) {
				AdManager.requestAd(this, getSettings(), this, AdType.ANY);
			} else if (mainAds) {
				AdManager.requestAd(this, getSettings(), this, AdType.BANNER_BOTTOM);
			} else if (ints) {
				AdManager.requestAd(this, getSettings(), this, AdType.INTERSTITIAL);
			}
		}
		// Set after the ad requests so only the first resume counts as the fresh one.
		resumedBefore = true;
		
		fetchAppMessages();

		// The update check follows the same template pattern as the ads file, with two
		// placeholders for the task's skin name and path arguments.
		StringBuilder appUrl = new StringBuilder();
		appUrl.append(cloudDirectory);
		appUrl.append("Updates/%1$s-%2$s");
		if (testMode) {
			appUrl.append("-test");
		}
		appUrl.append(".xml");
		
		String[] updateUrl = new String[] { getSkinName(), appUrl.toString() };
		
		updateTask = new UpdateCheckTask();
		updateTask.execute(updateUrl);

		configTask = new AppConfigTask();
		configTask.execute(new String[1]);

		// Uses the same conditions as the ticker setup in onCreate, which guarantees tickerView
		// exists when TickerTask completes.
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.TickerEnabled)
				&& !StringUtils.isEmpty(getSettings().getString("TickerUrl", ""))) {
			tickerTask = new TickerTask();
			tickerTask.execute(buildTickerFeeds());
		}

		// Featured and weather loading and the pager rotation restart on every resume, since
		// onPause stops the rotation.
		startBackgroundLoads();
		
		super.onResume();
	}

	@Override
	public void onPause() {
		// The current ad is deactivated and dropped; onAdLoaded refuses new ads until the activity
		// is resumed again.
		if (adDisplay != null) {
			adDisplay.setActive(false);
			adDisplay = null;
		}
		super.onPause();
		
		if (rotationHandler != null) {
			rotationHandler.removeCallbacks(rotateRunnable);
		}
		// The dialog is dismissed only while its Dialog is showing, which avoids dismissing a
		// fragment that was never shown.
		if (infoDialog != null && infoDialog.getDialog() != null) {
			infoDialog.dismiss();
		}
		AnalyticsHelper.trackPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsHelper.trackStop(this);
	}
	@Override
	protected void onDestroy() {
		// Cancels every background task this screen may have started, so no late callback touches
		// a destroyed activity. The view tree is then released, and the crash handler is restored
		// only if nothing else replaced it since.
		if (updateTask != null) {
			updateTask.cancel(true);
		}

		if (adsTask != null) {
			adsTask.cancel(true);
		}
		if (configTask != null) {
			configTask.cancel(true);
		}
		if (tickerTask != null) {
			tickerTask.cancel(true);
		}
		if (weatherTask != null) {
			weatherTask.cancel(true);
		}
		if (this.getRootView() != null) {
			AppHelper.releaseView(this.getRootView());
		}
		this.setRootView(null);
		if (crashHandler != null && Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
			Thread.setDefaultUncaughtExceptionHandler(previousCrashHandler);
		}
		
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		AnalyticsHelper.trackDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean handled = false;
		// Only the first event of a back press is consumed, and only while pendingBackTime is set;
		// every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0 && pendingBackTime != null) {
			pendingBackTime = null;
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, e);
		}

		return handled;
	}

	/**
	 * When the user accepts push notifications, the event opt-in dialog is offered if it wants to
	 * show. PushTopicsActiviated is stored as 1 before it appears.
	 */
	protected PushDialog.PushDialogListener pushPromptListener = new PushDialog.PushDialogListener() {

		@Override
		public void onPromptAccepted() {
			EventOptInDialog dialog = new EventOptInDialog(currentActivity, DataType.Event, getSettings(), getSkinName());
			if (dialog.shouldShow()) {
				LowerCaseEditor editor = getSettings().edit();
				editor.putInt("PushTopicsActiviated", 1);
				editor.commit();

				dialog.show();
			}
		}
	};

	/**
	 * Starts an AppMessageTask for this screen's settings; the message it delivers is handed to
	 * parseAppMessage.
	 */
	protected void fetchAppMessages() {
		AppMessageTask appMessageTask = new AppMessageTask(this, getSettings());
		appMessageTask.setListener(new AppMessageTask.AppMessageListener() {

			@Override
			public void onAppMessage(String message) {
				parseAppMessage(message);
			}
		});
		appMessageTask.execute();
	}

	/**
	 * Parses the app message XML into a PagedQuery. Its fields are reused: page number is the
	 * latest version code, sort key and query feed the update dialog, page offset is the message
	 * version and label is the message text. Empty messages are ignored, and parse errors are only
	 * printed.
	 */
	protected void parseAppMessage(String message) {
		if (!StringUtils.isEmpty(message)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// don't resolve external entities
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				AppMessageParser appMessageParser = new AppMessageParser();
				reader.setContentHandler(appMessageParser);
				StringReader reader2 = new StringReader(message);
				reader.parse(new InputSource(reader2));

				// If the package cannot be found, version 1 is used for the comparison.
				int versionCode = 1;
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					versionCode = pinfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}

				PagedQuery queryResults = appMessageParser.getResult();

				// When a newer version exists, CheckAppUpdateCount cycles through the stored
				// values 0, 2, 3, 4, 5 and back to 0. So the update dialog appears on every fifth
				// check, and the other checks may show a new app message instead.
				if (versionCode < queryResults.getPageNumber()) {
					// there is an update, we might show a message
					LowerCasePreferences prefs = getSettings();
					int checkAppUpdateCount = prefs.getInt("CheckAppUpdateCount", 0);
					LowerCaseEditor editor = prefs.edit();

					if (checkAppUpdateCount == 0) {
						checkAppUpdateCount++;

						UpdateDialogFragment dialog = UpdateDialogFragment.newInstance(queryResults.getQuery(),
								queryResults.getSortKey());
						dialog.show(getSupportFragmentManager(), "dialog");
					} else {
						// A message is shown only when its version is above the stored one. That
						// version is then saved, so each message appears once.
						if (prefs.getInt("AppMessageVersion", 0) < queryResults.getPageOffset()) {
							editor.putInt("AppMessageVersion", queryResults.getPageOffset());

							MessageDialogFragment dialog = MessageDialogFragment.createWithMessages(queryResults.getLabel(),
									"OK");
							dialog.show(getSupportFragmentManager(), "dialog");
						}
					}

					editor.putInt("CheckAppUpdateCount",
							(checkAppUpdateCount < 5) ? checkAppUpdateCount + 1 : 0);
					editor.commit();
				} else {
					LowerCaseEditor editor = getSettings().edit();
					if (getSettings().getInt("AppMessageVersion", 0) < queryResults.getPageOffset()) {
						editor.putInt("AppMessageVersion", queryResults.getPageOffset());

						MessageDialogFragment dialog = MessageDialogFragment.createWithMessages(queryResults.getLabel(), "OK");
						dialog.show(getSupportFragmentManager(), "dialog");
					}
					editor.putInt("CheckAppUpdateCount", 0);
					editor.commit();
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs the tap with the item name to both analytics services, then lets ActionRouter decide
	 * what the item opens from its name and custom value.
	 */
	@Override
	public void onChildAppSelected(int id, int type, long externalId, String name, String custom) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("item", name);
		FlurryAgent.logEvent("Menu Touch", params, false);
		
		AnalyticsTracker.getTracker().send(new HitBuilders.EventBuilder()
	    .setCategory("Menu")
	    .setAction("Touch")
	    .setLabel(name)
	    .build());
		
		ActionRouter.routeUrl(this, getApplicationContext(), this.getSettings(), this.getSupportFragmentManager(), name, custom);
	}

	/**
	 * Wraps the ticker URL setting in a single feed. In test mode "-test" goes before ".xml", for
	 * example "ticker.xml" becomes "ticker-test.xml".
	 */
	protected Feed[] buildTickerFeeds() {
		String tickerUrl = getSettings().getString("TickerUrl", "");
		String url1 = testMode ? tickerUrl.replace(".xml", "-test.xml") : tickerUrl;

		Feed feed = new Feed(25261L, "Ticker Feed", url1, Integer.valueOf(2001), false, "");
		return new Feed[] { feed };
	}

	/**
	 * Reads the stored ticker rows for the selected instance from the content provider. The first
	 * load adds them to an empty ticker, and later loads replace what it shows. Requires
	 * tickerView to be non-null.
	 */
	protected void loadTickerItems() {
		Vector<Story> items = new Vector<Story>();

		Resources res = getResources();
		String uri = res.getString(R.string.ticker_uri);
		Cursor cursor = getContentResolver().query(Uri.parse(String.format(uri, getPackageName(), getInstanceId())),
				res.getStringArray(R.array.ticker_projection), null, null, null);

		if (cursor.moveToFirst()) {
			do {
				Story item = new Story();
				item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
				item.setLink(cursor.getString(cursor.getColumnIndex("Link")));

				items.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();

		if (!tickerView.isEmpty()) {
			tickerView.setItems(items);
		} else {
			tickerView.addItems(items);
		}
	}

	/**
	 * Builds forecasts from every weather row but shows only the first: its icon from the weather
	 * folder under app storage, scaled to screen density, plus location and high/low temperatures.
	 * For example, "75 F" and "58" display as "75/58". Nothing happens when the instance id is -1
	 * or the cursor is empty.
	 */
	protected void applyWeather(Cursor cursor) {
		if (getInstanceId() != -1L) {
			int textColor = ColorUtils.parseColor(getSettings().getString("WeatherSummaryTextColor", "FFFFFFFF"));

			weatherCityLabel.setTextColor(textColor);
			weatherTempLabel.setTextColor(textColor);

			weatherEntries = new Vector<WeatherData.Forecast>();
			if (cursor.moveToFirst()) {
				WeatherData dummy = new WeatherData();
				do {
					WeatherData.Forecast item = dummy.new Forecast(Integer.toString(cursor.getInt(cursor
							.getColumnIndex("ID"))),
							Integer.toString(cursor.getInt(cursor.getColumnIndex("InstanceID"))),
							Integer.toString(cursor.getInt(cursor.getColumnIndex("Day"))),
							cursor.getString(cursor.getColumnIndex("Location")),
							cursor.getString(cursor.getColumnIndex("ImageURL")),
							cursor.getString(cursor.getColumnIndex("Icon")),
							cursor.getString(cursor.getColumnIndex("SkyIcon")),
							cursor.getString(cursor.getColumnIndex("TempHigh")),
							cursor.getString(cursor.getColumnIndex("TempLow")),
							cursor.getString(cursor.getColumnIndex("Precipitation")),
							cursor.getString(cursor.getColumnIndex("HeatIndex")),
							cursor.getString(cursor.getColumnIndex("WindChill")),
							cursor.getString(cursor.getColumnIndex("Summary")),
							cursor.getString(cursor.getColumnIndex("Detail")),
							Integer.toString(cursor.getInt(cursor.getColumnIndex("Active"))));

					weatherEntries.addElement(item);
				} while (cursor.moveToNext());

				// show the first entry
				int currentIndex = 0;
				WeatherData.Forecast current = weatherEntries.get(currentIndex);

				String path = String.format("%1$s/weather/%2$s_icon.png", StorageUtils.getDirectory(this, true)
						.getPath(), current.getIcon());
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				BitmapDrawable drawable = new BitmapDrawable(getResources(), path);
				drawable.setTargetDensity(metrics);

				weatherImage.setBackgroundDrawable(drawable);

				String high = current.getTempHigh().replace(" F", "");
				String low = current.getTempLow();
				weatherTempLabel.setText(high + "/" + low);
				weatherCityLabel.setText(current.getLocation());
			}
		}
	}

	/**
	 * Restarts rather than initializes loader 1, so weather data stored after the download is
	 * queried again.
	 */
	protected void restartWeatherLoader() {
		getSupportLoaderManager().restartLoader(1, null, this);
	}

	/**
	 * Menu type 0 gets the home page, and any other type gets the list page.
	 */
	protected Fragment createPage(int type) {
		return (type == 0) ? new HomeFragment() : new ListPageFragment();
	}

	/**
	 * Ads arriving while the activity is not resumed are dropped. An accepted ad is kept in
	 * adDisplay so onPause can deactivate it.
	 */
	@Override
	public void onAdLoaded(Context context, AdDisplay display) {
		if (display == null || !isActivityResumed()) {
			return;
		}
		
		adDisplay = display;

		switch (display.getType()) {
			// The banner is shown with an animation, and it is reported as displayed only when the
			// animation ends.
			case BANNER_BOTTOM:
				ViewGroup container = (ViewGroup) findViewById(R.id.main_banner_ad_container);
				if (container != null) {
					Animation.AnimationListener animationListener = new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							AdManager.onAdDisplayed(display, getSettings());
						}
					};
					display.show(context, container, true, animationListener);
				}
			break;
			case INTERSTITIAL:
				// The interstitial opens as a dialog fragment only when the ad produced a view,
				// and the dialog is reported to AdManager.
				if (display.getView(context) != null) {
					InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd) adDisplay);
					dialog.show(getSupportFragmentManager(), "interstitial");
					AdManager.onInterstitialDisplayed(display, dialog, getSettings());
				}
			default:
			break; 
		}

		return;
	}

	public void openSettings(View v) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "SettingsActivity"));
		intent.putExtra("com.dradetia.pagetitle", "Settings");
		intent.putExtra("com.dradetia.mjf.skin", "");
		startActivity(intent);
	}

	/**
	 * Opens the weather popup for the selected instance, using the stored instance time zone or
	 * else the device default.
	 */
	public void showWeather(View v) {
		FragmentManager fm = getSupportFragmentManager(); 
		WeatherPopupFragment wpf = new WeatherPopupFragment(this.getBaseContext(), this.getInstanceId(), this.getSettings(), this.getSkinName(),  this.getSettings().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
		wpf.show(fm, "weather_fragment");
	}

	/**
	 * A tap on a featured page stops auto-rotation until the next resume. The tapped holder's
	 * title is routed as the action value.
	 */
	public void featureSelected(View v) {
		if (rotationHandler != null) {
			rotationHandler.removeCallbacks(rotateRunnable);
		}
		EventViewHolder holder = (EventViewHolder) v.getTag();
		ActionRouter.routeUrl(this, getApplicationContext(), this.getSettings(), this.getSupportFragmentManager(), null, holder.title);
	}

	/**
	 * Id 0 queries featured items and id 1 queries weather, both for the selected instance, with
	 * projection and sort order from resources. Any other id returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		if (id == 0) {
			return new CursorLoader(this, Uri.parse(String.format(res.getString(R.string.featured_uri),
					getPackageName(), getInstanceId())), res.getStringArray(R.array.featured_projection), null, null,
					res.getString(R.string.featured_sort));
		} else if (id == 1) {
			return new CursorLoader(this, Uri.parse(String.format(res.getString(R.string.weather_uri),
					getPackageName(), getInstanceId())), res.getStringArray(R.array.weather_projection), null, null,
					res.getString(R.string.weather_sort));
		}
		return null;
	}

	public void dispatchLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
		// New featured data resets the pager to page 0 and restarts rotation on a fresh handler,
		// with the first advance 5000 ms later. A null cursor or a disabled pager is ignored.
		case 0:
			if (featureAdapter != null && c != null) {
				featureCount = c.getCount();
				featureIndex = 0;
				featureAdapter.swapCursor(c, featureIndex);
				featureAdapter.notifyDataSetChanged();
				featurePager.setCurrentItem(featureIndex);

				rotationHandler = new Handler();
				rotationHandler.removeCallbacks(rotateRunnable);
				rotationHandler.postDelayed(rotateRunnable, 5000);
			}
			break;
		case 1:
			applyWeather(c);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		dispatchLoadFinished(loader, c);
	}

	/**
	 * Only the featured adapter holds a loader cursor, so that is all that needs releasing.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (featureAdapter != null) {
			featureAdapter.swapCursor(null, 0);
		}
	}

	public void openInstancePicker(View v) {
		this.openInstancePicker(false);
	}
	
	public void openInstancePicker() {
		this.openInstancePicker(false);
		}
	
	/**
	 * Launches the instance selector activity resolved through the activity name format; the
	 * backAnimate argument is not read.
	 */
	public void openInstancePicker(boolean backAnimate) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "InstanceSelectorActivity"));
		startActivity(intent);
	}

	/**
	 * MenuType defaults to 1 here. Type 2 means a sliding menu: this activity routes to the first
	 * menu item and finishes. Any other type puts the matching page fragment in the container.
	 */
	public void setupMenu() {
		int menuType = getSettings().getInt("MenuType", 1);
		if (menuType == 2) {
			Resources r = this.getResources();
			String select = r.getString(R.string.menuitems_sliding_uri);
			Cursor c = getContentResolver().query(Uri.parse(String.format(select, getPackageName(), getInstanceId())),
					r.getStringArray(R.array.menuitems_projection), null, null,
					r.getString(R.string.menuitems_sliding_sort));

			if (c.moveToFirst()) {
				// A first row of the ChangeInstance type is skipped, so the first real menu item
				// is opened.
				if (c.getColumnIndex("Type") != -1) {
					if (c.getInt(c.getColumnIndex("Type")) == ActionType.ChangeInstance
							.getCode()) {
						c.moveToNext();
					}
				}

				// Items whose custom value contains "content:" go through ActionRouter, and their
				// id is saved as FirstMenuItemID. Other items are launched by type through
				// Navigator.
				if (c.getColumnIndex("Custom") != -1 &&
						c.getString(c.getColumnIndex("Custom")).contains("content:")) {
					LowerCaseEditor editor = getSettings().edit();
					editor.putInt("FirstMenuItemID", c.getInt(c.getColumnIndex("_id")));
					editor.commit();

					ActionRouter.routeUrl(this, this, this.getSettings(), this.getSupportFragmentManager(), c.getString(c
							.getColumnIndex("Name")), c.getString(c
							.getColumnIndex("Custom")), isReady(), c.getInt(c.getColumnIndex("_id")));
				} else {
					Navigator.launch(this, getSettings(), this.getSupportFragmentManager(), c.getInt(c
							.getColumnIndex("Type")), c.getLong(c
							.getColumnIndex("_id")), c.getString(c
							.getColumnIndex("Name")), c
							.getString(c.getColumnIndex("Custom")));
				}
			}
			finish();
			c.close();
		} else {
			FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
			fragTrans.replace(R.id.main_fragment_container, createPage(menuType));
			fragTrans.commit();
		}
	}

	/**
	 * initLoader reuses an existing featured loader on later resumes. Weather downloads first and
	 * is queried by loader 1 only once WeatherTask finishes. Rotation resumes only if a featured
	 * load has already created the handler.
	 */
	public void startBackgroundLoads() {
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.MenuFeatureEnabled)) {
			getSupportLoaderManager().initLoader(0, null, this);
		}

		weatherTask = new WeatherTask();
		weatherTask.execute(new String[] { cloudDirectory + "Feeds/weather.xml" });

		if (rotationHandler != null) {
			rotationHandler.postDelayed(rotateRunnable, 5000);
		}
	}
	
	protected long getInstanceId() {
		return Instance.getSelectedInstanceId(getSettings());
	}

	/**
	 * When the feed download finishes, ticker items are reloaded from the provider, whether or not
	 * it succeeded, as long as an instance is selected.
	 */
	protected class TickerTask extends RssFeedTask {

		@Override
		protected void onPostExecute(Object o) {
			Boolean loaded = (Boolean) o;
			onTickerLoaded(loaded);
		}

		protected void onTickerLoaded(Boolean success) {
			if (getInstanceId() != -1L) {
				loadTickerItems();
			}
		}
	}

	/**
	 * Clears the current forecasts before downloading, then restarts the weather loader when the
	 * download ends.
	 */
	protected class WeatherTask extends AsyncLoadTask {
		@Override
		protected void onPostExecute(Object o) {
			Boolean loaded = (Boolean) o;
			onWeatherLoaded(loaded);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (weatherEntries != null) {
				weatherEntries.clear();
			}
		}

		protected void onWeatherLoaded(Boolean success) {
			restartWeatherLoader();
		}
	}

	

	/**
	 * Rounds to the nearest pixel: 8 dp at density 1.5 gives 12.5, which truncates to 12.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		int px = (int) (dp * density + 0.5f);
		return px;
	}
	
	/**
	 * Switches to the app's tracking id as the selected skin. It cancels running tasks, reloads
	 * settings from the provider, restarts analytics when a key is set, then starts a new
	 * MainActivity and finishes this one.
	 */
	protected void reloadActivity() {
		AnalyticsTracker.getInstance().dispatchLocalHits();

		if (this.getRootView() != null) {
			AppHelper.releaseView(this.getRootView());
		}
		this.setRootView(null);

		if (updateTask != null) {
			updateTask.cancel(true);
		}

		if (adsTask != null) {
			adsTask.cancel(true);
		}
		if (configTask != null) {
			configTask.cancel(true);
		}
		if (tickerTask != null) {
			tickerTask.cancel(true);
		}
		if (weatherTask != null) {
			weatherTask.cancel(true);
		}

		SharedPreferences.Editor editor = getGlobalSettings().edit();
		editor.putString("Selected_Skin", EventApplication.getTrackingId());
		editor.commit();

		setSettings(LowerCasePreferences.syncFromProvider(this,
				EventApplication.getTrackingId()));
		
		String key = getSettings().getString("GoogleAnalyticsAPIKey", null);
		if (!StringUtils.isEmpty(key)) {
			AnalyticsTracker.getInstance().start(this, key,
					Instance.getSelectedInstanceId(getSettings()));
		}

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "MainActivity"));
		startActivity(intent);
		finish();
	}
	
	/**
	 * Hook called from onCreate before setupMenu; it does nothing here.
	 */
	protected void initViews() {}
	
}
