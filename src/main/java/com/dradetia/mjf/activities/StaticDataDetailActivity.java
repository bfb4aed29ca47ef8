/*
 * Detail screen that shows exactly one item instead of a swipeable list. onCreate sets the action
 * bar for a custom view with home-as-up and, unless titles are hidden by a feature flag, shows the
 * title in the configured color. setupPager builds a one-row cursor holding only the inherited
 * itemId, feeds it to the fragment adapter with the inherited detail type and list number, and
 * turns off paging on the pager.
 */
package com.dradetia.mjf.activities;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.FragmentPagerAdapter;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.ViewPager;

public class StaticDataDetailActivity extends DataDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM |
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(
                R.id.detail_custom_action_bar_title);

        // Hiding uses GONE, so the title takes no space in the custom view.
        if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTextColor(ColorUtils.parseColor(getSettings().getString(
                "TitleColor", "FF40FF00")));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupPager() {
        // The cursor has only an "_id" column, so the adapter sees one row for this item.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
        cursor.addRow(new Object[] { Long.valueOf(itemId) });

        pagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager(), cursor, detailType, listNumber);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // With one page, paging is turned off so no swipe gesture is handled.
        pager.setPagingEnabled(false);
    }
}
