/*
 * Shows one story in a detail fragment, filled from a JSON string in the launch extras, with
 * action-bar items to open the story's link, share it and switch reader mode. Reader mode is one
 * flag: onCreate reads it from settings, toggleReaderMode flips it and onDestroy writes it back.
 * It picks a plain white background or the skin's detail image, the on or off reader icon, and the
 * fragment's easy-reader setting. The launch extras are copied into the saved state so that a
 * recreated activity parses the same JSON. When the favorites flag is set, a title-bar button
 * opens the schedule screen.
 */
package com.dradetia.mjf.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.fragments.StoryDetailFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.Navigator;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.GenericImageViewButton;

public class StoryDetailActivity extends BaseFragmentActivity {
	
	private boolean readerMode;
	
	protected StoryDetailFragment detailFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    	AnalyticsHelper.trackCreate(this);
        Bundle intentExtras = getIntent().getExtras();
        super.onCreate(savedInstanceState);
        
        // After a recreation, the saved bundle holds the copy of the intent extras made by
        // onSaveInstanceState, so both branches supply the same JSON key; with no saved state the
        // intent extras are used directly.
        Bundle extras = savedInstanceState != null ? savedInstanceState.getBundle("com.dradetia.all_extras") : intentExtras;
        
        this.setContentView(R.layout.story_detail);
        
        // Defaults to off when nothing is stored; the value onDestroy writes carries the last
        // choice into the next detail screen.
        readerMode = getSettings().getBoolean("com.crowdtorch.story_reader_mode_on", false);
        
        Resources resources = getResources();
        
        View view = findViewById(R.id.layout_root);
        
        // White fill in reader mode, otherwise the skin image; toggleReaderMode repeats this same
        // choice, so the two places must change together.
        if(readerMode) {
	        	view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffffff")));
        } else {
	        	view.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_detail.png")));
        }
        
        setRootView(view);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        
        getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_title.png")));
        getSupportActionBar().setSplitBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_toolbar.png")));
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout mRel = (RelativeLayout) findViewById(R.id.detail_custom_action_bar);
        
        if(LowerCasePreferences.hasFlag("Event", SocialFlags.FavoritesEnabled)) {
            // createBookmarksButton adds its alignment rules and margin to layoutParams while the
            // arguments are evaluated, so the same object already carries them when addView runs.
            mRel.addView(this.createBookmarksButton(layoutParams), layoutParams);
        }
        
        String json = extras.getString("com.dradetia.json_object");
        
