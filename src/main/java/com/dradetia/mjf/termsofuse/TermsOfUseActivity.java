/*
 * Hosts the terms-of-use screen: it inflates the layout, paints its root with a skin background
 * image, and either styles or hides the action bar according to the MenuType setting. Each
 * lifecycle callback also reports to AnalyticsHelper. On destroy, the root view is released and
 * cleared before the activity is torn down.
 */
package com.dradetia.mjf.termsofuse;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.util.AppHelper;

/**
 * Terms Of Use activity of the app
 *
 */
public class TermsOfUseActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event name and the create tracking are set before super.onCreate, so they are in
        // place ahead of the base class setup.
        setFlurryEventName("Contact Capture");
        AnalyticsHelper.trackCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use_activity);

        View layoutRoot = findViewById(R.id.tou_layout_root);

        // The skin path format takes the image file name as its single format argument.
        layoutRoot.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(this.getSkinPathFormat(), "back_menu.png")));

        this.setRootView(layoutRoot);

        // MenuType defaults to 1, so only an explicit 2 keeps the action bar, with a skinned
        // background and no icon or title; any other value hides it.
        int menuType = this.getSettings().getInt("MenuType", 1);
        if (menuType == 2) {
            this.getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(this.getSkinPathFormat(), "back_title.png")));
            this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            this.getSupportActionBar().hide();
        }
    }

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
        View rootView = this.getRootView();
        if (rootView != null)
            AppHelper.releaseView(this.getRootView());
        // The stored root is cleared even when it was already null, so no reference to it outlives
        // the activity.
        this.setRootView(null);

        super.onDestroy();

        // Asks SQLite to free memory it does not need, once the base class has finished its own
        // teardown.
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
}
