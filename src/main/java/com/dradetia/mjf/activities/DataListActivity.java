/*
 * Shows one list page, built in onCreate from the intent extras, page-keyed preference flags and
 * the screen orientation: a ProjectionFragment grid or a DataListFragment list. A single
 * SearchFilter, listModel, holds search text, tags, locations, sort order and favorites mode.
 * Searching, filter dismissal, clearing a search and each resume all end in refreshList, which
 * hands that filter to whichever fragment is current. onResume asks AdManager for a banner, an
 * interstitial or either, and onAdLoaded places the returned ad. The ad interval id is written to
 * settings on pause and read back on resume.
 */
package com.dradetia.mjf.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.PopupWindow;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.DataListListener;
import com.dradetia.mjf.activities.ActivityContracts.SearchResultsFragment;
import com.dradetia.mjf.ads.AdDisplay;
import com.dradetia.mjf.ads.AdManager;
import com.dradetia.mjf.ads.AdManager.AdCallback;
import com.dradetia.mjf.ads.AdType;
import com.dradetia.mjf.ads.InterstitialAd;
import com.dradetia.mjf.controllers.FilterController;
import com.dradetia.mjf.controllers.FilterController.FilterDismissListener;
import com.dradetia.mjf.controllers.GridHintDialog;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriBuilder;
import com.dradetia.mjf.dostuff.DoStuffActivity;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.enums.SocialType;
import com.dradetia.mjf.fragments.DataListFragment;
import com.dradetia.mjf.fragments.ProjectionFragment;
import com.dradetia.mjf.fragments.SlidingMenuFragment;
import com.dradetia.mjf.fragments.dialogs.InterstitialDialogFragment;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.SearchFilter;
import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.sociallogin.SocialLoginPrefs;
import com.dradetia.mjf.tasks.FavoritesSyncTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.LowerCasePreferences.LowerCaseEditor;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.HintView;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;

public class DataListActivity extends BaseFragmentActivity implements DataListListener, AdCallback, FilterDismissListener
{
	/**
	 * Settings prefix built from the event type and generic list number; every per-page flag
	 * lookup and both hint preference keys derive from it.
	 */
	private String pageKey;

	private boolean useGridLayout;
	/**
	 * True for landscape with the horizontal grid or portrait with the vertical grid; it picks the
	 * fragment type and turns off ads, option actions and the sliding menu.
	 */
	private boolean gridMode;
	private boolean landscape;
	private boolean gridVertical;

	private DataType eventType;
	private int genericListNumber;

	private Fragment currentFragment;
	/**
	 * Shared filter state, built from preset filter extras in onCreate or lazily in refreshList;
	 * stays null until one of those runs.
	 */
	private SearchFilter listModel;
	private boolean showMySchedule;
	private boolean searchActive;

	private SlidingMenu slidingMenu;
	private int currentMenuId;

	private long instanceId;
	private AdDisplay activeAd;
	/**
	 * Set when the intent carried a preset filter; the filter action is then hidden and
	 * onSearchCleared keeps the filter instead of resetting it.
	 */
	private boolean filtered = false;

	/**
	 * onCreate sets this to false and onResume sets it true at its end, so only the first resume
	 * after creation may request an interstitial.
	 */
	private boolean active = true;

	/**
	 * Starts at -1 and is persisted under a key made from this class name.
	 */
	protected int adIntervalId = -1;

	private PopupWindow hintPopup;
	private HintView hintView;
	private String hintKey, shownHintKey;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AnalyticsHelper.trackCreate( this );
		super.onCreate(savedInstanceState);

		Bundle parms = getIntent().getExtras();

		// The extras bundle must be present, since every read below goes through it.
		setEventType(DataType.fromCode(parms.getInt("com.dradetia.list_type")));
		setGenericListNumber(parms.getInt("com.dradetia.generic_list_number",
		    0));
		// The child-app flag is kept through setReady; isReady later changes what Back and the
		// sliding menu do.
		setReady(parms.getBoolean("com.dradetia.is_child_app", false));

