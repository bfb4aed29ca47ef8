/*
 * Shows the feeds of one Feedinator group through the FeedinatorFragment declared in the layout.
 * onCreate reads the group's FilterType and counts the group's feeds for the selected instance. A
 * List group with one feed skips the list, opens that feed's slide show and finishes. Any other
 * group with two or more feeds gets a Filter action. filterOpen, filterReset, onFilterDismissed
 * and getCurrentFilterSettingObject all work on the one shared filterSettings object, which is
 * applied to the fragment when the filter is dismissed. Ads are requested on resume, shown on load
 * and turned off on pause.
 */
package com.dradetia.mjf.activities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.ads.AdDisplay;
import com.dradetia.mjf.ads.AdManager;
import com.dradetia.mjf.ads.AdType;
import com.dradetia.mjf.controllers.FilterController;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.LayoutStyle;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.fragments.FeedinatorFragment;
import com.dradetia.mjf.fragments.SlidingMenuFragment;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.SearchFilter;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.Navigator;
import com.dradetia.mjf.util.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;

/**
 * Shows the feeds of a Feedinator group.
 */
public class FeedinatorActivity extends BaseFragmentActivity implements AdManager.AdCallback, FilterController.FilterDismissListener, FeedinatorFragment.OnDataListFragmentListener
{
    /////////////////////////////
    // Class Variables
    /////////////////////////////
    protected FeedinatorFragment listFragment;
    private SlidingMenu slidingMenu;
    /**
     * Ad currently shown; onPause turns it off and clears it.
     */
    private AdDisplay adCallback;
    private boolean interstitialAllowed = true;
    private int menuId;
    
    private String groupId;
	
    //////////////////////////////
    // Other Variables
    //////////////////////////////
    private String listFilter;
    protected SearchFilter filterSettings;
    /**
     * Set in onCreate and read by onCreateOptionsMenu to decide whether the Filter action appears.
     */
    private boolean hasFilter = false;
    
    /////////////////////////////
    // Activity Callbacks
    /////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	com.analytics.tracking.AnalyticsHelper.trackCreate(this);
    	
    	/* Get the arguments and the layout */
        Bundle variables = this.getIntent().getExtras();
        
    	super.onCreate(savedInstanceState);
    	
        /* Get the layout */
        setContentView(variables.getInt("com.dradetia.activity_layout"));	
        
        Resources res = this.getResources();
		
		View root = this.findViewById(R.id.layout_root);
		
