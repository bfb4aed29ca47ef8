/*
 * Settings screen hosting a SettingsFragment declared in the layout. onCreate looks up the
 * fragment and skins the background and action bar. It titles the bar from the
 * com.dradetia.pagetitle extra or "Settings", unless HideTitles hides the title. goToAbout routes
 * a card-slider URI built from two image names through ActionRouter.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriBuilder;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.SettingsFragment;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class SettingsActivity extends BaseFragmentActivity {
    
    /**
     * Protected so subclasses can reach the fragment the layout inflated into fragment_container.
     */
    protected SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    
    	setFlurryEventName("Settings");
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        // The lookup must follow setContentView, since the fragment exists only once the layout is
        // inflated; a different fragment type there would throw ClassCastException.
        this.settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        Resources res = getResources();
        View layoutRoot = findViewById(R.id.settings_layout_root);
        layoutRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_list.png")));
        setRootView(layoutRoot);

        String pageTitle = "Settings";
        Bundle bundle = getIntent().getExtras();
        // A missing bundle, or a missing or null title extra, keeps the default "Settings".
        if (bundle != null) {
        	if (bundle.getString("com.dradetia.pagetitle") != null) {
                pageTitle = bundle.getString("com.dradetia.pagetitle");
        	}
        }

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
	        getSupportActionBar().setTitle(pageTitle);
	        setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor","")));
        } else {
        	getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    /**
     * The clicked View is unused. The image names go to the URI builder as a JSON array string,
     * and "Settings" is passed to the router as the screen name.
     */
    public void goToAbout(View view) {

        String url = UriBuilder.buildCardSliderUri(this.getPackageName(), "[\"get_amped1.png\", \"get_amped2.png\"]");
        ActionRouter.routeUrl(this, this.getApplicationContext(), getSettings(), this.getSupportFragmentManager(), "Settings", url);
    }
    
	@Override
	protected boolean hasOptionsMenu() {
		return true;
	}

	@Override
	protected boolean showsScheduleAction() {
		// Unlike the other screens in this package shown here, this one keeps the schedule action.
		return true;
	}

    /**
     * Home finishes; any other item defers to the base class and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean retVal = true;
        if (item.getItemId() == android.R.id.home) {

        	finish();
            
        } else {
        	
        	retVal = super.onOptionsItemSelected(item);
        	
        }

        return retVal;

    }

}
