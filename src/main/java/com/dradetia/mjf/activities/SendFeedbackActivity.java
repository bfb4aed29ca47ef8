/*
 * Shows the feedback screen. It skins the background and action bar, then sets or hides the title
 * according to the HideTitles flag. It adds a FeedbackFragment carrying the app version from the
 * intent. It adds no menu of its own, and Up is the only item it handles, by closing.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.FeedbackFragment;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class SendFeedbackActivity extends BaseFragmentActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    
	    setFlurryEventName("SendFeedbackActivity");

	    Bundle extras = getIntent().getExtras();
        
	    setContentView(R.layout.send_feedback_activity);
	    
	    Resources res = getResources();
	    View layoutRoot = findViewById(R.id.send_feedback_layout_root);
        layoutRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_detail.png")));
        setRootView(layoutRoot);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
		    getSupportActionBar().setTitle("Settings");
		    setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor","")));
	    } else {
	    	getSupportActionBar().setDisplayShowTitleEnabled(false);
	    }

	    // The fragment is added only on first creation; after a recreate savedInstanceState is
	    // non-null and the fragment manager restores the existing one, so no duplicate appears.
	    // Without extras no fragment is added.
	    if (extras != null && savedInstanceState == null) {
		    FragmentManager fragmentManager = getSupportFragmentManager();
		    FragmentTransaction transaction = fragmentManager.beginTransaction();
		    
		    // The version comes from the com.crowdtorch.appversion extra; a missing key gives
		    // null.
		    transaction.add(R.id.send_feedback_layout_root, new FeedbackFragment(this, extras.getString("com.crowdtorch.appversion")));
		    transaction.commit();
	    }
		

	}

	@Override
	protected boolean hasOptionsMenu() {
		return false;
	}

	@Override
	protected boolean showsScheduleAction() {
		return false;
	}

    /**
     * Other items are not passed to the base class here; they return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean retVal = false;
        switch (item.getItemId()) {
            case android.R.id.home:  

            	finish();
                retVal = true;
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;

    }
}