		BitmapDrawable db = new BitmapDrawable(res, String.format(this.getSkinPathFormat(), "back_list.png"));
		root.setBackgroundDrawable(db);
		this.setRootView(root);
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles))
		{
			this.getSupportActionBar().setTitle(variables.getString("com.dradetia.pagetitle"));
			setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
		{
			this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
        
        setSupportProgressBarIndeterminateVisibility (true);
		
		this.setReady(variables.getBoolean("com.dradetia.is_child_app", false));
        
        /* Get the data list fragment and setup the search filter */
        this.listFilter = DataType.getSettingPrefix(DataType.fromCode(variables.getInt("com.dradetia.list_type")), variables.getInt("com.dradetia.generic_list_number", 0));
        this.filterSettings = new SearchFilter(this.getSettings(), null, this.listFilter, false);
        
        // Found rather than added, since the layout declares the fragment itself.
        this.listFragment = (FeedinatorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        
        this.groupId = variables.getString("com.dradetia.group_id");
        // Double single quotes so the group id cannot break out of the SQL string literal
        String escapedGroupId = String.valueOf(groupId).replace("'", "''");
        // The sql_uri provider takes a raw query in the selection argument. Example: group id a'b
        // is sent as a''b. The group row must exist, because the cursor is read right after
        // moveToFirst.
        Cursor c = getContentResolver().query(Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName())),
        		                              null, "SELECT * FROM FeedinatorGroups WHERE FeedinatorGroups._id = '" + escapedGroupId + "'", null, null);
        c.moveToFirst();
        
        int layoutStyle = c.getInt(c.getColumnIndex("FilterType"));
        c.close();

        long instanceId = Instance.getSelectedInstanceId(getSettings());
        // Counts feeds for the selected instance plus those stored with InstanceID 0.
        Cursor d = getContentResolver().query(Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName())),
        		                              null, "SELECT * FROM FeedinatorFeeds WHERE (FeedinatorFeeds.InstanceID = 0 OR FeedinatorFeeds.InstanceID = " + instanceId + ") AND FeedinatorFeeds.FeedinatorGroupId = '" + escapedGroupId + "'", 
        		                              null, null);
        d.moveToFirst();
        
        if(layoutStyle == LayoutStyle.List.getCode()) {
        	// Example: a List group with three feeds shows the list. With one feed, the else
        	// branch opens that feed's slide show directly, which needs at least one row.
        	if(d.getCount() > 1) {
        		listFragment.configure(layoutStyle, this.groupId);
        	}
        	else {
        		// Example: group 7 and feed 42 give the directory Feedinator/7/42/ under "feeds",
        		// and the file feed.json inside it.
        		File slideFile = StorageUtils.getDirectory(EventApplication.getAppContext(), "feeds", "Feedinator/" + d.getInt(d.getColumnIndex("FeedinatorGroupId")) + "/" + d.getInt(d.getColumnIndex("_id")) + "/", true, true);
        		slideFile = new File(slideFile, "feed.json");
        		Navigator.launch(this, getSettings(), getSupportFragmentManager(), 1001, -1, "Slide Show", slideFile.getPath());
        		// finish only schedules closing, so the rest of onCreate still runs.
        		finish();
        	}
        	d.close();
        }
        else {
        	listFragment.configure(layoutStyle, this.groupId);
        	
        	// Example: one feed gives no Filter action; two or more show it.
        	if(d.getCount() >= 2)
        		this.hasFilter = true;
        	d.close();
        }
        
        // Set before setupSlidingMenu, which passes it to the menu fragment.
        this.menuId = variables.getInt("com.dradetia.current_menu_id");
        
		/* Setup the sliding menu */
		if(getSettings().getInt("MenuType", 1) == 2)
			setupSlidingMenu();
    }
    
    @Override
	public void onResume ()
	{
    	com.analytics.tracking.AnalyticsHelper.trackResume(this);
		super.onResume();
		// Example: interstitials and banners both enabled gives ANY; only one gives that single
		// type; neither sends no request.
		boolean showInterstitial = interstitialAllowed && LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.ListPages);
    	boolean showBannerAd = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.ListPages);
    	AdType type = null;
    	if(showInterstitial && showBannerAd) type = AdType.ANY;
    	else if(showInterstitial) type = AdType.INTERSTITIAL;
    	else if(showBannerAd) type =  AdType.BANNER_BOTTOM;
    	if(type != null)
    		AdManager.requestAd(this, getSettings(), this, type);
    	interstitialAllowed = true;
	}
    
    @Override
	public void onStop()
	{
		super.onStop ();
		com.analytics.tracking.AnalyticsHelper.trackStop(this);
	}
	
	@Override
	public void onPause ()
	{
		if(adCallback != null)
		{
			adCallback.setActive(false);
			adCallback = null;
		}
		super.onPause();
		
		com.analytics.tracking.AnalyticsHelper.trackPause(this);
	}

    @Override
	protected void onDestroy ()
	{
		
		AppHelper.releaseView(this.getRootView());
		this.setRootView(null);
		super.onDestroy ();

		// Frees memory SQLite holds that it can spare.
		SQLiteDatabase.releaseMemory();
		
		com.analytics.tracking.AnalyticsHelper.trackDestroy(this);
	}
    
	@Override
	protected boolean hasOptionsMenu() 
	{
		return true;
	}
	
	@Override
	protected boolean showsScheduleAction() 
	{
		return true;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	DisplayMetrics display = new DisplayMetrics();
    	// The screen metrics are used to scale the filter icon to the display density.
    	this.getWindowManager().getDefaultDisplay().getMetrics(display);
    	// While the sliding menu is open no items are added, including the base ones. The open and
    	// close listeners rebuild the menu so it switches between empty and full.
    	if (slidingMenu == null || !slidingMenu.isMenuShowing())
        {
    		if(hasFilter)
            {
                BitmapDrawable d = new BitmapDrawable(getResources(), String.format(this.getSkinPathFormat(), "button_title_filter.png"));
                d.setTargetDensity(display);
                menu.add(0, R.id.filter_action_item, 1, "Filter").setIcon(d).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = true;
		
		switch(item.getItemId())
		{
			case android.R.id.home:
				// When the fragment reports its feed as not enabled, Up reloads the feeds and
				// stays on this screen; otherwise it toggles the sliding menu or finishes.
				if(!this.listFragment.getFeedEnabled()) {					
					this.listFragment.reloadFeeds();
				}
				else if (slidingMenu != null)
                {
                    slidingMenu.toggle(true);
                }
                else
                {
                    finish();
                }
				break;
			case R.id.filter_action_item:
				this.filterOpen();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
    }
	
	@Override
    public void onBackPressed()
    {
        // Reloading feeds takes priority over the sliding-menu handling below, using the same
        // check as Up.
        if(!this.listFragment.getFeedEnabled()) {
            this.listFragment.reloadFeeds();
        }
        else if(getSettings().getInt("MenuType", 1) == 2 && slidingMenu != null)
        {
            // If isReady is true, Back only opens a hidden menu and never leaves. Otherwise it
            // opens the menu on the task's root screen and falls back to the default behaviour.
            if (isReady())
            {
                if (!slidingMenu.isMenuShowing())
                {
                    slidingMenu.showMenu(true);
                }
            }
            else if (this.isTaskRoot() && !slidingMenu.isMenuShowing())
            {
                slidingMenu.showMenu(true);
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }
	
	@Override
	public void onAdLoaded(final Context context, final AdDisplay ad)
	{
		// Ads that arrive after pausing are dropped. Any type other than banner or interstitial
		// leaves container null, so nothing is shown.
		if(ad == null || !isResumed()) return;
		
		adCallback = ad;
    	
    	ViewGroup container = null;
    	
    	switch(ad.getType())
    	{
    		case BANNER_BOTTOM:
    			container = (ViewGroup) findViewById(R.id.list_banner_ad_container);
    			break;
    			
    		case INTERSTITIAL: 
    			// Interstitials are drawn over the whole root layout instead of the banner slot.
    			container = (ViewGroup) findViewById(R.id.layout_root);
    			break;
    	}
    	
    	if(container != null)
    	{
    		ad.show(context, container, true, new Animation.AnimationListener()
    		{	
    			@Override
    			public void onAnimationStart(Animation animation) { }
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) { }
    			
    			@Override
    			public void onAnimationEnd(Animation animation) 
    			{
    				AdManager.onAdDisplayed(ad, getSettings());
    			}
    		});
    	}
	}

	@Override
	public void filterOpen() 
	{
		// The group id must parse as an integer, or this throws. The controller gets the shared
		// filterSettings, so its changes are visible to onFilterDismissed.
		FilterController filter = new FilterController(this, DataType.Feeds, Integer.parseInt(this.groupId), this.getSettings(), this.getSkinName(), this.filterSettings);
		filter.show();
	}
	
	protected void setupSlidingMenu()
	{
		this.slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.sliding_menu_fragment);
        
        /* Show the event name in the action bar title and rebuild the options menu while the sliding menu is open */
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
        {

            @Override
            public void onOpen()
            {
                getSupportActionBar().setTitle(getSettings().getString("EventName", getResources().getString(R.string.app_name)));
                // Rebuilds the options menu, which onCreateOptionsMenu leaves empty while the menu
                // is open.
                invalidateOptionsMenu();
            }
            
        });
        
        /* Change the title back to the page title when the sliding menu is closed */
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
        {

            @Override
            public void onClose()
            {
            	Bundle b = getIntent().getExtras();
            	getSupportActionBar().setTitle(b.getString("com.dradetia.pagetitle"));
            	invalidateOptionsMenu();
            }	            
        });
        
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.sliding_menu, new SlidingMenuFragment(menuId, this.isReady()))
        .commit();
	}

	@Override
	public void showMySchedule()
	{
		// Opens the Event list in schedule mode; this screen enables the action through
		// showsScheduleAction.
		Navigator.launch(this, getSettings(), getSupportFragmentManager(), DataType.Event.getCode(), -1, "My Schedule", "showMySchedule");
	}

	@Override
	public void onFilterDismissed() 
	{
		// Pushes the filter settings, changed in place by the filter controller, to the list.
		this.listFragment.applyFilterSetting(this.filterSettings);
	}

	@Override
	public void filterReset() 
	{
		// Resets the shared object in place, without replacing it.
		this.filterSettings.reset();
	}

	@Override
	public SearchFilter getCurrentFilterSettingObject() 
	{
		// Returns the live object, not a copy, so callers' changes affect this screen.
		return this.filterSettings;
	}
}
