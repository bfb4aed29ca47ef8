/*
 * Lets the user choose an Instance from InstanceSelectorFragment, then completes the app setup for
 * it. On selection the instance is saved to settings and push messaging is configured. Unless this
 * is the initial presentation, MainActivity is launched. The activity then finishes with
 * RESULT_OK. Pressing Up instead finishes with RESULT_CANCELED. Child-app selections are passed to
 * ActionRouter using only their URL and title.
 */
package com.dradetia.mjf.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.ChildAppSelectionListener;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.fragments.InstanceSelectorFragment;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ClientEventUtils;

public class InstanceSelectorActivity extends BaseFragmentActivity implements ChildAppSelectionListener {
    protected InstanceSelectorFragment selectorFragment;
    /**
     * When true, completeSetup returns only a result and does not launch MainActivity itself.
     */
    protected boolean initialPresentation = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AnalyticsHelper.trackCreate(this);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instance_selector_list);
        
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
        	initialPresentation = arguments.getBoolean("InstanceSelectorActivity.isInitialPresentation", initialPresentation);
        }
        
        Resources res = getResources();

        View layoutRoot = findViewById(R.id.layout_root);
        layoutRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(
                getSkinPathFormat(), "back_menu.png")));
        setRootView(layoutRoot);
        
        getSupportActionBar().setBackgroundDrawable(
                new BitmapDrawable(res, String.format(getSkinPathFormat(),
                        "back_title.png")));
        // Only menu type 2 keeps the action bar. Up is offered there only when an instance has
        // already been selected, so there is something to go back to.
        if (getSettings().getInt("MenuType", 1) != 2) {
            getSupportActionBar().hide();
        } else if (Instance.getSelectedInstance(this, getSettings()) != null) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // A fresh start builds the fragment through createFragment. After recreation the fragment
        // already held by the fragment manager in layout_root is used. In both cases the listener
        // below is attached to the fragment in use.
        selectorFragment = savedInstanceState == null ? createFragment()
                : (InstanceSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.layout_root);
        selectorFragment.addListener(new InstanceSelectorFragment.OnInstanceSelectedListener() {
			@Override
			public void onSelected(Instance instance) {
				completeSetup(instance);
			}
        });
        
        // Added only on a fresh start, because a restored fragment is already attached to
        // layout_root.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_root, selectorFragment);
            transaction.commit();
        }
    }

    @Override
	public void onChildAppSelected(int type, int id, long currentEventId, String url, String title) {
		// The type, id and event id arguments are not used. Routing depends only on the URL and
		// title.
		ActionRouter.routeUrl(this, getApplicationContext(), getSettings(), getSupportFragmentManager(), url, title);
	}
    
    /**
     * Android Activity Lifecycle Methods
     */
    @Override
    public void onResume() {
    	AnalyticsHelper.trackResume(this);
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        AnalyticsHelper.trackPause(this);
    }
    
    @Override
	public void onStop() {
		super.onStop();
    	
	    AnalyticsHelper.trackStop(this);
	}
    
    @Override
    protected void onDestroy() {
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
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if ((item.getItemId() == android.R.id.home)) {
        	setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Subclasses can override this to supply a different fragment.
     */
    protected InstanceSelectorFragment createFragment() {
		return new InstanceSelectorFragment();
	}
    
    protected void launchMainActivity() {
    	Intent i = new Intent();
        // The class name is built from the activity name format with "MainActivity".
        i.setClassName(getPackageName(),
                String.format(getActivityNameFormat(), "MainActivity"));
        startActivity(i);
        
        // For menu type 2, a clear-stack broadcast is sent after MainActivity is started.
        if (getSettings().getInt("MenuType", 1) == 2) {
            Intent br = new Intent();
            br.setAction("com.package.ACTION_CLEARSTACK");
            sendBroadcast(br);
        }
    }
    
    protected void completeSetup(Instance instance) {    	
    	// The instance is saved before the push setup calls, which are given the same settings
    	// object.
    	instance.saveAsSelected(getSettings());
    	
        try {
            ClientEventUtils.setupUrbanAirship(getApplication(), getSettings());
            ClientEventUtils.setupUrbanAirship(getSettings());
        } catch (Exception e) {
            // A setup failure only warns. The selection stays saved and the activity still
            // finishes.
            Toast
                    .makeText(
                            this,
                            "Warning:  Urban Airship is not set up correctly.  Push messaging will not work.  Please check the logs.",
                            Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        
        if (!initialPresentation) {
            launchMainActivity();
        }
    	
    	setResult(Activity.RESULT_OK);
    	// RESULT_OK is set in both cases, whether or not MainActivity was launched.
    	finish();
    }
}
