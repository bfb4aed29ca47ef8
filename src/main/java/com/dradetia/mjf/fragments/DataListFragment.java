/*
 * Shows one configured kind of record (events, items, vendors, sponsors, custom lists and the
 * like) as a ListView fed by CursorLoaders from a content provider, with a filter bar, an optional
 * date slider and featured strip, and a sticky section header. configure must run before
 * onActivityCreated, which reads the settings under the returned key, builds the list URI and the
 * header widgets, and creates the adapter. onResume starts either loader 1, the time intervals for
 * the date slider, or loader 0, the list itself; when loader 1 finishes it picks an interval,
 * stores the date clause in selection and restarts loader 0. Loader 0 combines that clause with
 * the host's SearchFilter and the chosen sort. Row clicks either replace a detail fragment in
 * dual-pane layouts or build a URL that ActionRouter handles.
 */
package com.dradetia.mjf.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.activities.DataListActivity;
import com.dradetia.mjf.adapters.DataListAdapter;
import com.dradetia.mjf.controllers.ListViewHeaderControl;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriBuilder;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.LinkType;
import com.dradetia.mjf.enums.ListHeaderType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.enums.SocialType;
import com.dradetia.mjf.models.SearchFilter;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.DateSliderView;
import com.dradetia.mjf.views.FeaturedContentView;
import com.dradetia.mjf.views.FilterBarView;
import com.dradetia.mjf.views.ListCellView;

import java.util.Date;
import java.util.HashMap;

/**
 * Serves two loader ids, 0 for list rows and 1 for date intervals. The host activity acts both as
 * the DataListListener and, through casts, as a DataListActivity.
 */
