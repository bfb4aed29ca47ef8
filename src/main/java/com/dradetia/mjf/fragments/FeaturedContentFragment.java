/*
 * Shows featured content as a two-level expandable list fed by this fragment's own loaders. The
 * loader with id -1 queries the top-level rows through a content URI built from the selected
 * instance and parent 0, and its cursor becomes the adapter's groups. A loader with any other id
 * is treated as a child load for the group that the adapter's group position map assigns to that
 * id. Its result is replaced by a one-row MatrixCursor holding that group's Description. The
 * header inflated in onCreateView is filled by setupHeader with the skin logo, an optional
 * instance switch button and an optional countdown bar, and is attached before the adapter is set.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.FeaturedContentActivity;
import com.dradetia.mjf.adapters.FeaturedContentAdapter;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.CountdownView;
import com.dradetia.mjf.views.GenericImageViewButton;

import java.io.FileNotFoundException;

/**
 * Acting as its own LoaderCallbacks means the loader id alone decides whether a result fills the
 * groups (-1) or one group's children (any other id).
 */
public class FeaturedContentFragment extends AppBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private FeaturedContentAdapter adapter;
    private ExpandableListView listView;
    /**
     * Read from settings in onActivityCreated, -1 when nothing is stored, and formatted unchanged
     * into every query URI.
     */
    private long instanceId;
    /**
     * curId and curChoice are only written to and read back from the saved-state bundle in this
     * class, under the keys curID and curChoice.
     */
    private long curId = -1;
    private int curChoice = 0;
    /**
     * Inflated fresh on every onCreateView and filled by setupHeader before being added as the
     * list's header.
     */
    private RelativeLayout headerView;

    public static FeaturedContentFragment newInstance() {
        return new FeaturedContentFragment();
    }

    public FeaturedContentFragment() {
        setLayoutId(R.layout.featured_content_list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutId(R.layout.featured_content_list_fragment);
        RelativeLayout view = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inflated with no parent because it is attached later as a list header rather than to the
        // fragment's container.
        headerView = (RelativeLayout) inflater.inflate(R.layout.featured_content_list_header, null);
        setRootView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources res = getResources();

        instanceId = getSettings().getLong("Selected_InstanceID", -1);
        // The adapter starts with no cursor; groups and children share the same cell layout and
        // projection, and the fragment and settings are handed in as well.
        adapter = new FeaturedContentAdapter(getActivity(), null,
                R.layout.featured_content_list_cell, R.layout.featured_content_list_cell,
                res.getStringArray(R.array.featured_projection), null,
                res.getStringArray(R.array.featured_projection), null, this, getSettings());

        if (savedInstanceState != null) {
            curChoice = savedInstanceState.getInt("curChoice", 0);
            curId = savedInstanceState.getLong("curID", -1);
        }

        // The list must be wired to the adapter before the loader starts, since onLoadFinished
        // writes straight into the adapter.
        initListView();
        LoaderManager manager = getLoaderManager();
        // Id -1 marks the top-level query; forceLoad asks for a fresh query even if the loader
        // already holds data.
        manager.initLoader(-1, null, this).forceLoad();

    }

    @Override
    public void onResume() {
        super.onResume();
        listView.invalidate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", curChoice);
        outState.putLong("curID", curId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Resources res = getActivity().getResources();
        CursorLoader cl = null;
        if (id == -1) { // Parent
            // The featured_uri pattern takes the package name, the instance id and a parent id;
            // the top-level query always uses parent 0.
            String uri = String.format(res.getString(R.string.featured_uri), getActivity().getPackageName(), instanceId, 0);
            cl = new CursorLoader(getActivity(), Uri.parse(uri), res
                    .getStringArray(R.array.featured_projection), null, null, res
                    .getString(R.string.featured_sort));
        } else {
            // Child loaders must be started with a Bundle carrying group_parent_id, which selects
            // the rows under that parent in the same URI pattern.
            int parentId = args.getInt("group_parent_id");
            String uri = String.format(res.getString(R.string.featured_uri), getActivity().getPackageName(), instanceId,
                    parentId);
            cl = new CursorLoader(getActivity(), Uri.parse(uri), res
                    .getStringArray(R.array.featured_projection), null, null, res
                    .getString(R.string.featured_sort));
        }
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case -1: // Parent
            adapter.setGroupCursor(cursor);
            break;
        default: // Children
            // The loader id is looked up in the adapter's group position map, so the id must be
            // registered there before its load finishes.
            int groupPos = (Integer) adapter.getGroupPositions().get(loader.getId());
            //Install custom content for that group
            MatrixCursor customItem = new MatrixCursor(new String[] { "_id", "InstanceID", "ParentID", "ParentType", "ParentTypeIndex", "Name", "Description",
                    "SortId", "Custom" });
            // The loaded cursor is not used for the children: the only child row is built from the
            // group's Description, with _id and Custom both -1 and the group position stored as
            // ParentID.
            String desc = (String) adapter.getGroup(groupPos).getString(adapter.getGroup(groupPos).getColumnIndex("Description"));
            if (!StringUtils.isEmpty(desc)) {
                // With an empty description the MatrixCursor has no rows, so that group shows no
                // children.
                customItem.addRow(new Object[] { -1, 0, groupPos, 0, 0, "", desc, 0, -1 });
            }

            adapter.setChildrenCursor(groupPos, customItem);

            break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Id -1 drops the group cursor; any other id clears just that group's children.
        if (loader.getId() == -1)
            adapter.setGroupCursor(null);
        else
            try {
                adapter.setChildrenCursor(adapter.getGroupPositions().get(loader.getId()), null);
            } catch (NullPointerException e) {
                // Any NullPointerException from the position lookup or the adapter is logged and
                // ignored, so a reset never crashes.
                Log.w("TAG", "Adapter expired, try again on the next query: " + e.getMessage());
            }
    }

    private void initListView() {
        Resources res = getResources();
        // getView is only non-null after onCreateView, which is why this runs from
        // onActivityCreated.
        listView = (ExpandableListView) getView().findViewById(R.id.featured_content_expandable_list);

        // The header is added before setAdapter, because older platform ListViews only accept
        // header views added before the adapter is set.
        setupHeader(listView);

        listView.setVisibility(View.VISIBLE);

        // Transparent cache hint, dividers and selector, with zero divider height, leave the rows'
        // own layouts as the only visible styling.
        listView.setCacheColorHint(res.getColor(android.R.color.transparent));
        listView.setDivider(new ColorDrawable(0x0));
        listView.setChildDivider(new ColorDrawable(0x0));
        listView.setSelector(new ColorDrawable(0x0));
        listView.setDividerHeight(0);

        // Both indicators are removed, so rows show no expand or collapse arrows.
        listView.setChildIndicator(null);
        listView.setGroupIndicator(null);

        listView.setOverscrollFooter(null);

        listView.setIndicatorBounds(5, 20);
        listView.setAdapter(getAdapter());

        //Add transparent footer
        View footer = new View(getActivity());
        // A 15 dp spacer at the bottom of the list.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(15, getActivity())));
        footer.setBackgroundColor(ColorUtils.parseColor("#00000000"));
        // Passing false as isSelectable keeps the spacer from being clicked or highlighted.
        listView.addFooterView(footer, null, false);

        // groups stay expanded; clicks on a group header are consumed
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never toggles its
                // expansion.
                return true;
            }
        });
    }
    /**
     * expandGroup and collapseGroup let other code change expansion, since taps on a group header
     * cannot.
     */
    public void expandGroup(int groupPosition) {
        listView.expandGroup(groupPosition);
    }
    public void collapseGroup(int groupPosition) {
        listView.collapseGroup(groupPosition);
    }

    protected FeaturedContentAdapter getAdapter() {
        return adapter;
    }

    public void showDialog(String url) {
        ActionRouter.routeUrl(getActivity(), getActivity(), getSettings(), getFragmentManager(), "", url);
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 1.5 gives 8 × 1.5 + 0.5 = 12.5, truncated to
     * 12.
     */
    private int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return (int) ((dp) * density + 0.5f);
    }

    /**
     * Setups up the header of the list view specific to featured content
     * 
     * @param list the list view instance
     */
    private void setupHeader(ListView list) {

        //set up the featured menu if this is the first menu and it is selected
        if (getSettings().getInt("FirstMenuItemID", 0) == ((FeaturedContentActivity) getActivity()).getMenuId()) {
            //set up the logo
            LogoImageView logoView = (LogoImageView) headerView.findViewById(R.id.featured_logo);
            // The skin path is used as a format pattern that takes the file name inside the skin
            // directory.
            String logoPath = String.format(getSkinPath(), "menu_logo.png");
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only the bounds are decoded, so outHeight holds the image's pixel height without
                // loading the bitmap; a missing file lands in the catch and hides the logo.
                opts.inJustDecodeBounds = true;
                AppHelper.decodeBounds(logoPath, opts);
                // The logo spans the full width, with its height scaled for screen density from
                // the image's pixel height.
                logoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.scaleForDensity(opts.outHeight,
                        getActivity())));
                logoView.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
                logoView.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException fnfe) {
                logoView.setVisibility(View.GONE);
            }
            if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.ShowInstanceSelector)) {
                // The switch button needs both the ShowInstanceSelector flag and more than one
                // stored instance; with one instance it is left as the layout defines it.
                if (Instance.countInstances(getActivity()) > 1) {
                    //show the instance selector button
                    String instBtnPath = String.format(getSkinPath(), "button_switch_instance.png");
                    GenericImageViewButton instBtn = (GenericImageViewButton) headerView.findViewById(R.id.featured_instance_picker);
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        AppHelper.decodeBounds(instBtnPath, opts);

                        // The button's size is the image's pixel size scaled for density, pinned
                        // top-right with an 8 dp top margin.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppHelper.scaleForDensity(opts.outWidth,
                                getActivity()), AppHelper.scaleForDensity(opts.outHeight, getActivity()));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.setMargins(0, dpToPx(8), 0, 0);
                        instBtn.setLayoutParams(params);
                        instBtn.setImageDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button_switch_instance.png")));
                        instBtn.setVisibility(View.VISIBLE);
                    } catch (FileNotFoundException fne) {
                        instBtn.setVisibility(View.GONE);
                    }
                }
            }
            if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.CountDownEnabled)) {
                FrameLayout featuredCountdownHolder = (FrameLayout) headerView.findViewById(R.id.countdown_container);
                // A new countdown bar is inflated on every call and added to the container in the
                // header, which was itself inflated fresh in onCreateView.
                CountdownView countdownView = (CountdownView) View.inflate(getActivity(), R.layout.countdown_bar, null);
                countdownView.initialize(getSettings(), getSkinName());
                featuredCountdownHolder.addView(countdownView);
                featuredCountdownHolder.setVisibility(View.VISIBLE);
                featuredCountdownHolder.invalidate();
            }
        }
        // The header is added even when the first-menu check fails, in which case none of its
        // parts were configured here.
        list.addHeaderView(headerView);
    }
}
