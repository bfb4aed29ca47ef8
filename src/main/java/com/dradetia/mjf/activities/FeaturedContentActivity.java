/*
 * Shows a featured-content list screen with skinned backgrounds, and can add a left sliding menu
 * and a scrolling ticker along the bottom. onCreate builds the views and adds
 * FeaturedContentFragment the first time. It inflates the ticker only on the first menu item's
 * screen when the ticker flag and URL are set. Each onResume asks AdManager for an ad and starts a
 * TickerFeedTask. When that task finishes, loadTickerStories reads the stored stories from the
 * content provider into the TickerView. onAdLoaded shows the ad that arrives, and onPause turns it
 * off again.
 */
package com.dradetia.mjf.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.ads.AdDisplay;
import com.dradetia.mjf.ads.AdManager;
import com.dradetia.mjf.ads.AdType;
import com.dradetia.mjf.ads.InterstitialAd;
import com.dradetia.mjf.tasks.RssFeedTask;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.fragments.FeaturedContentFragment;
import com.dradetia.mjf.fragments.SlidingMenuFragment;
import com.dradetia.mjf.fragments.dialogs.InterstitialDialogFragment;
import com.dradetia.mjf.models.Feed;
import com.dradetia.mjf.models.Story;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.util.TickerView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Vector;

public class FeaturedContentActivity extends BaseFragmentActivity implements AdManager.AdCallback
{
    /////////////////////////////
    // Class Variables
    /////////////////////////////
    private SlidingMenu slidingMenu;
    /**
     * Ad currently shown; set in onAdLoaded so onPause can turn it off and drop it.
     */
    private AdDisplay adCallback;
    /**
     * Combined with the interstitial preference in onResume, then set back to true after each
     * request.
     */
    private boolean interstitialAllowed = true;   
    private int menuId;
    
	// Ticker Feed	
    private boolean useTestFeed = false;
    /**
     * Selected instance id; -1 means no ticker stories are loaded.
     */
    private long tickerId;
    protected View tickerContainer;
    protected TickerView tickerView;
    protected TickerFeedTask tickerTask;
    
	/////////////////////////////
    // Activity Callbacks
    /////////////////////////////
    @Override
	public void onCreate (Bundle savedInstanceState)
	{
    	com.analytics.tracking.AnalyticsHelper.trackCreate(this);
		this.setFlurryEventName("Info List");
		Bundle bundle = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.featured_content_list);
		
		Resources res = getResources();
		
		View root = findViewById(R.id.featured_content_layout_root);
		
		// The skin path format is filled with a file name to load background images from disk.
		BitmapDrawable db = new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_list.png"));
		root.setBackgroundDrawable(db);
		setRootView(root);
		