public class DataListFragment extends ListBaseFragment 
	implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
	ActivityContracts.SearchResultsFragment, 
	FilterBarView.FilterBarListener
{
	private DataType itemType;
	private int listId;
	private DataType parentType;
	private long parentId;
	/**
	 * Settings prefix from DataType.getSettingPrefix; every per-list settings key is built from
	 * it, e.g. "Term<key>", "NoRecords<key>General", "<key>ActionType".
	 */
	private String typeKey;
	/**
	 * Placeholder tokens inside the configured empty-list strings, replaced with the configured
	 * singular and plural terms in onActivityCreated.
	 */
	private String termToken;
	private String termPluralToken;
	private String[] projection;
	/**
	 * sortClause starts as the default from configure and can be replaced by applySort; selection
	 * holds the date clause written by updateDateFilter, and buildSelection puts it first in the
	 * query.
	 */
	private String sortClause, selection;
	/**
	 * -1 means no row is selected; the value is restored from saved state and set by selectItem
	 * and by the first row of each list load.
	 */
	private long selectedId = -1;
    private int selectedPosition = 0;
    private boolean dualPane;
	
	private TextView headerView;
	/**
	 * True when the configured ListHeaderType is anything but None; handleLoadFinished scans the
	 * Header column only in that case.
	 */
	private boolean headerEnabled;
	
	private String emptyText;
	private String favoritesEmptyText;
	private String comingUpEmptyText;
	private String searchEmptyText;
	/**
	 * filtered and comingUp decide which empty text updateEmptyText shows.
	 */
	private boolean filtered;
	private boolean comingUp;
	/**
	 * Offsets in seconds around the current time that bound the "Coming Up" window; a pre-duration
	 * of 0 also leaves the "Coming Up" slider row out.
	 */
	private int comingPreDuration;
	private int comingPostDuration;
	private FrameLayout filterContainer;
	
	/**
	 * Taken from the host activity and placed both in the list URI and in the TimeIntervals query.
	 */
	private long instanceId;
	private String listUri;
	ListViewHeaderControl headerControl;
	private ActivityContracts.DataListListener listener;

	private DataListAdapter adapter;
	private FilterBarView filterBar;
	private DateSliderView dateSlider;
	private FeaturedContentView featuredView;

	/**
	 * The layout id set here is inflated by onCreateView.
	 */
	public DataListFragment() {
		super();
		setLayoutId(R.layout.data_list_fragment);
	}

	/**
	 * Must be called before the fragment's activity is created, because onActivityCreated reads
	 * typeKey and the term tokens. For a List type with listId 3 the tokens become "LIST3TERM" and
	 * "LIST3STERM" and the event name becomes "List 3". Returns the settings prefix for the
	 * caller.
	 */
	public String configure(DataType type, int listId, String defaultSort, String[] projection, DataType parentType, long parentId) {
		this.sortClause = defaultSort;
		this.projection = projection;
		setItemType(type);
		setListId(listId);
		setParentType(parentType);
		setParentId(parentId);
		
		this.typeKey = DataType.getSettingPrefix(type, listId);
		switch (type)
		{
			case Event:
				setFlurryEventName("Event List");
				termToken = "EVENTTERM";
				termPluralToken = "EVENTSTERM";
				break;
			case Item:
				setFlurryEventName("Item List");
				termToken = "ITEMTERM";
				termPluralToken = "ITEMSTERM";
				break;
			case Vendor:
				setFlurryEventName("Vendor List");
				termToken = "VENDORTERM";
				termPluralToken = "VENDORSTERM";
				break;
			case Sponsor:
				setFlurryEventName("Sponsor List");
				termToken = "SPONSORTERM";
				termPluralToken = "SPONSORSTERM";
				break;
			case List:
				setFlurryEventName(String.format("List %1$s", listId));
				termToken = String.format("LIST%1$sTERM", listId);
				termPluralToken = String.format("LIST%1$sSTERM", listId);
				break;
			case VendorItem:
				setFlurryEventName("VendorItem List");
				termToken = "VENDORITEMTERM";
				termPluralToken = "VENDORITEMSTERM";
				break;
			case SubItem:
				setFlurryEventName("SubItem List");
				termToken = "SUBITEMTERM";
				termPluralToken = "SUBITEMSTERM";
				break;
		}
		
		return typeKey;
	}
	
	/**
	 * The host must implement DataListListener; otherwise the cast failure is rethrown with a
	 * readable message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ActivityContracts.DataListListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement OnDataListFragmentListener");
		}
	}
	
	/**
	 * Puts the list view built by the superclass at index 1 of the inflated RelativeLayout, laid
	 * out below the filter container. With no container it returns null and creates no views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		RelativeLayout layout = null;
		if (container != null)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);
			layout = (RelativeLayout)inflater.inflate(getLayoutId(), container, false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.list_filter_info_container);
			layout.addView(view, 1, params);
		}
		
		return layout;
	}
	
	/**
	 * The order of steps matters: the empty texts, list styling and list URI come first, then the
	 * header, featured view, filter bar and date slider, then the header control that wraps them,
	 * and only then the adapter, which needs that header control.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources r = getResources();
		
		// Both terms default to "", so an unset term simply removes its token from the message.
		String term = getSettings().getString(String.format("Term%1$s", typeKey), "");
		String termPlural = getSettings().getString(String.format("Term%1$sPlural", typeKey), "");
		
		final String keyEmptyText = String.format("NoRecords%1$sGeneral", typeKey);
		final String keyFavEmptyText = String.format("NoRecords%1$sFavorite", typeKey);
		final String keyComingUpEmptyText = String.format("NoRecords%1$sComingUp", typeKey);
		final String keySearchEmptyText = String.format("NoRecords%1$sSearch", typeKey);
		HashMap<String, String> map = LowerCasePreferences.queryValues(
				keyEmptyText,
				keyFavEmptyText,
				keyComingUpEmptyText,
				keySearchEmptyText
		);
		if(map.get(keyEmptyText) != null) {
			// Example: a configured "No EVENTSTERM today" with a plural term of "Shows" becomes
			// "No Shows today"; a missing key falls back to "No results.".
			emptyText = map.get(keyEmptyText).replace(termToken, term).replace(termPluralToken, termPlural);	
		} else {
			emptyText = "No results.";
		}
		if(map.get(keyFavEmptyText) != null) {
			favoritesEmptyText = map.get(keyFavEmptyText).replace(termToken, term).replace(termPluralToken, termPlural);
		} else {
			favoritesEmptyText = "No results.";
		}
		if(map.get(keyComingUpEmptyText) != null) {
			comingUpEmptyText = map.get(keyComingUpEmptyText).replace(termToken, term).replace(termPluralToken, termPlural);
		} else {
			comingUpEmptyText = "No results.";
		}
		if(map.get(keySearchEmptyText) != null) {
			searchEmptyText = map.get(keySearchEmptyText).replace(termToken, term).replace(termPluralToken, termPlural);
		} else {
			searchEmptyText = "No results.";
		}
		
		ListView listView = getListView();
		listView.setDivider(new ColorDrawable(ColorUtils.parseColor(getSettings().getString("DividerColor", "00000000"))));
		listView.setDividerHeight(r.getDimensionPixelSize(R.dimen.data_list_divider));
		
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(r.getColor(android.R.color.transparent));
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(this);
		
		listView.setOverscrollFooter(null);
		
		// Background for the empty list text, tinted with the info cell color.
		int color = ColorUtils.parseColor(getSettings().getString("InfoParentCellColor", "000000"));
		Drawable d = getResources().getDrawable(R.drawable.empty_longstring_background_inset);
		// Multiplies the drawable's pixels by the configured colour, so the inset background takes
		// that tint.
		d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		// Setting the text makes the list's empty view the fragment's standard TextView before it
		// is cast and styled; updateEmptyText later sets the real text.
		setEmptyText("");
		TextView emptyView = (TextView) listView.getEmptyView();
		emptyView.setTextAppearance(getActivity(), R.style.data_list_empty_text);
		emptyView.setTextColor(ColorUtils.parseColor(getSettings().getString("InfoParentTextColor", "000000")));
		emptyView.setBackgroundDrawable(d);
		emptyView.setPadding(
			AppHelper.dpToPx(50, getActivity()), 
			AppHelper.dpToPx(25, getActivity()), 
			AppHelper.dpToPx(50, getActivity()), 
			AppHelper.dpToPx(25, getActivity())
		);
		emptyView.setGravity(Gravity.CENTER);
		
		// Requires the host to be a DataListActivity, or this cast throws.
		instanceId = ((DataListActivity) getActivity()).getInstanceId();
		String packageName = getActivity().getPackageName();

		// Use the parented uri when a parent is set
		if(getParentType() == DataType.None || getParentId() <= 0) {
			// The URI format resource takes package, instance, item type and list id; the parented
			// variant also adds the parent type and id. It is used only when a parent type is set
			// and the parent id is positive.
			listUri = String.format(getResources().getString(R.string.data_type_list_uri),
					packageName, instanceId, getItemType(), getListId());
		} else {
			listUri = String.format(getResources().getString(R.string.data_type_list_for_parent_uri),
					packageName, instanceId, getItemType(), getListId(), getParentType(), getParentId());
		}
		
		headerView = (TextView) getView().findViewById(R.id.list_header);
		ListHeaderType headerType = ListHeaderType.loadForDataType(getSettings(), itemType, listId);
		if(headerType == ListHeaderType.None) {
			headerEnabled = false;
		} else {
			headerEnabled = true;
			headerView.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("CellHeaderColor", "000000")));
			headerView.setTextColor(ColorUtils.parseColor(getSettings().getString("HeaderTextColor", "FF40FF00")));
		}
		
		// The featured strip is built only for Event lists with the FeatureContentEnabled flag;
		// otherwise featuredView stays null.
		if(LowerCasePreferences.hasFlag(typeKey, ListOptions.FeatureContentEnabled) && getItemType() == DataType.Event) 
		{
			featuredView = new FeaturedContentView(getActivity());
			featuredView.init(
					getSettings(), 
					getTypeKey(), 
					getSkinName(), 
					getActivity().getSupportFragmentManager(), 
					getLoaderManager(), 
					2
					);
		}
		
		filterContainer = (FrameLayout) getView().findViewById(R.id.list_filter_info_container);
		filterBar = (FilterBarView) View.inflate(getActivity(), R.layout.filter_bar, null);
		filterContainer.addView(filterBar);
		
		// The ephemeral state of the host's list model is passed to the filter bar; without a
		// model it counts as not ephemeral.
		boolean isEphemeral = false;
		if(((DataListActivity) getActivity()).getListModel() != null) {
			isEphemeral = ((DataListActivity) getActivity()).getListModel().isEphemeral();
		}
		
		// Bind to the filter bar.
		filterBar.bindReadOnly(this, getSettings(), typeKey, getSkinName(), isEphemeral);
	
		// The same flag-and-Event test in onResume decides whether loader 1 runs, so dateSlider is
		// non-null whenever loader 1 delivers.
		if(LowerCasePreferences.hasFlag(typeKey, ListOptions.DateSliderEnabled) && getItemType() == DataType.Event) {
			dateSlider = (DateSliderView) View.inflate(getActivity(), R.layout.date_slider_bar, null);
			dateSlider.initialize(getSettings(), getSkinName());
			dateSlider.setOnSliderBarChangeListener(dateSliderListener);
			dateSlider.updateSliderBar();
		}
		
		FrameLayout headerContainerFrame = (FrameLayout) getView().findViewById(R.id.header_container); 
		headerControl = (ListViewHeaderControl) View.inflate(getActivity(), R.layout.listview_header_controller, null);
		// featuredView and dateSlider may be null here when their flags are off.
		headerControl.configure(
			featuredView, 
			dateSlider, 
			headerView, 
			listView, 
			this, 
			Color.BLACK
		);
		
		headerContainerFrame.addView(headerControl);
		
		comingPreDuration = getSettings().getInt("EventComingPreDuration", 0);
		comingPostDuration = getSettings().getInt("EventComingPostDuration", 0);
		
		adapter = createAdapter();
		adapter.setHeaderControl(headerControl);
		setListAdapter(adapter);
		// The list stays hidden until loader 0 delivers its first cursor.
		setListShown(false);
		
		View detailsFrame = getActivity().findViewById(R.id.detail_fragment);
		// Dual pane means the activity layout contains a visible detail_fragment view.
		dualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("curChoice", 0);
            selectedId = savedInstanceState.getLong("curID", -1);
        }
        if (dualPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedId != -1) {
                // Shows the detail of the restored selection again after a configuration change.
                selectItem(selectedId, selectedPosition);
            }
        }
        
        // Apply any custom sort passed in the intent.
        applyCustomSort();
		
		getView().invalidate();
	}
	
	@Override
	public void onResume() {
		// Refreshes the empty text now that isResumed is true, since updateEmptyText does nothing
		// before that.
		super.onResume();
		updateEmptyText();
		
		if(LowerCasePreferences.hasFlag(typeKey, ListOptions.DateSliderEnabled) && getItemType() == DataType.Event) {
			// initLoader reuses an existing interval result if there is one; its completion in
			// handleLoadFinished calls reloadData, so loader 0 starts from there rather than here.
			getLoaderManager().initLoader(1, null, this);
		} else {
			reloadData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // Keys must match those read back in onActivityCreated.
        savedInstanceState.putInt("curChoice", selectedPosition);
        savedInstanceState.putLong("curID", selectedId);
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ListCellView listCell = (ListCellView) v;
		String url = null;
		// The action comes from the "<key>ActionType" setting; code 0 goes through
		// LinkType.fromCode like any other value.
		LinkType action = LinkType.fromCode(getSettings().getInt(typeKey + "ActionType", 0));
		switch (action) {
		case Detail:
			url = selectItem(id, position);
			break;
		case WebsiteUrl:
			url = UriBuilder.buildOpenUrl(getActivity().getPackageName(), listCell.getWebsiteUrl());
			break;
		case TicketUrl:
			url = UriBuilder.buildOpenUrl(getActivity().getPackageName(), listCell.getTicketUrl());
			break;
		case DirectionsUrl:
			url = UriBuilder.buildOpenUrl(getActivity().getPackageName(), listCell.getDirectionsUrl());
			break;
		default:
			// For the default action the website URL opens only when "Open<key>UrlFromList" equals
			// 1.
			final String openUrlKey = String.format("Open%1$sUrlFromList", typeKey);
			final int openUrlOption = getSettings().getInt(openUrlKey, 0);
			if(openUrlOption == 1) {
				url = UriBuilder.buildOpenUrl(getActivity().getPackageName(), listCell.getWebsiteUrl());
			}
			break;
		}
		
		// An empty or null URL routes nothing. In dual pane, selectItem returns "" and swaps the
		// detail fragment itself.
		if(!TextUtils.isEmpty(url)) {
			ActionRouter.routeUrl(
				getActivity(),
				getActivity(),
				getSettings(),
				getFragmentManager(),
				"",
				url);
		}
	}
	
	/**
	 * Records the selection. In dual pane it checks the row and replaces the detail fragment only
	 * when the shown id differs. In single pane it collects every _id of the current cursor in row
	 * order, so rows with ids 7, 9 and 12 give {7, 9, 12}, and builds a detail URI that carries
	 * the whole list.
	 */
	private String selectItem(long id, int position) {
	    this.selectedPosition = position;
	    this.selectedId = id;
	    
		String url = "";
		if (dualPane) {
	        // Check what fragment is shown, replace if needed.
		    getListView().setItemChecked(position, true);
			DataDetailFragment detailFragment = (DataDetailFragment) getFragmentManager().findFragmentById(R.id.detail_fragment);
			if (detailFragment == null || detailFragment.getDetailId() != id) {
				detailFragment = DataDetailFragment.newInstance(id); 
                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.detail_fragment, detailFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
			}
		} else {
			Cursor data = adapter.getCursor();
			int[] ids = new int[data.getCount()];
			if (data.moveToFirst()) {
	            do {
					ids[data.getPosition()] = data.getInt(data.getColumnIndex("_id"));
	            } while (data.moveToNext());
	        }
			adapter.releaseCursor();
			url = UriBuilder.buildDetailUri(getActivity().getPackageName(), (int) id, this.itemType, this.listId, ids);
		}
		
		return url;
	}

	/**
	 * restartLoader throws away the previous query, so a changed selection or sort takes effect.
	 * When the fragment is not added, only the empty text is updated.
	 */
	public void reloadData() 
	{
		updateEmptyText();
		if(isAdded()) 
		{
			setListShown(false);
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	
	/**
	 * Starts with the date clause in selection, then lets the host's SearchFilter append its
	 * search, location, tag and favourite clauses. With no filter and no date clause the result is
	 * an empty string.
	 */
	private String buildSelection() {
		SearchFilter filter = listener.getListModel();
		StringBuilder builder = new StringBuilder();
		
		// Check for any local sql queries.
		if(!StringUtils.isEmpty(selection)) {
			if (builder.length() > 0) {
				builder.append(" AND ");
			}
			builder.append(selection);
		}

		if (filter != null) {
			builder = filter.appendSearchClause(builder, getItemType(), getListId());
			builder = filter.appendLocationClause(builder);
			builder = filter.appendTagClause(builder, getItemType(), getListId());
			builder = filter.appendFavoriteClause(builder);
		}
		
		return builder.toString();
	}
	
	/**
	 * The interval ids match the synthetic slider rows: -2 is "Coming Up", -1 is "All" with no
	 * clause, and any other id is the half-open range [start, end). Example: at 1,000,000 s with
	 * pre 3600 and post 7200, the clause is StartDate >= 996400 AND StartDate <= 1007200. comingUp
	 * is reset on every call.
	 */
	protected void updateDateFilter(long selectedStartInterval, long selectedStartDate, long selectedEndDate) {
		StringBuilder builder = new StringBuilder();
		
		comingUp = false;
		if (selectedStartInterval == -2) {
			comingUp = true;
			
			Date date = new Date();
			builder.append("Events.StartDate >= ");
			builder.append((date.getTime() / 1000) - comingPreDuration);
			builder.append(" AND ");
			builder.append("Events.StartDate <= ");
			builder.append((date.getTime() / 1000) + comingPostDuration);
		} else if (selectedStartInterval == -1) {
			// Do nothing. No dates
		} else {
			builder.append("Events.StartDate >= ");
			builder.append(selectedStartDate);
			builder.append(" AND ");
			builder.append("Events.StartDate < ");
			builder.append(selectedEndDate);
		}

		selection = builder.toString();
		
	}

	/**
	 * Keeps the sticky header in step with the Header column of the first visible row, and only
	 * while the adapter has headers enabled.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (adapter == null || !adapter.isHeaderEnabled()) {
			return;
		}

		if (visibleItemCount > 0) {
			try {
				Cursor c = (Cursor) adapter.getItem(firstVisibleItem);

				String header = c.getString(c.getColumnIndex("Header"));
				if (!headerView.getText().toString().equals(header)) {
					setHeaderText(header);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Called when the adapter reports a favourite change. It reloads when the list shows
	 * favourites only, or when the per-type favourites-count setting is 1 for Event, Item, Vendor
	 * or Sponsor lists.
	 */
	public void refreshOnFavorites()
	{
		boolean needRefresh = listener.getListModel().favoritesOnly
			|| getItemType() == DataType.Event && getSettings().getInt("FavoritesCountEventsEnabled", 0) == 1
			|| getItemType() == DataType.Item && getSettings().getInt("FavoritesCountItemsEnabled", 0) == 1
			|| getItemType() == DataType.Vendor && getSettings().getInt("FavoritesCountVendorsEnabled", 0) == 1
			|| getItemType() == DataType.Sponsor && getSettings().getInt("FavoritesCountSponsorsEnabled", 0) == 1;
		
		if (needRefresh)
			reloadData();
	}
	
	/**
	 * Null or empty text hides the header instead of showing a blank bar.
	 */
	public void setHeaderText(String text) {
		headerView.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(text)) {
			headerView.setText(text);
			headerView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Selection and sort are evaluated when the loader is created, which is why reloadData
	 * restarts loader 0 instead of reusing it. Loader 1 sends raw SQL over TimeIntervals as the
	 * selection to the SQL URI. Any other id, or id 1 on a non-Event list, returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		Loader<Cursor> loader = null;
		
		if(id == 0)
		{
			loader = new CursorLoader(
				getActivity(), 
				Uri.parse(listUri), 
				projection,
				buildSelection(), 
				null, 
				getSortClause()
			);
		}
		else if(id == 1 && itemType == DataType.Event)
		{
			StringBuilder builder = new StringBuilder();

			builder.append("SELECT DISTINCT TI._id AS _id, TI.Name AS Name, ")
				.append("TI.StartDate AS StartDate, TI.EndDate AS EndDate, ")
				.append("TI.StartDate AS SortID ")
				.append("FROM TimeIntervals TI WHERE TI.InstanceID = ")
				.append(instanceId);

			int hidePastEvents = getSettings().getInt("HidePastEvents", -1);
			// Hides intervals that ended more than HidePastEventsInterval seconds ago (one day by
			// default). At 1,000,000 s that gives EndDate >= 913600.
			if(hidePastEvents == 1)
			{
				Date date = new Date();
				builder.append(" AND ");
				builder.append("TI.EndDate >= ");
				builder.append(Integer.toString((int)((date.getTime()/1000) - getSettings().getInt("HidePastEventsInterval", 24*60*60))));
			}

			builder.append(" ORDER BY SortID");

			Resources res = getActivity().getResources();

			String uri = String.format(res.getString(R.string.sql_uri), getActivity().getPackageName());
			loader = new CursorLoader(getActivity(), Uri.parse(uri), null, builder.toString(), null, null);
		}
		
		return loader;
	}
	
	/**
	 * For loader 0 it stores the first row's id in selectedId and scans Header only until it finds
	 * the first non-empty value. When every value is empty it turns headers off; otherwise it
	 * shows the first row's header. It then rewinds the cursor before swapping it in.
	 */
	public void handleLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		switch (loader.getId())
		{
			case 0:
				if(data.moveToFirst())
				{
					selectedId = data.getLong(data.getColumnIndex("_id"));
					
					if(headerEnabled)
					{
						String header = data.getString(data.getColumnIndex("Header"));
						boolean headerEmpty = true;
						do {
							String h = data.getString(data.getColumnIndex("Header"));
							if (!TextUtils.isEmpty(h))
								headerEmpty = false;
						} while (data.moveToNext() && headerEmpty);
						
						if(headerEmpty)
						{
							adapter.disableHeader();
						}
						else
						{
							adapter.enableHeaderColumn("Header");
							setHeaderText(header);
						}
						
						data.moveToFirst();
					}
				}
				
				ViewTreeObserver vto = getListView().getViewTreeObserver(); 
				if (vto.isAlive())
				{
					// A one-shot layout listener that removes itself (through the older method
					// name below API 16), then asks the header container to lay out again and
					// refreshes the rows after the new data is drawn.
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				        @SuppressLint("NewApi")
						@Override
				        public void onGlobalLayout() {
				            if(Build.VERSION.SDK_INT < 16) {
				            	getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				            } else {
				            	getListView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				            }
				            
				            ((View)headerControl.getParent()).requestLayout();
				            adapter.notifyDataSetChanged();
				        }
				    });
				}
				
				adapter.swapCursor(data);
				
				// The reveal is animated only when the fragment is resumed.
				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}
				break;
			// Builds synthetic slider rows in front of the real intervals: "Coming Up" (-2) when a
			// pre-duration is set and not hidden, and "All" (-1) unless HideShowAll is set. The
			// rows are merged only when the query returned at least one interval.
			case 1:
				final MatrixCursor mc = new MatrixCursor(
					new String[] {
						"_id",
						"Name",
						"StartDate",
						"EndDate",
						"SortID"
					}
				);

				if(comingPreDuration > 0 && !LowerCasePreferences.hasFlag(typeKey, ListOptions.HideComingUp))
				{
					mc.addRow(new Object[] {
							-2,
							"Coming Up",
							-2,
							0,
							-2
						}
					);
				}

				if(!LowerCasePreferences.hasFlag(typeKey, ListOptions.HideShowAll))
				{
					mc.addRow(new Object[] { 
							-1, 
							"All", 
							-1, 
							0, 
							-1 
						}
					);
				}
				
				Cursor cursor = mc;
				if(data.getCount() >= 1)
				{
					cursor = new MergeCursor(new Cursor[] {mc, data});
				}
				
				// Pick the first interval when none is selected yet and "All" is hidden
				boolean hasNoPreference = (listener.getAdIntervalId() == -1);
				// With no stored interval and "All" hidden, the first real interval is chosen, or
				// else the first synthetic row. Otherwise the stored id must appear in the
				// combined rows; for example, with no preference (-1) the "All" row matches. When
				// nothing matches, the first real interval is used, and with none the stored id
				// stays.
				if(hasNoPreference && LowerCasePreferences.hasFlag(typeKey, ListOptions.HideShowAll))
				{
					if (data.moveToFirst() && data.getCount() > 0) 
					{
						listener.setAdIntervalId((int) data.getLong(data.getColumnIndex("_id")));
					} 
					else if (cursor.moveToFirst() && cursor.getCount() > 0) 
					{
						listener.setAdIntervalId((int) cursor.getLong(cursor.getColumnIndex("_id")));
					}
				}
				else if(cursor.moveToFirst())
				{
					boolean found = false;
					do {
						if (cursor.getLong(cursor.getColumnIndex("_id")) == listener.getAdIntervalId()) 
						{
							found = true;
						}
					} while (!found && cursor.moveToNext());

					if (!found && data.moveToFirst()) 
					{
						listener.setAdIntervalId((int) data
							.getLong(data.getColumnIndex("_id"))
						);
					}
				}
				
				// The slider shows the chosen interval, its start and end dates become the date
				// clause, and loader 0 is restarted with it.
				dateSlider.populateButtons(cursor, listener.getAdIntervalId(), getSettings());
				updateDateFilter(listener.getAdIntervalId(), dateSlider.getCurrentStartDate(), dateSlider.getCurrentEndDate());
				reloadData();
				break;
		}
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) 
	{
		// The raw LoaderCallbacks interface delivers an Object, cast here to the Cursor both
		// loaders produce.
		handleLoadFinished(loader, (Cursor) data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor whichever loader is reset.
		adapter.swapCursor((Cursor) null);
	}

	/**
	 * Changes the empty text the list uses; it reloads only when refresh is true.
	 */
	public void setFiltered(boolean filtered, boolean refresh) {
		this.filtered = filtered;
		updateEmptyText();
		
		if (refresh) {
			reloadData();
		}
	}

	/**
	 * Stores the chosen interval through the host so it survives the next interval load, then
	 * rebuilds the date clause and reloads.
	 */
	private DateSliderView.DateSelectedListener dateSliderListener = new DateSliderView.DateSelectedListener() {
		@Override
		public void onDateSelected(View view, long selectedId, long startDate, long endDate) {
			listener.setAdIntervalId((int) selectedId);
			updateDateFilter(selectedId, startDate, endDate);
			updateEmptyText();
			reloadData();
		}
	};

	/**
	 * The gutter flag is applied only to Event lists, and any favourite change in a row runs
	 * refreshOnFavorites.
	 */
	protected DataListAdapter createAdapter() {
		DataListAdapter adapter = new DataListAdapter(
				getActivity(), 
				getSettings(),
				((BaseFragmentActivity)getActivity()).getSkinPathFormat(),
				getItemType(), 
				getListId(),
				((DataListActivity)getActivity()).getInstanceId());

		if (getItemType() == DataType.Event) {
			adapter.setGutterEnabled(LowerCasePreferences.hasFlagFor(getItemType(), getListId(), ListOptions.GutterEnabled));
		}
		
		adapter.setActionListener(new ActivityContracts.DataListAdapterListener() {
			@Override
			public void onFavoritesChanged() {
				refreshOnFavorites();
			}
		});
		
		return adapter;
	}

	protected String getTypeKey() {
		return typeKey;
	}

	/**
	 * Acts only while resumed. Order of precedence: search text, then "Coming Up", then the
	 * favourites filter, then the general message.
	 */
	private void updateEmptyText() {
		if (isResumed()) {
			if(!StringUtils.isEmpty(listener.getListModel().getSearchText())) {
				setEmptyText(searchEmptyText);
			} else {
				if (comingUp) {
					setEmptyText(comingUpEmptyText);
				} else if (filtered) {
					setEmptyText(favoritesEmptyText);
				} else {
					setEmptyText(emptyText);
				}
			}
		}
	}
	
	/**
	 * Replaces sortClause only when the matching social flag is enabled, and reloads in every
	 * case. A sort order chosen in the SearchFilter still takes precedence in getSortClause.
	 */
	public void applySort(SocialType type) {
		Resources r = getResources();
		switch (type) {
			case FAVORITES:
				if (LowerCasePreferences.hasFlagFor(getItemType(), getListId(), SocialFlags.TotalFavoritesEnabled)) {
					sortClause = r.getString(R.string.total_favorites_desc_sort);
				}
				break;
			case AVERAGERATING:
				if (LowerCasePreferences.hasFlagFor(getItemType(), getListId(), SocialFlags.AvgRatingEnabled)) {
					sortClause = r.getString(R.string.avg_rating_desc_sort);
				}
				break;
			case VOTES:
				if (LowerCasePreferences.hasFlagFor(getItemType(), getListId(), SocialFlags.TotalVotesEnabled)) {
					sortClause = r.getString(R.string.total_votes_desc_sort);
				}
				break;
			default:
				break;
		}
		
		reloadData();
	}
	
	/**
	 * The filter's sort order wins when its social flag is enabled; Event lists get their own
	 * resource, so VOTES on an Event list returns events_total_votes_desc_sort. Otherwise, or with
	 * no filter, it falls back to sortClause.
	 */
	public String getSortClause() {
		SearchFilter filter = listener.getListModel();
		if (filter != null) {
			Resources r = getResources();
			switch (filter.getSortOrder()) {
				case FAVORITES:
					if (LowerCasePreferences.hasFlagFor(getItemType(), getListId(), SocialFlags.TotalFavoritesEnabled)) {
						return getItemType() == DataType.Event ? r.getString(R.string.events_total_favorites_sort) : r.getString(R.string.total_favorites_desc_sort);
					}
					break;
				case AVERAGERATING:
					if (LowerCasePreferences.hasFlagFor(getItemType(), getListId(), SocialFlags.AvgRatingEnabled)) {
						return getItemType() == DataType.Event ? r.getString(R.string.events_rating_desc_sort) : r.getString(R.string.avg_rating_desc_sort);
					}
					break;
				case VOTES:
					if (LowerCasePreferences.hasFlagFor(getItemType(), getListId(), SocialFlags.TotalVotesEnabled)) {
						return getItemType() == DataType.Event ? r.getString(R.string.events_total_votes_desc_sort) : r.getString(R.string.total_votes_desc_sort);
					}
					break;
				case NONE:
					return sortClause;
				default:
					break;
			}
		}
		
		return sortClause;
	}

	/**
	 * Reads an optional social sort code from the launching intent; -1 or missing extras leave the
	 * default sort.
	 */
	protected void applyCustomSort() {
		if (getActivity().getIntent().getExtras() != null) {
			int customSort = getActivity().getIntent().getExtras().getInt("com.dradetia.customSort", -1);
			if(customSort != -1) {
				applySort(SocialType.fromCode(customSort));
			}
		}
	}

	/**
	 * Active filter text appears only when filtering outside favourites and ephemeral modes, and
	 * the top container stays visible only when the filter merely sorts. Otherwise the bar is
	 * cleared and the container hidden only in favourites mode. Sorted lists drop the gutter.
	 */
	public void applyFilterState(SearchFilter filter) 
	{
		if (filter.isFiltering() && !filter.getFavoritesMode() && !filter.isEphemeral()) 
		{
			filterBar.showText(filter.toString());
			if (filter.isSortedOnly()) 
			{
				headerControl.setTopContainerVisibility(View.VISIBLE);
			}
			else
			{
				headerControl.setTopContainerVisibility(View.GONE);
			}
		} else {
			filterBar.clearFilter();
			if (filter.getFavoritesMode()) {
				headerControl.setTopContainerVisibility(View.GONE);
			} else {
				headerControl.setTopContainerVisibility(View.VISIBLE);
			}
		}
		
		if (filter.isSorted()) {
			adapter.setGutterEnabled(false);
		} else {
			adapter.setGutterEnabled(LowerCasePreferences.hasFlagFor(getItemType(), getListId(), ListOptions.GutterEnabled));
		}
		
		// Unboxes favoritesOnly, so the filter must have it set.
		adapter.setUnfavoriteNotify(filter.favoritesOnly.booleanValue());
		reloadData();
	}

	/**
	 * Clearing and opening the filter are handled by the host activity.
	 */
	@Override
	public void onClearClicked() {
		((DataListActivity) getActivity()).onSearchCleared();
	}

	@Override
	public void onTextClicked() {
		((DataListActivity) getActivity()).showFilterDialog();
	}

	public DataType getItemType() {
		return itemType;
	}

	/**
	 * Set by configure together with the list id and parent fields below.
	 */
	protected void setItemType(DataType itemType) {
		this.itemType = itemType;
	}

	public int getListId() {
		return listId;
	}

	protected void setListId(int listId) {
		this.listId = listId;
	}

	public DataType getParentType() {
		return parentType;
	}

	protected void setParentType(DataType parentType) {
		this.parentType = parentType;
	}

	public long getParentId() {
		return parentId;
	}

	protected void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
