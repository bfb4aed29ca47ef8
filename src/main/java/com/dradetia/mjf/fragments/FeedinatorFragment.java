/*
 * Shows a group's feed entries as a list backed by cached JSON files, with a filter bar, a
 * new-content bar, a web view for feeds that carry a URL, and a pull-to-refresh header. configure
 * must run before onActivityCreated, which sets nothing up when groupId is null; otherwise it
 * shows the cached feed, starts a FeedFetchTask that answers through onFeedLoaded or onFeedError,
 * and starts cursor loader 1, whose rows populateFilters turns into filters. selectFilter is the
 * shared path for switching or reloading a feed: read the cache, then fetch. The touch listener,
 * movePull and animateRefresh share refreshArmed and the two layout-param fields.
 */
package com.dradetia.mjf.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.FeedCallback;
import com.dradetia.mjf.activities.FeedinatorActivity;
import com.dradetia.mjf.adapters.JsonListAdapter;
import com.dradetia.mjf.enums.LayoutStyle;
import com.dradetia.mjf.models.FilterItem;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.SearchFilter;
import com.dradetia.mjf.tasks.FeedFetchTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.Navigator;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.FilterBarView;
import com.dradetia.mjf.views.NewContentBarView;
import com.dradetia.mjf.views.RefreshPullDownView;
import com.dradetia.mjf.photoflair.controls.PfSeedWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as its own loader callback, item-click handler, fetch callback, filter-bar listener and
 * new-content listener, so every asynchronous result comes back into the state fields below.
 */
