/*
 * Runs the slide-out navigation menu: a list of menu rows from a content provider, an optional
 * weather header, and tap handlers that route to screens, show a weather popup or switch skins.
 * onActivityCreated builds the list, starts loader 0 for menu rows, and starts a WeatherLoadTask
 * whose completion starts loader 1 for forecasts; both loaders report through handleLoaderResult.
 * onResume starts ad, update and config tasks each time it runs, and onDestroy and the skin-switch
 * branch cancel them. A skin switch goes through loadSkin, then either straight to applySkin or
 * through a SkinDownloadTask that calls applySkin on success. menuId and isChildApp come from the
 * constructor and survive recreation through the saved-instance bundle.
 */
package com.dradetia.mjf.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.adapters.SlidingMenuCursorAdapter;
import com.dradetia.mjf.tasks.AdsLoadTask;
import com.dradetia.mjf.tasks.AppConfigTask;
import com.dradetia.mjf.tasks.AsyncDownloadTask;
import com.dradetia.mjf.tasks.AsyncLoadTask;
import com.dradetia.mjf.tasks.UpdateCheckTask;
import com.dradetia.mjf.controllers.EventOptInDialog;
import com.dradetia.mjf.controllers.WeatherPopupFragment;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriParams;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.LayoutStyle;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.mjf.fragments.dialogs.PushDialog;
import com.dradetia.mjf.models.WeatherData;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.WeatherView;

import java.io.File;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;

/**
 * Passes itself as the callback for both loader ids, 0 for menu rows and 1 for weather rows.
 */
