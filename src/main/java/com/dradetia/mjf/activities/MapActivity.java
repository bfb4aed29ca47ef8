/*
 * Shows a MapView built from the map and locationName intent extras, placed in the map container.
 * On the first visit, unless opened from a detail screen, it shows a hint popup if a HintMap text
 * is configured. It then records shownMapHint so the hint is offered only once. The map is
 * refreshed on every resume, and onDestroy dismisses any hint that is still showing.
 */
package com.dradetia.mjf.activities;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.HintView;
import com.dradetia.mjf.views.MapView;

public class MapActivity extends BaseFragmentActivity {
    public MapView mapView;
    
    private HintView hintView;
    private PopupWindow hintPopup;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AnalyticsHelper.trackCreate(this);
    	
        setFlurryEventName("Browse Map");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        this.setRootView((View) findViewById(R.id.map_activity_layout_root));
        FrameLayout mapContainer = (FrameLayout) findViewById(R.id.map_fragment_container);

        if (mapContainer != null) {
            // Builds the view when there is no saved state or the field is still empty.
            if (savedInstanceState == null || mapView == null) {
                // The "com.dradetia.map" and "com.dradetia.locationName" extras are read here; the
                // extras bundle must be present.
                mapView = new MapView(this,
                        getSettings(),
                        getSupportFragmentManager(), getIntent().getExtras()
                                .getString("com.dradetia.map"), getIntent()
                                .getExtras().getString("com.dradetia.locationName"), 
                                false);

                // The container is cleared first, so it only ever holds this one map view.
                mapContainer.removeAllViews();
                mapContainer.addView(mapView);
            }
        }
        
        // The intent extras bundle must be present. The hint is skipped when coming from a detail
        // screen or once shownMapHint is nonzero.
        if (
        	getIntent().getExtras().getBoolean("com.dradetia.fromdetail", false) ||        		
        	getSettings().getInt(String.format("shownMapHint"), 0) != 0) {
        	// Do nothing
        } else {
	        // Posted to the root view so the popup is shown from a later message after onCreate,
	        // once the root view is attached.
	        findViewById(R.id.map_activity_layout_root).post(new Runnable() {
	            @Override
	            public void run() {
	            	if (!StringUtils.isBlank(getSettings().getString("HintMap", ""))) {
			        	showHint();
	            	}
		            // The flag is set even when the hint text is blank, so the check runs at most
		            // once.
		            LowerCasePreferences.LowerCaseEditor editor = getSettings().edit();
		            editor.putInt(String.format("shownMapHint"), 1);
		            editor.commit();
	            }
	        });
        }
    }
    
    /**
     * Android Activity Lifecycle Methods
     */
    @Override
    protected void onDestroy() {
    	// A hint left open is dismissed so its window does not outlive the activity.
    	if (hintPopup != null && hintPopup.isShowing()) {
    		hintPopup.dismiss();
    	}
    	AppHelper.releaseView(this.getRootView());
        this.setRootView((View) null);
        
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
        
        AnalyticsHelper.trackDestroy(this);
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
	public void onResume() {
    	AnalyticsHelper.trackResume(this);
        super.onResume();
        
        // Runs on every resume, including the first one after onCreate.
        mapView.refresh();
    }
    
    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected boolean showsScheduleAction() {
        return false;
    }
    
    View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the popup created in showHint. The listener is only handed to the hint view
			// created there.
			hintPopup.dismiss();
		}
    };
    
    public void showHint() {
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popup = inflater.inflate(R.layout.hint_popup, (ViewGroup) getRootView(), false);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The popup is 10 pixels narrower than the screen, e.g. 720 pixels wide gives 710.
		int width = metrics.widthPixels - 10;
        		
        hintView = (HintView) popup.findViewById(R.id.hint_view);
		hintView.setContent(getSettings().getString("HintMap", ""));
		hintView.setListener(dismissListener);

		hintPopup = new PopupWindow(popup, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Gives the popup a background drawable. Older PopupWindow versions need one for
		// outside-touch and back-key dismissal.
		hintPopup.setBackgroundDrawable(new BitmapDrawable());
		hintPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		hintPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }
}
