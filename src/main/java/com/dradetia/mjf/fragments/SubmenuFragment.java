/*
 * Lists the child menu items of one parent menu item under a header built from the parent row,
 * with optional fade images drawn over the list's top and bottom edges. onActivityCreated builds
 * the skin path format, styles the list, sizes the fade images from skin files and starts loader 2
 * for the parent row. onCursorLoaded turns that row into a header and then starts loader 1, whose
 * cursor backs a SubmenuCursorAdapter. A tapped row or a tagged view inside a row logs an
 * analytics event and hands the row's Name and Custom values to ActionRouter, while onScroll fades
 * the images as the list moves.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.SubmenuCursorAdapter;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * This fragment displays a list of submenu items under a header image or title.
 */
public class SubmenuFragment extends ListBaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Id of the parent menu item: loader 2 narrows its query to the row whose MenuItems._id equals
     * it, and loader 1 puts it in the child URI. It stays 0 after the no-arg constructor until
     * restored from saved state.
     */
    private long instanceId;
    /**
     * Built only when loader 1 returns at least one row and stays null otherwise, which
     * onLoaderReset checks before touching it.
     */
    private SubmenuCursorAdapter adapter;
    private ListView listView;

    /**
     * Looked up only when SUPPORTS_API_11 is true and left null otherwise, so every later use
     * checks for null first.
     */
    private LogoImageView gradientTop;
    private LogoImageView gradientBottom;

    /**
     * Holds "<skins dir>/<selected skin>/%1$s". String.format with a file name gives that file's
     * path inside the selected skin, so ind_scroll_up.png becomes <skins
     * dir>/<skin>/ind_scroll_up.png.
     */
    private String skinPathFormat;

    private static final String STATE_INSTANCE_ID = "instanceId";

    public SubmenuFragment() {
        super();
    }

    /**
     * Used when the parent item id is known. A fragment the system re-creates goes through the
     * no-arg constructor and gets the id back in onActivityCreated.
     */
    public SubmenuFragment(long instanceId) {
        super();

        this.instanceId = instanceId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a re-created fragment queries the same parent item.
        outState.putLong(STATE_INSTANCE_ID, instanceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.submenu_fragment,container,false);
        // Index 0 puts the base list underneath the layout's own children, so the gradient views
        // from submenu_fragment draw on top of the list.
        layout.addView(view, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // The current field value serves as the default, so a missing key keeps the id passed
            // to the constructor.
            instanceId = savedInstanceState.getLong(STATE_INSTANCE_ID, instanceId);
        }

        Resources res = getResources();

        File dir = StorageUtils.getDirectory(getActivity(),"skins", false, true);

        StringBuilder builder = new StringBuilder();
        builder.append(dir.getPath());
        builder.append("/");
        builder.append(LowerCasePreferences.getSelectedSkin(getActivity()));
        builder.append("/");
        builder.append("%1$s");

        skinPathFormat = builder.toString();

        listView = getListView();
        // A transparent divider with a height from resources spaces the rows without drawing a
        // line. The transparent selector and cache color hint let the background show through
        // while rows are pressed or scrolled.
        listView.setDivider(new ColorDrawable(android.R.color.transparent));
        listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.instance_selector_list_divider));
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(res.getColor(android.R.color.transparent));
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);
        listView.setFastScrollEnabled(true);
        // Scroll events drive the gradient alpha in onScroll, and item clicks route the tapped row
        // in onItemClick.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // Get gradients
        if(AppConstants.SUPPORTS_API_11) {
            // When SUPPORTS_API_11 is false these lookups are skipped, and both image setups below
            // and all alpha changes in onScroll do nothing.
            gradientTop = (LogoImageView) getView().findViewById(R.id.list_gradient_top);
            gradientBottom = (LogoImageView) getView().findViewById(R.id.list_gradient_bottom);
        }

        // Set top img
        if(gradientTop != null) {
            try {
                // If the skin lacks this file, decodeBounds throws FileNotFoundException and the
                // catch hides the gradient.
                String imgName = String.format(getSkinPath(),"ind_scroll_up.png");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Read only the image bounds
                AppHelper.decodeBounds(imgName, options);
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are decoded. The view fills the width and takes the image's height scaled
                // by scaleForDensity.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(options.outHeight, getActivity()));
                gradientTop.setLayoutParams(params);
                gradientTop.setImageDrawable(new BitmapDrawable(getResources(), imgName));
                gradientTop.setVisibility(View.VISIBLE);
            } catch(FileNotFoundException fnfe) {
                gradientTop.setVisibility(View.INVISIBLE);
            }
        }

        // Set bottom img
        if(gradientBottom != null) {
            try {
                String imgName = String.format(getSkinPath(), "ind_scroll_down.png");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Read only the image bounds
                AppHelper.decodeBounds(imgName, options);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(options.outHeight, getActivity()));
                // This rule pins the bottom gradient to the lower edge, while the top gradient
                // keeps RelativeLayout's default top position.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                gradientBottom.setLayoutParams(params);

                gradientBottom.setImageDrawable(new BitmapDrawable(getResources(), imgName));
                gradientBottom.setVisibility(View.VISIBLE);
            } catch(FileNotFoundException fnfe) {
                gradientBottom.setVisibility(View.INVISIBLE);
            }
        }

        // Add a blank footer view
        View v = new View(getActivity());
        // The height is 15 raw pixels. Passing false as isSelectable keeps this spacer from being
        // clicked or selected.
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 15));
        listView.addFooterView(v, null, false);

        // Start the loader for the parent menu item
        LoaderManager manager = getLoaderManager();
        // Loader 2 fetches the parent row, and its result in onCursorLoaded starts loader 1.
        // restartLoader makes the query run again on every onActivityCreated instead of reusing an
        // earlier result.
        manager.restartLoader(2, null, this);
    }

    /**
     * Sends one analytics event with category Menu, action Touch and the item's name as label.
     * Both click handlers call it before routing.
     */
    private void trackMenuTouch(String label) {
        com.google.analytics.reporting.AnalyticsTracker.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Menu")
                .setAction("Touch")
                .setLabel(label)
                .build());
    }



    /**
     * The adapter the ListView returns counts the header row, so the raw click position goes
     * straight to getItem. getItem moves the wrapped cursor to the matching item row and returns
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cursor is containing the menuItem
        Cursor cursor = (Cursor) listView.getAdapter().getItem(position);

        trackMenuTouch(cursor.getString(cursor.getColumnIndex("Name")));
        ActionRouter.routeUrl(getActivity(), getActivity(), getSettings(), getFragmentManager(),
                cursor.getString(cursor.getColumnIndex("Name")),
                cursor.getString(cursor.getColumnIndex("Custom")));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The counts include the header and footer rows. When the list overflows, the bottom alpha is
     * the number of rows past the last visible one divided by the visible count. The top alpha is
     * the first visible index divided by a tenth of the total. For 40 rows with 10 visible, first
     * 2 and last 35, bottom is (40-35)/10 = 0.5 and top is 2/4.0 = 0.5. When every row fits, both
     * gradients get alpha 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // if there is more data, change opacity
        if(totalItemCount > visibleItemCount) {
            float indexTop = listView.getFirstVisiblePosition();
            float indexBottom = listView.getLastVisiblePosition();

            float fadeHeight = (float)(totalItemCount/10.0);

            if(gradientBottom != null) {
                float bamt = (float) ((totalItemCount - indexBottom) / visibleItemCount);
                gradientBottom.setAlpha(bamt);
            }

            if(gradientTop != null) {
                float tamt = (float) (indexTop / (fadeHeight));
                gradientTop.setAlpha(tamt);
            }
        } else {
            if(gradientBottom != null) {
                gradientBottom.setAlpha(0.0f);
            }

            if(gradientTop != null) {
                gradientTop.setAlpha(0.0f);
            }
        }
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared raw, so the result arrives as Object and is cast to the
        // Cursor that both loaders produce.
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Id 1 builds the child query: the submenu URI format is filled with the package name, the
     * selected instance id and instanceId, and sorted by the submenu sort string. Any other id
     * builds the parent query: the menu-items URI for the Selected_InstanceID setting (-1 when
     * unset), narrowed to the row whose MenuItems._id equals instanceId. Both queries use the
     * menuitems_projection column list.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
        Resources res = getResources();

        if(loaderId==1) {
            // Load the submenu items
            return new CursorLoader(
                    getActivity(),
                    Uri.parse(String.format(
                            res.getString(R.string.menuitems_submenu_uri),
                            getActivity().getPackageName(),
                            Instance.getSelectedInstanceId(getSettings()),
                            instanceId)),
                    res.getStringArray(R.array.menuitems_projection),
                    null,
                    null,
                    res.getString(R.string.menuitems_submenu_sort));
        } else {
            // Load the parent menu item
            return new CursorLoader(
                    getActivity(),
                    Uri.parse(String.format(
                            res.getString(R.string.menuitems_uri),
                            getActivity().getPackageName(),
                            getSettings().getLong("Selected_InstanceID",-1L))),
                    res.getStringArray(R.array.menuitems_projection),
                    String.format("MenuItems._id = %1$s", instanceId),
                    null,
                    res.getString(R.string.menuitems_sort));
        }
    }

    /**
     * Id 2 adds the header and then starts loader 1, and id 1 installs the adapter. If the child
     * cursor is empty, no adapter is made and the list is shown without items.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();

        if(id == 1) {
            // An empty cursor fails moveToFirst, so no adapter is built. The adapter gets the skin
            // path format to find row images in the selected skin, and gets this fragment as the
            // listener that onClick serves.
            if(cursor.moveToFirst()) {
                adapter = new SubmenuCursorAdapter(getActivity(), cursor, getSettings());
                adapter.setSkin(getSkinPath());
                adapter.setItemClickListener(this);

                listView.setAdapter(adapter);
            }

            // Runs whether or not rows came back, so the list replaces its loading state either
            // way.
            setListShown(true);
        }

        if(id == 2) {
            // The header-count check stops a repeated delivery of loader 2 on the same list from
            // stacking a second header.
            if(cursor.moveToFirst() && listView.getHeaderViewsCount() == 0) {
                try {
                    ImageView imageView = new ImageView(getActivity());

                    // The parent row's Image column names a file inside the selected skin.
                    String imgString = String.format(getSkinPath(),cursor.getString(cursor.getColumnIndex("Image")));

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Read only the image bounds
                    AppHelper.decodeBounds(imgString, options);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.scaleForDensity(options.outWidth, getActivity()), AppHelper.scaleForDensity(options.outHeight, getActivity()));
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imageView.setLayoutParams(params);

                    imageView.setImageDrawable(new BitmapDrawable(getResources(), imgString));
                    imageView.setVisibility(View.VISIBLE);

                    LinearLayout linear = new LinearLayout(getActivity());
                    // The row is the scaled image height plus 10 px, which leaves room for the 10
                    // px top padding. A scaled image height of 150 gives a 160 px row.
                    AbsListView.LayoutParams linParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppHelper.scaleForDensity(options.outHeight, getActivity()) + 10);
                    linear.addView(imageView);
                    linear.setGravity(Gravity.CENTER_HORIZONTAL);
                    linear.setPadding(0,10,0,0);
                    linear.setLayoutParams(linParams);

                    // The header is added as not selectable, so taps reach only submenu rows. It
                    // is in place before loader 1 leads to setAdapter, because older ListView
                    // versions reject headers added after an adapter.
                    listView.addHeaderView(linear,null,false);
                } catch(FileNotFoundException fnfe) {
                    // Without the skin image, the header falls back to the parent's Name as bold
                    // 26sp text. It is capped at two lines with an end ellipsis and colored from
                    // DetailTitleTextColor, defaulting to ff000000.
                    TextView tv = new TextView(getActivity());
                    tv.setText(cursor.getString(cursor.getColumnIndex("Name")));
                    tv.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor","ff000000")));
                    tv.setTextSize(26.0f);
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setPadding(20, 20, 20, 5);
                    tv.setMaxLines(2);
                    tv.setEllipsize(TextUtils.TruncateAt.END);

                    listView.addHeaderView(tv, null, false);
                }
            }

            LoaderManager manager= getLoaderManager();
            // Child rows load only after the header step, so the header always precedes the
            // adapter's rows.
            manager.restartLoader(1, null, this);
        }


    }

    /**
     * The same handler serves both loaders, but only the adapter's cursor is closed and detached,
     * so the list stops reading from it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // No adapter exists when the submenu had no items
        if(adapter == null)
            return;
        Cursor cursor = adapter.getCursor();
        if(cursor != null)
            cursor.close();
        adapter.swapCursor(null);
    }

    /**
     * Valid only after onActivityCreated has built the format; before that it returns null.
     */
    private String getSkinPath() {
        return skinPathFormat;
    }

    /**
     * Handles views inside rows that the adapter tags with an item position that does not count
     * the header. Adding 1 steps over the single header view from onCursorLoaded, so the wrapped
     * adapter returns that item's cursor.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();

        // Cursor is containing the menuItem
        Cursor cursor = (Cursor) listView.getAdapter().getItem(position+1);

        trackMenuTouch(cursor.getString(cursor.getColumnIndex("Name")));
        ActionRouter.routeUrl(getActivity(), getActivity(), getSettings(), getFragmentManager(),
                cursor.getString(cursor.getColumnIndex("Name")),
                cursor.getString(cursor.getColumnIndex("Custom")));
    }
}