public class SlidingMenuFragment extends ListBaseFragment implements LoaderManager.LoaderCallbacks,
    AbsListView.OnScrollListener {

  /**
   * Null until onActivityCreated; loader 0 swaps its cursor, and onListItemClick reads rows from
   * that cursor.
   */
  private SlidingMenuCursorAdapter adapter;
  protected WeatherLoadTask weatherTask;
  protected UpdateCheckTask updateTask;
  protected AdsLoadTask adsTask;
  protected AppConfigTask configTask;
  /**
   * Filled from loader 1 rows in loadWeatherItems and handed to the weather popup; null before the
   * first load and cleared whenever a WeatherLoadTask starts.
   */
  private Vector<WeatherData.Forecast> weatherItems;
  /**
   * Set in onActivityCreated from versionName, falling back to versionCode and then to an empty
   * string.
   */
  private String appVersion;
  /**
   * Always created, but attached as a list header only when the weather flag is on; stays hidden
   * until bindWeatherHeader finds a forecast row.
   */
  private WeatherView weatherHeader;
  /**
   * Passed to the adapter in createAdapter.
   */
  private int menuId;
  /**
   * When true, the push prompt is skipped and list and feed-group taps pass it to the router.
   */
  private boolean isChildApp;

  /**
   * Recreation by the framework uses the no-argument constructor, which sets neither the layout id
   * nor these fields, so onCreateView restores them from the saved bundle.
   */
  public SlidingMenuFragment(int menuId, boolean isChildApp) {
    setLayoutId(R.layout.menu_sliding_fragment);
    this.menuId = menuId;
    this.isChildApp = isChildApp;
  }

  public SlidingMenuFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Restores what the two-argument constructor set, using the keys written in
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      setLayoutId(R.layout.menu_sliding_fragment);
      isChildApp = savedInstanceState.getBoolean("IsChildApp");
      menuId = savedInstanceState.getInt("CurrentMenuID");
    }
    // The base class view is added as a child of the inflated menu layout, and that layout becomes
    // the fragment's root view.
    View frag_view = super.onCreateView(inflater, container, savedInstanceState);
    RelativeLayout temp = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
    temp.addView(frag_view);
    return temp;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Resources res = getResources();
    // Yields a format such as <skins dir>/blue/%1$s for skin "blue", so the next line loads <skins
    // dir>/blue/back_slideout.png.
    String skinPathFormat = StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath() + "/"
        + getSkinName() + "/%1$s";

    View menuRoot = getView().findViewById(R.id.menu_sliding_root);
    menuRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(skinPathFormat, "back_slideout.png")));
    setRootView(menuRoot);

    // Create and set the list adapter (must be set before the loader is
    // started).
    ListView lv = getListView();
    lv.setSelector(android.R.color.transparent);
    // The divider colour comes from MenuSeparatorColor in settings, with #555555 when it is unset.
    lv.setDivider(new ColorDrawable(ColorUtils.parseColor(getSettings().getString("MenuSeparatorColor", "#555555"))));
    lv.setDividerHeight(1);
    lv.setCacheColorHint(Color.parseColor("#00000000"));
    lv.setClickable(true);
    lv.setFocusable(true);
    lv.setScrollingCacheEnabled(false);
    lv.setItemsCanFocus(true);
    lv.setFastScrollEnabled(true);
    lv.setOverscrollFooter(null);
    this.setEmptyText("");

    weatherHeader = new WeatherView(getActivity(), getSettings(), getFragmentManager());
    weatherHeader.setVisibility(View.GONE);

    // The header is added before setListAdapter because older ListView versions reject headers
    // added after an adapter is set. It is not selectable, but it still counts toward click
    // positions.
    if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.WeatherEnabled)) {
      LinearLayout weatherRoot = new LinearLayout(getActivity());
      weatherRoot.addView(weatherHeader);
      lv.addHeaderView(weatherRoot, null, false);
    }

    adapter = createAdapter();

    setListAdapter(adapter);

    // The list stays hidden until loader 0 delivers its first cursor.
    setListShown(false);

    // Prepare the loader. Either re-connect with an existing one,
    // or start a new one.
    getLoaderManager().initLoader(0, null, this);

    // Start the Weather loader.
    String[] params = {getSettings().getString("CloudDirectory", "") + "Feeds/weather.xml"};
    // When the task finishes, onWeatherReloaded calls restartWeatherLoader, which starts loader 1
    // to read forecasts into the header.
    weatherTask = new WeatherLoadTask();
    weatherTask.execute(params);

    // Reads this package's own version name; the nested fallback retries the lookup for
    // versionCode before settling on an empty string.
    try
    {
      PackageManager manager = getActivity().getPackageManager();
      PackageInfo info = manager.getPackageInfo(this.getActivity().getPackageName(), 0);
      appVersion = info.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      try
      {
        appVersion = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
            0).versionCode);
      }
      catch (PackageManager.NameNotFoundException e1)
      {
        appVersion = "";
      }
    }

    // do any custom setup
    onSetup();

    if (AppConstants.SUPPORTS_API_8)
    {
      // The push prompt is skipped when storage is restricted and for child apps.
      if ((!StorageUtils.isRestricted(getActivity())) && (!isChildApp))
      {
        // Offer push notifications when UrbanAirship credentials are configured
        urbanAirshipKey = getSettings().getString("UrbanAirshipKey", null);
        urbanAirshipSecret = getSettings().getString("UrbanAirshipSecret", null);

        // Both push credentials must be non-empty before the prompt can appear.
        if ((!StringUtils.isEmpty(urbanAirshipKey)) && (!StringUtils.isEmpty(urbanAirshipSecret)))
        {
          // PushStatus 0 means the prompt has not been shown; it is set to 1 right after showing,
          // so later activity creations skip the dialog.
          int pushStatus = getSettings().getInt("PushStatus", 0);
          if (pushStatus < 1)
          {
            LowerCasePreferences.LowerCaseEditor prefs = getSettings().edit();

            if (pushStatus == 0)
            {

              PushDialog pDialog = PushDialog.newInstance(getSkinName(), pushDialogListener);
              pDialog.show(getActivity().getSupportFragmentManager(), "dialog");

              prefs.putInt("PushStatus", 1);
              prefs.commit();
            }
          }
        }
      }
    }

  }

  private String urbanAirshipKey;
  private String urbanAirshipSecret;
  /**
   * Accepting the push prompt offers the event opt-in dialog, but only when that dialog reports it
   * should show; PushTopicsActiviated is stored as 1 before it is shown.
   */
  private PushDialog.PushDialogListener pushDialogListener = new PushDialog.PushDialogListener() {
    @Override
    public void onPromptAccepted() {
      EventOptInDialog dialog = new EventOptInDialog(getActivity(), DataType.Event, getSettings(), getSkinName());

      if (dialog.shouldShow()) {
        LowerCasePreferences.LowerCaseEditor prefs = getSettings().edit();
        // remember that the push topics were offered
        prefs.putInt("PushTopicsActiviated", 1);
        prefs.commit();
        dialog.show();
      }
    }
  };


  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // The keys must match the ones read back in onCreateView.
    savedInstanceState.putBoolean("IsChildApp", isChildApp);
    savedInstanceState.putInt("CurrentMenuID", menuId);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Cancels every task that has been started, interrupting running ones, then releases SQLite
   * memory after the base teardown.
   */
  @Override
  public void onDestroy() {
    // CANCEL ALL BACKGROUND DOWNLOADS, ETC.
    if (updateTask != null) {
      updateTask.cancel(true);
    }
    if (adsTask != null) {
      adsTask.cancel(true);
    }
    if (weatherTask != null) {
      weatherTask.cancel(true);
    }

    if (configTask != null) {
      configTask.cancel(true);
    }

    super.onDestroy();
    SQLiteDatabase.releaseMemory();

  }

  /**
   * This runs on every resume, so each time it creates new ad, update and config tasks and
   * overwrites the references held in the fields.
   */
  @Override
  public void onResume() {
    super.onResume();

    // CHECK THE SERVER FOR ANY LIVE UPDATE
    String cloudDirectory = getSettings().getString("CloudDirectory", "");
    SharedPreferences prefSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // The test flag comes from the default shared preferences, not from getSettings().
    Boolean isTestingOn = prefSettings.getBoolean("test_mode", false);

    Boolean adMainEnabled = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.Main);
    Boolean adSubEnabled = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.ListPages);
    Boolean interstitialOnOpenEnabled = LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.Main);
    Boolean interstitialOnSubEnabled = LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.ListPages);

    // The ad feed is fetched when any one of the four ad or interstitial flags is set. In test
    // mode the template becomes CloudDirectory + "Ads/ads-%2$s-test.xml", and the placeholder is
    // left in for the task.
    if (adMainEnabled || adSubEnabled || interstitialOnSubEnabled || interstitialOnOpenEnabled) {
      StringBuilder builder = new StringBuilder();
      builder.append(cloudDirectory);
      builder.append("Ads/ads-%2$s");
      if (isTestingOn) {
        builder.append("-test");
      }
      builder.append(".xml");

      String[] params = {getSkinName(), builder.toString()};
      adsTask = new AdsLoadTask();
      adsTask.execute(params);
    }

    // The update check runs whether or not ads are enabled; its template is CloudDirectory +
    // "Updates/%1$s-%2$s.xml", or "...-test.xml" in test mode.
    StringBuilder builder = new StringBuilder();
    builder.append(cloudDirectory);
    builder.append("Updates/%1$s-%2$s");
    if (isTestingOn) {
      builder.append("-test");
    }
    builder.append(".xml");

    String[] params = {getSkinName(), builder.toString()};
    updateTask = new UpdateCheckTask();
    updateTask.execute(params);

    // The config task receives a one-element array whose only element is null.
    String[] appParams = new String[1];
    configTask = new AppConfigTask();
    configTask.execute(appParams);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Get the cursor, positioned to the corresponding row in the result set
    Cursor cursor = adapter.getCursor();
    // ListView positions include header rows, so the header count is subtracted. With the weather
    // header attached, position 1 maps to cursor row 0.
    cursor.moveToPosition(l == null ? position : position - l.getHeaderViewsCount());

    // Get the type of list this is.
    int listType = cursor.getInt(cursor.getColumnIndex("Type"));

    // SubMenu rows fall through and do nothing.
    if (listType != ActionType.SubMenu.getCode()) {

      // lists, timelines and child apps clear the back stack before opening
      if ((listType == ActionType.List.getCode())
          || (listType == ActionType.FeaturedContentList.getCode()) || (listType == ActionType.Timeline.getCode())
          || (listType == ActionType.MothershipChildApp.getCode())) {
        // Before routing, a broadcast asks listeners to clear the back stack for lists, featured
        // lists, timelines and child apps.
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_CLEARSTACK");
        getActivity().sendBroadcast(intent);
        ActionRouter.routeUrl(getActivity(), getActivity(), getSettings(), getFragmentManager(),
            cursor.getString(cursor.getColumnIndex("Name")), cursor.getString(cursor.getColumnIndex("Custom")),
            isChildApp, cursor.getInt(cursor.getColumnIndex("_id")));
      } else {
        // the feed group is a bit more complicated because I have to run
        // a query and then evaluate the data
        if (listType == ActionType.FeedGroup.getCode()) {
          // If the row's Custom parameters have no feedgroupid, id2 stays -1 and the query below
          // runs with that value.
          UriParams params = new UriParams(cursor.getString(cursor.getColumnIndex("Custom")));
          int id2 = -1;
          try {
            id2 = params.getInt("feedgroupid");
          } catch (JSONException e) {
            // the id stays -1 when it is missing
          }

          // look up the instance id from the settings
          long instanceID = getSettings().getLong("Selected_InstanceID", -1L);

          // The SQL text is passed as the selection to the provider at sql_uri. It joins the group
          // to its feeds and keeps feeds for instance 0 or the selected instance.
          Cursor feedCursor = getActivity().getContentResolver().query(
              Uri.parse(String.format(getResources().getString(R.string.sql_uri), getActivity().getPackageName())),
              null,
              "SELECT * FROM FeedinatorGroups FG JOIN FeedinatorFeeds FF ON FF.FeedinatorGroupID = FG._id "
                  + "WHERE FG._id = '" + id2 + "' AND (FF.InstanceID = 0 OR FF.InstanceID = " + instanceID + ")",
              null, null);

          Boolean singleArticle = false;
          // The result is true when the first row's FilterType is Standard, or when it is List and
          // more than one feed row matched. For example, List with 3 rows gives true and List with
          // 1 row gives false. Its only effect is the back-stack broadcast below.
          if (feedCursor.moveToFirst()
              && ((feedCursor.getInt(feedCursor.getColumnIndex("FilterType")) == LayoutStyle.Standard.getCode()) || ((feedCursor
                  .getInt(feedCursor.getColumnIndex("FilterType")) == LayoutStyle.List.getCode()) && (feedCursor
                  .getCount() > 1)))) {

            singleArticle = true;
          }
          // Closed before routing; only the flag is used afterwards.
          feedCursor.close();

          if (singleArticle) {
            Intent intent = new Intent();
            intent.setAction("com.package.ACTION_CLEARSTACK");
            getActivity().sendBroadcast(intent);
          }

          ActionRouter.routeUrl(getActivity(), getActivity(), getSettings(), getFragmentManager(),
              cursor.getString(cursor.getColumnIndex("Name")), cursor.getString(cursor.getColumnIndex("Custom")),
              isChildApp, cursor.getInt(cursor.getColumnIndex("_id")));
        } else {
          // This check comes before the 111 and 110 tests, so any row whose Custom contains
          // "content:" is routed through the overload without isChildApp, whatever its type.
          if (cursor.getString(cursor.getColumnIndex("Custom"))
              .contains("content:")) {
            ActionRouter.routeUrl(getActivity(), getActivity(), getSettings(), getFragmentManager(),
                cursor.getString(cursor.getColumnIndex("Name")), cursor.getString(cursor.getColumnIndex("Custom")),
                cursor.getInt(cursor.getColumnIndex("_id")));
          }
          // the Weather screen is again unique
          else if (listType == 111) {
            // Restarts loader 1 and opens the popup at once with the current weatherItems, which
            // can still be null or empty because the restarted load finishes later.
            getLoaderManager().restartLoader(1, null, this);
            showWeatherDialog();
          } else if (listType == 110) {

            // CANCEL ALL BACKGROUND DOWNLOADS, ETC.
            if (updateTask != null) {
              updateTask.cancel(true);
            }
            if (adsTask != null) {
              adsTask.cancel(true);
            }
            if (weatherTask != null) {
              weatherTask.cancel(true);
            }

            if (configTask != null) {
              configTask.cancel(true);
            }

            // Get the skin name
            String skin = cursor.getString(cursor.getColumnIndex("Custom"));
            // For this row type, Custom holds the skin name. The same cancellations as in
            // onDestroy run first, so the old tasks stop before the skin changes.
            loadSkin(skin);
          }
        }
      }
    } // If substuff in menu do nothing
  }

  /**
   * Empty scroll listener callbacks.
   */
  @Override
  public void onScroll(AbsListView listView, int first, int last, int total) {
  }

  @Override
  public void onScrollStateChanged(AbsListView listView, int state) {
  }

  // BEGIN LOADER CALLBACK METHODS ============================================
	@Override
	public void onLoadFinished(Loader loader, Object data) {
	        // The raw LoaderCallbacks interface delivers an Object, which is cast to the Cursor
	        // that both loaders produce.
	        handleLoaderResult(loader, (Cursor)data);
	}

  /**
   * Both URIs are formatted with the package name and the selected instance id, which is -1 when
   * none is stored. Any id other than 0 or 1 yields null.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Resources resources = getActivity().getResources();
    Loader<Cursor> result;
    switch (id) {
    case 0:
      result = new CursorLoader(getActivity(), Uri.parse(String.format(resources
          .getString(R.string.menuitems_sliding_uri), getActivity().getPackageName(), getSettings().getLong(
          "Selected_InstanceID", -1L))),
          resources.getStringArray(R.array.menuitems_projection), null, null, resources
              .getString(R.string.menuitems_sliding_sort));
      break;

    case 1:
      result = new CursorLoader(getActivity(), Uri.parse(String.format(resources.getString(R.string.weather_uri),
          getActivity().getPackageName(), getSettings().getLong(
              "Selected_InstanceID", -1L))), resources
          .getStringArray(R.array.weather_projection), null, null, resources.getString(R.string.weather_sort));
      break;

    default:
      result = null;
    }

    return result;
  }

  /**
   * Id 0 swaps the cursor into the adapter and shows the list, animated only when resumed. Id 1
   * rebuilds the forecasts and header from the rows.
   */
  public void handleLoaderResult(Loader<Cursor> loader, Cursor cursor) {
    switch (loader.getId()) {
    case 0:
      // swapCursor does not close the old cursor, so the loader stays responsible for it.
      adapter.swapCursor(cursor);
      if (isResumed()) {
        setListShown(true);
      } else {
        setListShownNoAnimation(true);
      }
      break;

    case 1:
      loadWeatherItems(cursor);
      break;
    }
  }

  /**
   * Only loader 0's cursor is held by the adapter; weatherItems keep copied strings, so loader 1
   * needs no release here.
   */
  @Override
  public void onLoaderReset(Loader loader) {
    if (loader.getId() == 0) {
      adapter.swapCursor(null);
    }
  }
  // END LOADER CALLBACK METHODS ==============================================

  protected SlidingMenuCursorAdapter createAdapter() {
    // Subclasses may override this. The adapter starts with no cursor, and the cast requires the
    // host activity to be a BaseFragmentActivity.
    return new SlidingMenuCursorAdapter(getActivity(), getSettings(), this, null,
        ((BaseFragmentActivity) getActivity()).getSkinPathFormat(), menuId);
  }

  public void loadWeatherItems(Cursor cursor) {
    // Without a selected instance, weatherItems and the header are left as they were.
    if (getSettings().getLong("Selected_InstanceID", -1L) == -1L) {
      return;
    }

    weatherItems = new Vector<WeatherData.Forecast>();
    if (cursor.moveToFirst()) {
      WeatherData w = new WeatherData();
      do {
        // The integer columns are turned into strings. Forecast is an inner class, so each
        // instance needs the enclosing WeatherData w.
        WeatherData.Forecast tempForecast = w.new Forecast(Integer.toString(cursor.getInt(cursor
            .getColumnIndex("ID"))), Integer.toString(cursor.getInt(cursor.getColumnIndex("InstanceID"))), Integer
            .toString(cursor.getInt(cursor.getColumnIndex("Day"))), cursor.getString(cursor
            .getColumnIndex("Location")), cursor.getString(cursor.getColumnIndex("ImageURL")), cursor.getString(cursor
            .getColumnIndex("Icon")), cursor.getString(cursor.getColumnIndex("SkyIcon")), cursor.getString(cursor
            .getColumnIndex("TempHigh")), cursor.getString(cursor.getColumnIndex("TempLow")), cursor.getString(cursor
            .getColumnIndex("Precipitation")), cursor.getString(cursor.getColumnIndex("HeatIndex")), cursor
            .getString(cursor.getColumnIndex("WindChill")), cursor.getString(cursor.getColumnIndex("Summary")),
            cursor.getString(cursor.getColumnIndex("Detail")), Integer.toString(cursor.getInt(cursor
                .getColumnIndex("Active"))));
        weatherItems.addElement(tempForecast);

      } while (cursor.moveToNext());
      // The loop leaves the cursor past the last row; bindWeatherHeader moves it back to the first
      // row.
      bindWeatherHeader(cursor);

    } else {
      // An empty cursor hides the header, while weatherItems stays as a new empty vector.
      weatherHeader.setVisibility(View.GONE);
    }
  }

  public void showWeatherDialog() {
    // The skin comes from the stored selection rather than getSkinName(). The time zone comes from
    // settings, defaulting to the device zone.
    String selectedSkin = LowerCasePreferences.getSelectedSkin(getActivity());
    String skinPathFormat = StorageUtils.getDirectory(getActivity(), "skins", false, true)
        .getPath() + "/" + selectedSkin + "/%1$s";

    WeatherPopupFragment dialog = new WeatherPopupFragment(getActivity(), weatherItems, getSettings(), skinPathFormat,
        getSettings().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
    dialog.show(getFragmentManager(), "weather_fragment");
  }

  public void bindWeatherHeader(Cursor cursor) {
    if (cursor.moveToFirst()) {
      // Strips the unit only from the high value. For example, TempHigh "75 F" and TempLow "60 F"
      // give "75/60 F".
      String temp = String.format("%1$s/%2$s", cursor.getString(cursor.getColumnIndex("TempHigh")).replace(" F", "")
          .replace(" C", ""), cursor.getString(cursor.getColumnIndex("TempLow")));

      weatherHeader.setBackgroundImage(cursor.getString(cursor.getColumnIndex("Icon")));
      weatherHeader.setTemperature(temp);

      weatherHeader.setLocation(cursor.getString(cursor.getColumnIndex("Location")));
      weatherHeader.setVisibility(View.VISIBLE);
    }
  }

  public void restartWeatherLoader() {
    if (getActivity() != null) {
      // initLoader reuses loader 1 when it already exists and redelivers its last result instead
      // of querying again. The getActivity check skips this when the task finishes after the
      // fragment has detached.
      getLoaderManager().initLoader(1, null, this);
    }
  }

  // A class to download a skin.
  class SkinDownloadTask extends AsyncDownloadTask {
    private ProgressDialogFragment progressDialog;
    private String skinName;

    /**
     * The download task reports success as a Boolean.
     */
    @Override
    protected void onPostExecute(Object d) {
      Boolean download = (Boolean) d;
      finishDownload(download);
    }

    @Override
    protected void onProgressUpdate(Object[] i) {
      // Progress arrives as an Integer array; only the first element is read.
      Integer[] intArray = (Integer[])i;
      updateProgress(intArray);
    }

    /**
     * Keeps the skin name so applySkin can use it after a successful download.
     */
    public SkinDownloadTask(String name) {
      super();
      this.skinName = name;
    }


    // preExecute
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog cannot be dismissed by the user; only finishDownload closes it.
      progressDialog = ProgressDialogFragment.newInstance("Downloading...", false);
      progressDialog.show(getFragmentManager(), "dialog");
      progressDialog.setCancelable(false);
    }

    // progress updates
    protected void updateProgress(Integer... progress) {
      // Get the dialog
      ProgressDialog dialog = (ProgressDialog) progressDialog.getDialog();
      if (dialog != null) {
        // A value of -1 switches the dialog to indeterminate "Copying files..."; any other value
        // is set as the progress.
        if (progress[0] == -1) {
          // -1 means the files are being copied, so the progress is indeterminate
          dialog.setMessage("Copying files...");
          dialog.setIndeterminate(true);
        } else {
          dialog.setProgress(progress[0]);
        }
      }
    }

    // postExecute
    protected void finishDownload(Boolean result) {
      // Always dismisses the dialog first, then either applies the skin or shows an error message.
      progressDialog.dismiss();
      if (result) {
        applySkin(skinName);
      } else {
        MessageDialogFragment dialog = MessageDialogFragment
            .createWithMessages(
                "An error occured while trying to download the app."
                    + "  Please try again later.", "OK");
        dialog.show(getFragmentManager(), "dialog");
      }
    }
  }

  /**
   * Clears the current forecasts before it runs, and on completion starts loader 1 whatever
   * Boolean it reports.
   */
  protected class WeatherLoadTask extends AsyncLoadTask {
    @Override
    protected void onPostExecute(Object w) {
      Boolean weatherReloaded = (Boolean) w;
      onWeatherReloaded(weatherReloaded);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (weatherItems != null) {
        weatherItems.clear();
      }
    }

    protected void onWeatherReloaded(Boolean reloaded) {
      restartWeatherLoader();
    }

  }

  // Downloads and loads a skin.
  public void loadSkin(String skin) {
    // A skin folder holding 0 or 1 entries counts as incomplete: its files are deleted and the
    // skin is downloaded again. Two or more entries, or a null listing, apply the skin with no
    // download.
    boolean needsDownload = true;
    File skinsDirectory = StorageUtils.getDirectory(getActivity(), "skins", false, true);
    StringBuilder tempPath = new StringBuilder(skinsDirectory.getPath());
    tempPath.append(File.separator).append(skin);
    String path = tempPath.toString();
    File skinDir = new File(path);
    if (skinDir.exists()) {
      File[] files = skinDir.listFiles();
      if (files != null && files.length <= 1) {
        for (int i = 0; i < files.length; i++) {
          files[i].delete();
        }
        skinDir.delete();
      } else {
        needsDownload = false;

        applySkin(skin);
      }
    }

    if (needsDownload) {
      StringBuilder skinURl = new StringBuilder();
      // The zip name depends on density: only medium density gets mdpi, and every other density
      // gets xhdpi. For example, skin "blue" on a 320 dpi screen yields CloudDirectory +
      // "Skins/blue_android_xhdpi.zip".
      skinURl.append(getSettings().getString("CloudDirectory", "")).append("Skins/").append(skin).append("_android_");
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
        skinURl.append("mdpi.zip");
      } else {
        skinURl.append("xhdpi.zip");
      }

      String[] params = {skinURl.toString()};

      SkinDownloadTask downloadTask = new SkinDownloadTask(skin);
      downloadTask.execute(params);
    }
  }

  /**
   * Cancels the weather task, commits the skin to global settings, reloads settings for that skin,
   * and only then starts SubMainActivity, whose class name comes from getActivityClassPattern().
   */
  private void applySkin(String skin) {
    // Cancel the weather download
    if (weatherTask != null) {
      weatherTask.cancel(true);
    }
    LowerCasePreferences.LowerCaseEditor editor = LowerCasePreferences.globalSettings(getActivity()).edit();
    editor.putString("Selected_Skin", skin);
    editor.commit();

    setSettings(LowerCasePreferences.syncFromProvider(getActivity(), skin));

    Intent startIntent = new Intent();
    startIntent.setClassName(getActivity().getPackageName(),
        String.format(getActivityClassPattern(), "SubMainActivity"));
    startActivity(startIntent);
  }

  // hook for subclasses to do custom setup
  protected void onSetup() {
  }

}
