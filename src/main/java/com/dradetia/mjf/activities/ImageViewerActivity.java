package com.dradetia.mjf.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.UrlFragmentPagerAdapter;
import com.dradetia.mjf.drawables.ButtonDrawable;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.ViewPager;

import java.io.File;
import java.io.IOException;

public class ImageViewerActivity extends BaseFragmentActivity {
    private UrlFragmentPagerAdapter pagerAdapter;
    private ViewPager pager;
    private com.actionbarsherlock.view.MenuItem previousItem;
    private com.actionbarsherlock.view.MenuItem nextItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AnalyticsHelper.trackCreate(this);
    	
        setFlurryEventName("Image Viewer");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        String pageTitle = "";
        Resources res = getResources();

        this.setRootView((View) findViewById(R.id.image_viewer_layout_root));

        Bundle extras = getIntent().getExtras();
        // The extras bundle must be present. A missing folder_name turns into the literal text
        // "null" through string concatenation.
        final String dirName = "images/"
                + extras.getString("com.dradetia.folder_name");

        AssetManager am = this.getAssets();
        MatrixCursor c = new MatrixCursor(new String[] { "url" });
        try {
            String[] files = am.list(dirName);
            for (String name : files) {
                c.addRow(new Object[] { "file:///android_asset/" + dirName
                        + File.separator + name });
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ImageViewerActivity.this, R.string.crash_toast_text,
                    Toast.LENGTH_LONG).show();
            // The return stops setup here, so the adapter and pager are never created for a failed
            // listing.
            finish();
            return;
        }
        pagerAdapter = new UrlFragmentPagerAdapter(getSupportFragmentManager(),
                c);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Swiping is switched off through setPagingEnabled(false), leaving the action items as the
        // way to move between pages.
        pager.setPagingEnabled(false);

        pager.setOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // These items are assigned in onCreateOptionsMenu. With 5 images, page 0 disables
                // Previous and page 4 disables Next.
                previousItem.setEnabled(pos > 0);
                nextItem.setEnabled(pos < pagerAdapter.getCount() - 1);
            }
        });

        getSupportActionBar().setBackgroundDrawable(
                new BitmapDrawable(res, String.format(getSkinPathFormat(),
                        "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The title is shown only when titles are not hidden and a title extra exists. Otherwise
        // the title area is switched off.
        if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles) && extras.getString("com.dradetia.pagetitle") != null) {
            pageTitle = extras.getString("com.dradetia.pagetitle");
            getSupportActionBar().setTitle(pageTitle);
            setTitleTextColor(
                    ColorUtils.parseColor(getSettings().getString(
                            "TitleColor", "FF000000")));
        } else {
        	getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        SharedPreferences prefs = getSharedPreferences("WebViewSettings",
                Context.MODE_PRIVATE);

        // The counter defaults to 1 and is set to 0 the first time. No toast is shown here.
        int toastsLeft = prefs.getInt("double_tap_toast_count", 1);
        if (toastsLeft > 0) {
            prefs.edit().putInt("double_tap_toast_count", 0).commit();
        }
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
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The five skin image names are handed to ButtonDrawable in this order: normal, pressed,
        // normal, normal, pressed. The right-hand button below follows the same pattern.
        ButtonDrawable bd = new ButtonDrawable(this, getSkinPathFormat(),
                "button_title_left.png", "button_title_left_pressed.png",
                "button_title_left.png", "button_title_left.png",
                "button_title_left_pressed.png");
        previousItem = menu.add(0, R.id.page_left_action_item, 0,
                "Previous Page");
        previousItem.setIcon(bd);
        previousItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        bd = new ButtonDrawable(this, getSkinPathFormat(),
                "button_title_right.png", "button_title_right_pressed.png",
                "button_title_right.png", "button_title_right.png",
                "button_title_right_pressed.png");
        nextItem = menu.add(0, R.id.page_right_action_item, 0, "Next Page");
        nextItem.setIcon(bd);
        nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The base menu items are added after the two paging items, and returning true shows the
        // menu.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.page_left_action_item) {
            // Moves one page back from the current one. The Next branch below moves one page
            // forward the same way.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else if (item.getItemId() == R.id.page_right_action_item) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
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
        this.setRootView((View) null);
        if (pager != null) {
            // Clears the pager's reference to the adapter and its cursor before the activity is
            // torn down.
            pager.setAdapter(null);
        }
        pager = null;
        super.onDestroy();
        SQLiteDatabase.releaseMemory();

        AnalyticsHelper.trackDestroy(this);
    }    
}