public class FeedinatorFragment extends ListBaseFragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, FeedCallback, FilterBarView.FilterBarListener,
        NewContentBarView.NewContentListener {
    protected long lastRequestTime = 0;
    private String groupId;
    private String groupName;
    /**
     * Compared against LayoutStyle codes: Standard keeps filters in filtersById, any other code
     * keeps them in filterList and shows them as list rows.
     */
    private int feedType;
    private long instanceId;
    private String emptyText;
    private ListView listView;
    private RefreshPullDownView refreshView;
    private ImageView arrowView;
    private TextView refreshText;
    private ProgressBar progressBar;
    private FrameLayout.LayoutParams refreshParams;
    private FrameLayout.LayoutParams listParams;
    /**
     * Set true by movePull once the list top passes 90dp; read on finger up to decide whether the
     * header stays open at 60dp and the selected feed reloads. onFeedLoaded and onFeedError set it
     * back to false.
     */
    private Boolean refreshArmed;
    /**
     * Static, so every instance of this fragment sees the same value. In non-Standard layouts the
     * pull gesture only works while it is false.
     */
    private static Boolean feedEnabled;
    /**
     * Y position of the ACTION_DOWN; ACTION_MOVE subtracts the current Y from it, so dragging
     * downward gives a negative dY.
     */
    private float touchStartY;
    /**
     * Format pattern of the form "<skins dir>/<skin name>/%1$s", where %1$s takes an image file
     * name.
     */
    private String skinPath;
    /**
     * Read from the ClientEventID setting; part of the last-update preference key and passed to
     * every fetch task.
     */
    private int clientEventId;
    private FrameLayout filterContainer;
    private FilterBarView filterBar;
    private PfSeedWebView webView;
    private NewContentBarView newContentBar;
    /**
     * -1 is the synthetic "All" row the loader query adds; in Standard layouts it maps to the
     * instance feed file rather than a per-feed folder.
     */
    private long selectedFilterId = -1;
    /**
     * Standard layouts only; keyed by the _id column and filled by populateFilters.
     */
    private Map<Long, FilterObject> filtersById = new HashMap<Long, FilterObject>();
    /**
     * Non-Standard layouts only; ordered like the loader rows minus the "All" row, so an index
     * here matches a row position in feed_list.json.
     */
    private List<FilterObject> filterList = new ArrayList<FilterObject>();

    private JsonListAdapter feedAdapter;

    /**
     * The layout set here is inflated by onCreateView as the wrapper around the base list view.
     */
    public FeedinatorFragment() {
        this.setLayoutId(R.layout.feedinator_fragment);
    }

    /**
     * Contract for a host that can reset or open the filter UI and expose the current search
     * filter.
     */
    public interface OnDataListFragmentListener {
        void filterReset();

        void filterOpen();

        public SearchFilter getCurrentFilterSettingObject();
    }

    /**
     * Only NoDataConnection triggers the network check; any error still closes an armed refresh
     * header and shows the list so a progress state does not stay on screen.
     */
    @Override
    public <T> void onFeedError(T error) {
        if (error == FeedFetchTask.FeedTaskError.NoDataConnection) {
            AppHelper.checkNetwork(getActivity());
        }

        if (refreshArmed) {
            refreshArmed = false;
            animateRefresh(0);
        }

        this.setListShown(true);
    }

    /**
     * Results tagged 1001 are handled separately: they skip the last-update store and open the
     * first adapter item in a detail view.
     */
    @Override
    public <T> void onFeedLoaded(T result) {
        FeedCallback.FeedResult feedResult = (FeedCallback.FeedResult) result;

        // The key matches the one fetchFeed reads. Example: clientEventId 7, groupId "12", feedId
        // -1, instanceId 3 gives "712-13FeedinatorLastUpdate", because the int is joined to the
        // groupId string first.
        if (feedResult.feedId != 1001) {
            getSettings().edit()
                    .putString(
                            clientEventId + groupId + feedResult.feedId + instanceId
                                    + "FeedinatorLastUpdate", feedResult.lastUpdate).commit();
        }

        // Results for any feed other than the selected one are ignored here, apart from the 1001
        // case.
        if (feedResult.feedId == selectedFilterId) {
            // perform a refresh
            if (refreshArmed) {
                refreshArmed = false;
                animateRefresh(0);
                // Reloads the selected filter's cached file and web URL into the view after the
                // header has started closing.
                selectFilter(selectedFilterId, false);
            } else {

                // While the user is reading a populated list, new data only raises the new-content
                // bar, so the list does not jump. onNewContentClick reloads once the list reaches
                // the top.
                if (this.listView.isShown() && !feedAdapter.isEmpty()
                        && listView.getChildCount() != 0) {
                    showNewContentBar();
                } else {
                    selectFilter(selectedFilterId, false);
                }
            }
        } else if (feedResult.feedId == 1001) {
            // open the first loaded item in a detail view
            JsonNode objectData = feedAdapter.getNode(0);
            if (objectData != null) {
                String title = objectData.get("Title").getValueAsText();
                openFeedDetail(objectData.get("FeedID").getValueAsText(), title);
            }
        }
    }

    /**
     * Must be called before onActivityCreated. groupName is fixed to "News", so the empty-list
     * text comes from the NoRecordsNewsFeed preference value.
     */
    public void configure(int feedType, String groupId) {
        this.feedType = feedType;
        this.groupId = groupId;
        this.groupName = "News";

        Map<String, String> strings = LowerCasePreferences.queryValues(new String[]{String.format(
                "NoRecords%1$sFeed", this.groupName), String.format("NoRecords%1$sFeedSearch",
                this.groupName)});

        this.emptyText = strings.get(String.format("NoRecords%1$sFeed", this.groupName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base list view is inserted as child index 1 of the inflated wrapper and laid out
        // below the filter container.
        View retval = super.onCreateView(inflater, container, savedInstanceState);

        // Wrap ListView with a RelativeLayout
        RelativeLayout wrapper = (RelativeLayout) inflater.inflate(this.getLayoutId(), container, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.list_filter_info_container);

        wrapper.addView(retval, 1, params);
        return wrapper;
    }

    /**
     * All setup beyond the skin path depends on configure having set groupId.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup skin
        StringBuilder skinPathBuilder = new StringBuilder();
        // Builds the skin pattern; filling %1$s with "back_filter.png" gives the filter background
        // image path.
        skinPathBuilder.append(
                StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath());
        skinPathBuilder.append("/");
        skinPathBuilder.append(this.getSkinName());
        skinPathBuilder.append("/%1$s");
        skinPath = skinPathBuilder.toString();

        BitmapDrawable filterImage = new BitmapDrawable(
                this.getActivity().getResources(),
                String.format(skinPathBuilder.toString(),
                        "back_filter.png"));
        if (groupId != null) {
            clientEventId = getSettings().getInt("ClientEventID", 0);

            instanceId = Instance.getSelectedInstanceId(getSettings());

            feedEnabled = true;

            setupListView();
            setupAdapter();

            // Standard layouts show the cached instance feed at once, then fetch a fresh copy for
            // the current selection (-1 on first start), restoring the stored last-update value.
            if (feedType == LayoutStyle.Standard.getCode()) {
                Boolean notEmpty = loadCachedFeed("Feedinator/" + groupId + "/", instanceId
                        + ".json");
                this.setListShown(notEmpty);
                fetchFeed("Feedinator/" + groupId + "/", instanceId + ".json", this,
                        selectedFilterId, true);
            } else {
                // Show the cached filter list, if there is one
                Boolean notEmpty = loadCachedFeed("Feedinator/" + groupId + "/",
                        "feed_list.json");
                this.setListShown(notEmpty);
            }

            // Loader id 1 is the only id onCreateLoader and populateFilters handle.
            getLoaderManager().initLoader(1, null, this);

            FrameLayout newContent = (FrameLayout) getView().findViewById(
                    R.id.new_content_notification_container);
            newContentBar = (NewContentBarView) View.inflate(getActivity(),
                    R.layout.new_content_bar, null);
            newContentBar.initialize(this, getSettings(), groupName, this.getSkinName());
            newContent.addView(newContentBar);

            // Load pull down refresh UI elements
            refreshView = (RefreshPullDownView) View.inflate(getActivity(),
                    R.layout.refresh_pull_down, null);
            arrowView = (ImageView) refreshView.findViewById(R.id.refresh_arrow);
            refreshText = (TextView) refreshView.findViewById(R.id.refresh_text_view);
            progressBar = (ProgressBar) refreshView.findViewById(R.id.refresh_progress);
            FrameLayout refreshContainer = (FrameLayout) getView().findViewById(
                    R.id.refresh_container);
            refreshContainer.addView(refreshView);
            refreshView.setVisibility(View.INVISIBLE);
            // Gives refreshArmed a value before the first touch, onFeedLoaded or onFeedError reads
            // it.
            refreshArmed = false;

            webView = (PfSeedWebView) getView().findViewById(R.id.detail_web);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);

            filterContainer = (FrameLayout) getView().findViewById(
                    R.id.list_filter_info_container);
            filterBar = (FilterBarView) View.inflate(getActivity(), R.layout.filter_bar, null);
            filterContainer.addView(filterBar);

            // An ephemeral current filter locks the filter bar; with no current filter the bar
            // stays unlocked.
            Boolean lockFilter = false;
            if (((FeedinatorActivity) getActivity()).getCurrentFilterSettingObject() != null)
                lockFilter = ((FeedinatorActivity) getActivity())
                        .getCurrentFilterSettingObject().isEphemeral();

            filterBar.bindReadOnly(this, getSettings(), groupName, this.getSkinName(), lockFilter);

        }
    }

    /**
     * Configures the list so item clicks reach onItemClick and touches go through the
     * pull-to-refresh listener first.
     */
    private void setupListView() {
        Resources r = this.getResources();

        listView = getListView();

        // Set the divider between list items
        listView.setDividerHeight(r.getDimensionPixelSize(R.dimen.feed_list_divider));
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(r.getColor(android.R.color.transparent));
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);
        listView.setFastScrollEnabled(true);
        listView.setOnTouchListener(pullTouchListener);
        listView.setOnItemClickListener(this);
        listView.setOverscrollFooter(null);

        // The empty view is styled after setEmptyText so it carries the configured text; its color
        // falls back to a default when the TextColor setting is missing.
        setEmptyText(emptyText);
        TextView empty = (TextView) listView.getEmptyView();
        empty.setTextAppearance(getActivity(), R.style.feeds_empty_text);
        empty.setTextColor(ColorUtils.parseColor(getSettings().getString("TextColor",
                "FF40FF00")));
        empty.setBackgroundResource(android.R.color.transparent);
        empty.setPadding(25, 25, 25, 25);
        empty.setGravity(Gravity.CENTER);
    }

    /**
     * Rows use the CellForegroundColor setting and a fixed semi-transparent black.
     */
    private void setupAdapter() {
        feedAdapter = new JsonListAdapter(getActivity(), getSettings(), getSkinName(),
                ColorUtils.parseColor(getSettings().getString("CellForegroundColor",
                        "00000000")), ColorUtils.parseColor("#26000000"));
        this.setListAdapter(feedAdapter);
    }

    /**
     * closeAmount is the list's final top offset: 0 closes the header, 60dp keeps it open while
     * refreshing. Both views translate by -(top - closeAmount); e.g. top 150px and closeAmount
     * 90px moves them up 60px.
     */
    private void animateRefresh(final int closeAmount) {
        AccelerateDecelerateInterpolator ADInt = new AccelerateDecelerateInterpolator();
        // An armed refresh switches the header to the spinner and reloads the selected feed.
        // onFeedLoaded or onFeedError later disarms it and calls animateRefresh(0) to close the
        // header.
        if (refreshArmed) {
            hideNewContentBar();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            refreshText.setText("Refreshing...");
            // Starts the reload of the currently selected feed; the header closes when the fetch
            // reports back.
            selectFilter(selectedFilterId, true);
        } else {
            // Not armed: the arrow rotation is reset to 0 before closing.
            Matrix matrix = new Matrix();
            matrix.postRotate((float) 0, arrowView.getDrawable().getBounds().width() / 2,
                    arrowView.getDrawable().getBounds().height() / 2);
            arrowView.setImageMatrix(matrix);
        }

        TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
                -(this.listView.getTop() - closeAmount));
        ta.setDuration(350);
        ta.setInterpolator(ADInt);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation does not move the layout, so the animation is cleared and
                // the margin set to closeAmount to keep the list where the animation ended.
                listView.clearAnimation();

                listParams.setMargins(0, closeAmount, listView.getRight(), listView.getBottom());
                listView.setLayoutParams(listParams);

                // While still armed the spinner and "Refreshing..." text stay until the fetch
                // finishes.
                if (!refreshArmed) {
                    arrowView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    refreshText.setText("Pull To Refresh...");
                }
            }
        });

        TranslateAnimation refreshAnim = new TranslateAnimation(0, 0, 0,
                -(this.listView.getTop() - closeAmount));
        refreshAnim.setDuration(350);
        refreshAnim.setInterpolator(ADInt);
        refreshAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshView.clearAnimation();

                // A top margin of -(height - closeAmount) leaves closeAmount pixels of the header
                // visible; 0 hides it fully above the list.
                refreshParams.setMargins(0,
                        -(refreshView.getHeight() - closeAmount),
                        refreshView.getRight(), closeAmount);
                refreshView.setLayoutParams(refreshParams);
            }
        });

        listView.startAnimation(ta);
        refreshView.startAnimation(refreshAnim);
    }

    /**
     * Moves the list and header together with a damped curve and updates the arrow from the list's
     * top before this move.
     */
    private void movePull(int dY) {
        double currentPos = this.listView.getTop();
        // resistance added below
        double res = (this.listView.getTop() - dY);
        // res * res^-0.15 equals res^0.85, so the list moves less than the finger; res 100 gives
        // about 50.
        double resPow = res * (Math.pow(res, -.15));

        // The resistance curve yields NaN for negative values
        if (Double.isNaN(resPow)) {
            resPow = 0;
        }

        listParams.setMargins(0, (int) resPow, listView.getRight(), listView.getBottom());
        listView.setLayoutParams(listParams);
        // The header's top margin follows the list, so its bottom edge meets the list's top.
        refreshParams.setMargins(0, (int) (-refreshView.getHeight() + resPow),
                refreshView.getRight(),
                (int) ((resPow * 2) + -refreshView.getHeight()));
        refreshView.setLayoutParams(refreshParams);

        /** Do the spinning arrow */
        Matrix matrix = new Matrix();
        int actionSize = arrowView.getDrawable().getBounds().width() / 2;
        int centerY = arrowView.getDrawable().getBounds().height() / 2;

        // Between 42dp and 90dp the arrow turns linearly from 0 to 180 degrees. At density 2 that
        // is 84px to 180px, 1.875 degrees per px, so a top of 132px turns it 90 degrees.
        if (currentPos > AppHelper.dpToPx(42, getActivity())
                && currentPos <= AppHelper.dpToPx(90, getActivity())) {
            // Begin Animation
            refreshArmed = false;
            refreshText.setText("Pull To Refresh...");

            double step = 180.0 / (AppHelper.dpToPx(90, getActivity()) - AppHelper
                    .dpToPx(42, getActivity()));
            double delta = currentPos - AppHelper.dpToPx(42, getActivity());

            double rotation = delta * step;

            matrix.postRotate((float) -rotation, actionSize, centerY);
            arrowView.setImageMatrix(matrix);

        } else if (currentPos <= AppHelper.dpToPx(42, getActivity())) {
            // Reset Animation
            refreshArmed = false;
            refreshText.setText("Pull To Refresh...");

            matrix.postRotate((float) 0, actionSize, centerY);
            arrowView.setImageMatrix(matrix);

        } else {
            // Flip arrow
            refreshArmed = true;
            refreshText.setText("Release To Refresh...");

            matrix.postRotate((float) 180, actionSize, centerY);
            arrowView.setImageMatrix(matrix);
        }
    }

    private void hideNewContentBar() {
        newContentBar.setVisibility(View.GONE);
    }

    public void showNewContentBar() {
        newContentBar.setVisibility(View.VISIBLE);
    }

    /**
     * Serialized by Jackson through the annotated getters into feed_list.json, using the same keys
     * the adapter and onItemClick read from feed items, such as Title, FeedID and ActionType.
     */
    private class FilterObject {
        int id;

        int feedinatorGroupID;

        String name;

        String description;

        String url = "";

        String profileImageUrl = "";

        /**
         * -101 matches the "show group feed" case in onItemClick and the NoRecordsNewsFeed case in
         * selectFilter.
         */
        int displayFormat = -101;

        /**
         * populateFilters only sets this for ActionType 2 rows; other rows keep -101, so clicking
         * them selects that filter.
         */
        int actionType = -101;

        /**
         * Saved by scrollToFilter when leaving a filter and restored when it is selected again.
         */
        int scrollPosition;

        long creationDate = 0;

        @JsonProperty("FeedID")
        public int getId() {
            return this.id;
        }

        @JsonProperty("FeedGroupID")
        public int getFeedinatorGroupID() {
            return this.feedinatorGroupID;
        }

        @JsonProperty("Title")
        public String getName() {
            return this.name;
        }

        @JsonProperty("Content")
        public String getDescription() {
            return this.description;
        }

        /**
         * Writes profileImageUrl, which populateFilters never sets, so the output stays an empty
         * string.
         */
        @JsonProperty("ProfileImageURL")
        public String getUrl() {
            return this.profileImageUrl;
        }

        @JsonProperty("DisplayFormat")
        public int getDisplayFormat() {
            return this.displayFormat;
        }

        @JsonProperty("ActionType")
        public int getActionType() {
            return this.actionType;
        }

        /**
         * Both display flags are always written as false.
         */
        @JsonProperty("ShowImage")
        public Boolean getShowImage() {
            return false;
        }

        @JsonProperty("ShowPostDate")
        public Boolean ShowPostDate() {
            return false;
        }

        @JsonProperty("CreationDate")
        public long getCreationDate() {
            return this.creationDate;
        }
    }

    /**
     * In Standard layouts id is a feed id looked up in filtersById; otherwise it is a position in
     * filterList and becomes the selection at once. The filter must already be loaded.
     */
    public void selectFilter(long id, Boolean isRefresh) {
        hideNewContentBar();
        FilterObject f;
        if (feedType == LayoutStyle.Standard.getCode()) {
            f = filtersById.get(id);
        } else {
            this.selectedFilterId = id;
            f = filterList.get((int) id);
        }
        showUrl(f.url);
        if (id != -1) {
            // Cache path is "Feedinator/<groupId>/<feed id>/feed.json"; e.g. groupId "5", feed 12
            // gives "Feedinator/5/12/feed.json". The fetch is tagged with id, the value
            // onFeedLoaded compares with selectedFilterId.
            if (loadCachedFeed("Feedinator/" + groupId + "/" + f.id + "/", "feed.json")) {
                this.setListShown(true);
            } else {
                this.setListShown(false);
            }
            fetchFeed("Feedinator/" + groupId + "/" + f.id + "/", "feed.json",
                    this, id, true);
        } else {
            // The "All" entry reads and fetches the instance-wide file instead of a per-feed
            // folder.
            if (loadCachedFeed("Feedinator/" + groupId + "/", instanceId
                    + ".json")) {
                this.setListShown(true);
            } else {
                this.setListShown(false);
            }

            fetchFeed("Feedinator/" + groupId + "/", instanceId
                    + ".json", this, id, true);
        }
        // Runs after the fetch starts; only Standard layouts scroll, using the position saved for
        // this filter.
        scrollToFilter(f.scrollPosition, id);

        // Preference lookup and setEmptyText are skipped when the fragment is detached. Action
        // types without a case keep the previous empty text.
        if (this.isAdded()) {
            switch (f.actionType) {
                case -101:
                    emptyText = LowerCasePreferences
                            .lookupValue("NoRecordsNewsFeed");
                    break;
                case 1:
                    emptyText = LowerCasePreferences
                            .lookupValue("NoRecordsVideoFeed");
                    break;
                case 2:
                    emptyText = LowerCasePreferences
                            .lookupValue("NoRecordsPhotoFeed");
                    break;
                case 3:
                    emptyText = LowerCasePreferences
                            .lookupValue("NoRecordsSocialFeed");
                    break;
                case 4:
                    emptyText = LowerCasePreferences
                            .lookupValue("NoRecordsSocialFeed");
                    break;
            }
            setEmptyText(emptyText);
        }
    }

    public Boolean getFeedEnabled() {
        return feedEnabled;
    }

    /**
     * With allCategories the "All" entry is selected; otherwise the first category's id is used,
     * so categories must not be empty.
     */
    public void applyFilterSetting(SearchFilter filter) {
        if (filter.allCategories) {
            selectFilter(-1, true);
        } else {
            FilterItem item = filter.categories.iterator().next();
            selectFilter(item.id, true);
        }

        if (filter.isFiltering()) {
            filterBar.showText(filter.toString());
        } else {
            filterBar.clearFilter();
        }
    }

    /**
     * Re-enables the feed, hides the web view and, for list layouts, shows the cached filter list
     * before the restarted loader runs populateFilters again.
     */
    public void reloadFeeds() {
        feedEnabled = true;

        webView.setVisibility(View.GONE);

        if (feedType == LayoutStyle.List.getCode()) {
            this.setListShown(loadCachedFeed("Feedinator/" + groupId + "/",
                    "feed_list.json"));
        }

        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Only Standard layouts scroll. Switching filters saves the outgoing filter's first visible
     * row and jumps to the incoming one's saved row; reselecting the same filter scrolls smoothly
     * to the top.
     */
    private void scrollToFilter(int position, long id) {
        if (feedType == LayoutStyle.Standard.getCode()) {
            if (selectedFilterId != id) {
                // Store the data required to scroll back to the correct
                // feeds
                FilterObject f = filtersById.get(selectedFilterId);
                // filtersById must contain the current selection, including -1, which the loader's
                // "All" row supplies.
                f.scrollPosition = getListView().getFirstVisiblePosition();

                getListView().setSelection(position);
                selectedFilterId = id;
            } else {
                listView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Returns whether the file exists; a missing file leaves the adapter showing its previous
     * data.
     */
    private Boolean loadCachedFeed(String feedFolderPath, String feedName) {
        Boolean hasResult = false;

        File feeds = StorageUtils.getDirectory(EventApplication.getAppContext(), getSettings().getInt(
                "ClientEventID", 0), "feeds", feedFolderPath,
                true, true);

        File feedFile = new File(feeds, feedName);
        if (feedFile.exists()) {
            hasResult = true;
            feedAdapter.setFile(feedFile);
            feedAdapter.notifyDataSetChanged();
        }
        return hasResult;
    }

    /**
     * folderPath and feedName are cast to String, so callers must pass strings. With
     * restoreLastUpdate the stored value for this feed goes to the task; otherwise an empty value
     * is sent.
     */
    public <T> void fetchFeed(T folderPath, T feedName, FeedCallback callback,
                              Long feedId, boolean restoreLastUpdate) {
        String lastUpdate = "";
        if (restoreLastUpdate) {
            // get last update date for this feed
            lastUpdate = getSettings().getString(
                    clientEventId + groupId + feedId + instanceId
                            + "FeedinatorLastUpdate", "");
        }

        // The URL is the CloudDirectory setting followed by "Feeds/" and the cache-relative path,
        // e.g. "Feeds/Feedinator/5/12/feed.json".
        String path = getSettings().getString("CloudDirectory", "") + "Feeds/"
                + (String) folderPath + (String) feedName;
        FeedFetchTask feedTask = new FeedFetchTask(callback);
        feedTask.execute(path, feedId, lastUpdate, clientEventId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        final Resources r = this.getActivity().getResources();

        // Any id other than 1 returns a null loader.
        if (id == 1) {
            long instanceId = this.instanceId;
            String groupId = this.groupId;
            String packageName = this.getActivity().getPackageName();
            Uri uri = Uri.parse(String.format(r.getString(R.string.sql_uri),
                    packageName));
            String[] projection = r.getStringArray(R.array.feedinator_projection);
            // A raw SELECT is passed as the selection. The UNION prepends a synthetic "All" row
            // with _id -1 and ActionType -101, so FeedinatorFeeds must have the same 12 columns in
            // this order. Rows come from instance 0 or the selected instance within this group;
            // groupId is escaped with sqlEscapeString.
            String selection = "SELECT -1 AS _id, 1 AS InstanceID, -1 AS FeedinatorGroupID, '   All' AS Name, '' AS Description, '' AS URL, -101 AS ActionType, 0 AS ApiType, 0 AS DisplayFormat, 0 AS ShowImage, 0 AS ShowPostData, 0 AS SortID UNION "
                    + "SELECT * FROM FeedinatorFeeds WHERE (FeedinatorFeeds.InstanceID = 0 OR  FeedinatorFeeds.InstanceID ="
                    + " "
                    + instanceId
                    + ") AND "
                    + "FeedinatorFeeds.FeedinatorGroupId = "
                    + DatabaseUtils.sqlEscapeString(groupId) + " ORDER BY FeedinatorFeeds.SortID";

            loader = new CursorLoader(getActivity(), uri, projection, selection, null,
                    null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Runs on the first load and again after reloadFeeds restarts the loader.
        populateFilters(loader, (Cursor) data);
    }

    public void populateFilters(Loader<Cursor> loader, Cursor c) {
        Log.w("TEST", "HERE HERE HERE");
        switch (loader.getId()) {
            case 1:
                // More than one row is needed, meaning at least one real feed besides "All";
                // exactly two means a single feed.
                if ((c != null) && c.moveToFirst() && c.getCount() > 1) {
                    int numRows = c.getCount();
                    if (this.feedType == LayoutStyle.Standard.getCode()) {
                        do {
                            FilterObject f = new FilterObject();

                            f.id = c.getInt(c.getColumnIndex("_id"));

                            f.feedinatorGroupID = c.getInt(c.getColumnIndex("FeedinatorGroupID"));

                            f.name = c.getString(c.getColumnIndex("Name"));

                            f.description = c.getString(c.getColumnIndex("Description"));

                            f.url = c.getString(c.getColumnIndex("URL"));

                            f.scrollPosition = 0;
                            // Only one filter, Show feed
                            if (numRows == 2 && f.id != -1) {
                                showUrl(f.url);
                            }

                            // filtersById is not cleared between loads; a reload replaces entries
                            // with the same id.
                            filtersById.put((long) f.id, f);
                        } while (c.moveToNext());
                    } else {
                        // List layouts with a single feed show the cached filter list before
                        // rebuilding it.
                        Boolean onlyOne = (c.getCount() == 2);
                        if (onlyOne) {
                            this.setListShown(loadCachedFeed("Feedinator/" + groupId + "/",
                                    "feed_list.json"));
                        }

                        filterList.clear();
                        do {
                            FilterObject f = new FilterObject();

                            // continue in a do-while jumps to the moveToNext condition, so the
                            // "All" row is skipped without stopping the loop.
                            if (c.getInt(c.getColumnIndex("_id")) == -1) {
                                continue;
                            }

                            f.id = c.getInt(c.getColumnIndex("_id"));

                            f.feedinatorGroupID = c.getInt(c.getColumnIndex("FeedinatorGroupID"));

                            f.name = c.getString(c.getColumnIndex("Name"));

                            f.description = c.getString(c.getColumnIndex("Description"));

                            f.url = c.getString(c.getColumnIndex("URL"));

                            // Non-photo feeds are prefetched with no callback and no stored
                            // last-update value, so nothing is notified when they finish.
                            if (c.getInt(c.getColumnIndex("ActionType")) != 2) {
                                fetchFeed("Feedinator/" + groupId + "/" + f.id + "/",
                                        "feed.json", null, null, false);
                            } else {
                                f.actionType = c.getInt(c.getColumnIndex("ActionType"));
                            }

                            filterList.add(f);
                        } while (c.moveToNext());

                        // Writes the rebuilt filter list and points the adapter at it, so filter
                        // rows are shown as list items; on any write error the error is printed
                        // and the list keeps its previous content.
                        File feeds = StorageUtils.getDirectory(EventApplication.getAppContext(),
                                String.format("%1$s/feeds", EventApplication.getEventFolder()),
                                "Feedinator/" + this.groupId, true, false);

                        File feedFile = new File(feeds, "feed_list.json");

                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            mapper.writeValue(feedFile, filterList);
                            feedAdapter.setFile(feedFile);
                            feedAdapter.notifyDataSetChanged();
                            this.setListShown(true);
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        JsonNode o = feedAdapter.getNode(position);
        if (o != null) {
            // Clicks are ignored while a pull has moved the list down from its resting top.
            if (listView.getTop() == 0) {
                int actionType = o.get("ActionType").getValueAsInt();

                String title = o.get("Title").getValueAsText();
                switch (actionType) {
                    // Filter rows: position is used as the filterList index. feedEnabled is
                    // cleared after selectFilter, overriding the true that showUrl sets for a
                    // filter with a URL, which turns on pull-to-refresh in list layouts.
                    case -101:
                        Log.v("TEST", "Item Clicked " + position + "     action "
                                + actionType + "  Show group feed");
                        selectFilter(position, false);
                        feedEnabled = false;
                        break;
                    case 2:
                        // Photo
                        openFeedDetail(o.get("FeedID").getValueAsText(),
                                title);
                        break;
                    case 4:
                        // Link
                        String url = "";
                        // Link and video rows expect a LinkList array and use only its first
                        // entry; an empty value opens nothing.
                        if (o.get("LinkList").size() > 0) {
                            JsonNode n = o.get("LinkList").get(0);

                            url = n.getTextValue();
                        }

                        if (url.length() > 0) {
                            AppHelper.openUrl(getActivity(), url);
                        }

                        break;
                    case 1:
                        // Video
                        String videoUrl = "";

                        if (o.get("LinkList").size() > 0) {
                            JsonNode n = o.get("LinkList").get(0);

                            videoUrl = n.getTextValue();
                        }

                        if (videoUrl.length() > 0) {

                            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                            // Hands the first link to any app that views MP4 video.
                            videoIntent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
                            startActivity(videoIntent);
                        }

                        break;
                    case 3:
                        // Text
                        Intent i = new Intent();
                        i.setClassName(getActivity().getPackageName(), String.format(
                                this.getActivityClassPattern(), "StoryDetailActivity"));
                        i.putExtra("com.dradetia.json_object", o.toString());
                        startActivity(i);
                        break;
                }
            }
        }
    }

    private boolean showUrl(String url) {
        Boolean success = true;

        if (url.length() > 0) {
            feedEnabled = true;
            webView.setVisibility(View.VISIBLE);

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            success = false;
        }

        return success;
    }

    private void openFeedDetail(String feedID,
                                String title) {
        // Opens the detail screen on "Feedinator/<groupId>/<feedID>/feed.json", tagged 1001, the
        // same value onFeedLoaded handles separately.
        File details = StorageUtils.getDirectory(EventApplication.getAppContext(), "feeds",
                "Feedinator/" + groupId + "/" + feedID + "/", true, true);

        File feedList = new File(details, "feed.json");
        Navigator.launch(this.getActivity(), getSettings(), getFragmentManager(),
                1001, -1L, title, feedList.getPath());
    }

    /**
     * Handles the pull only when the first row's top is at the list top and either the feed is
     * disabled or the layout is Standard. It consumes move events only while dragging, so taps and
     * normal scrolling still reach the list.
     */
    private class pullTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listView.getChildCount() > 0) {
                boolean firstItemVisible = (listView.getFirstVisiblePosition() == 0);
                boolean topOfFirstItemVisible = (listView.getChildAt(0).getTop() == 0);
                boolean onTopOfList = firstItemVisible && topOfFirstItemVisible;
                if (onTopOfList && (!getFeedEnabled() || feedType == LayoutStyle.Standard.getCode())) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        int action = event.getAction();
                        // Finger is Down
                        if (action == MotionEvent.ACTION_DOWN) {

                            // Init LayoutParams only if they aren't already
                            // defined
                            if (listParams == null) {
                                listParams = new FrameLayout.LayoutParams(listView.getWidth(),
                                        listView.getHeight());
                            }
                            if (refreshParams == null) {
                                refreshParams = new FrameLayout.LayoutParams(
                                        refreshView.getWidth(),
                                        refreshView.getHeight());
                            }
                            // Set layout params refresh view
                            refreshParams.setMargins(0, -refreshView.getHeight(),
                                    refreshView.getRight(), 0);
                            refreshView.setLayoutParams(refreshParams);
                            refreshView.setVisibility(View.VISIBLE);
                            refreshView.invalidate();

                            touchStartY = event.getY();
                            // Finger is Up
                        } else if (action == MotionEvent.ACTION_UP) {

                            // An armed release leaves the header open at 60dp and starts the
                            // reload; otherwise it closes.
                            if (refreshArmed) {
                                animateRefresh(AppHelper.dpToPx(60, getActivity()));
                            } else {
                                animateRefresh(0);
                            }
                            // Touch cancel
                        } else if (action == MotionEvent.ACTION_CANCEL) {

                            if (refreshArmed) {
                                animateRefresh(AppHelper.dpToPx(60, getActivity()));
                            } else {
                                animateRefresh(0);
                            }

                            /** MOVE FINGER */
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            int dY = (int) (touchStartY - event.getY());

                            // Dragging
                            if (listView.getTop() - dY >= 0) {
                                movePull(dY);
                                return true;
                                // Reset back to position
                            } else {
                                if (refreshArmed) {
                                    animateRefresh(AppHelper.dpToPx(60, getActivity()));
                                } else {
                                    animateRefresh(0);
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * Initialized when the fragment is constructed, so setupListView can attach it during
     * onActivityCreated.
     */
    private View.OnTouchListener pullTouchListener = new pullTouchListener();

    /**
     * The host must be a FeedinatorActivity. Only Standard layouts return to the "All" entry.
     */
    @Override
    public void onClearClicked() {
        ((FeedinatorActivity) this.getActivity()).filterReset();

        filterBar.clearFilter();

        if (feedType == LayoutStyle.Standard.getCode()) {
            selectFilter(-1, false);
        }
    }

    @Override
    public void onTextClicked() {
        ((FeedinatorActivity) this.getActivity()).filterOpen();
    }

    /**
     * Scrolls to the top and installs a one-shot scroll listener that reloads the selected feed
     * when the top is reached, then removes itself so later scrolls don't reload.
     */
    @Override
    public void onNewContentClick() {
        listView.smoothScrollToPosition(0);
        hideNewContentBar();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean firstItemVisible = (listView.getFirstVisiblePosition() == 0);
                boolean topOfFirstItemVisible = (listView.getChildAt(0).getTop() == 0);
                boolean onTopOfList = firstItemVisible && topOfFirstItemVisible;
                if (onTopOfList) {
                    selectFilter(selectedFilterId, false);
                    // This will prevent it from running consistently
                    listView.setOnScrollListener(null);
                }
            }
        });
    }
}