		// -1 means no instance was passed, and setInstanceId then falls back to the instance
		// selected in settings.
		setInstanceId(parms.getLong("com.dradetia.instance_id", -1));

		pageKey = DataType.getSettingPrefix(getEventType(),
		    getGenericListNumber());

		showMySchedule = parms.getBoolean("com.dradetia.show_myschedule", false);

		// The horizontal grid needs its flag, no My Schedule mode, and either multiple-instance
		// schedules off or instance 1; for example instance 2 with that feature on gets a plain
		// list.
		useGridLayout = LowerCasePreferences.hasFlag(pageKey,
		    ListOptions.ShowGridHorizontal)
		    && !showMySchedule
		    && (!LowerCasePreferences
		        .hasGeneralFlag(FeatureFlags.MultipleInstanceSchedules) || getInstanceId() == 1);

		gridVertical = LowerCasePreferences.hasFlag(pageKey,
		    ListOptions.ShowGridVertical);

		currentMenuId = parms.getInt("com.dradetia.current_menu_id");

		// Only grid-capable pages may rotate; the rest stay in portrait.
		if(useGridLayout)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		int activityLayout = parms.getInt("com.dradetia.activity_layout");
		setContentView(activityLayout);

		Resources r = getResources();
		View rootView = findViewById(R.id.layout_root);
		setRootView(rootView);

		landscape = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		boolean landscapeGrid = landscape && useGridLayout;
		boolean portraitGrid = !landscape && gridVertical;
		// Example: portrait with gridVertical set gives gridMode true even if useGridLayout is
		// false; landscape needs useGridLayout.
		gridMode = landscapeGrid || portraitGrid;
		if(landscape)
		{
			// Skin images are loaded by filling a file name into the skin path format.
			BitmapDrawable bg = new BitmapDrawable(r, String.format(
			    getSkinPathFormat(), "back_horizontal.png"));
			rootView.setBackgroundDrawable(bg);
		}
		else
		{
			BitmapDrawable bg = new BitmapDrawable(r, String.format(
			    getSkinPathFormat(), "back_list.png"));
			rootView.setBackgroundDrawable(bg);
		}

