/*
 * Shows featured content as a paged carousel fed by a cursor loader, with a page indicator, left
 * and right buttons, and an automatic advance every five seconds. init inflates the layout, sizes
 * the pager to the skin's frame image, wires the buttons and starts the loader. onLoadFinished
 * passes the cursor to setCursor, which fills the adapter, resets to the first page and creates
 * the Handler that runs autoScrollTask. currentPage and pageCount are shared by the timer task,
 * the buttons and onPageSelected. The handler stays null until a cursor arrives, which keeps the
 * buttons and timer idle until then.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.ContentPagerAdapter;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.FileNotFoundException;

public class FeaturedContentView extends RelativeLayout implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
	
	private Context context;
	private LowerCasePreferences settings;
	private ContentPagerAdapter adapter;
	private ViewPager pager;
	private LoaderManager loaderManager;
	private int currentPage;
	private int pageCount;
	private int loaderId;

	private Handler handler;	
	private String skinPathFormat;	
	
	/**
	 * Shows page currentPage % pageCount, advances the counter, wraps it to 0 when it reaches
	 * pageCount, and posts itself again. For example, with pageCount 3 and currentPage 2 it shows
	 * page 2, the counter becomes 3, and it is then reset to 0.
	 */
	private Runnable autoScrollTask = new Runnable() {
		
		@Override
		public void run() {
			if(handler == null || pager == null)
				return;
			
			// Removing pending runs before reposting keeps at most one queued run of the task on
			// this handler.
			handler.removeCallbacks(autoScrollTask);
			// With zero pages the modulo is skipped, avoiding a division by zero, and the pager is
			// set to item 0.
			if(pageCount >= 1) {
				pager.setCurrentItem(currentPage % pageCount, true);
				currentPage = currentPage % pageCount + 1;
			}
			else			
				pager.setCurrentItem(0, true);
			
			if(currentPage == pageCount)
				currentPage = 0;
				
			handler.postDelayed(autoScrollTask, 5000);
		}
		
	};
	
	public FeaturedContentView(Context context) {
		super(context);
		this.context = context;
	}	
	
	public FeaturedContentView(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}	
	
	/**
	 * Must be called before the view is used, since it sets up settings, the pager, the adapter
	 * and the skin path used by everything else.
	 */
	public void init(LowerCasePreferences settings, String eventName, String skinName, FragmentManager manager, LoaderManager loaderManager, int loaderId){
		this.skinPathFormat = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath())
				.append("/").append(skinName).append("/%1$s").toString();
		this.settings = settings;
		this.loaderManager = loaderManager;
		this.loaderId = loaderId;		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.featured_content_view, this);
		adapter = new ContentPagerAdapter(manager, null);
		pager = (ViewPager)findViewById(R.id.featured_content_viewpager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.featured_content_indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		indicator.setVisibility(View.VISIBLE);
		
		// Only the frame image's bounds are decoded. Its width and height, scaled for density,
		// become the pager size, and the same file becomes the pager background. If the file is
		// missing, the exception is logged and the pager keeps its layout size with no background.
		String imagePath = String.format(getSkinPath(), "featured_frame.png");
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;			
			AppHelper.decodeBounds(imagePath, op);
			LayoutParams galleryLayoutParams = new LayoutParams(AppHelper.scaleForDensity(op.outWidth, context), 
					AppHelper.scaleForDensity(op.outHeight, context));
			galleryLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pager.setLayoutParams(galleryLayoutParams);
			
			pager.setBackgroundDrawable(new BitmapDrawable(getResources(), imagePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The button handlers use the handler created in setCursor and do nothing until a cursor
		// has been loaded.
		final Button leftButton = (Button)findViewById(R.id.featured_content_left);
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(handler == null)
					return;
				currentPage--;
				if(currentPage >= 0)
					pager.setCurrentItem((currentPage--) % pageCount, true);
				else			
					pager.setCurrentItem(pageCount, true);
				
				// A manual step restarts the five-second delay, so the automatic advance is
				// counted from the press.
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, 5000);				
			}
		});
		Button rightButton = (Button)findViewById(R.id.featured_content_right);
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(handler == null)
					return;
				currentPage++;
				if(currentPage <= pageCount)
					pager.setCurrentItem((currentPage++) % pageCount, true);
				else			
					pager.setCurrentItem(0, true);
				
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, 5000);				
			}
		});		
		// Results come back through onCreateLoader and onLoadFinished on this view.
		loaderManager.initLoader(this.loaderId, null, this);
	}

	@Override
	public void onPageScrollStateChanged(int position) {}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}
	

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage in step with swipes and indicator taps, so the timer continues from
		// the page on screen.
		this.currentPage = position;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle bundle) {
		// Returns null for other ids, because this view only builds the loader for its own id.
		if(id != loaderId)
			return null;
		
		// The query URI is formatted from a resource string with the package name and the
		// Selected_InstanceID setting, which defaults to -1. The projection and sort order also
		// come from resources.
		return new CursorLoader(context, 
				Uri.parse(String.format(getResources().getString(R.string.featured_uri), context.getPackageName(), settings.getLong("Selected_InstanceID", -1L))), 
				getResources().getStringArray(R.array.featured_projection), 
				null, 
				null, 
				getResources().getString(R.string.featured_sort));
	}
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	onCursorLoaded(loader, cursor);
    }		

	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		int loaderId = loader.getId();
		// Cursors from other loaders are ignored.
		if(loaderId == this.loaderId){
			setCursor(cursor);			
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer when the view is reattached, but only if a cursor has already created
		// the handler.
		if(handler != null) {
			handler.removeCallbacks(autoScrollTask);
			handler.postDelayed(autoScrollTask, 5000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so that it does not keep paging a view that is off screen.
		if(handler != null)
			handler.removeCallbacks(autoScrollTask);
		super.onDetachedFromWindow();
	}

	private String getSkinPath(){
		return this.skinPathFormat;
	}	
	
	public void setCursor(Cursor cursor){
		if(adapter == null)
			return;
		
		if(cursor == null)
			return;
		
		// Each new cursor resets the page count and moves the carousel back to page 0.
		pageCount = cursor.getCount();
		currentPage = 0;
		adapter.swapCursor(cursor, currentPage);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(currentPage);
		// Handler() is bound to the looper of the thread that calls setCursor; its creation also
		// enables the left and right buttons.
		handler = new Handler();
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, 5000);
		// The indicator dots are hidden when there are more than 10 pages and shown otherwise.
		if(cursor.getCount() > 10)
			findViewById(R.id.featured_content_indicator).setVisibility(GONE);
		else
			findViewById(R.id.featured_content_indicator).setVisibility(VISIBLE);
	}	
}
