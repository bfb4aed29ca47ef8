/*
 * Shows the scavenger hunt items with the player's score and goal. The constructor picks the
 * layout, onCreateView puts the base list under the filters with a bottom margin, and
 * onActivityCreated styles the list, reads the instance id and threshold from settings, finds the
 * score and goal views in the host activity and starts loader 0. Each onResume rereads the score
 * and restarts the loader, whose cursor showCursor swaps into the adapter. A click opens
 * ScavengerItemActivity with the row id and position plus this fragment's type, filter type, URI
 * and page title as extras.
 */
package com.dradetia.mjf.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.ScavengerListCursorAdapter;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

public class ScavengerListFragment extends ListBaseFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener {

    private long instanceId;

    /**
     * Holds the _id of the first row of the latest non-empty cursor, or -1 before one arrives;
     * saved in onSaveInstanceState.
     */
    private long selectedId = -1;
    private int choice = 0;

    /**
     * Sent with each item click as com.dradetia.pagetitle.
     */
    private String pageTitle = "Scavenger Hunt";
    private ScavengerListCursorAdapter adapter;
    private Handler handler = new Handler();

    /**
     * Passed unchanged to the item activity as com.dradetia.ftype.
     */
    private int filterType = 197;
    /**
     * Copy of the ScavengerScore setting, refreshed on every resume.
     */
    private int score = 0;
    /**
     * The ScavengerThreshold setting parsed as an int; 0 tells updateGoal to show the point sum
     * instead.
     */
    private int threshold;
    private String uri, emptyText;
    /**
     * Stays 5 unless setType is called before a click; sent as com.dradetia.type.
     */
    private int type = 5;
    private TextView scoreView;
    private TextView goalView;
    private TextView goalLabelView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    /**
     * Set in the constructor so the id is ready when onCreateView calls getLayoutId.
     */
    public ScavengerListFragment() {
        setLayoutId(R.layout.scavenger_list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.list_filters);

        int topMargin = 0;
        int rightMargin = 0;
        // Only the bottom margin is non-zero: 40 dp converted to pixels by AppHelper.dpToPx,
        // leaving room below the list.
        int bottomMargin = AppHelper.dpToPx(40, getActivity());
        int leftMargin = 0;
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        relativeLayout.addView(view, 1, layoutParams);
        return relativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources resources = getResources();

        ListView listView = getListView();
        listView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.data_list_divider));
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(resources.getColor(android.R.color.transparent));
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(this);
        listView.setOverscrollFooter(null);

        setEmptyText(emptyText);

        TextView emptyView = (TextView) listView.getEmptyView();
        emptyView.setTextColor(ColorUtils.parseColor(getSettings().getString( "TextColor","FF40FF00")));
        emptyView.setTextAppearance(getActivity(), R.style.data_list_empty_text);
        emptyView.setBackgroundResource(android.R.color.transparent);
        emptyView.setPadding(25, 25, 25, 25);
        emptyView.setGravity(Gravity.CENTER);

        // Read here, so any earlier instanceId is replaced before the loader first runs.
        instanceId = getSettings().getLong("Selected_InstanceID", -1);
        String urlTextString = StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath() + "/" + getSkinName() + "/%1$s";

        adapter = new ScavengerListCursorAdapter(getActivity(), null, getSettings(), getResources(), getSkinName());
        setListAdapter(adapter);

        scoreView = (TextView) getActivity().findViewById(R.id.scavenger_list_score);
        // Integer.parseInt throws NumberFormatException if the setting is not a decimal integer;
        // the default "0" means no threshold.
        threshold = Integer.parseInt(getSettings().getString("ScavengerThreshold", "0"));

        goalView = (TextView) getActivity().findViewById(R.id.scavenger_list_goal);
        goalLabelView = (TextView) getActivity().findViewById(R.id.scavenger_list_goal_label);
        // Must follow both view lookups, because updateGoal writes to goalView and may write to
        // goalLabelView.
        updateGoal(threshold);

        scoreView = (TextView) getActivity().findViewById(R.id.scavenger_list_score);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on each resume so a score saved while paused shows up; %,d groups digits, e.g.
        // 12345 shows as 12,345 in an English locale.
        score = getSettings().getInt("ScavengerScore", 0);
        scoreView.setText(String.format("%,d", score));

        // Restarts the loader even on the first resume, right after the initLoader call in
        // onActivityCreated.
        reloadData();

        // SHHelpStatus 0 means the help has not run: the dismisser is posted for 700 ms later and
        // the status set to 1, so later resumes skip it. Any value below 1 commits the editor,
        // even when nothing was put.
        int shHelpValue = getSettings().getInt("SHHelpStatus", 0);
        if(shHelpValue < 1) {
            LowerCasePreferences.LowerCaseEditor spEditor = getSettings().edit();

            if (shHelpValue == 0) {
                // Removing first keeps at most one dismisser pending.
                handler.removeCallbacks(helpDismisser);
                handler.postDelayed(helpDismisser, 700);
                spEditor.putInt("SHHelpStatus", 1);
            }
            spEditor.commit();
        }
    }

    @Override
    public void onDestroy() {
        // Depends on onActivityCreated having run, since adapter is assigned there; the helper is
        // released and then detached from the adapter.
        ColorHelper colorsHelper = adapter.getStyleHelper();
        colorsHelper.release();

        adapter.setStyleHelper(null);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", choice);
        outState.putLong("curID", selectedId);
    }

    public void reloadData() {
        if(isAdded()) {
            // Set here, so the text appears only once a load has been requested.
            setEmptyText("No Scavenger Items");
            Bundle bundle = new Bundle();
            bundle.putLong("Selected_InstanceID", instanceId);

            getLoaderManager().restartLoader(0, null, this);
       }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();

        // String.format fills "ScavengerItemActivity" into the pattern from
        // getActivityClassPattern to make the target class name.
        i.setClassName(getActivity().getPackageName(), String.format(getActivityClassPattern(), "ScavengerItemActivity"));

        bundle.putLong("com.dradetia.id", id);
        bundle.putInt("com.dradetia.pos", position);
        bundle.putInt("com.dradetia.ftype", filterType);
        bundle.putInt("com.dradetia.type", type);
        bundle.putString("com.dradetia.uri", uri);
        bundle.putString("com.dradetia.pagetitle", pageTitle);
        i.putExtras(bundle);

        startActivity(i);
    }

    /**
     * When it runs, it only removes any further pending posts of itself.
     */
    private Runnable helpDismisser=new Runnable() {
        public void run() {
            handler.removeCallbacks(helpDismisser);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A threshold of 0 switches the label to "Max Points: " and shows
     * AppHelper.getScavengerPointSum() instead; any other value, e.g. 5000, is shown as 5,000.
     */
    public void updateGoal(int threshold) {
        if(threshold == 0) {
            goalLabelView.setText("Max Points: ");
            threshold = AppHelper.getScavengerPointSum();
        }

        goalView.setText(String.format("%,d", threshold));
    }

    /*
     * Loader Methods
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is not checked, so every loader id gets the same query, built from the package
        // name and instanceId.
        Loader<Cursor> loader = null;
        Resources res = getActivity().getResources();

        loader = new CursorLoader(
                getActivity(),
                Uri.parse(String.format(res.getString(R.string.scavenger_list_uri), getActivity().getPackageName(), instanceId)),
                res.getStringArray(R.array.scavenger_list_projection),
                null,
                null,
                res.getString(R.string.scavenger_list_sort));

        return loader;
    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()) {
            case 0:
                // The async load has finished loading the scavenger item data

                if(cursor.moveToFirst()) {
                    selectedId = cursor.getLong(cursor.getColumnIndex("_id"));
                }

                // update the data displayed in the ListView to the newly loaded data set.
                adapter.swapCursor(cursor);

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
        // Only loader 0 feeds the adapter, so only its reset clears the cursor.
        switch (loader.getId()) {
            case 0:
                adapter.swapCursor(null);
                break;
        }
    }

}