		BitmapDrawable bg = new BitmapDrawable(r, String.format(
		    getSkinPathFormat(), "back_title.png"));

		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The global HideTitles flag removes the title; otherwise the title comes from the extras
		// and its colour from TitleColor.
		if( !LowerCasePreferences.hasGeneralFlag( FeatureFlags.HideTitles ))
		{
			getSupportActionBar().setTitle(parms.getString("com.dradetia.pagetitle"));
			setTitleTextColor(
				ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Cleared here so the coming first onResume counts as a fresh start for interstitials.
		active = false;

		// MenuType 2 selects the sliding menu (default 1), never in grid mode.
		if(getSettings().getInt("MenuType", 1) == 2 && !gridMode)
		{
			setupSlidingMenu();
		}

		int[] tagIds = parms.getIntArray("com.dradetia.filter.tags");
		boolean favoritesOnly = parms.getBoolean("com.dradetia.filter.favoritesonly");
		int[] locationIds = parms.getIntArray("com.dradetia.filter.locations");
		int sortType = parms.getInt("com.dradetia.filter.sorttype");

		// Any preset tag, location, favorites or sort extra makes this page a filtered page with
		// its own SearchFilter.
		if(tagIds != null || locationIds != null || favoritesOnly
		    || sortType != SocialType.NONE.getCode())
		{
			listModel = new SearchFilter(getSettings(), getEventType(),
			    getPageKey(), true);
			filtered = true;
			// Overwrites the show_myschedule extra: a preset filter with favoritesOnly false turns
			// My Schedule mode off.
			showMySchedule = favoritesOnly;

			if(tagIds != null)
			{
				listModel.addTags(tagIds);
				// Marks the filter as no longer covering all tags, so the given tags limit the
				// list.
				listModel.setAllTags(Boolean.FALSE);
			}

			if(locationIds != null)
			{
				listModel.addLocations(locationIds);
				listModel.setAllLocations(Boolean.FALSE);
			}

			if(sortType != SocialType.NONE.getCode())
			{
				listModel.setSortOrder(sortType);
			}
		}

		// Runs after gridMode, filtered and showMySchedule are final, because the fragment choice
		// and its settings depend on them.
		setupContentFragment(parms);

		syncCloudData(pageKey);

		// On the first visit the ad interval id is chosen from the HideShowAll flag, the grid hint
		// may show, and the flag is cleared so this runs once.
		if(getSettings().getBoolean("isFirstTimeInEvent", true))
		{
			if(!LowerCasePreferences.hasFlag(pageKey,
			    ListOptions.HideShowAll))
			{
				setAdIntervalId(-1);
			}
			else
			{
				setAdIntervalId(1);
			}

			if( useGridLayout )
			{
				new GridHintDialog(this, getEventType(), getSettings(),
				    getSkinName()).show(getSupportFragmentManager(), "Grid Hint");
			}

			getSettings().edit().putBoolean("isFirstTimeInEvent", false).commit();
		}

		// Hint
		hintKey = String.format("Hint%1$s", pageKey);
		shownHintKey = String.format("shown%1$sHint", pageKey);
		if(getSettings().getInt(shownHintKey, 0) == 0)
		{
			// Posted to the root view so the popup is shown only once the view is attached, since
			// showAtLocation needs its window.
			findViewById(R.id.layout_root).post(new Runnable()
			{
				@Override
				public void run()
				{
					if(!StringUtils.isEmpty(getSettings().getString(hintKey, "")))
					{
						showHintPopup();
					}

					// The hint is marked shown even when its text is empty, so this check runs
					// only once per page key.
					LowerCaseEditor editor = getSettings().edit();
					editor.putInt(shownHintKey, 1);
					editor.commit();
				}
			});

		}
	}

	@Override
	public void onResume()
	{
		AnalyticsHelper.trackResume( this );
		super.onResume();

		// A stored value wins; the current field, possibly set by the first-visit branch, is only
		// the default.
		adIntervalId = getSettings().getInt(
		    DataListActivity.class.getName() + ".PrefTimeIntervalId", adIntervalId);

		AdType ad = null;

		// Grid mode never requests ads.
		if( !gridMode )
		{
			boolean showInterstitials = !active
			    && LowerCasePreferences.readFlag( "InterstitialsEnabledFor",
			      ScreenType.ListPages );
			boolean showBanners = LowerCasePreferences.readFlag( "AdsEnabledFor",
			      ScreenType.ListPages );
	
			// With both kinds enabled AdManager may return either; its answer arrives through
			// onAdLoaded.
			if( showInterstitials && showBanners )
			{
				ad = AdType.ANY;
			}
			else
			if( showInterstitials )
			{
				ad = AdType.INTERSTITIAL;
			}
			else
			if( showBanners )
			{
				ad = AdType.BANNER_BOTTOM;
			}
	
			if( ad != null )
			{
				AdManager.requestAd( this, getSettings(), this, ad );
			}
		}

		// Rebuilds listModel if needed and reapplies it, so a resume always shows the current
		// filter.
		refreshList();
		active = true;
	}

	@Override
	public void onPause()
	{
		// Saved here so the next onResume reads the latest value.
		LowerCaseEditor ed = getSettings().edit();
		ed.putInt( DataListActivity.class.getName() + ".PrefTimeIntervalId",
			adIntervalId);
		ed.commit();

		// The ad is deactivated and forgotten; onAdLoaded also ignores ads that arrive while the
		// activity is not resumed.
		if( activeAd != null )
		{
			activeAd.setActive( false );
			activeAd = null;
		}

		super.onPause();
		AnalyticsHelper.trackPause( this );
	}
	
	/**
	 * super is not called, so the framework keeps no view or fragment state either, and onCreate
	 * always adds a new content fragment.
	 */
	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		// No state is saved; the list is rebuilt from the intent extras
	}

