/*
 * Shows a feed timeline for one instance, with an optional sliding menu, news ticker and ads.
 * onCreate resolves the instance id from the extras, or from the stored selection when the extra
 * is absent, gives it to the timeline fragment, and builds the sliding menu and ticker according
 * to settings. Ticker and ads run only when this screen is the first menu item. There, onResume
 * requests an ad and starts a TickerTask that fetches the ticker feed and then reloads ticker
 * stories from the content provider. onAdLoaded keeps the delivered ad so onPause can deactivate
 * it, and resumedBefore keeps interstitials off the first resume after creation.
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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.ads.AdDisplay;
import com.dradetia.mjf.ads.AdManager;
import com.dradetia.mjf.ads.AdType;
import com.dradetia.mjf.ads.InterstitialAd;
import com.dradetia.mjf.tasks.RssFeedTask;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.fragments.SlidingMenuFragment;
import com.dradetia.mjf.fragments.TimelineFragment;
import com.dradetia.mjf.fragments.dialogs.InterstitialDialogFragment;
import com.dradetia.mjf.models.Feed;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.Story;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.util.TickerView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Vector;

public class TimelineActivity extends BaseFragmentActivity implements AdManager.AdCallback {
    
	protected TimelineFragment timelineFragment;	
	protected View tickerView;
	protected TickerView tickerController;
	
	private AdDisplay adController;
	
	private SlidingMenu slidingMenu;
	
	// This is a flag that indicates if the app has been resumed at least once
    private boolean resumedBefore = true;
	
    private Long instanceId;
    private int menuId;
    
    protected TickerTask tickerTask;
    
    private boolean testMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    		AnalyticsHelper.trackCreate(this);
        Bundle extras = this.getIntent().getExtras();
        
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.timeline_activity);
        
        Resources resources = this.getResources();
        View view = findViewById(R.id.timeline_layout_root);
        
        view.setBackgroundDrawable(new BitmapDrawable(resources, String.format(this.getSkinPathFormat(), "back_list.png")));
        
        this.setRootView(view);
        
        // The ready flag comes from the child-app extra, default false; it later steers
        // back-button handling and is passed to the sliding menu fragment.
        this.setReady(extras.getBoolean("com.dradetia.is_child_app", false));
        
        this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(this.getSkinPathFormat(), "back_title.png")));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
        		this.getSupportActionBar().setTitle(extras.getString("com.crowdtorch.pagetitle"));
        		setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
        } else {
        		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
        this.setSupportProgressBarIndeterminateVisibility(true);
        
        testMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("test_mode", false);
        
        timelineFragment = (TimelineFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        instanceId = extras.getLong("com.crowdtorch.instance_id");
        
        // getLong yields 0 when the extra is missing, so 0 means using the stored selected
        // instance instead.
        if(instanceId == 0) {
        		instanceId = Instance.getSelectedInstanceId(this.getSettings());
        }
        
        timelineFragment.setFeedId(instanceId);
        
        menuId = extras.getInt("com.dradetia.current_menu_id");
        
        // Menu type 2 uses the sliding menu
        if(getSettings().getInt("MenuType", 1) == 2) {
	        	this.setupSlidingMenu();
        }
        
        // The ticker is built only on the first menu screen, with the ticker flag on and a ticker
        // URL set; onResume applies the same tests before starting the feed download.
        if(getSettings().getInt("FirstMenuItemID", 0) == menuId) {
        
	        // News ticker at the bottom of the screen
	        if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.TickerEnabled) && !StringUtils.isEmpty(getSettings().getString("TickerUrl", ""))) {
		        	
	        		ViewStub tickerContainer = (ViewStub) findViewById(R.id.ticker_container);
	        		tickerView = tickerContainer.inflate();
	        		tickerView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), String.format(this.getSkinPathFormat(), "back_ticker.png")));
        			tickerController = new TickerView(this, tickerView, ColorUtils.parseColor(getSettings().getString("TickerTextColor", "FF40FF00")));
			
	        		FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
			    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			    // The fragment container gets a bottom margin equal to the ticker height so the
			    // list ends above the ticker rather than under it.
			    layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ticker_height));
			    
			    fragmentContainer.setLayoutParams(layoutParams);
			    
	        		// With a valid id, stored ticker stories are shown at once, before onResume
	        		// starts a feed refresh; an id of -1 skips this load.
	        		if (this.getInstanceId() != -1) {
	        			loadTickerStories();
	        		}
	        	}
        }
        
        // Cleared at the end of creation so the first onResume sees false and requests no
        // interstitial; onResume sets it back to true, so a later return to this screen may show
        // one.
        resumedBefore = false;
    }
    
    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        AnalyticsHelper.trackResume(this);
        super.onResume();
        
        if(getSettings().getInt("FirstMenuItemID", 0) == this.getMenuId()) {
        
	        boolean doInterstitial = resumedBefore && LowerCasePreferences.readFlag("InterstitialsEnabledFor", ScreenType.ListPages);
		    boolean doBarAd = LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.ListPages);
		    
		    AdType beginType = null;
	        // Interstitial and banner both allowed gives ANY, exactly one allowed gives that type,
	        // and neither gives null and no request; for example, on the first resume
	        // doInterstitial is false, so at most a banner is requested.
	        if(doInterstitial && doBarAd) {
	        	    beginType = AdType.ANY;
	        } else if(doInterstitial) {
	        	    beginType = AdType.INTERSTITIAL;
	        } else if(doBarAd) {
	        	    beginType = AdType.BANNER_BOTTOM;
	        }
	        
			if(beginType != null) {
				AdManager.requestAd(this, getSettings(), this, beginType);
			}
			
		    if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.TickerEnabled) && !StringUtils.isEmpty(getSettings().getString("TickerUrl", ""))) {
		       // A new task is created on every qualifying resume, and only the latest one is kept
		       // for cancellation in onDestroy.
		       tickerTask = new TickerTask();
		       tickerTask.execute(getTickerFeeds());
		    }
        }
        
        resumedBefore = true;
    }

    /**
     * Called when the system is about to start resuming a previous activity
     */
    @Override
    public void onPause() {
    		// Deactivating and dropping the ad here pairs with the isResumed check in onAdLoaded,
    		// so an ad is neither kept active nor newly shown while paused.
    		if(this.adController != null) {
    			this.adController.setActive(false);
    			this.adController = null;
    		}
        super.onPause();
        AnalyticsHelper.trackPause(this);
    }
    
    /**
     * Called when the activity is no longer visible to the user, because another activity has been resumed and is covering this one.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsHelper.trackStop(this);
    }
    
    @Override
    protected void onDestroy() {
	    	if(tickerTask != null) {
	    		tickerTask.cancel(true);
	    	}
    	
	    AppHelper.releaseView(this.getRootView());
	    this.setRootView(null);
	    
        super.onDestroy();
	    SQLiteDatabase.releaseMemory();
        AnalyticsHelper.trackDestroy(this);
    }
    
    @Override
    protected boolean hasOptionsMenu() {
    	    return true;
    }
    
    @Override
    protected boolean showsScheduleAction() {
	    	return false;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
		case android.R.id.home:
			// With a sliding menu present, home toggles it instead of leaving the screen.
			if(slidingMenu != null) {
	    			slidingMenu.toggle(true);
			} else {
			    finish();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
	    return result;
	}
    
    @Override
    public void onBackPressed() {
    		// For the sliding-menu type, a ready (child-app) screen never leaves on back and only
    		// opens a hidden menu. Otherwise, at the bottom of the task with the menu hidden, back
    		// opens the menu. In every other case the default back runs.
    		if(getSettings().getInt("MenuType", 1) == 2 && slidingMenu != null) {
    			if(isReady()) {
    				if(!slidingMenu.isMenuShowing()) {
    				    slidingMenu.showMenu(true);
    				}
    			} else if(this.isTaskRoot() && !slidingMenu.isMenuShowing()) {
    				// This activity is the first activity in the stack
    				
				slidingMenu.showMenu(true);
    			} else {
    				super.onBackPressed();
    			}
    		} else {
    			super.onBackPressed();
    		}
    }
    
    @Override
	public void onAdLoaded(final Context context, final AdDisplay ad) {
		// Results arriving after the activity stopped being resumed are dropped; the stored
		// adController is what onPause deactivates.
		if(ad != null && isResumed()) {
			
			this.adController = ad;
			
	    		switch(ad.getType()) {
	    		case BANNER_BOTTOM:
	    			ViewGroup adContainer = (ViewGroup) TimelineActivity.this.findViewById(R.id.banner_ad_container);
	    			if(adContainer != null) {
	    				// A banner is shown only if its container exists in the layout, and it
	    				// counts as displayed only when its show animation ends.
	    				ad.show(context, adContainer, true, new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
				    			AdManager.onAdDisplayed(ad, TimelineActivity.this.getSettings());
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}
	    				});
	    			}
	    			break;
	    		case INTERSTITIAL:
	    			// An interstitial is shown as a dialog only when it has a view; the cast
	    			// expects the controller of this type to be an InterstitialAd, and the display
	    			// is recorded at once rather than after an animation.
	    			if(ad.getView(context) != null) {
		    			InterstitialDialogFragment dialog = InterstitialDialogFragment.newInstance((InterstitialAd)adController);
		    			dialog.show(TimelineActivity.this.getSupportFragmentManager(), "interstitial");
		    			AdManager.onInterstitialDisplayed(ad, dialog, TimelineActivity.this.getSettings());
	    			}
	    			break;
	    		default:
	    			break;
	    		}
	    }
    }
    
    protected void setupSlidingMenu()
    {
      this.slidingMenu = new SlidingMenu(this);
      // Margin touch mode opens the menu by dragging from the screen edge; the shadow width and
      // the offset left for the content come from dimension resources.
      this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
      this.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
      this.slidingMenu.setShadowDrawable(R.drawable.shadow);
      this.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
      this.slidingMenu.setFadeDegree(0.35F);
      this.slidingMenu.attachToActivity(this, 1);
      this.slidingMenu.setMenu(R.layout.sliding_menu_fragment);
      this.slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
      {
        @Override
        public void onOpen() 
        {
          // While the menu is open the title shows the event name, falling back to the app name;
          // on close the page title from the extras returns. Both listeners invalidate the options
          // menu so it is rebuilt for the new state.
          TimelineActivity.this.getSupportActionBar().setTitle(TimelineActivity.this.getSettings().getString("EventName", TimelineActivity.this.getResources().getString(R.string.app_name)));
          TimelineActivity.this.invalidateOptionsMenu();
        }
      });
      this.slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener()
      {
        @Override
        public void onClose() 
        {
          TimelineActivity.this.getSupportActionBar().setTitle(TimelineActivity.this.getIntent().getExtras().getString("com.crowdtorch.pagetitle"));
          TimelineActivity.this.invalidateOptionsMenu();
        }
      });
      
      // The menu fragment receives the current menu id and ready flag, so menuId and setReady must
      // be set before this method runs, as onCreate does.
      SlidingMenuFragment MenuFrag = new SlidingMenuFragment(this.menuId, isReady());
      
      this.getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu, MenuFrag).commit();
    }
    
    /**
     * @return the menuId
     */
    public int getMenuId() {
        return menuId;
    }

    
    public Long getInstanceId() {
        return instanceId;
    }

    
    public void openInstancePicker() {
        Intent ipIntent = new Intent();
        ipIntent.setClassName(this.getPackageName(), String.format(this.getActivityNameFormat(), "InstanceSelectorActivity"));
        this.startActivity(ipIntent);
    }
    
    protected Feed[] getTickerFeeds() {
        String tickerUrl = getSettings().getString("TickerUrl", "");
        // In test mode every ".xml" in the URL becomes "-test.xml", so news.xml becomes
        // news-test.xml.
        if(testMode) tickerUrl = tickerUrl.replace(".xml", "-test.xml");
            
        // A single fixed feed record is built on each call; only its URL varies.
        final Feed[] feeds = new Feed[]{new Feed(25261L, "Ticker Feed", tickerUrl, Integer.valueOf(2001), false, "")};
        return feeds;
    }
    
    protected class TickerTask extends RssFeedTask {
        @Override
        protected void onPostExecute(Object result) {
            refreshTicker((Boolean) result);
        }
            
        protected void refreshTicker(Boolean hasNewStories) {
            if (TimelineActivity.this.getInstanceId() != -1) {
                loadTickerStories();
            }
        }
    }
    
    protected void loadTickerStories() {
        Vector<Story> result = new Vector<Story>();
        Resources r = this.getResources();
        // Rows come from a content URI built from the package name and instance id, with the
        // ticker projection; each row becomes a Story carrying only a title and link.
        Cursor cursor = this.getContentResolver().query(
                Uri.parse(String.format(r.getString(R.string.ticker_uri), this.getPackageName(), getInstanceId())),
                r.getStringArray(R.array.ticker_projection), null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Story story = new Story();
                story.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                story.setLink(cursor.getString(cursor.getColumnIndex("Link")));
                result.add(story);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // When the ticker already has items the list is replaced; when it is empty the items are
        // appended, which gives the same contents on a first load.
        if (!tickerController.isEmpty()) {
            tickerController.setItems(result);
        } else {
            tickerController.addItems(result);
        }
    }
}
