/*
 * Shows the stock photo screen: a StockLayout whose container holds a StockWebView, with the
 * action bar's Up button returning to the gallery. The host activity is captured in onAttach, the
 * layout in onCreateView, and the web view and a reset dialog in onActivityCreated, so each later
 * step relies on the earlier ones having run. The web view calls back into showCompleteScreen, and
 * the dialog's listener dismisses the dialog and, on yes, also returns to the gallery.
 */
package com.dradetia.mjf.photoflair.stock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.dialog.ResetView;

public class StockPhotosFragment extends BaseFragment implements MenuCallback {

	private BasePhotoFlairActivity activity;
	private StockLayout layout;
	private StockWebView webView;	
	private PhotoFlairDialog dialog;
	private Boolean pendingFlag = false;

	/**
	 * Any activity that is not a BasePhotoFlairActivity is rejected with a ClassCastException
	 * naming the activity's class.
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			  this.activity = (BasePhotoFlairActivity) activity;
		} catch (ClassCastException e) {
		    throw new ClassCastException(activity.getClass().getSimpleName() + " must implement "+ BasePhotoFlairActivity.class.getSimpleName());
		}
	}

	public StockPhotosFragment(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Without a container there is no view to create.
			return null;
		} else {
			// setupActionBar uses the activity stored by onAttach, which runs before this method.
			setHasOptionsMenu(true);
			setupActionBar();
			layout = new StockLayout(getActivity());
			return layout;
		}
	}
	private void setupActionBar() {
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the layout built in onCreateView; if that returned null for a missing container,
		// getWebContainer is called on null and throws.
		webView = new StockWebView(activity, this);
		webView.clearWebCache();
		layout.getWebContainer().addView(webView);

		dialog = new PhotoFlairDialog(activity, resetListener);
		dialog.setCanceledOnTouchOutside(true);
		
	}

	@Override
	public Menu prepareMenu(Menu menu) {
		return menu;
	}

	@Override
	public MenuItem prepareMenuItem(MenuItem item) {
	    switch (item.getItemId())
	    {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	activity.showScreen(Screen.GALLERY, this);
			break;
			default:
			break;
	    }
	    return item;
	}

	@Override
	public Screen getController() {
		return Screen.STOCKPHOTOS;
	}
	
	private ResetView.ResetListener resetListener = new ResetView.ResetListener() {
    	
    	@Override
    	public void onNo() {
    		dismissDialog();
    	}
    	
    	@Override
    	public void onYes() {
    		StockPhotosFragment.this.dismissDialog();
    		activity.showScreen(Screen.GALLERY, StockPhotosFragment.this);
    	}
    };
    
    /**
     * Lets showCompleteScreen pass this fragment when the web view calls it.
     */
    private StockPhotosFragment fragment = this;

	public void showCompleteScreen() {
		activity.showScreen(Screen.COMPLETE, fragment);		
	}
	
	/**
	 * Only works after onActivityCreated has created the dialog.
	 */
	public void dismissDialog(){
	    dialog.dismiss();
	}

}
