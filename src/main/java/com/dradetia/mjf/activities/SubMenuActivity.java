/*
 * Hosts a submenu list fragment for the submenu id in the launch extras, under a skinned
 * background and title bar. Selecting an entry hands its URL and title to the action router, which
 * decides where to go. The fragment is created and added only on a first start; after recreation
 * the fragment manager restores it, and the activity finds it again by container id.
 * createFragment is the one place the fragment is built, so subclasses can supply their own.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.ChildAppSelectionListener;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.SubmenuFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class SubMenuActivity extends BaseFragmentActivity implements ChildAppSelectionListener {

	protected SubmenuFragment submenuFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsHelper.trackCreate(this);
    		super.onCreate(savedInstanceState);
    		this.setContentView(R.layout.submenu);
    		
    		Resources resources = this.getResources();
    		View view = findViewById(R.id.layout_root);
    		
    		view.setBackgroundDrawable(new BitmapDrawable(resources, String.format(this.getSkinPathFormat(), "back_menu.png")));
    		
    		this.setRootView(view);
    		
    		Bundle extras = this.getIntent().getExtras();
    		
    		this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(this.getSkinPathFormat(), "back_title.png")));
    		
    		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    		// With the HideTitles flag the title is hidden entirely; otherwise the page title
    		// comes from the extras and its color from the TitleColor setting, with FF40FF00 when
    		// that setting is absent.
    		if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
    			this.getSupportActionBar().setTitle(extras.getString("com.dradetia.pagetitle"));
    			setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
    		} else {
    			this.getSupportActionBar().setDisplayShowTitleEnabled(false);
    		}
    		
    		// Adding only when there is no saved state avoids a second copy, since the manager
    		// re-adds the old fragment itself on recreation.
    		if (savedInstanceState == null) {
    		this.submenuFragment = this.createFragment(extras.getLong("com.crowdtorch.submenuid"));
    	    
    	    FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
    		fragmentTransaction.add(R.id.layout_root, submenuFragment);
    		fragmentTransaction.commit();
    		} else {
    			this.submenuFragment = (SubmenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.layout_root);
    		}
    }

   
    /**
     * Opens the url of the selected item
     */
    @Override
    public void onChildAppSelected(int itemType, int itemID, long submenuOrAppID, String url, String mainTitle) {
    		// Only url and mainTitle are forwarded; the item type, item id and submenu or app id
    		// are not used here.
    		ActionRouter.routeUrl(this, this.getApplicationContext(), getSettings(), this.getSupportFragmentManager(), url, mainTitle);
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        AnalyticsHelper.trackResume(this);
        super.onResume();
    }
    
    /**
     * Called when the system is about to start resuming a previous activity
     */
    @Override
    public void onPause() {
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
    	    // The root view is released before the base teardown, and SQLite is asked to free
    	    // memory afterwards.
    	    AppHelper.releaseView(this.getRootView());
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
	    int id = item.getItemId();
	    // Home closes this screen; every other item goes to the base class, whose result is
	    // returned.
	    switch (id) {
			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
	    return result;
	}
	
    protected SubmenuFragment createFragment(long parentId) {
	    	return new SubmenuFragment(parentId);
    }
}
