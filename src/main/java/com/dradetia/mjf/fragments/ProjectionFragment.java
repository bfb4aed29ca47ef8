/*
 * Shows events in a grid by location and time, driven by a chain of cursor loaders. Resuming
 * starts loader 10, which fills the time-interval spinner. Spinner changes, filter changes and
 * favorite changes go through reloadLocations, which restarts loader 11 for locations. That result
 * starts loader 12 for the time range, which in turn starts event loaders 100, 101 and so on, one
 * location at a time. loaderIndex, locationIds and the time bounds are shared along this chain,
 * and spinnerReady with loadPending hold back reloads until the spinner reports its first
 * selection. The host activity must implement DataListListener, which supplies the filter model
 * and the selected interval id.
 */
package com.dradetia.mjf.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.DataListAdapterListener;
import com.dradetia.mjf.activities.ActivityContracts.DataListListener;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.gridsched.GridScheduleLayout;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.SearchFilter;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.FilterBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectionFragment extends AppBaseFragment implements LoaderManager.LoaderCallbacks, FilterBarView.FilterBarListener {
    /**
     * Set in onAttach; supplies the search filter and the selected interval id, and receives
     * filter-dialog and clear requests.
     */
    protected DataListListener listener;

    protected FilterBarView filterBar;

    /**
     * Built in onCreateView as "<skins dir>/<skin name>/%1$s", so formatting it with a file name
     * gives that file's path inside the skin.
     */
    protected String skinPathFormat;

    protected GridScheduleLayout gridScheduleView;
    protected Spinner timeIntervalSpinner;

    protected long eventId;
    protected String contentKey;

    /**
     * Copied from the grid after loader 12 succeeds; they bound the StartDate clause of each
     * per-location event query.
     */
    protected int timeIntervalStart;
    protected int timeIntervalEnd;

    /**
     * False until the spinner delivers its first selection; a reload requested before then only
     * sets loadPending.
     */
    protected boolean spinnerReady;
    protected boolean loadPending;

    /**
     * Position in locationIds of the location whose events are loading; the loader id is 100 +
     * loaderIndex.
     */
    protected int loaderIndex;

    private List<Integer> locationIds;

    /**
     * Only when parentType is not None and parentId is positive do loaders 12 and 100+ use the
     * parent-scoped URIs.
     */
    private int parentId;
    private DataType parentType;

    /**
     * Can be set through setProjection before onActivityCreated; otherwise it is filled from
     * AppHelper.getProjection for events.
     */
    private String[] projection;
    private int listType;

    private String sortColumn;

    private String noResultsText;
    private String noResultsFavoriteText;
    private String noResultsSearchText;
    protected boolean hideFilterAction;
	
	public ProjectionFragment(int listType, boolean hideFilterAction) {
		this.listType = listType;
        this.hideFilterAction = hideFilterAction;
	}
	
    /**
     * Fails fast with a ClassCastException if the host activity does not implement
     * DataListListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (DataListListener)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnDataListFragmentListener");
        }
    }

	
    @Override
    public View onCreateView(LayoutInflater inflater, 
                             ViewGroup container,
                             Bundle savedInstanceState) {
    	StringBuilder builder = new StringBuilder();
    	builder.append(StorageUtils.getDirectory(getActivity(), "skins", false).getPath()).append("/").append(getSkinName()).append("/%1$s");
    	
    	skinPathFormat = builder.toString();
    	
    	gridScheduleView = new GridScheduleLayout(getActivity(), 
    											  getSettings(), 
    											  skinPathFormat, 
    											  listType,
    											  new DataListAdapterListener() {
            // A favorite change only leads to a reload while the filter shows favorites only.
            @Override
            public void onFavoritesChanged() {
                if (listener.getListModel().isFavoritesOnly()) {
                    reloadLocations();
                }
            }
        });
        filterBar = (FilterBarView)View.inflate(getActivity(), R.layout.filter_bar, null);
        gridScheduleView.getFilterBarContainer().addView(filterBar);

        setRootView(gridScheduleView);

        return gridScheduleView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setFlurryEventName("Grid Schedule");
        
        super.onActivityCreated(savedInstanceState); 

        setHasOptionsMenu(true);

        eventId = Instance.getSelectedInstanceId(getSettings());
        contentKey = Instance.getSelectedInstanceTimeZone(getSettings());
        locationIds = new ArrayList<Integer>();
        
        // A projection set earlier through setProjection is kept.
        if(projection == null) {
        	projection = AppHelper.getProjection(getResources(), getSettings(), DataType.Event, listType);	
        }
        
        loadNoRecordsMessages();
        
        // Events in each location load in start-date order.
        sortColumn = "Events.StartDate";
        
        // bind filter bar to preferences
        filterBar.bindReadOnly(this, getSettings(), "Event", getSkinName(), false);
    }

    @Override
    public void onResume() {
    	super.onResume();   
    	
    	// time intervals loader
    	getLoaderManager().initLoader(10, null, this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // With MenuType 2, the action bar home button and up navigation are turned off.
        if(getSettings().getInt("MenuType", 1) == 2) {
        	// hide the action bar home button
            getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
        }
        
        // Does nothing if the spinner already exists, so the same spinner, possibly already
        // holding data from loader 10, becomes the action view.
        createTimeIntervalSpinner();
        menu.add(0, R.id.tag_time_interval_id, 0, "Select Time Interval")
            .setActionView(timeIntervalSpinner)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BitmapDrawable filterBitmap = new BitmapDrawable(getResources(), 
                String.format(getSkinPath(), "button_title_filter.png"));
        // Scales the skin bitmap to the screen density so the icon is drawn at the intended size.
        filterBitmap.setTargetDensity(metrics);
        
        menu.add(0, R.id.gridsched_filter_action_item, 1, "Filter")
            .setIcon(filterBitmap)
            .setVisible(!hideFilterAction)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.gridsched_filter_action_item) {
            listener.showFilterDialog();
        }

        return true;
    }

    /**
     * Ids 10, 11, 12 and 100 or more each map to one query; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Resources resources = getActivity().getResources();
        String packageName = getActivity().getPackageName();
        Uri contentUri = null;
        String selection = null, sort = null;
        String[] projection = null;

        switch (id) {
            case 10: // time intervals
                contentUri = Uri.parse(String.format(resources.getString(R.string.time_intervals_uri), packageName, eventId));
                projection = resources.getStringArray(R.array.time_intervals_projection);
                sort = getString(R.string.time_intervals_sort);
                break;
            case 11: // locations
                contentUri = Uri.parse(String.format(resources.getString(R.string.locations_uri), packageName, eventId));
                projection  = resources.getStringArray(R.array.locations_projection);
                selection = buildLocationSelection();
                sort = resources.getString(R.string.locations_sort);
                break;
            case 12: // time range
            	// parentId defaults to 0, so the parent-scoped URI needs a positive parentId as
            	// well as a parentType other than None.
            	if(parentType != DataType.None && parentId > 0) {
            		contentUri = Uri.parse(String.format(getString(R.string.timespan_for_parent_uri),
                            packageName, eventId, listType, listener.getAdIntervalId(), parentType,
                            parentId));
            	}
            	else {
            		contentUri = Uri.parse(String.format(getString(R.string.timespan_uri),
                            packageName, eventId, listType, listener.getAdIntervalId()));
            	}
                projection  = resources.getStringArray(R.array.timespan_projection);
                // No location or time clause here and no sort order; only the filter clauses
                // apply.
                selection = buildSelection(false);
                break;
            default:
                // events, one loader per location starting at 100
                if (id >= 100) {
                	if(parentType != DataType.None && parentId > 0) {
                		contentUri = Uri.parse(String.format(getString(R.string.data_type_list_for_parent_uri),
                				packageName, eventId, DataType.Event.getCode(), listType, parentType,
                                parentId));
                	}
                	else {
                		contentUri = Uri.parse(String.format(getString(R.string.data_type_list_uri),
                				packageName, eventId, DataType.Event.getCode(), listType));
                	}
                    // Uses the field, since the local variable of the same name shadows it.
                    projection = this.projection;
                    selection = buildSelection(true);
                    sort = sortColumn;
                    break;
                }
                return null;
        }

        return new CursorLoader(getActivity(), contentUri, projection, selection, null, sort);
    }

    @Override
    public void onLoadFinished(Loader loader, Object results) {
        processLoadResult(loader, (Cursor)results);
    }

    public void processLoadResult(Loader<Cursor> loader, Cursor cursor) {
        int position = 0;
        switch (loader.getId()) {
            case 10:
                // The adapter is replaced when any interval exists; with no row the spinner is
                // left as it is.
                if (cursor.getCount() > 0 &&
                    cursor.moveToFirst()) {
                    // When no interval has been chosen yet, the first row's id becomes the
                    // selected interval.
                    if (listener.getAdIntervalId() <= 0) {
                        listener.setAdIntervalId(cursor.getInt(cursor.getColumnIndex("_id")));
                    }

                    // Finds the row of the selected interval; if none matches, position stays 0.
                    // For example, with ids 5, 7 and 9 and 9 selected, position becomes 2.
                    do {
                        if (cursor.getInt(cursor.getColumnIndex("_id")) == 
                        		listener.getAdIntervalId()) {
                            position = cursor.getPosition();
                            break;
                        }
                    } while (cursor.moveToNext());

                    // Loader 10 can finish before onCreateOptionsMenu has created the spinner.
                    if (timeIntervalSpinner == null) {
                        createTimeIntervalSpinner();
                    }

                    // From API 11 the adapter uses the constructor that takes flags; older levels
                    // use the legacy adapter.
                    if(AppConstants.SUPPORTS_API_11) {
                    	timeIntervalSpinner.setAdapter(new TimeIntervalAdapter(getActivity(), cursor));
                    }
                    else {
                    	timeIntervalSpinner.setAdapter(new LegacyTimeIntervalAdapter(getActivity(), cursor));
                    }
                    
                    timeIntervalSpinner.setSelection(position);
                    timeIntervalSpinner.refreshDrawableState();
                }
                break;
            case 11:
                // With no location rows, the grid's location info and locationIds keep their
                // previous values, but loader 12 still runs.
                if (cursor.moveToFirst()) {
                    gridScheduleView.setLocationInfo(cursor);
                    locationIds = gridScheduleView.getLocationData();
                }
                getLoaderManager().restartLoader(12, null, this);
                break;
            case 12:
                if (cursor.moveToFirst()) {
                    // When updateTimeRange accepts the range, event loading starts from the first
                    // location; otherwise, or when the cursor is empty, the no-results message is
                    // shown.
                    if (gridScheduleView.updateTimeRange(cursor)) {
                        timeIntervalStart = gridScheduleView.getTimeIntervalStart();
                        timeIntervalEnd = gridScheduleView.getTimeIntervalEnd();

                        gridScheduleView.hideMessage();
                        
                        loaderIndex = 0;

                        getLoaderManager().restartLoader(100, null, this);
                        // This break skips the no-results message below.
                        break;
                    }
                }

                // no events
                String message = getNoResultsMessage();
                    
                gridScheduleView.showMessage(message);
                    
                break;
            default:
                // Each result adds one location's events and then starts the loader for the next
                // location, so three locations run 100, 101 and 102 in turn, each after the
                // previous one finishes.
                if (loader.getId() >= 100) {
                    gridScheduleView.setEventData(cursor);

                    loaderIndex++;
                    
                    if(loaderIndex < locationIds.size()) {
                    	getLoaderManager().restartLoader(loaderIndex + 100, null, this);
                    }
                }
                break;
        }
    }

    /**
     * The first call only marks the spinner ready and runs any reload held back by loadPending.
     * Later calls reload only when the chosen interval id differs from the stored one.
     */
    protected void onSpinnerItemSelected(View view, int position, int id) {
        if (spinnerReady) {
            if (id != listener.getAdIntervalId()) {
                listener.setAdIntervalId(id);
                reloadLocations();
            }
        }
        else {
            spinnerReady = true;
            
            if(loadPending) {
            	reloadLocations();
            }
        }
    }

    /**
     * Unlike buildSelection, this does not check for a null filter model.
     */
    private String buildLocationSelection() {
        StringBuilder whereBuilder = new StringBuilder();

        whereBuilder = listener.getListModel().appendLocationClause(whereBuilder);

        return whereBuilder.toString();
    }

    /**
     * Returns null when there are no clauses. With no filter, location 4, start 1000 and end 2000
     * it gives " Events.LocationID = 4 AND Events.StartDate >= 1000 AND Events.StartDate < 2000".
     */
    private String buildSelection(boolean addLocation) {
        SearchFilter searchFilter = listener.getListModel();
        StringBuilder whereBuilder = new StringBuilder();

        if (searchFilter != null) {
            whereBuilder = searchFilter.appendSearchClause(whereBuilder, DataType.Event, listType);
            whereBuilder = searchFilter.appendLocationClause(whereBuilder);
            whereBuilder = searchFilter.appendTagClause(whereBuilder, DataType.Event, listType);
            whereBuilder = searchFilter.appendFavoriteClause(whereBuilder);
        }

        if (addLocation) {
            if (whereBuilder.length() != 0) { 
                // Joins the location and time clauses to any filter clauses.
                whereBuilder.append(" AND");
            }
            whereBuilder.append(" Events.LocationID = ");
            whereBuilder.append(locationIds.get(loaderIndex));                    
            // The range is half-open: events starting exactly at timeIntervalEnd are left out.
            whereBuilder.append(" AND Events.StartDate >= ");
            whereBuilder.append(timeIntervalStart);
            whereBuilder.append(" AND Events.StartDate < ");
            whereBuilder.append(timeIntervalEnd);
        }

        return (whereBuilder.length() == 0) ? null : whereBuilder.toString();
    }

    /**
     * Clears the grid and detaches the cursor from the spinner's adapter. Any adapter that is not
     * the legacy type is cast to TimeIntervalAdapter.
     */
    @Override
    public void onLoaderReset(Loader loader) { 
        gridScheduleView.clear();
        SpinnerAdapter adapter = timeIntervalSpinner.getAdapter();
        if(adapter instanceof LegacyTimeIntervalAdapter) {
            ((LegacyTimeIntervalAdapter)adapter).changeCursor(null);
        }
        else {
            ((TimeIntervalAdapter)adapter).changeCursor(null);
        }
    }

	/**
	 * The first adapter wraps an empty MatrixCursor with _id and Name columns until loader 10
	 * delivers rows.
	 */
	public void createTimeIntervalSpinner() {
        if (timeIntervalSpinner == null) {
            timeIntervalSpinner = new Spinner(getActivity());
	        
	        if(AppConstants.SUPPORTS_API_11) {
	        	timeIntervalSpinner.setAdapter(new TimeIntervalAdapter(getActivity()));
	        }
	        else {
	        	timeIntervalSpinner.setAdapter(new LegacyTimeIntervalAdapter(getActivity()));
	        }
                     
            timeIntervalSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.gridsched_timeinterval_spinner_bg));

            timeIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row id is the interval's _id, narrowed to int to match the listener's
                    // interval id.
                    onSpinnerItemSelected(view, position, (int)id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // no-op
                }
            });
        }
    }

    /**
     * Updates the filter bar text, or clears it when nothing is filtered, then reloads locations.
     */
    public void applyFilter(SearchFilter searchFilter) {
        if (searchFilter.isFiltering()) {
            filterBar.showText(searchFilter.toString());
        }
        else {
            filterBar.clearFilter();
        }

        reloadLocations();
    }

    /**
     * Reloading before the spinner is ready is deferred through loadPending; otherwise the grid is
     * refreshed and the chain starts again at loader 11.
     */
    protected void reloadLocations() {
        if (spinnerReady) {
            gridScheduleView.refresh();
            getLoaderManager().restartLoader(11, null, this);
        }
        else {
        	loadPending = true;
        }
    }

    @Override
    public void onClearClicked() {
        listener.onSearchCleared(); 
        filterBar.clearFilter();
    }

    @Override
    public void onTextClicked() {
        listener.showFilterDialog();
    }
        
    public void setProjection(String[] projection) {
    	this.projection = projection;
    }
    
    /**
     * A search text takes priority over favorites-only, which takes priority over the general
     * message. While the fragment is not resumed, the plain "No results" is returned.
     */
    protected String getNoResultsMessage() {
    	String message = "No results";
        if (isResumed()) {
        	if(!StringUtils.isEmpty(listener.getListModel().getSearchText())) {
        		message = noResultsSearchText;
        	}
        	else if (listener.getListModel().isFavoritesOnly()) {
        		message = noResultsFavoriteText;
        	}
        	else {
        		message = noResultsText;
        	}
        }
        
        return message;
    }
    
    /**
     * Each message has EVENTTERM and then EVENTSTERM replaced by the configured terms, so "No
     * EVENTSTERM found" becomes "No Events found" with the defaults. A missing key gives "No
     * results."
     */
    protected void loadNoRecordsMessages() {
    	String eventTerm = getSettings().getString("TermEvent", "Event");
		String eventTermPlural = getSettings().getString("TermEventPlural", "Events");
    	
    	HashMap<String,String> map = LowerCasePreferences.queryValues(
    			"NoRecordsEventGeneral", "NoRecordsEventFavorite",
    			"NoRecordsEventSearch");
		
		if(map.get("NoRecordsEventGeneral") != null) {
			noResultsText = map.get("NoRecordsEventGeneral").replace("EVENTTERM", eventTerm).replace("EVENTSTERM", eventTermPlural);
		}
		else {
			noResultsText = "No results.";
		}
		
		if(map.get("NoRecordsEventFavorite") != null) {
			noResultsFavoriteText = map.get("NoRecordsEventFavorite").replace("EVENTTERM", eventTerm).replace("EVENTSTERM", eventTermPlural);
		}
		else {
			noResultsFavoriteText = "No results.";
		}
		
		if(map.get("NoRecordsEventSearch") != null) {
			noResultsSearchText = map.get("NoRecordsEventSearch").replace("EVENTTERM", eventTerm).replace("EVENTSTERM", eventTermPlural);
		}
		else {
			noResultsSearchText = "No results.";
		}
    }
    
	/**
	 * Binds the Name column into the header text view and uses a separate layout for dropdown
	 * rows.
	 */
	public class TimeIntervalAdapter extends SimpleCursorAdapter {
		public TimeIntervalAdapter(Context context) {
			this(context, new MatrixCursor(new String[] { "_id", "Name" }));
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public TimeIntervalAdapter(Context context, Cursor c) {
			super(context, R.layout.gridsched_timeinterval_header, c,
					new String[] { "Name" },
					new int[] { R.id.gridsched_dropdown_textview }, 0);

			setDropDownViewResource(R.layout.gridsched_timeinterval_item);
		}
	}
	
    /**
     * Same binding as TimeIntervalAdapter, but uses the constructor without flags for API levels
     * below 11.
     */
    public class LegacyTimeIntervalAdapter extends SimpleCursorAdapter {
        public LegacyTimeIntervalAdapter(Context context) {
            this(context, new MatrixCursor(new String[] { "_id", "Name" }));
        }

        public LegacyTimeIntervalAdapter(Context context, Cursor c) {
            super(context, R.layout.gridsched_timeinterval_header, c,
                    new String[] { "Name" },
                    new int[] { R.id.gridsched_dropdown_textview });

            setDropDownViewResource(R.layout.gridsched_timeinterval_item);
        }
    }
}