		BitmapDrawable d = new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png"));
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles))
		{
			getSupportActionBar().setTitle(bundle.getString("com.dradetia.pagetitle"));
			setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		// Read before setupSlidingMenu runs, because the menu fragment is built with this id.
		menuId = bundle.getInt("com.dradetia.current_menu_id");
		
		this.tickerId = Instance.getSelectedInstanceId(getSettings());
		
		this.setReady(bundle.getBoolean("com.dradetia.is_child_app", false));
		
		// Only on a fresh start; after recreation the fragment manager restores the fragment, and
		// adding it again would stack a second copy.
		if(savedInstanceState == null)
        {
			bundle.getLong("com.dradetia.id");
			FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
			tx.add(R.id.featured_content_list_fragment_container, FeaturedContentFragment.newInstance());
			tx.commit();
        }
		
		int menuType = getSettings().getInt("MenuType", 1);
		
		// MenuType 2 selects the sliding menu; any other value, default 1, keeps the plain Up
		// button.
		if(menuType == 2)
		{
			setupSlidingMenu();
		}
		
		// Setup the ticker
		
		if(getSettings().getInt("FirstMenuItemID", 0) == this.menuId && 
				LowerCasePreferences.hasGeneralFlag(FeatureFlags.TickerEnabled) &&
				!StringUtils.isEmpty(getSettings().getString("TickerUrl", ""))) 
		{
			// A ViewStub can be inflated only once, which holds because this runs once per
			// activity instance.
			tickerContainer = ((ViewStub) this.findViewById(R.id.ticker_container)).inflate();
			tickerContainer.setVisibility(View.VISIBLE);
			
			tickerContainer.setBackgroundDrawable(new BitmapDrawable(this.getResources(), String.format(this.getSkinPathFormat(), "back_ticker.png")));
			tickerView = new TickerView(this, this.tickerContainer, ColorUtils.parseColor(this.getSettings().getString("TickerTextColor", "FF40FF00")));

			// Make the content layout the correct size
			RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.featured_content_list_fragment_container);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The bottom margin equals the ticker height, so the list ends above the ticker
			// instead of under it.
			params.setMargins(0, 0, 0, this.getResources().getDimensionPixelSize(R.dimen.ticker_height));
			
			layout.setLayoutParams(params);
			
			// Shows stories already stored before the refresh task started in onResume returns.
			if(this.getTickerId() != -1) {
				this.loadTickerStories();
			}
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop ();
		com.analytics.tracking.AnalyticsHelper.trackStop(this);
	}
	
	@Override
	protected void onDestroy ()
	{
		
		AppHelper.releaseView(this.getRootView());
		this.setRootView(null);
		super.onDestroy ();

		// Frees memory SQLite holds that it can spare.
		SQLiteDatabase.releaseMemory();
		
		// Cancels a running ticker fetch, since its completion would query and update views of a
		// destroyed screen.
		if (tickerTask != null) tickerTask.cancel(true);
		
		com.analytics.tracking.AnalyticsHelper.trackDestroy(this);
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
	public void onResume ()
	{
		com.analytics.tracking.AnalyticsHelper.trackResume(this);
		super.onResume();
		// Example: interstitials and banners both enabled gives ANY; banners only gives
		// BANNER_BOTTOM; neither leaves type null and no ad is requested.
		boolean showInterstitial = interstitialAllowed && LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.ListPages);
    	boolean showBannerAd = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.ListPages);
    	AdType type = null;
    	if(showInterstitial && showBannerAd) type = AdType.ANY;
    	else if(showInterstitial) type = AdType.INTERSTITIAL;
    	else if(showBannerAd) type =  AdType.BANNER_BOTTOM;
    	if(type != null)
    		AdManager.requestAd(this, getSettings(), this, type);
    	interstitialAllowed = true;
    	
    	// Unlike onCreate, this does not check the menu id, so the feed is fetched even when no
    	// ticker view exists; loadTickerStories then skips the view.
    	if(LowerCasePreferences.hasGeneralFlag(FeatureFlags.TickerEnabled) &&
		   !StringUtils.isEmpty(getSettings().getString("TickerUrl", "")))
    	{
    		this.tickerTask = new TickerFeedTask();
    		tickerTask.execute(this.buildTickerFeeds());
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
		return false;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = true;
		
		switch(item.getItemId())
		{	
			case android.R.id.home:
				// With a sliding menu, Up opens or closes it; without one, Up closes this screen.
				if (slidingMenu != null)
                {
                    slidingMenu.toggle(true);
                }
                else
                {
                    finish();
                }
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
    }

	@Override
	public void onAdLoaded(final Context context, final AdDisplay ad)
	{
		// Ads that arrive after the screen is paused are ignored.
		if(ad == null || !isResumed()) return;
		
		adCallback = ad;
    	
    	// Types other than these two cases fall through and are not displayed, though the ad is
    	// still kept in adCallback.
    	switch(ad.getType())
    	{
    		case BANNER_BOTTOM:
    			ViewGroup container = (ViewGroup) findViewById(R.id.banner_ad_container);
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
    						// The display is reported only after the entry animation ends, so a
    						// banner torn down mid-animation is not counted.
    						AdManager.onAdDisplayed(ad, getSettings());
    					}
    				});
    	    	}
    			break;
    			
    		case INTERSTITIAL: 
    			if(ad.getView(context) != null)
    		    {
		    		// Casts the stored ad, so an ad reporting INTERSTITIAL must be an
		    		// InterstitialAd.
		    		final InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd)adCallback);
		
		    		dialog.show(getSupportFragmentManager(), "interstitial");
		    		AdManager.onInterstitialDisplayed(ad, dialog, getSettings());
    		    }
    			break;
    	}
	}

	 protected void setupSlidingMenu()
	    {
	        slidingMenu = new SlidingMenu(this);
	        slidingMenu.setTouchModeAbove(1);
	        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
	        slidingMenu.setShadowDrawable(R.drawable.shadow);
	        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	        slidingMenu.setFadeDegree(0.35f);
	        // Only the sliding-menu library knows what the numeric arguments here and in
	        // setTouchModeAbove mean.
	        slidingMenu.attachToActivity(this, 1);
	        slidingMenu.setMenu(R.layout.sliding_menu_fragment);

	        /* Show the event name in the action bar title while the sliding menu is open */
	        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
	        {

	            @Override
	            public void onOpen()
	            {
	            	getSupportActionBar().setTitle(getSettings().getString("EventName", getResources().getString(R.string.app_name)));
	            }
	            
	        });
	        
	        /* Change the title back to the page title when the sliding menu is closed */
	        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
	        {

	            @Override
	            public void onClose()
	            {
	            	Bundle b = getIntent().getExtras();
	            	// Reads the title from the launch extras again so it matches the title set in
	            	// onCreate.
	            	getSupportActionBar().setTitle(b.getString("com.dradetia.pagetitle"));
	            }	            
	        });
	        
	        /* Add the sliding menu fragment */
	        getSupportFragmentManager()
	            .beginTransaction()
	            .replace(R.id.sliding_menu, new SlidingMenuFragment(menuId, this.isReady()))
	            .commit();
	    }
	 
	 
	@Override
    public void onBackPressed()
    {
        // In sliding-menu mode, Back opens the menu when it is hidden. If isReady is true and the
        // menu is already showing, Back does nothing, so the user never leaves through Back.
        // Otherwise Back opens the menu only on the task's root screen and falls back to the
        // default behaviour.
        if (getSettings().getInt("MenuType", 1) == 2 && slidingMenu != null)
        {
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
     
	/////////////////////////////
    // Ticker Feed
    /////////////////////////////
    protected class TickerFeedTask extends RssFeedTask
    {
        @Override
        protected void onPostExecute(Object result)
        {
            // The task result must be a Boolean. onTickerResult ignores its value and reloads from
            // storage either way.
            this.onTickerResult((Boolean)result);
        }

        /**
         * Reloads the ticker stories once the ticker feed task has finished.
         */
        protected void onTickerResult(Boolean result)
        {
            // Load the content in the ticker
            if(getTickerId() != -1) {
                loadTickerStories();
            }	            
        }
    }
    
    /**
     * Builds the single feed the ticker task downloads, using the configured TickerUrl.
     */
    protected Feed[] buildTickerFeeds()
    {
    	String url = this.getSettings().getString("TickerUrl", "");
    	// Example: with the test switch on, "news.xml" becomes "news-test.xml".
    	if (useTestFeed) url = url.replace(".xml", "-test.xml");
    	
    	Feed[] feeds = new Feed[1];
    	feeds[0] = new Feed(25261, "Ticker Feed", 
    						url, 2001, false, "");
    	
    	return feeds;
    }
    
    protected void loadTickerStories()
    {
    	Vector<Story> stories = new Vector<Story>();
    	
    	Resources res = this.getResources();
    	// The URI is built from the package name and ticker id, and the projection must include
    	// the Title and Link columns read below.
    	Cursor c = getContentResolver().query(Uri.parse(String.format(res.getString(R.string.ticker_uri), this.getPackageName(), this.getTickerId())), res.getStringArray(R.array.ticker_projection), null, null, null);
    	
    	// An empty result leaves the list empty, and it is still passed on below.
    	if (c.moveToFirst()) {
    		do {
    			Story s = new Story();
    			
    			s.setTitle(c.getString(c.getColumnIndex("Title")));
    			s.setLink(c.getString(c.getColumnIndex("Link")));

    			stories.add(s);
    		}
    		while (c.moveToNext());
    	}
    	c.close();
    	
    	// A ticker that already has items gets its list replaced; an empty ticker is filled by
    	// appending. Without an inflated ticker, the stories are dropped.
    	if(this.tickerView != null && !this.tickerView.isEmpty()) {
            this.tickerView.setItems(stories);
        }
        else if(this.tickerView != null) {
            this.tickerView.addItems(stories);
        }
    }
    
    /**
     * Returns the boxed value; callers compare it with -1 after unboxing.
     */
    public Long getTickerId()
    {
        return tickerId;
    }
    
    public long getMenuId()
    {
    	return menuId;
    }
    
    /**
     * The View parameter matches the signature of a layout onClick handler. The target class name
     * comes from the activity name format.
     */
    public void openInstancePicker(View v) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(this.getActivityNameFormat(), "InstanceSelectorActivity"));
        startActivity(intent);
    }
}
