/*
 * Shows a set of skin card images as swipeable pages. onCreate takes the file names from the
 * intent extras and drops any that exist neither in the skin folder nor as a packaged drawable. It
 * then loads the remaining names into a one-column MatrixCursor that backs a fragment state pager
 * adapter, creating one image fragment per row. Up and down buttons in the action bar move the
 * pager by one page, and the page-change listener disables whichever button is at an end. The
 * buttons are added only when more than one image remains after filtering, so the menu depends on
 * the filtered imagePaths set in onCreate.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.CursorFragmentStatePagerAdapter;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.ImageFragment2;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.GenericImageViewButton;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through skin card images passed as a String array in the "com.dradetia.images" extra, with
 * up and down buttons in the action bar.
 */
public class CardSliderActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Image file names relative to the skin folder; after onCreate it holds only the names that
	 * survived filtering.
	 */
	private String[] imagePaths;
	private ImagePagerAdapter pagerAdapter;
	private ViewPager pager;
	private Resources resources;
	private GenericImageViewButton downButton;
	private GenericImageViewButton upButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_slider_activity);
		
		resources = this.getResources();
		View rootView = findViewById(R.id.layout_root);
		setRootView(rootView);
		Bundle intentExtras = getIntent().getExtras();
		if(intentExtras != null){
			imagePaths = intentExtras.getStringArray("com.dradetia.images");
		}
		// The filtered array replaces the extra's array, and its length decides the page count and
		// whether the buttons appear.
		imagePaths = filterExistingImages(imagePaths);
		rootView.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_list.png")));

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_title.png")));

		//Show the page title unless titles are hidden
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)){
			// The title is taken from the "com.dradetia.pagetitle" extra and coloured using the
			// skin's "TitleColor" setting.
			getSupportActionBar().setTitle(intentExtras.getString("com.dradetia.pagetitle"));
			setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		//Create a Cursor object, add each image path as a row so we can use the cursor Adapters. 
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{"image"});
        for (int i = 0; i < imagePaths.length; i++) {
                matrixCursor.addRow(new Object[]{imagePaths[i]});
        }
        matrixCursor.moveToFirst();
        
        pager = (ViewPager)findViewById(R.id.pager);
        
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), matrixCursor);        
        pager.setAdapter(pagerAdapter);
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				//XXX do nothing
			}
			
			@Override
			public void onPageSelected(int position) {
				//Disable the up/down buttons depending on the view pager's position
				int totalPositions = pager.getAdapter().getCount() - 1;
				
				// The up button is disabled on the first page; otherwise it is enabled and its
				// click listener is attached again.
				if((position == 0)){
					upButton.setDisabledState(true);
				} else {
					upButton.setDisabledState(false);
					upButton.setOnClickListener(CardSliderActivity.this);

				}
				
				// With three images, page 2 disables the down button while the up button stays
				// enabled.
				if((position == totalPositions)){
					downButton.setDisabledState(true);
				} else {
					downButton.setOnClickListener(CardSliderActivity.this);
					downButton.setDisabledState(false);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				//XXX do nothing
			}
		});
	}

	/*
	 * Filter out the image paths that don't exist
	 */
	private String[] filterExistingImages(String[] paths) {
		for(int i = 0; i < paths.length; i++){
			//if it doesn't exist on disk, try to get the drawable (It might have been packaged in the APK)
			if (!(new File(String.format(getSkinPathFormat(), paths[i]))).exists()) {
				try {
					// The part before the first dot is used as the resource name, so "card1.png"
					// looks up the drawable "card1"; a name without a dot is used whole.
					String[] filePathSplit = paths[i].split("[.]");
					// An unknown name makes getIdentifier return 0, and getDrawable(0) throws
					// Resources.NotFoundException, which drops the entry.
					getResources().getDrawable(
							getResources().getIdentifier(
									filePathSplit[0],
									"drawable", getPackageName()));
				} catch (Resources.NotFoundException nfe) {
					Log.e("CardSliderActivity", paths[i] + " not found!");
					// This marks the entry as null in the array the caller passed in.
					paths[i] = null; // filtered out below
				}
			}
		}
		
		//Remove null entries from array
		ArrayList<String> tempArray = new ArrayList<String>();
		for(String s : paths){
			if(s != null){
				tempArray.add(s); 
			}
		}
		
		// Returns a new array that is empty when no image survives, which gives the pager zero
		// pages.
		return tempArray.toArray(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Show the up/down buttons only when there is more than one image
		if(imagePaths.length > 1){
			addNavigationButtons(menu);
		}
		// The superclass may still add its My Schedule item, because showsScheduleAction returns
		// true.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	private void addNavigationButtons(Menu menu) {

		//Retrieve device's screen properties.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//Build up and down buttons (Leverages View.OnClick)
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.card_slider_up_down, null);
		upButton = (GenericImageViewButton)layout.findViewById(R.id.card_slider_up_button);
		downButton = (GenericImageViewButton)layout.findViewById(R.id.card_slider_down_button);
		
		BitmapDrawable icon;
		
		icon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_title_up.png"));
		icon.setTargetDensity(dm);
		upButton.setImageDrawable(icon);	
		// The up button starts disabled because the pager opens on page 0; the down button is left
		// enabled, since this method runs only when there are at least two images.
		upButton.setDisabledState(true);
		
		icon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_title_down.png"));
		icon.setTargetDensity(dm);
		downButton.setImageDrawable(icon);
		
		downButton.setOnClickListener(this);
		upButton.setOnClickListener(this);

		// Order 0 places the buttons before the schedule item at order 10; the empty title leaves
		// only the action view visible.
		menu.add(0, R.id.card_slider_menu_layout, 0, "")
		.setActionView(layout)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.card_slider_up_button:
				// ViewPager keeps the requested index within 0 to count minus 1.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				break;
			case R.id.card_slider_down_button:
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The home/up button finishes the activity instead of navigating to a parent.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private class ImagePagerAdapter extends CursorFragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm, Cursor cursor) {
                super(fm, cursor);
        }
        
        @Override
        public Fragment createFragment(Cursor cursor) {
	    // Reads the path from whatever row the cursor is on when the adapter calls this method.
	    String currentImagePath = cursor.getString(cursor.getColumnIndex("image"));
	    return ImageFragment2.newInstance(currentImagePath);
        }

        @Override
        public int getCount() {
                return super.getCount();
        }
	}

	@Override
	protected boolean hasOptionsMenu() {
		return true;
	}

	@Override
	protected boolean showsScheduleAction() {
		return true;
	}
}
