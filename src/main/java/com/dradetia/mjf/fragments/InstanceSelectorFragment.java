/*
 * Lists every instance through the loader with id 5 and lets the user pick one, either by tapping
 * a row or through a click listener handed to the cursor adapter. A pick first goes through the
 * instance's access check. Only when access is granted is the instance saved as selected and each
 * registered listener told. onActivityCreated styles the list, sets scroll-edge gradient images,
 * adds a logo header, an optional text header and a spacer footer, and then starts the loader.
 * When the data arrives, the adapter is created and the selected instance's row is checked, while
 * onScroll fades the gradients as the list moves.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.InstanceSelectorCursorAdapter;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that will display a list of instances and allow the user to select the one desired
 * 
 */
public class InstanceSelectorFragment extends ListBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * List of {@link OnInstanceSelectedListener} used in case multiple listeners are required for
     * this fragment
     */
    private List<OnInstanceSelectedListener> listeners;

    private LogoImageView topGradient;
    private LogoImageView bottomGradient;
    private ListView list;
    /**
     * Format pattern ending in %1$s: for a skin named blue it is the skins directory plus
     * /blue/%1$s, so formatting with menu_logo.png gives the skins directory plus
     * /blue/menu_logo.png.
     */
    private String skinPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.instance_selector_list_fragment, container, false);
        // The base list view goes in at index 0 so it is drawn beneath the gradient images
        // declared in this layout.
        view.addView(v, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources res = getResources();

        skinPath = new StringBuilder(StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath()).append("/")
                .append(LowerCasePreferences.getSelectedSkin(getActivity())).append("/%1$s").toString();
        list = getListView();
        list.setDivider(new ColorDrawable(android.R.color.transparent));
        list.setDividerHeight(res.getDimensionPixelSize(R.dimen.instance_selector_list_divider));
        list.setSelector(android.R.color.transparent);
        list.setCacheColorHint(res.getColor(android.R.color.transparent));
        list.setClickable(true);
        list.setFocusable(true);
        list.setItemsCanFocus(true);
        list.setFastScrollEnabled(true);
        // The fragment receives both scroll events and row clicks, and these drive the gradient
        // fading and the selection.
        list.setOnScrollListener(this);
        list.setOnItemClickListener(this);

        // Gradients are only looked up on API 11 or later because onScroll fades them with
        // View.setAlpha; otherwise they stay null and every later use is skipped.
        if (AppConstants.SUPPORTS_API_11) {
            topGradient = (LogoImageView) getView().findViewById(R.id.list_gradient_top);
            bottomGradient = (LogoImageView) getView().findViewById(R.id.list_gradient_bottom);
        }
        if (topGradient != null) {
            try {
                String topGradPath = String.format(getSkinPath(), "ind_scroll_up.png");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // Decoding only bounds gives the image height without loading it; a missing file
                // makes the gradient INVISIBLE, so it keeps its place in the layout.
                AppHelper.decodeBounds(topGradPath, opts);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(opts.outHeight,
                        getActivity()));
                topGradient.setLayoutParams(params);
                topGradient.setImageDrawable(new BitmapDrawable(getResources(), topGradPath));
                topGradient.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException fne) {
                topGradient.setVisibility(View.INVISIBLE);
            }

        }
        if (bottomGradient != null) {
            try {
                String bottomGradPath = String.format(getSkinPath(), "ind_scroll_down.png");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                AppHelper.decodeBounds(bottomGradPath, opts);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(opts.outHeight,
                        getActivity()));
                // Unlike the top one, the bottom gradient is pinned to the bottom edge of the
                // parent.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomGradient.setLayoutParams(params);
                bottomGradient.setImageDrawable(new BitmapDrawable(getResources(), bottomGradPath));
                bottomGradient.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException fne) {
                bottomGradient.setVisibility(View.INVISIBLE);
            }
        }
        LogoImageView headerVew = new LogoImageView(getActivity());
        try {
            String logoPath = String.format(getSkinPath(), "menu_logo.png");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // A missing logo throws before the header is added, so the list then has no logo
            // header at all.
            AppHelper.decodeBounds(logoPath, opts);
            headerVew.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(opts.outHeight, getActivity())));
            headerVew.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
            headerVew.setVisibility(View.VISIBLE);
            LinearLayout container = new LinearLayout(getActivity());
            container.addView(headerVew);
            // Wrapped in a LinearLayout and added as a non-selectable header, so it takes no
            // clicks and shifts item positions by one.
            list.addHeaderView(container, null, false);
        } catch (FileNotFoundException fnfe) {
            // no logo in the skin, the list goes without it
        }
        TextView instanceSelectorText = new TextView(getActivity());
        String text = getSettings().getString("InstanceSelectorText", "");
        // The text header is added only when InstanceSelectorText is non-empty, with TextColor
        // defaulting to opaque black.
        if (!StringUtils.isEmpty(text)) {
            instanceSelectorText.setText(text);
            instanceSelectorText.setGravity(Gravity.CENTER_HORIZONTAL);
            instanceSelectorText.setTextColor(ColorUtils.parseColor(getSettings().getString("TextColor", "#ff000000")));
            instanceSelectorText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            list.addHeaderView(instanceSelectorText, null, false);
        }

        View footer = new View(getActivity());
        // The footer height is 15 raw pixels, not dp.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 15));
        list.addFooterView(footer, null, false);

        LoaderManager manager = getLoaderManager();
        // restartLoader discards any earlier loader with id 5, so the instance list is queried
        // anew each time the activity is created.
        manager.restartLoader(5, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter wraps the cursor adapter with the headers, so getItem takes
        // header-inclusive positions and yields the cursor moved to the clicked row.
        selectInstance(Instance.fromCursor((Cursor) list.getAdapter().getItem(position)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only when rows overflow: bottom alpha is the rows past the last visible one divided by
        // the visible count, top alpha is the first visible position over a tenth of the total.
        // With 40 rows, 8 visible and positions 2 to 9, that is 31/8 and 2/4 = 0.5.
        if (totalItemCount > visibleItemCount) {
            float bottomMax = list.getLastVisiblePosition();
            float bottomScroll = totalItemCount - bottomMax;
            float topMax = list.getFirstVisiblePosition();
            float topScroll = topMax;
            float threshold = (float) (totalItemCount / 10.0);
            if (bottomGradient != null) {
                bottomGradient.setAlpha(bottomScroll / visibleItemCount);
            }
            if (topGradient != null) {
                topGradient.setAlpha(topScroll / threshold);
            }
        } else {
            // When every row fits on screen, both gradients are hidden.
            if (bottomGradient != null) {
                bottomGradient.setAlpha(0.0f);
            }
            if (topGradient != null) {
                topGradient.setAlpha(0.0f);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bun) {
        // The id and arguments are ignored; the only loader this fragment starts uses id 5.
        return Instance.createAllInstancesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateList(loader, data);
    }
    public void populateList(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case 5:
            // On an empty cursor no adapter is set and the list is never marked shown.
            if (cursor.moveToFirst()) {
                InstanceSelectorCursorAdapter adapter = new InstanceSelectorCursorAdapter(getActivity(), cursor, getSettings());
                adapter.setSkinName(getSkinPath());
                adapter.setClickListener(this);
                list.setAdapter(adapter);

                // Rows are walked from the first until the _id matches the saved selection, and
                // that row is checked at an offset of the header count; with two headers, a match
                // at i = 2 checks item 4.
                int selectedId = (int) Instance.getSelectedInstanceId(getSettings());
                int i = 0;
                do {
                    if (cursor.getInt(cursor.getColumnIndex("_id")) == selectedId) {
                        list.setItemChecked(i + list.getHeaderViewsCount(), true);
                        break;
                    }
                    i++;
                } while (cursor.moveToNext());

                setListShown(true);
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loaders) {
        // Before the first load sets an adapter there is nothing to release.
        if (list.getAdapter() == null) {
            return;
        }
        // Headers make the list wrap its adapter, so the cursor adapter is unwrapped to reach its
        // cursor.
        InstanceSelectorCursorAdapter cursorAdapter = (InstanceSelectorCursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Cursor cursor = cursorAdapter.getCursor();
        // The loader's cursor is closed and then detached, so the adapter never reads from it
        // again.
        cursor.close();
        cursorAdapter.changeCursor(null);
    }

    /**
     * Adds the provided listener to be called on an instance select
     * 
     * @param listener the listener to be added
     */
    public void addListener(OnInstanceSelectedListener listener) {
        // The list is created on the first registration; listeners are kept in registration order
        // and duplicates are added again.
        if (listeners == null) {
            listeners = new ArrayList<InstanceSelectorFragment.OnInstanceSelectedListener>();
        }
        listeners.add(listener);
    }

    /**
     * Notifies all listeners and sets the selected instance as long as access to the
     * instance was granted.
     * 
     * @param instance the instance that was selected
     */
    public void selectInstance(final Instance instance) {
        // The result arrives through the callback, and nothing is saved or announced unless access
        // is granted.
        instance.verifyAccess(getActivity(), getFragmentManager(), getSettings(), new Instance.AccessCallback() {
            @Override
            public void onAccessChecked(boolean granted) {
                if (granted) {
                    //record the selected instance
                    instance.saveAsSelected(getSettings());

                    //notify the listeners that it was selected
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onSelected(instance);
                    }
                }
            }
        });
    }

    private String getSkinPath() {
        return skinPath;
    }

    /**
     * An interface that can be used to defined when an instance is selected on the
     * InstanceSelectorFragment
     * 
     */
    public interface OnInstanceSelectedListener {
        public void onSelected(Instance instance);
    }

    @Override
    public void onClick(View view) {
        // The clicked view must carry its Instance as its tag, which the adapter given this
        // listener is expected to set.
        selectInstance((Instance) view.getTag());
    }

}
