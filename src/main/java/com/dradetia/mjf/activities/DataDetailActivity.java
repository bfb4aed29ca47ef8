/*
 * Shows one item of a data type on a skinned detail screen inside a swipeable pager, with
 * bookmark, share and notes buttons on the action bar. The item id, type, list number and an
 * optional ordered id set come from the intent extras or saved state. The pager starts on a
 * one-row cursor holding only the opened id. When paging is allowed, a loader fetches the listed
 * ids in the given order, and the result replaces that cursor with the pager moved to the opened
 * item. Fragments report their loaded detail back, and the activity copies its bookmark flag,
 * total count and notes into shared state, then rebuilds the menu so the icons match the page on
 * screen.
 */
package com.dradetia.mjf.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.FragmentCursorAdapter;
import com.dradetia.mjf.controllers.NotesDialog;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.fragments.DataDetailFragment;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.GenericImageViewButton;
import com.dradetia.mjf.views.ViewPager;

public class DataDetailActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks, NotesDialog.Listener, DataDetailFragment.DetailListener {
    /**
     * Mirror of the current page's favorite flag, total count and notes, read by the icon builders
     * and refreshed from the shown fragment in applyFragmentState.
     */
    protected DetailState bookmarkState;
    protected DataType detailType;
    /**
     * Settings prefix built from detailType and listNumber; the flag lookups that decide which
     * menu buttons appear are keyed on it.
     */
    protected String listKey;
    protected DisplayMetrics displayMetrics;
    /**
     * Starts as the id that was opened; applyFragmentState later sets it to the id of the page on
     * screen, so the notes dialog and the loader's start position follow the shown item.
     */
    protected long itemId;
    protected ViewPager pager;
    protected FragmentCursorAdapter pagerAdapter;
    protected int listNumber;
    protected long activeEventId;

    // Paging fields
    protected int[] pagingIds;
    /**
     * Defaults to true when the extra is absent; setupPager still needs more than one paging id
     * and a navigation flag before swiping is turned on.
     */
    protected boolean pagingEnabled;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsHelper.trackCreate(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_detail);

        Bundle args;
        // A restored bundle wins over the intent extras; with neither, a toast is shown and no
        // field or pager is set up, leaving only the bare layout.
        if (savedInstanceState != null) {
            args = savedInstanceState.getBundle("com.dradetia.all_extras");
        } else {
            args = getIntent().getExtras();
        }

        if (args == null) {
            new Exception("Extras is null.").printStackTrace();
            Toast.makeText(this, R.string.crash_toast_text, Toast.LENGTH_LONG).show();
        } else {
            // Missing extras read as 0, so an absent id or list number silently becomes 0.
            this.itemId = args.getLong("com.dradetia.id");
            activeEventId = Instance.getSelectedInstanceId(getSettings());
            this.detailType = DataType.fromCode(args.getInt("com.dradetia.detail_type"));
            this.listNumber = args.getInt("com.dradetia.generic_list_number", 0);
            listKey = DataType.getSettingPrefix(detailType, listNumber);
            // May be null; setupPager checks for that before any query is built from it.
            pagingIds = args.getIntArray("com.dradetia.pagingSet");
            pagingEnabled = args.getBoolean("com.dradetia.pagingEnabled", true);

            this.bookmarkState = new DetailState();
            this.displayMetrics = new DisplayMetrics();
            // These metrics are the target density later given to the toolbar icons and to the
            // rendered count bitmaps.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            Resources res = getResources();

            View rootView = findViewById(R.id.layout_root);
            BitmapDrawable background = new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_detail.png"));
            // setBackground only exists from API 16, so older systems fall back to
            // setBackgroundDrawable; the TargetApi annotation on onCreate covers the newer call.
            if (AppConstants.SUPPORTS_API_16) {
                rootView.setBackground(background);
            } else {
                rootView.setBackgroundDrawable(background);
            }
            setRootView(rootView);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);
            getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
            getSupportActionBar().setSplitBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_toolbar.png")));

            addMyScheduleButton();