        // The fragment is looked up by id rather than added here, so it is expected to come from
        // the story_detail layout set above; the JSON is parsed before the reader setting is
        // applied.
        detailFragment = (StoryDetailFragment)this.getSupportFragmentManager().findFragmentById(R.id.story_detail_fragment);
        detailFragment.parseJson(json);
        detailFragment.setEasyReaderMode(readerMode);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	    	// Stores the original intent extras, not the current screen state, so a restored
	    	// activity reparses the same story; reader mode is not in this bundle and comes back
	    	// from settings instead.
	    	outState.putBundle("com.dradetia.all_extras", this.getIntent().getExtras());
	    	super.onSaveInstanceState(outState);
	}
    
    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	AnalyticsHelper.trackResume(this);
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
    	    // The root view is released and the reference cleared before the base class tears
    	    // down.
    	    AppHelper.releaseView(this.getRootView());
    	    this.setRootView(null);
        // Persists the current reader choice so the next detail screen starts in the same mode.
        getSettings().edit().putBoolean("com.crowdtorch.story_reader_mode_on", readerMode).commit();
        super.onDestroy();
	    SQLiteDatabase.releaseMemory();
	    AnalyticsHelper.trackDestroy(this);
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
        super.onActivityResult(requestCode, resultCode, data);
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
    public boolean onCreateOptionsMenu(Menu menu) {
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // The website item appears only when the fragment exists and its link is non-empty, so
	    // openWebsite is reached only with a URL to open.
	    if(detailFragment != null && !StringUtils.isEmpty(detailFragment.getLinkUrl())) {
			
	    	BitmapDrawable websiteIcon = new BitmapDrawable(this.getResources(), String.format(getSkinPathFormat(), "button_toolbar_website.png"));
			// Only at a display density factor of 2.0 or more (for example 320 dpi, factor 2.0) is
			// the icon's target density set to the screen's; lower densities keep the drawable's
			// default. The share and reader icons below reuse this same test and scale value.
			final float scale = this.getResources().getDisplayMetrics().density;
			if (scale >= 2.0){
				websiteIcon.setTargetDensity(metrics);
			}
			menu.add(0, R.id.detail_actionbar_website, 0, "Website").setIcon(websiteIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	    
		BitmapDrawable shareIcon = new BitmapDrawable(this.getResources(), String.format(getSkinPathFormat(), "button_toolbar_share.png"));
		final float scale = this.getResources().getDisplayMetrics().density;
		if (scale >= 2.0){
			shareIcon.setTargetDensity(metrics);
		}
		// Order values 0, 1 and 2 keep website, share and reader mode in that sequence on the bar.
		menu.add(0, R.id.detail_actionbar_share, 1, "Share").setIcon(shareIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		BitmapDrawable toggleIcon;
		// The icon mirrors the current state; toggleReaderMode invalidates the menu so this method
		// runs again and swaps between on and off.
		if(readerMode) {
				toggleIcon = new BitmapDrawable(this.getResources(), String.format(getSkinPathFormat(), "button_toolbar_reader_on.png"));
		} else {
				toggleIcon = new BitmapDrawable(this.getResources(), String.format(getSkinPathFormat(), "button_toolbar_reader_off.png"));
		}
		if (scale >= 2.0){
			toggleIcon.setTargetDensity(metrics);
		}
		
		menu.add(0, R.id.detail_actionbar_readermode, 2, "Reader Mode").setIcon(toggleIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home closes the screen; any id not handled here returns false so the framework can pass
	    // it on.
	    boolean result = true;
	    int id = item.getItemId();
	    if (id ==  android.R.id.home) {
	        finish();
	    } else if(item.getItemId() ==  R.id.detail_actionbar_share) {
	    		this.shareStory();
	    } else if(item.getItemId() ==  R.id.detail_actionbar_website) {
	    		this.openWebsite(null);
	    } else if(item.getItemId() ==  R.id.detail_actionbar_readermode) {
	    		this.toggleReaderMode(null);
	    } else {
	        result = false;
	    }
	    return result;
	}
	private void openWebsite(Object params) {
		AppHelper.openUrl(this, detailFragment.getLinkUrl());
	}
	
	/**
	 * Flips readerMode, then updates background, fragment and menu from the new value; the
	 * parameter is not read.
	 */
	private void toggleReaderMode(Object item) {
		
		if(readerMode) {
			readerMode = false;
			this.findViewById(R.id.layout_root).setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_detail.png")));
		} else {
			readerMode = true;
			this.findViewById(R.id.layout_root).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffffff")));
		}	
		
		detailFragment.setEasyReaderMode(readerMode);
		this.invalidateOptionsMenu();
	}
	
	public void shareStory() {
		Intent shareIntent = new Intent();
		shareIntent.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "SocialShareActivity"));
		
		String title = detailFragment.getTitle();
		String url = detailFragment.getLinkUrl();
		
		// Title and link both present give "title - link" (title Gala and link L give "Gala - L");
		// only one present gives that one alone; with neither, no message extra is put and the
		// share screen starts without one.
		if(StringUtils.isEmpty(title)) {
			if(!StringUtils.isEmpty(url)) {
				shareIntent.putExtra("com.dradetia.message", url);
			}
		} else if(StringUtils.isEmpty(url)) {
			shareIntent.putExtra("com.dradetia.message", detailFragment.getTitle());
		} else {
			shareIntent.putExtra("com.dradetia.message", String.format("%1$s - %2$s", title, url));
		}
		
		this.startActivity(shareIntent);
	}
	@Override
	public void showMySchedule() {
		Navigator.launch(this, getSettings(), getSupportFragmentManager(), DataType.Event.getCode(), -1L, "My Schedule", "showMySchedule");
	}
	
	/**
	 * Always sets the icon's target density, unlike the toolbar icons, and changes the caller's
	 * layoutParams to align the button right, center it vertically and leave a 15 dp right margin
	 * (30 px at density 2.0).
	 */
	public GenericImageViewButton createBookmarksButton(RelativeLayout.LayoutParams layoutParams) {
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        BitmapDrawable buttonImg = new BitmapDrawable(this.getResources(), String.format(getSkinPathFormat(), "button_title_bookmarks.png"));
        buttonImg.setTargetDensity(metrics);
        
        GenericImageViewButton button = new GenericImageViewButton(this, GenericImageViewButton.ButtonTrigger.Tap, buttonImg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	    showMySchedule();
            }
        });
        
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.getResources().getDisplayMetrics());
        
        return button;
	}
	
	public boolean isReaderMode() {
		return readerMode;
	}
}
