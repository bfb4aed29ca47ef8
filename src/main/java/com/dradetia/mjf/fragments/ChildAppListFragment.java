/*
 * Shows a list of menu items for the host activity to pick from. onAttach requires the activity to
 * implement ChildAppSelectionListener, onCreateView wraps the base list in a layout below the
 * filters, and onActivityCreated styles the list from settings, builds the adapter and starts
 * loader 0. That loader queries a content URI built from selectedId and instanceId, and its cursor
 * is swapped into the adapter before the list is shown. A click reads Type, Name and Custom from
 * the clicked row and passes them to the listener, and every resume after the first restarts the
 * loader.
 */
package com.dradetia.mjf.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.adapters.BundleCursorAdapter;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.StorageUtils;

public class ChildAppListFragment extends ListBaseFragment implements LoaderManager.LoaderCallbacks {

    protected BundleCursorAdapter adapter;
    /**
     * Read from the Selected_InstanceID setting in onActivityCreated, defaulting to -1, and placed
     * in the loader URI.
     */
    protected long selectedId;
    private ActivityContracts.ChildAppSelectionListener listener;
    /**
     * Lets onResume skip the first reload, because onActivityCreated has just started the loader.
     */
    private boolean firstResume = true;
    /**
     * Set by setInstanceId; only the value held when the loader is created or restarted goes into
     * its URI.
     */
    private long instanceId;

    /**
     * The class implements the raw LoaderCallbacks, so results arrive untyped; the data is cast to
     * Cursor and handed on.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails at attach time instead of on the first click, and the rethrown
            // exception adds the activity's name to its message.
            listener = (ActivityContracts.ChildAppSelectionListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.data_list_fragment, container, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.list_filters);
        // Index 1 places the list after the inflated layout's first child, and the BELOW rule
        // keeps it under the view with id list_filters.
        relativeLayout.addView(view, 1, layoutParams);
        return relativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources resources = getResources();

        ListView listView = getListView();
        // Divider, cell and pressed colours are read from settings as strings and converted by
        // ColorUtils.parseColor.
        listView.setDivider(new ColorDrawable(ColorUtils.parseColor(getSettings().getString( "DividerColor","00000000"))));
        listView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.data_list_divider));
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(resources.getColor(android.R.color.transparent));
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);
        listView.setFastScrollEnabled(true);
        listView.setOverscrollFooter(null);

        setEmptyText("");

        TextView emptyView = (TextView) listView.getEmptyView();
        emptyView.setTextColor(ColorUtils.parseColor(getSettings().getString( "DataListEmptyText","000000")));
        emptyView.setTextAppearance(getActivity(), R.style.data_list_empty_text);
        emptyView.setBackgroundResource(android.R.color.transparent);
        emptyView.setPadding(25, 25, 25, 25);
        emptyView.setGravity(Gravity.CENTER);

        selectedId = getSettings().getLong("Selected_InstanceID", -1);

        String urlTextString = StorageUtils.getDirectory(getActivity(), "skins", false).getPath() + "/" + getSkinName() + "/%1$s";

        adapter = new BundleCursorAdapter(getActivity(), null, getSkinName(),
                ColorUtils.parseColor(getSettings().getString( "CellColor","00000000")), ColorUtils.parseColor(getSettings().getString( "PressedColor", "00000000")));

        setListAdapter(adapter);

        // The list stays hidden until showCursor gets a cursor; initLoader reuses an existing
        // loader 0 and redelivers its last result.
        setListShown(false);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only resumes after the first reload, for example on returning from another screen.
        if(firstResume) {
            firstResume = false;
        }
        else {
            reloadData();
        }
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is backed by this cursor, so moving it to the clicked position selects that
        // row's columns.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);

        int type = cursor.getInt(cursor.getColumnIndex("Type"));
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        String custom = cursor.getString(cursor.getColumnIndex("Custom"));

        listener.onChildAppSelected(type, position, id, name, custom);
    }

    private void reloadData() {
        // Skips the reload when the fragment is not attached to an activity.
        if(isAdded()) {
            setListShown(false);

            // restartLoader builds a new loader through onCreateLoader, so the URI picks up the
            // current selectedId and instanceId.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        Resources resources = getResources();

        // Only id 0 is known; any other id returns null.
        if (id == 0) {
            loader = new CursorLoader(
                    getActivity(),
                    Uri.parse(String.format(resources.getString(R.string.menuitems_submenu_uri), getActivity().getPackageName(), selectedId, instanceId)),
                    resources.getStringArray(R.array.menuitems_projection),
                    null,
                    null,
                    resources.getString(R.string.menuitems_submenu_sort));
        }

        return loader;
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()) {
            case 0:
                // The async load has finished loading menu item data.
                // update the data displayed in the ListView to the newly loaded data set.
                adapter.swapCursor(cursor);

                // The change is animated only while the fragment is resumed; otherwise the list
                // appears at once.
                if(this.isResumed()) {
                    setListShown(true);
                }
                else {
                    setListShownNoAnimation(true);
                }
                break;

            default: {
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing the cursor on reset keeps the adapter from reading a cursor the loader is about
        // to close.
        adapter.swapCursor(null);
    }
}
