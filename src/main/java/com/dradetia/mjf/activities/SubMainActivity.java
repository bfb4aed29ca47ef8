/*
 * Decides which instance the main screen runs for and checks that the user may access it, falling
 * back to the instance picker or a reload when access is refused. initViews uses the stored
 * selection if there is one. Otherwise it stores the first instance from the database, opening the
 * picker when there are several and verifying access when there is one. Access results arrive
 * through callbacks, and each refusal clears the stored selection.
 */
package com.dradetia.mjf.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;

public class SubMainActivity extends MainActivity {
	@Override
	protected void initViews() {	
		
		Instance selectedInstance = Instance.getSelectedInstance(this, getSettings());
		
		if(selectedInstance != null) {
			
			selectedInstance.verifyAccess(this, this.getSupportFragmentManager(), getSettings(), new Instance.AccessCallback() {

				@Override
				public void onAccessChecked(boolean hasAccess) {
					if(!hasAccess) {
						
						Instance.clearSelectedInstance(getSettings());
						
						Cursor cursor = Instance.queryAllInstances(SubMainActivity.this);
						int count = cursor.getCount();
						cursor.close();
						
						// With more than one instance the user picks another; with one or none the
						// screen reloads with no selection.
						if(count > 1) {
							openInstancePicker(true);
						} else {
							Instance.clearSelectedInstance(getSettings());
							reloadActivity();
						}
					}
				}
			});
			
		} else {
			Instance firstInstance = null;
			
			try {
				Cursor cursor = Instance.queryAllInstances(this);
				// The row count is read before moving, so the picker decision covers all rows
				// while only the first row becomes an Instance.
				int count = cursor.getCount();
				
				if (cursor.moveToFirst()) {
					firstInstance = Instance.fromCursor(cursor);
				}
				
				cursor.close();
				
				if(firstInstance != null) {
					
					firstInstance.saveAsSelected(getSettings());
					
					if(count > 1) {
						openInstancePicker(true);
					} else {
						firstInstance.verifyAccess(this, this.getSupportFragmentManager(), getSettings(), new Instance.AccessCallback() {

							@Override
							public void onAccessChecked(boolean hasAccess) {
								if(!hasAccess) {
									Instance.clearSelectedInstance(getSettings());
									reloadActivity();
								}
							}
						});
						
					}
				} else {
					// An empty table goes through the same catch path as any query failure: a
					// toast, a cleared selection and a reload.
					throw new Exception("No instances found in the database.");
				}
				
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.crash_toast_text, Toast.LENGTH_LONG).show();
	            Instance.clearSelectedInstance(getSettings());
				reloadActivity();
			}
		}
	}

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    		AnalyticsHelper.trackCreate(this);
        // Save flags before on create happens
        this.setReady(true);
        // Locally queued analytics hits are sent before the parent builds the screen, and the
        // weather refresh runs only after it.
        com.google.analytics.reporting.AnalyticsTracker.getInstance().dispatchLocalHits();
        
        super.onCreate(savedInstanceState);
        
        AppHelper.refreshWeather(this, this.getSettings());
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
	    super.onDestroy();
	    AnalyticsHelper.trackDestroy(this);
    }
    
    @Override
    public void onBackPressed() {
    		// Back navigation is ignored on this screen
    }
}