            boolean hideTitles = LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles);
            if (!hideTitles) {
                // The title comes from the "Term" setting for this list's prefix and is empty when
                // unset; the title color falls back to a fixed hex string.
                String title = getSettings()
                        .getString("Term" + DataType.getSettingPrefix(detailType, listNumber), "");
                getSupportActionBar().setTitle(title);
                String titleColor = getSettings().getString("TitleColor", "FF40FF00");
                setTitleTextColor(ColorUtils.parseColor(titleColor));
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // viewpager
            setupPager();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the original intent extras, not the current page, so a recreated activity reopens
        // the item first opened even after swiping elsewhere.
        outState.putBundle("com.dradetia.all_extras", getIntent().getExtras());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackResume(this);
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
        // Detach the adapter from the pager
        if (pager != null) {
            // Detaching the adapter before the root views are released keeps the pager from
            // holding on to the adapter's fragments.
            pager.setAdapter(null);
        }
        pager = null;

        AppHelper.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();

        // Asks SQLite to give up memory it does not need, once the screen's cursors are no longer
        // in use.
        SQLiteDatabase.releaseMemory();

        AnalyticsHelper.trackDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds one full SQL statement and passes it in the selection slot of the CursorLoader, with
     * null projection, arguments and sort. For pagingIds {7, 3, 9} it produces "SELECT _id FROM T
     * WHERE _id IN (7, 3, 9)  ORDER BY CASE _id  WHEN 7 THEN 0 WHEN 3 THEN 1 WHEN 9 THEN 2 END",
     * so rows come back in array order rather than id order. It is only started from setupPager
     * after pagingIds has been checked to hold more than one entry.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String uri = String.format(getString(R.string.sql_uri), getPackageName());

        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer(" ORDER BY CASE _id ");
        sb.append("SELECT _id FROM ");
        sb.append(AppHelper.getTableName(detailType));
        sb.append(" WHERE _id IN (");

        // Fill in the case statement and the where clause
        for (int i = 0; i < pagingIds.length; i++) {
            sb2.append(" WHEN ");
            sb2.append(pagingIds[i]);
            sb2.append(" THEN ");
            sb2.append(i);

            sb.append(pagingIds[i]);

            // Only the last id closes the IN list and ends the CASE expression, so the two buffers
            // finish together.
            if (i < pagingIds.length - 1) {
                sb.append(", ");
            } else {
                sb.append(") ");
                sb2.append(" END");
            }
        }

        // Append the sort clause
        sb.append(sb2);

        return new CursorLoader(this, Uri.parse(uri), null, sb.toString(), null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        applyCursor(loader, (Cursor) data);
    }

    /**
     * Walks the rows until one matches itemId, counting the rows passed in startPos; with rows 7,
     * 3, 9 and itemId 3 the result is 1. A null cursor changes nothing. If no row matches,
     * startPos ends equal to the row count.
     */
    public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            int startPos = 0;
            if (cursor.moveToFirst()) {
                do {
                    if (itemId == cursor.getLong(cursor.getColumnIndex("_id"))) {
                        // We have found the current page
                        break;
                    }
                    startPos++;
                } while (cursor.moveToNext());
            }

            // Swap in the cursor and resume position
            pagerAdapter.swapCursor(cursor, startPos);
            pagerAdapter.notifyDataSetChanged();

            // Move to the right spot
            pager.setCurrentItem(startPos);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Remove references to the current cursor
        pagerAdapter.swapCursor(null, 0).close();
    }

    @Override
    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    protected boolean showsScheduleAction() {
        return false;
    }

    /**
     * Each button is added only when its flag is set for listKey, with order values 1 to 3 fixing
     * bookmark, share, notes from left to right. On screens of density 2 or more the icons are
     * retargeted to the stored metrics. invalidateOptionsMenu reruns this method, so the icons
     * always reflect the current bookmarkState.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (LowerCasePreferences.hasFlag(listKey, SocialFlags.FavoritesEnabled)) {
            // Favorites button
            BitmapDrawable favoritesIcon = getFavoritesIcon();
            if (getResources().getDisplayMetrics().density >= 2) {
                favoritesIcon.setTargetDensity(displayMetrics);
            }
            menu.add(Menu.NONE, R.id.detail_actionbar_bookmarks, 1, "Bookmarks")
                    .setIcon(favoritesIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (LowerCasePreferences.hasFlag(listKey, ActionFlags.ShareStatus)) {
            // Share button
            BitmapDrawable shareIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_share.png"));
            if (getResources().getDisplayMetrics().density >= 2) {
                shareIcon.setTargetDensity(displayMetrics);
            }
            menu.add(Menu.NONE, R.id.detail_actionbar_share, 2, "Share")
                    .setIcon(shareIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (LowerCasePreferences.hasFlag(listKey, ActionFlags.UseNotes)) {
            // Notes button
            BitmapDrawable notesIcon = getNotesIcon();
            if (getResources().getDisplayMetrics().density >= 2) {
                notesIcon.setTargetDensity(displayMetrics);
            }
            menu.add(Menu.NONE, R.id.detail_actionbar_notes, 3, "Notes")
                    .setIcon(notesIcon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.detail_actionbar_share) {
            share(null);
        } else if (item.getItemId() == R.id.detail_actionbar_notes) {
            showNotesDialog();
        } else if (item.getItemId() == R.id.detail_actionbar_bookmarks) {

            // toggle favorite
            bookmarkState.bookmarked = toggleBookmark(true);

            // bump favorite count up or down depending on new state boolean
            if (bookmarkState.bookmarkCount != null) {
                // A known count moves by one in step with the toggle and is clamped at zero, so a
                // count of 0 toggled off stays 0; a null count means no total is known and stays
                // null.
                bookmarkState.bookmarkCount = bookmarkState.bookmarkCount + (bookmarkState.bookmarked ? 1 : -1);
                if (bookmarkState.bookmarkCount < 0) {
                    bookmarkState.bookmarkCount = 0;
                }
            }

            // change the favorite icon image
            BitmapDrawable favoritesIcon = getFavoritesIcon();
            if (getResources().getDisplayMetrics().density >= 2) {
                favoritesIcon.setTargetDensity(displayMetrics);
            }
            // The icon is swapped on this item directly, without rebuilding the whole menu.
            item.setIcon(favoritesIcon);
        } else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    /**
     * Acts on the pager's primary fragment, the page on screen; the share action does the same.
     */
    public boolean toggleBookmark(Boolean fromOptionsItemSelect) {
        DataDetailFragment fragment = (DataDetailFragment) pagerAdapter.getPrimaryItem();
        return fragment.toggleFavorite(fromOptionsItemSelect);
    }

    public void share(String status) {
        DataDetailFragment fragment = (DataDetailFragment) pagerAdapter.getPrimaryItem();
        fragment.shareSocial(status);
    }

    /**
     * Adds a schedule button only when favorites are enabled for "Event", multiple-instance
     * schedules are off and My Schedule is not hidden. The button sits at the right of the custom
     * action bar, vertically centred, with a 15dp right margin (30 px at density 2).
     */
    public void addMyScheduleButton() {
        if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.MultipleInstanceSchedules) &&
                !LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideMySchedule) &&
                LowerCasePreferences.hasFlag("Event", SocialFlags.FavoritesEnabled)) {

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.detail_custom_action_bar);

            // A fresh DisplayMetrics is filled here, hiding the field of the same name inside this
            // method.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            BitmapDrawable activeIcon = new BitmapDrawable(getResources(),
                    String.format(getSkinPathFormat(), "button_title_bookmarks.png"));
            activeIcon.setTargetDensity(displayMetrics);
            GenericImageViewButton scheduleButton = new GenericImageViewButton(this, GenericImageViewButton.ButtonTrigger.Tap, activeIcon);
            scheduleButton.setId(R.id.my_schedule_action_item);
            scheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMySchedule();
                }
            });

            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

            layout.addView(scheduleButton, lp);
        }
    }

    /**
     * Passes itemId, which applyFragmentState keeps equal to the id of the shown page; the
     * activity itself is the listener that receives share and notes callbacks.
     */
    public void showNotesDialog() {
        new NotesDialog(this,
                detailType,
                getSettings(),
                getSkinName(),
                getResources().getString(R.string.dialog_notes_title),
                this,
                itemId).show();
    }

    @Override
    public void onShareRequested(String status) {
        share(status);
    }

    @Override
    public void onNotesChanged(String newNotes) {
        // The fragment and bookmarkState both take the new notes, and the rebuilt menu then
        // switches the notes icon between its on and off art.
        DataDetailFragment fragment = (DataDetailFragment) pagerAdapter.getPrimaryItem();
        fragment.setNotes(newNotes);
        bookmarkState.notes = newNotes;
        invalidateOptionsMenu();
    }

    /**
     * Event details use the bookmarks art, all other types the favorites art, each with an on and
     * an off image chosen by bookmarked. When a count is known (non-null), the icon is rendered
     * together with that count by createIconBitmap, in the selected text color when on and the
     * normal color when off. Otherwise the plain skin file is used. Returns null when favorites
     * are off for listKey.
     */
    protected BitmapDrawable getFavoritesIcon() {
        BitmapDrawable activeIcon = null;
        if (LowerCasePreferences.hasFlag(listKey, SocialFlags.FavoritesEnabled)) {
            String selectedColor = getSettings()
                    .getString("ButtonTextSelectedColor", "");
            int selectedColorInt = ColorUtils.parseColor(selectedColor);
            String color = getSettings()
                    .getString("ButtonTextColor", "");
            int colorInt = ColorUtils.parseColor(color);

            if (detailType == DataType.Event) {
                // toolbar image
                if (!bookmarkState.bookmarked) {
                    if (bookmarkState.bookmarkCount != null) {
                        Bitmap b = createIconBitmap("button_toolbar_bookmarks_off.png", colorInt);
                        activeIcon = new BitmapDrawable(getResources(), b);
                    } else {
                        activeIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_bookmarks_off.png"));
                    }
                } else {
                    if (bookmarkState.bookmarkCount != null) {
                        Bitmap b = createIconBitmap("button_toolbar_bookmarks_on.png", selectedColorInt);
                        activeIcon = new BitmapDrawable(getResources(), b);
                    } else {
                        activeIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_bookmarks_on.png"));
                    }
                }
            } else {
                if (!bookmarkState.bookmarked) {
                    if (bookmarkState.bookmarkCount != null) {
                        Bitmap b = createIconBitmap("button_toolbar_favorites_off.png", colorInt);
                        activeIcon = new BitmapDrawable(getResources(), b);
                    } else {
                        activeIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_favorites_off.png"));
                    }
                } else {
                    if (bookmarkState.bookmarkCount != null) {
                        Bitmap b = createIconBitmap("button_toolbar_favorites_on.png", selectedColorInt);
                        activeIcon = new BitmapDrawable(getResources(), b);
                    } else {
                        activeIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_favorites_on.png"));
                    }
                }
            }
        }

        return activeIcon;
    }

    /**
     * Inflates a layout off screen, measures it with UNSPECIFIED specs so it takes its natural
     * size, lays it out at the origin and draws it onto an ARGB_8888 bitmap of exactly that size.
     * The count text unboxes bookmarkCount, so callers only come here once that count is non-null.
     */
    protected Bitmap createIconBitmap(String path, int color) {
        // render the icon together with the bookmark count into a bitmap
        RelativeLayout layout;
        if (detailType == DataType.Event) {
            layout = (RelativeLayout) View.inflate(this, R.layout.detail_total_bookmarks_visible, null);
        } else {
            layout = (RelativeLayout) View.inflate(this, R.layout.detail_total_favorites_visible, null);
        }
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = (ImageView) layout
                .findViewById(R.id.detail_favorites_icon);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), path));
        drawable.setTargetDensity(displayMetrics);
        imageView.setImageDrawable(drawable);

        TextView favoritesText = (TextView) layout
                .findViewById(R.id.detail_total_favorites);

        // Without TotalFavoritesEnabled the text is GONE, and the bitmap is just the icon at its
        // own size.
        if (LowerCasePreferences.hasFlag(listKey, SocialFlags.TotalFavoritesEnabled)) {
            favoritesText.setVisibility(View.VISIBLE);
            favoritesText.setTextColor(color);
            favoritesText.setTypeface(Typeface.DEFAULT_BOLD);
            favoritesText.setText(StringUtils
                    .formatCount(bookmarkState.bookmarkCount.intValue()));
        } else {
            favoritesText.setVisibility(View.GONE);
        }

        // layout it out
        layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(),
                layout.getMeasuredHeight());

        final Bitmap b = Bitmap.createBitmap(layout.getMeasuredWidth(),
                layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // draw the view on the bitmap
        Canvas c = new Canvas(b);
        layout.draw(c);
        return b;
    }

    protected BitmapDrawable getNotesIcon() {
        BitmapDrawable activeIcon;

        // Null or empty notes pick the off image; any text picks the on image.
        if (StringUtils.isEmpty(bookmarkState.notes)) {
            activeIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_notes_off.png"));
        } else {
            activeIcon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_toolbar_notes_on.png"));
        }

        return activeIcon;
    }

    @Override
    public void onDetailLoaded() {
        // Reads the primary fragment rather than the one that just loaded, so a neighbouring page
        // finishing its load only updates the state through whichever page is on screen.
        DataDetailFragment fragment = (DataDetailFragment) pagerAdapter.getPrimaryItem();
        if (fragment != null && fragment.getDetail() != null) {

            // Handle the display of the bookmark and notes items
            applyFragmentState(fragment);
        }
    }

    // Updates the bookmark and notes options
    protected void applyFragmentState(DataDetailFragment fragment) {
        // Copy the state from the fragment

        bookmarkState.bookmarked = fragment.getDetail().favorite;
        bookmarkState.bookmarkCount = fragment.getDetail().totalFavorites;
        bookmarkState.notes = fragment.getDetail().notes;
        // Following the shown page's id keeps the notes dialog and a later loader run aimed at the
        // page on screen.
        itemId = fragment.getDetail().id;

        // Update the option bar display with the new states
        invalidateOptionsMenu();
    }

    /**
     * The one-row MatrixCursor lets the pager show the opened item at once, before any query runs.
     * When paging qualifies, it needs pagingEnabled, more than one paging id, and ShowNavigation
     * or SwipeToNavigate set for this type and list. Swiping is then turned on, page changes are
     * tracked, and loader 0 is restarted to fetch the full id set. Otherwise the pager stays
     * locked on the single item.
     */
    protected void setupPager() {
        // Start with a single-row cursor holding the current item
        MatrixCursor dummyCursor = new MatrixCursor(new String[]{"_id"});
        dummyCursor.addRow(new Object[]{itemId});

        pagerAdapter = new FragmentCursorAdapter(getSupportFragmentManager(), dummyCursor, detailType, listNumber);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        if (pagingEnabled && pagingIds != null && pagingIds.length > 1 &&
                (LowerCasePreferences.hasFlagFor(getDetailType(), getListNumber(), ActionFlags.ShowNavigation) ||
                        LowerCasePreferences.hasFlagFor(getDetailType(), getListNumber(), ActionFlags.SwipeToNavigate))) {
            pager.setPagingEnabled(true);
            pager.setOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showPage(position);
                }
            });
            // Restarting loader 0 leads to onCreateLoader, then onLoadFinished and applyCursor,
            // which replaces the one-row cursor.
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            pager.setPagingEnabled(false);
        }
    }

    /**
     * A page whose detail has not loaded yet keeps the previous state until onDetailLoaded reports
     * it.
     */
    public void showPage(int currentPage) {
        DataDetailFragment fragment = (DataDetailFragment) pagerAdapter.getFragmentAt(currentPage);
        if (fragment != null && fragment.getDetail() != null) {
            applyFragmentState(fragment);
        }
    }

    public DataType getDetailType() {
        return detailType;
    }

    public int getListNumber() {
        return listNumber;
    }

    /**
     * bookmarkCount is an Integer so that null can mean no total is known. That choice selects the
     * plain skin icons and skips count adjustment on toggle.
     */
    protected class DetailState {
        Integer bookmarkCount;
        boolean bookmarked;
        String notes;
    }
}