	@Override
	public void onStop()
	{
		super.onStop();
		AnalyticsHelper.trackStop( this );
	}

	@Override
	protected void onDestroy()
	{
		// A popup still showing at destroy time would outlive its window, so it is dismissed
		// first.
		if(hintPopup != null && hintPopup.isShowing())
		{
			hintPopup.dismiss();
		}
		AppHelper.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
		// SQLite memory is released after super.onDestroy has run.
		SQLiteDatabase.releaseMemory();
		AnalyticsHelper.trackDestroy( this );
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		// The old query extras are dropped first, so copying the remaining extras into the new
		// intent keeps the list setup but only the new query.
		getIntent().removeExtra ( SearchManager.QUERY );
		getIntent().removeExtra ( SearchManager.USER_QUERY );
		intent.putExtras( getIntent().getExtras() );
		setIntent( intent );
		handleSearchIntent( intent );
	}

	protected void handleSearchIntent( Intent intent )
	{
		// Searches are handled only for ACTION_SEARCH and only when the list fragment, not the
		// grid, is current.
		if( Intent.ACTION_SEARCH.equals(intent.getAction()) &&
			getCurrentFragment() instanceof DataListFragment )
		{
			String query = intent.getStringExtra(SearchManager.QUERY);

			if( !TextUtils.isEmpty( query ))
			{
				// Example: "#jazz " is stored in recent suggestions as "#jazz" but searched as
				// "jazz".
				query = query.trim();
				// The mode argument must match the suggestion provider's configured mode, or saved
				// queries are not read back.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.dradetia.mjf.providers.seedsuggestionprovider",
					1);
				suggestions.saveRecentQuery(query, null);
				query = query.replace("#", "");

				search( query );
			}
		}
	}

	@Override
	protected boolean hasOptionsMenu()
	{
		return true;
	}

	@Override
	protected boolean showsScheduleAction()
	{
		// My Schedule mode hides the schedule action.
		return showMySchedule ? false : true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Grid mode, My Schedule mode or an open sliding menu leave the menu empty; the sliding
		// menu listeners invalidate the menu so this runs again on open and close.
		if( !gridMode && !showMySchedule && (slidingMenu == null || !slidingMenu.isMenuShowing()) )
		{
			super.onCreateOptionsMenu(menu);

			// The display metrics set each icon's target density so skin bitmaps scale to the
			// screen.
			DisplayMetrics dmetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);

			if( LowerCasePreferences.hasFlag(pageKey, ListOptions.SearchTitle) ||
					LowerCasePreferences.hasFlag(pageKey, ListOptions.SearchDescription) )
			{
				BitmapDrawable bm = new BitmapDrawable(getResources(),
					String.format(getSkinPathFormat(), "button_title_search.png"));
				bm.setTargetDensity( dmetrics );

				menu.add(Menu.NONE, R.id.search_action_item, 0, "Search")
					.setIcon(bm)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// A page opened with a preset filter gets no filter action, as its filter is fixed.
			if( LowerCasePreferences.hasFlag(pageKey, ListOptions.FilterEnabled) && !filtered )
			{
				BitmapDrawable bm = new BitmapDrawable(getResources(),
					String.format(getSkinPathFormat(), "button_title_filter.png"));
				bm.setTargetDensity( dmetrics );

				menu.add(Menu.NONE, R.id.filter_action_item, 1, "Filter")
					.setIcon(bm)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// Sync is offered only on event lists with the SyncEnabled feature.
			if( getEventType() == DataType.Event &&
				LowerCasePreferences.hasGeneralFlag(FeatureFlags.SyncEnabled) )
			{
				BitmapDrawable bm = new BitmapDrawable(getResources(),
					String.format(getSkinPathFormat(), "button_title_sync.png"));
				bm.setTargetDensity( dmetrics );

				menu.add(Menu.NONE, R.id.sync_schedule_action_item, 2, "Sync")
					.setIcon(bm)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		// Always returns true, so the menu is shown even when no action was added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch(item.getItemId())
		{
		case android.R.id.home:
			// Home opens or closes the sliding menu when there is one; otherwise it leaves the
			// page.
			if(slidingMenu != null)
			{
				slidingMenu.toggle(true);
			}
			else
			{
				finish();
			}

			break;

		case R.id.search_action_item:
			onSearchRequested();
			break;

		case R.id.filter_action_item:
			showFilterDialog();
			break;

		case R.id.sync_schedule_action_item:
			openDoStuff();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onBackPressed()
	{
		// Sliding-menu pages: a child app never leaves by Back, it only opens the menu; a
		// task-root page opens the menu first and leaves on the next Back.
		if(getSettings().getInt("MenuType", 1) == 2 && slidingMenu != null)
		{
			if(isReady())
			{
				if(slidingMenu.isMenuShowing())
				{
					return;
				}

				slidingMenu.showMenu(true);
				return;
			}

			if(isTaskRoot())
			{
				if(!slidingMenu.isMenuShowing())
				{
					slidingMenu.showMenu(true);
					return;
				}
			}

			super.onBackPressed();
			return;
		}

		// While a search is active in list mode Back never leaves the page; it clears the search
		// only when the current fragment is a search results fragment.
		if( searchActive && !gridMode )
		{
			if( currentFragment instanceof SearchResultsFragment )
			{
				searchActive = false;
				search( "" );
			}

			return;
		}

		super.onBackPressed();
	}

	protected String getPageKey()
	{
		return pageKey;
	}
	
	protected void setSearchActive( boolean active )
	{
		searchActive = active;
	}

	protected boolean isGridMode()
	{
		return gridMode;
	}

	/**
	 * This method sets up the page content based on the list that needs to be
	 * displayed.
	 * 
	 * @param parms
	 *            extras from the intent
	 */
	protected void setupContentFragment(Bundle parms)
	{
		if(gridMode)
		{
			// The grid gets every filter when the page is preset-filtered or filtering is off for
			// this page.
			boolean allFilters = filtered || !LowerCasePreferences.hasFlag(pageKey, ListOptions.FilterEnabled);
			ProjectionFragment f = new ProjectionFragment( genericListNumber, allFilters );
			f.setProjection(parms.getStringArray("com.dradetia.projection"));
			setCurrentFragment(f);
		}
		else
		{
			DataListFragment f = new DataListFragment();
			// Sort order and projection come from settings; missing parent extras read as 0.
			f.configure(
					eventType,
					genericListNumber,
					AppHelper.getSortOrder(getSettings(), eventType, genericListNumber),
					AppHelper.getProjection(getResources(), getSettings(), eventType, genericListNumber),
					DataType.fromCode(parms.getInt("com.dradetia.parentDataType")),
					parms.getLong("com.dradetia.parentId"));
			f.setFiltered( showMySchedule, false );

			setCurrentFragment(f);
		}

		// The container is emptied before the new fragment is added to it.
		ViewGroup container = (ViewGroup) findViewById( R.id.list_fragment_container );
		container.removeAllViews();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.add( R.id.list_fragment_container, getCurrentFragment() );
		// The commit runs later, but currentFragment is already set, so refreshList can reach the
		// fragment at once.
		transaction.commit();
	}

	protected void setCurrentFragment(Fragment f)
	{
		currentFragment = f;
	}

	protected Fragment getCurrentFragment()
	{
		return currentFragment;
	}

	@Override
	public void onAdLoaded(Context context, final AdDisplay ad)
	{
		// An ad that arrives null or after onPause is ignored.
		if( ad == null || !isActivityResumed() )
		{
			return;
		}

		// Kept so onPause can deactivate it.
		activeAd = ad;

		switch(ad.getType())
		{
		case BANNER_BOTTOM:
			ViewGroup adContainer = (ViewGroup) findViewById(R.id.list_banner_ad_container);
			if(adContainer != null)
			{
				// The banner is recorded as displayed only when its show animation ends.
				ad.show(context, adContainer, true, new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						AdManager.onAdDisplayed( ad, getSettings() );
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
				});
			}
			break;

		case INTERSTITIAL:
			// An interstitial is shown only when it has a view; a returned INTERSTITIAL ad is cast
			// to InterstitialAd here.
			if(ad.getView(context) != null)
			{
				InterstitialDialogFragment adFrag = InterstitialDialogFragment.newInstance( (InterstitialAd) activeAd );
				adFrag.show(getSupportFragmentManager(), "interstitial");
				AdManager.onInterstitialDisplayed( ad, adFrag, getSettings() );
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onSearchRequested()
	{
		// Search runs in SearchableListActivity with a copy of this page's extras; returning false
		// means no search is started.
		if( !isGridMode() &&
			(LowerCasePreferences.hasFlag(pageKey, ListOptions.SearchTitle) ||
					LowerCasePreferences.hasFlag(pageKey, ListOptions.SearchDescription)))
		{
			Intent intent = new Intent(this, SearchableListActivity.class);
			intent.putExtras(getIntent().getExtras());
			startActivityForResult(intent, 1001);

			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Same merge as onNewIntent: old query extras are removed, so the result's query survives
		// when the current extras are copied over it.
		if(requestCode == 1001 && resultCode == RESULT_OK)
		{
			getIntent().removeExtra ( SearchManager.QUERY );
			getIntent().removeExtra ( SearchManager.USER_QUERY );
			intent.putExtras(getIntent().getExtras());
			setIntent( intent );
			handleSearchIntent( intent );
		}
	}

	public void openDoStuff()
	{
		// Logged-in users go straight to DoStuffActivity; others are routed through a social login
		// URI.
		if(SocialLoginPrefs.isLoggedIn(getSettings(), ApiType.DoStuff))
		{
			startActivity(new Intent(this, DoStuffActivity.class));
		}
		else
		{
			String uri = UriBuilder.buildSocialLoginUri(getPackageName(), ApiType.DoStuff);
					
			ActionRouter.routeUrl(this, this, getSettings(), getSupportFragmentManager(), "", uri);
		}
	}

	/**
	 * Sets up the sliding menu
	 */
	protected void setupSlidingMenu()
	{
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, 1);
		slidingMenu.setMenu(R.layout.sliding_menu_fragment);

		// Opening the menu shows the event name, or the app name if none is set, and invalidates
		// the menu so the title actions are dropped.
		slidingMenu.setOnOpenListener(new OnOpenListener()
		{
			@Override
			public void onOpen()
			{
				getSupportActionBar().setTitle(
				    getSettings().getString(
				        "EventName",
				        getResources().getString(R.string.app_name)));
				invalidateOptionsMenu();
			}
		});

		slidingMenu.setOnCloseListener(new OnCloseListener()
		{
			@Override
			public void onClose()
			{
				getSupportActionBar().setTitle(
				    getIntent().getExtras().getString("com.dradetia.pagetitle"));
				invalidateOptionsMenu();
			}
		});

		// The menu content fragment gets the current menu id and the child-app flag.
		getSupportFragmentManager().beginTransaction()
		    .replace(R.id.sliding_menu, new SlidingMenuFragment(currentMenuId, isReady())).commit();
	}

	/**
	 * Starts a cloud sync when the list uses favorites, ratings or votes
	 * 
	 * @param listKey
	 *            the list's key
	 */
	protected void syncCloudData(String listKey)
	{
		// Only perform a cloud sync if it is necessary
		if(LowerCasePreferences.hasFlag(listKey, SocialFlags.FavoritesEnabled)
		    || LowerCasePreferences.hasFlag(listKey, SocialFlags.RatingsEnabled)
		    || LowerCasePreferences.hasFlag(listKey, SocialFlags.VotesEnabled))
		{
			// prepare is called before execute; the cloud directory setting is the task argument.
			FavoritesSyncTask task = new FavoritesSyncTask(this);
			task.prepare();
			task.execute(getSettings().getString("CloudDirectory", ""));
		}
	}

	@Override
	public void onFilterDismissed()
	{
		refreshList();
	}

	public void search(String query)
	{
		listModel.setSearchText(query);
		refreshList();
	}

	private void refreshList()
	{
		if(listModel == null)
		{
			// A filter built here carries the instance id, unlike the preset one built in
			// onCreate.
			listModel = new SearchFilter(getSettings(), pageKey, getInstanceId());
		}

		// Set on every refresh so the filter always follows showMySchedule.
		listModel.setFavoritesMode(showMySchedule);

		// The fragment types take the filter through different methods; a null fragment gets
		// nothing.
		if(getCurrentFragment() instanceof DataListFragment)
		{
			((DataListFragment) getCurrentFragment()).applyFilterState(listModel);
		}

		if(getCurrentFragment() instanceof ProjectionFragment)
		{
			((ProjectionFragment) getCurrentFragment()).applyFilter(listModel);
		}

		// searchActive follows the search text, so search("") also clears it.
		setSearchActive( !StringUtils.isEmpty(listModel.getSearchText()));
	}

	@Override
	public void onSearchCleared()
	{
		// A preset filter is kept and only its search text is cleared; otherwise the whole filter
		// is reset.
		if(!filtered)
		{
			listModel.reset();
		}

		search( "" );
	}

	@Override
	public void showFilterDialog()
	{
		if( LowerCasePreferences.hasFlag(pageKey, ListOptions.FilterEnabled) )
		{
			// The controller is given the shared listModel, and the list is refreshed through
			// onFilterDismissed.
			new FilterController( this, getEventType(), getGenericListNumber(),
				getSettings(), getSkinName(), getInstanceId(), listModel).show();
		}
	}

	@Override
	public SearchFilter getListModel()
	{
		return listModel;
	}

	@Override
	public void setAdIntervalId(int newValue)
	{
		adIntervalId = newValue;
	}

	@Override
	public int getAdIntervalId()
	{
		return adIntervalId;
	}

	public DataType getEventType()
	{
		return eventType;
	}

	protected void setEventType(DataType eventType)
	{
		this.eventType = eventType;
	}

	public int getGenericListNumber()
	{
		return genericListNumber;
	}

	protected void setGenericListNumber(int genericListNumber)
	{
		this.genericListNumber = genericListNumber;
	}

	/**
	 * Sets the instance id for this data list
	 * 
	 * @param id
	 *            The id to assign to this data list or -1 if detect
	 */
	private void setInstanceId(long id)
	{
		// Called after super.onCreate, so settings are ready for the fallback to the selected
		// instance.
		if(id != -1)
		{
			this.instanceId = id;
		}
		else
		{
			this.instanceId = Instance.getSelectedInstanceId(getSettings());
		}
	}

	public long getInstanceId()
	{
		return this.instanceId;
	}

	/** Shows a hint popup window to a list activity */
	public void showHintPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.hint_popup, (ViewGroup) getRootView(), false);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 720 px wide screen gives a 710 px wide popup.
		int width = metrics.widthPixels - 10;

		hintView = (HintView) view.findViewById(R.id.hint_view);
		hintView.setContent(getSettings().getString(hintKey, ""));
		hintView.setListener(dismissListener);

		hintPopup = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets a focusable PopupWindow close on outside touches and on Back.
		hintPopup.setBackgroundDrawable(new BitmapDrawable());
		hintPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		hintPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Created with the activity, it reads hintPopup at click time, so it closes whichever popup
	 * showHintPopup made last.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			hintPopup.dismiss();
		}
	};
}
