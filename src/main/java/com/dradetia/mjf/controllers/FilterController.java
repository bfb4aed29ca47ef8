/*
 * Builds a dialog where the user narrows a list view: a favorites-only checkbox, sort buttons and
 * lists of locations, tags or feeds. The location, tag and feed lists are loaded with SQL run
 * through the content resolver. The constructor inflates the layout, resolves the content type and
 * filter state, then setupFilters builds each section. Every checkbox row reports taps through
 * onItemClick with an integer code (1000 to 1006), and the handlers copy the choice into the
 * shared SearchFilter while keeping each "all" row in step with its items. Done calls save() then
 * dismisses and notifies a host context that implements FilterDismissListener; tapping the parent
 * area cancels, which calls load() on the state instead of save().
 */
package com.dradetia.mjf.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.enums.SocialType;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.models.SearchFilter;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.CheckBoxListItemView;
import com.dradetia.mjf.views.GenericButton;

import java.util.ArrayList;
import java.util.List;

public class FilterController extends BaseDialogController implements CheckBoxListItemView.CheckBoxListener {	
	// Interface
	public interface FilterDismissListener {
		public void onFilterDismissed();
	}
	
	/**
	 * One listener is shared by all four sort buttons: it clears every selection, then marks only
	 * the tapped button and stores the matching sort order, so exactly one button ends up selected
	 * after a tap.
	 */
	private View.OnClickListener sortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			alphaSortButton.setSelected(false);
			favSortButton.setSelected(false);
			ratingsSortButton.setSelected(false);
			votesSortButton.setSelected(false);
			
			if (view == alphaSortButton) {
				alphaSortButton.setSelected(true);
				filterState.sortOrder = SocialType.NONE;
			} else if (view == favSortButton) {
				favSortButton.setSelected(true);
				filterState.sortOrder = SocialType.FAVORITES;
			} else if (view == ratingsSortButton) {
				ratingsSortButton.setSelected(true);
				filterState.sortOrder = SocialType.AVERAGERATING;
			} else if (view == votesSortButton) {
				votesSortButton.setSelected(true);
				filterState.sortOrder = SocialType.VOTES;
			}
		}		
	};
	
	/**
	 * Selection state shared by every handler; either the caller's object or a new one built from
	 * settings, and persisted only when Done calls save().
	 */
	private SearchFilter filterState;
	
	/**
	 * Identifies the list, group or data-type index being filtered; it feeds the settings prefix,
	 * flag lookups and the WHERE clauses of the tag and feed queries.
	 */
	private int itemId;
	/**
	 * Settings prefix from DataType.getSettingPrefix; the code compares it with "Event" and
	 * "Feeds" to decide which sections to build.
	 */
	private String contentType;
	/**
	 * Rows whose InstanceID equals this value or 0 are included by every query.
	 */
	private long instanceId;
	
	private FrameLayout favoritesContainer;
	private RelativeLayout sortButtonContainer;
	private LinearLayout locationsContainer;
	private FrameLayout selectAllLocationsContainer;
	private LinearLayout locationListContainer;
	private LinearLayout tagsContainer;
	private FrameLayout selectAllTagsContainer;
	private LinearLayout tagListContainer;
	private LinearLayout feedsContainer;
	private FrameLayout selectAllFeedsContainer;
	private LinearLayout feedListContainer;
	/**
	 * Text colour applied to every sort button, parsed once per button.
	 */
	private String textColor;
	
	private CheckBoxListItemView favoritesCheckBox;
	private GenericButton alphaSortButton;
	private GenericButton favSortButton;
	private GenericButton ratingsSortButton;
	private GenericButton votesSortButton;
	private CheckBoxListItemView allLocationsCheckBox;
	/**
	 * Filled in cursor order while the lists are built; the handlers walk these lists, and the
	 * "all" sync compares their size with the size of the matching selection list.
	 */
	private List<CheckBoxListItemView> locationCheckBoxes;
	private CheckBoxListItemView allTagsCheckBox;
	private List<CheckBoxListItemView> tagCheckBoxes;
	private CheckBoxListItemView allFeedsCheckBox;
	private List<CheckBoxListItemView> feedCheckBoxes;
		
	public FilterController(Context context, DataType filter, int itemId, LowerCasePreferences settings, String skin, SearchFilter filterState) {
		this(context, filter, itemId, settings, skin, Instance.getSelectedInstanceId(settings), filterState);
	}
	
	/**
	 * Order matters here: the layout must be inflated before any findViewById, and skinPathPattern
	 * and filterState must be set before setupFilters, because each bind uses both.
	 */
	public FilterController(Context context, DataType filter, int itemId, LowerCasePreferences settings, String skin, long instanceId, SearchFilter filterState) {
		super(context, filter, settings, skin, "Filter");
		
		RelativeLayout body = (RelativeLayout) findViewById(R.id.body);		
		LayoutInflater.from(this.context).inflate(R.layout.filter_controller, body, true);
		
		this.itemId = itemId;
		// The prefix both keys the settings read by SearchFilter and decides which filter sections
		// appear.
		this.contentType = DataType.getSettingPrefix(filter, itemId);
		this.instanceId = instanceId;
		
		locationCheckBoxes = new ArrayList<CheckBoxListItemView>();
		tagCheckBoxes = new ArrayList<CheckBoxListItemView>();
		feedCheckBoxes = new ArrayList<CheckBoxListItemView>();
		
		// Produces a format pattern whose %1$s is later replaced by an image file name; for skin
		// "dark" the result ends in "/skins/dark/%1$s", and "button_sort_on.png" fills the
		// placeholder.
		skinPathPattern = new StringBuilder(StorageUtils.getDirectory(this.context, "skins", false, true).getPath()).append('/').append(skin).append("/%1$s").toString();
		textColor = "#ffffff";
		
		// With no state passed in, a fresh SearchFilter is built from settings for this content
		// type.
		if (filterState == null) {
			this.filterState = new SearchFilter(settings, this.contentType);
		} else {
			this.filterState = filterState;
		}
		
		setupFilters();
	}
	
	private void setupFilters() {
		setupFavoritesFilter();
		// For events in landscape the sort section is not set up, so the four button fields stay
		// null and sortClickListener is never attached.
		if (!(contentType.equals("Event") && context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)) {
			setupSortButtons();	
		}
		setupLocationFilter();
		setupTagFilter();
		setupFeedFilter();
	}
	
	private void setupFavoritesFilter() {
		favoritesContainer = (FrameLayout) findViewById(R.id.show_fav_container);
		// The row is added only when the favorites flag is set for this data type and item;
		// otherwise favoritesCheckBox stays null and code 1004 can never fire. The label reads
		// "Bookmarks" for events and "Favorites" for all other types.
		if (LowerCasePreferences.hasFlagFor(getFilter(), itemId, SocialFlags.FavoritesEnabled)) {
			favoritesContainer.setVisibility(View.VISIBLE);
			favoritesCheckBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
			
			// 1004: favorites item
			favoritesCheckBox.bindCheckBox(
					FilterController.this,
					Integer.valueOf(1004),
					skinPathPattern,
					filterState.favoritesOnly,
					getFilter() == DataType.Event ? "Only show My Bookmarks" : "Only show My Favorites",
					false
					);
			favoritesContainer.addView(favoritesCheckBox);
		} 
	}
	
	private void setupSortButtons() {
		sortButtonContainer = (RelativeLayout) findViewById(R.id.sort_button_container);
		alphaSortButton = (GenericButton) findViewById(R.id.alpha_sort_btn);
		favSortButton = (GenericButton) findViewById(R.id.fav_sort_btn);
		ratingsSortButton = (GenericButton) findViewById(R.id.ratings_sort_btn);
		votesSortButton = (GenericButton) findViewById(R.id.votes_sort_btn);
		
		// Each flag controls one button's visibility; the alphabetical button has no flag and is
		// shown whenever the section is.
		boolean favEnabled = LowerCasePreferences.hasFlagFor(getFilter(), itemId, SocialFlags.TotalFavoritesEnabled);
		boolean ratingEnabled = LowerCasePreferences.hasFlagFor(getFilter(), itemId, SocialFlags.AvgRatingEnabled);
		boolean votingEnabled = LowerCasePreferences.hasFlagFor(getFilter(), itemId, SocialFlags.TotalVotesEnabled);
		
		// The section is made visible only if at least one social sort is enabled, but all four
		// buttons are styled from the same pair of skin images either way.
		if (favEnabled || ratingEnabled || votingEnabled) {
			sortButtonContainer.setVisibility(View.VISIBLE);
			
			alphaSortButton.setTextColor(ColorUtils.parseColor(textColor));
			alphaSortButton.setStateDrawables(
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_off.png")), 
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_on.png"))
					);
			// For events the alphabetical option is relabelled "Date", while it still stores
			// SocialType.NONE.
			if (contentType.equals("Event")) {
				alphaSortButton.setText("Date");
			}
			
			if (favEnabled) { favSortButton.setVisibility(View.VISIBLE); }
			favSortButton.setTextColor(ColorUtils.parseColor(textColor));
			favSortButton.setStateDrawables(
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_off.png")), 
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_on.png"))
					);

			if (ratingEnabled) { ratingsSortButton.setVisibility(View.VISIBLE); }
			ratingsSortButton.setTextColor(ColorUtils.parseColor(textColor));
			ratingsSortButton.setStateDrawables(
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_off.png")), 
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_on.png"))
					);
			
			if (votingEnabled) { votesSortButton.setVisibility(View.VISIBLE); }
			votesSortButton.setTextColor(ColorUtils.parseColor(textColor));
			votesSortButton.setStateDrawables(
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_off.png")), 
					new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_sort_on.png"))
					);
			
			// Any sort order other than favorites, rating or votes, including NONE, falls through
			// to selecting the alphabetical button.
			if (filterState.sortOrder ==  SocialType.FAVORITES) {
				favSortButton.setSelected(true);
			} else if (filterState.sortOrder ==  SocialType.AVERAGERATING) {
				ratingsSortButton.setSelected(true);
			} else if (filterState.sortOrder == SocialType.VOTES) {
				votesSortButton.setSelected(true);
			} else {
				alphaSortButton.setSelected(true);
			}
		}
		// Listeners are attached even when the section stays hidden, since the buttons exist in
		// the inflated layout.
		setSortListeners();
	}
	
	private void setupLocationFilter() {
		// Locations are offered only for events, and only when the content type has the location
		// flag set.
		boolean filterByLocation = LowerCasePreferences.hasFlag(contentType, ListOptions.FilterByLocationEnabled);
		if (filterByLocation && contentType.equals("Event")) {

			locationsContainer = (LinearLayout) findViewById(R.id.locations_container);
			selectAllLocationsContainer = (FrameLayout) findViewById(R.id.select_all_locations_container);
			locationListContainer = (LinearLayout) findViewById(R.id.location_list_container);

			Cursor locationsCursor = queryLocations();
			// A null cursor or one with no rows leaves the section hidden and builds no rows.
			if (locationsCursor != null && locationsCursor.moveToFirst()) {
				locationsContainer.setVisibility(View.VISIBLE);

				// 1000: "all locations" item
				allLocationsCheckBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
				allLocationsCheckBox.bindCheckBox(
						FilterController.this,
						Integer.valueOf(1000), 
						skinPathPattern,  
						filterState.allLocations,
						context.getResources().getString(R.string.dialog_all_locations_label),
						false);
				selectAllLocationsContainer.addView(allLocationsCheckBox);

				// 1001: single location item
				do {
					// One row per cursor row, holding a FilterItem made from the _id and Name
					// columns; membership checks use the list's contains(), so matching depends on
					// FilterItem's equality.
					com.dradetia.mjf.models.FilterItem location = new com.dradetia.mjf.models.FilterItem();
					location.id = locationsCursor.getInt(locationsCursor.getColumnIndex("_id"));
					location.name = locationsCursor.getString(locationsCursor.getColumnIndex("Name"));

					CheckBoxListItemView checkBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);

					// When "all" is on, every row is checked and any location not yet in the state
					// is added, so the selection matches the full list.
					if (filterState.allLocations) {
						checkBox.bindCheckBox(
								FilterController.this, 
								Integer.valueOf(1001), 
								skinPathPattern, 
								true, 
								location.name, 
								true
								);
						if (!filterState.locations.contains(location)) {
							filterState.locations.add(location);
						}
					} else {
						if (filterState.locations.contains(location)) {
							checkBox.bindCheckBox(
									FilterController.this, 
									Integer.valueOf(1001), 
									skinPathPattern, 
									true, 
									location.name,
									true
									);
						} else {
							checkBox.bindCheckBox(
									FilterController.this, 
									Integer.valueOf(1001), 
									skinPathPattern, 
									false, 
									location.name, 
									true
									);
						}	
					}
					checkBox.setFilterObject(location);
					locationListContainer.addView(checkBox);
					locationCheckBoxes.add(checkBox);
				} while(locationsCursor.moveToNext());
			} 
			// The cursor is closed whether or not it had rows.
			if (locationsCursor != null) {
				locationsCursor.close();
			}
		} 
	}
	
	private void setupTagFilter() {
		boolean filterByCategories = LowerCasePreferences.hasFlag(contentType, ListOptions.FilterByCategoriesEnabled);
		// Tags are built for any content type with the categories flag, not only events.
		if (filterByCategories) {

			tagsContainer = (LinearLayout) findViewById(R.id.tags_container);
			selectAllTagsContainer = (FrameLayout) findViewById(R.id.select_all_tags_container);
			tagListContainer = (LinearLayout) findViewById(R.id.tag_list_container);
			Cursor tagsCursor = queryTags();
			// As with locations, an empty result leaves the tag section hidden.
			if (tagsCursor.moveToFirst()) {
				tagsContainer.setVisibility(View.VISIBLE);
				
				// 1002: "all tags" item
				allTagsCheckBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
				allTagsCheckBox.bindCheckBox(
						FilterController.this, 
						Integer.valueOf(1002), 
						skinPathPattern, 
						filterState.allTags,  
						context.getResources().getString(R.string.dialog_all_tags_label),
						false);
				selectAllTagsContainer.addView(allTagsCheckBox);
				
				// 1003: single tag item
				do {
					com.dradetia.mjf.models.FilterItem tag = new com.dradetia.mjf.models.FilterItem();
					tag.id = tagsCursor.getInt(tagsCursor.getColumnIndex("_id"));
					tag.name = tagsCursor.getString(tagsCursor.getColumnIndex("Name"));
					
					CheckBoxListItemView checkBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
					
					// Same rule as locations: "all" checks every row and fills in any missing tag,
					// otherwise each row's state follows the saved selection.
					if (filterState.allTags) {
						checkBox.bindCheckBox(
								FilterController.this, 
								Integer.valueOf(1003), 
								skinPathPattern, 
								true , 
								tag.name, 
								true
								);
						if (!filterState.tags.contains(tag)) {
							filterState.tags.add(tag);
						}
					} else {
						if (filterState.tags.contains(tag)) {
							checkBox.bindCheckBox(
									FilterController.this, 
									Integer.valueOf(1003), 
									skinPathPattern, 
									true, 
									tag.name, 
									true
									);
						} else {
							checkBox.bindCheckBox(
									FilterController.this, 
									Integer.valueOf(1003), 
									skinPathPattern, 
									false, 
									tag.name, 
									true
									);
						}
					}
					checkBox.setFilterObject(tag);
					tagListContainer.addView(checkBox);
					tagCheckBoxes.add(checkBox);
				} while(tagsCursor.moveToNext());	
			}
			// Closed after the loop, including when no rows were returned.
			tagsCursor.close();
		}
	}
	
	public void setupFeedFilter() {
		// Feeds are radio rows rather than checkboxes and appear only for the "Feeds" content
		// type.
		if (contentType.equals("Feeds")) {
			feedsContainer = (LinearLayout) findViewById(R.id.feeds_container);
			selectAllFeedsContainer = (FrameLayout) findViewById(R.id.select_all_feeds_container);
			feedListContainer = (LinearLayout) findViewById(R.id.feed_list_container);
			
			Cursor feedsCursor = queryFeeds();
			if (feedsCursor.moveToFirst()) {
				feedsContainer.setVisibility(View.VISIBLE);
				
				// 1005: "all feeds" item; radio states 1101 selected, 1102 unselected, 1103 removed
				allFeedsCheckBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
				// The "all" row starts selected or unselected from allCategories.
				if (filterState.allCategories) {
					allFeedsCheckBox.bindRadioButton(
							FilterController.this,
							Integer.valueOf(1005),
							skinPathPattern,
							1101,
							context.getResources().getString(R.string.dialog_all_feeds_label),
							false
							);
				} else {
					allFeedsCheckBox.bindRadioButton(
							FilterController.this,
							Integer.valueOf(1005),
							skinPathPattern,
							1102,
							context.getResources().getString(R.string.dialog_all_feeds_label),
							false
							);
				}
				selectAllFeedsContainer.addView(allFeedsCheckBox);
				
				// 1006: single feed item
				do {
					com.dradetia.mjf.models.FilterItem feed = new com.dradetia.mjf.models.FilterItem();
					feed.id = feedsCursor.getInt(feedsCursor.getColumnIndex("_id"));
					feed.name = feedsCursor.getString(feedsCursor.getColumnIndex("Name"));
					
					CheckBoxListItemView checkBox = (CheckBoxListItemView) View.inflate(getContext(), R.layout.checkbox_list_item, null);
					
					// With "all" selected, each feed row is put in the removed state and every
					// feed is added to the categories list.
					if (filterState.allCategories) {
						checkBox.bindRadioButton(
								FilterController.this, 
								Integer.valueOf(1006), 
								skinPathPattern, 
								1103, 
								feed.name, 
								true
								);
						if (!filterState.categories.contains(feed)) {
							filterState.categories.add(feed);
						}
					} else {
						if (filterState.categories.contains(feed)) {
							checkBox.bindRadioButton(
									FilterController.this, 
									Integer.valueOf(1006), 
									skinPathPattern, 
									1101, 
									feed.name, 
									true
									);
						} else {
							checkBox.bindRadioButton(
									FilterController.this, 
									Integer.valueOf(1006), 
									skinPathPattern, 
									1102, 
									feed.name, 
									true
									);
						}
					}
					checkBox.setFilterObject(feed);
					feedListContainer.addView(checkBox);
					feedCheckBoxes.add(checkBox);
				} while(feedsCursor.moveToNext());
			}
			feedsCursor.close();
		} 
	}
	
	/**
	 * Build the SQL string.
	 */
	public static String buildLocationsQuery(long instanceId, String contentType) {
		
		// Builds the query as plain text, with the instance id appended straight into the WHERE
		// clause.
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT DISTINCT L._id as _id, L.Name AS Name, L.SortID AS SortID FROM Locations L");
		if (contentType.equals("Event")) {
			// For events, the join keeps only locations that at least one event refers to, and
			// DISTINCT removes the duplicates the join produces.
			query.append(" INNER JOIN Events E ON L._id == E.LocationID");
		}
		// For instanceId 7 this yields "WHERE (L.InstanceID = 7 OR L.InstanceID = 0)", so rows
		// shared across instances are included too.
		query.append(" WHERE (L.InstanceID = ").append(instanceId);
		query.append(" OR L.InstanceID = 0)");
		query.append(" ORDER BY SortID, Name");
		
		return query.toString();
	}
	
	/**
	 * Lookup all locations of the current instance.
	 */
	private Cursor queryLocations() {
		
		// The raw SQL goes in the selection argument with a null projection; the URI comes from
		// the sql_uri string resource formatted with the package name.
		String query = buildLocationsQuery(instanceId, contentType);
		Log.v("SQL Locations", query);
		
		return context.getContentResolver().query(
				Uri.parse(String.format(context.getResources().getString(R.string.sql_uri), context.getPackageName())), 
				null, 
				query, 
				null, 
				null
				);
	}
	
	/**
	 * Lookup all tags for this list.
	 */
	private Cursor queryTags() {
		
		// The joined table comes from the data type, and tags are reached through TagAssociations
		// whose ParentId points at rows of that table.
		String tableName = AppHelper.getTableName(getFilter());
		String filterColumn;
		
		// Lists select their rows by ListNumber; every other type uses DataTypeIndex.
		if (getFilter() == DataType.List) {
			filterColumn = "ListNumber";
		} else {
			filterColumn = "DataTypeIndex";
		}
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT DISTINCT");
		query.append(" T._id as _id, T.Name AS Name, TA.SortId AS SortID FROM Tags T");
		query.append(" JOIN TagAssociations TA ON T._id = TA.TagId");
		query.append(" JOIN ").append(tableName).append(" ON");
		query.append(" TA.ParentId = ").append(tableName).append("._id");
		query.append(AppHelper.getInstancesJoin(getFilter()));
		query.append(" WHERE (InstanceId = ").append(instanceId);
		query.append(" OR InstanceId = 0)");
		query.append(" AND TA.ParentType = ");
		
		// Events configured with the UseItemInfo option match tags stored under the Item type code
		// instead of the Event code.
		if (getFilter() == DataType.Event && LowerCasePreferences.hasFlagFor(DataType.Event, itemId, ListOptions.UseItemInfo)) {
			query.append(DataType.Item.getCode());
		} else {
			query.append(getFilter().getCode());
		}
		
		// The parent rows are those for this item or for 0; for a list with itemId 3 this reads
		// "ListNumber = 3 OR ListNumber = 0" inside the IN subquery.
		query.append(" AND TA.ParentId IN (SELECT _id FROM ").append(tableName).append(" WHERE ");
		query.append(filterColumn).append(" = ").append(itemId);
		
		query.append(" OR ").append(filterColumn).append(" = ").append(0).append(")");;
		query.append(" ORDER BY SortID, Name");
		
		Log.v("SQL Tags", query.toString());
		return context.getContentResolver().query(
				Uri.parse(String.format(context.getResources().getString(R.string.sql_uri), context.getPackageName())), 
				null, 
				query.toString(), 
				null, 
				null
				);
	}
	
	/**
	 * Lookup all feeds of this feed group.
	 */
	private Cursor queryFeeds() {
		
		// Feeds of one group, with the group id compared as a quoted literal, for this instance or
		// instance 0, ordered by SortID.
		String query = "SELECT * FROM FeedinatorFeeds "
				+ "WHERE (FeedinatorFeeds.InstanceID = 0 "
				+ "OR  FeedinatorFeeds.InstanceID = " + instanceId + ") "
				+ "AND FeedinatorFeeds.FeedinatorGroupId = '" + itemId + "' "
				+ "ORDER BY FeedinatorFeeds.SortID";
				
		return context.getContentResolver().query(
				Uri.parse(String.format(context.getResources().getString(R.string.sql_uri), context.getPackageName())), 
				null, 
				query, 
				null,
				null
				);
	}

	@Override
	protected void bindCloseButton() {
		// Done calls save() before dismiss(), so the host is notified only after the state is
		// saved.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterState.save();
				dismiss();
			}
		});
	}
	
	@Override
	protected void bindParentDismiss() {
		// Tapping the area around the dialog counts as cancel, not Done.
		filterParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Requires setupSortButtons to have found the buttons; it is only called from there.
	 */
	private void setSortListeners() {
		alphaSortButton.setOnClickListener(sortClickListener);
		favSortButton.setOnClickListener(sortClickListener);
		ratingsSortButton.setOnClickListener(sortClickListener);
		votesSortButton.setOnClickListener(sortClickListener);
	}
	
	@Override
	public void onItemClick(CheckBoxListItemView os, Integer itemType) {
		// Routes by the integer given at bind time; a code not listed here is ignored.
		switch(itemType) {
			case 1000: // all locations
				handleAllLocationsChecked(os);
				break;
			case 1001: // location
				handleLocationChecked(os);
				break;
			case 1002: // all tags
				handleAllTagsChecked(os);
				break;
			case 1003: // tag
				handleTagChecked(os);
				break;
			case 1004: // favorites
				filterState.favoritesOnly = os.getCheckedState();
				break;
			case 1005: // all feeds
				handleAllFeedsChecked(os);
				break;
			case 1006: // feed
				handleFeedChecked(os);
				break;
		}
	}
	
	/**
	 * Checking adds the location if absent. Unchecking removes it only when more than one is
	 * selected; otherwise the row is forced back to checked and the dialog shakes, so at least one
	 * location always stays selected.
	 */
	private void handleLocationChecked(CheckBoxListItemView os) {
		if (os.getFilterObject() != null) {
			if (os.getCheckedState()) {
				if (!filterState.locations.contains(os.getFilterObject())) {
					filterState.locations.add(os.getFilterObject());
				}
			} else {
				if (filterState.locations.contains(os.getFilterObject()) && filterState.locations.size() > 1) {
					filterState.locations.remove(os.getFilterObject());
				} else {
					os.setCheckedState(true);	
					os.updateCheckImage();
					shakeFilterView();
				}
			}

			// Syncs the "all" row: with 4 location rows and 3 selected, the sizes differ and "all"
			// is turned off; selecting the fourth makes them equal and turns it on.
			if (filterState.locations.size() != locationCheckBoxes.size()) {
				allLocationsCheckBox.setCheckedState(false);
				allLocationsCheckBox.updateCheckImage();
				filterState.allLocations = false;
			} else {
				allLocationsCheckBox.setCheckedState(true);
				allLocationsCheckBox.updateCheckImage();
				filterState.allLocations = true;
			}
		}
	}
	
	/**
	 * Turning "all" on checks and adds every row. Turning it off clears every row, then re-checks
	 * the first one so the selection is never empty.
	 */
	private void handleAllLocationsChecked(CheckBoxListItemView os) {		
		filterState.allLocations = os.getCheckedState();
		
		if (os.getCheckedState()) {
			for (CheckBoxListItemView checkBox : locationCheckBoxes) {
				checkBox.setCheckedState(true);
				checkBox.updateCheckImage();
				if (!filterState.locations.contains(checkBox.getFilterObject())) {
					filterState.locations.add(checkBox.getFilterObject());
				}
			}
		} else {
			for (CheckBoxListItemView checkBox : locationCheckBoxes) {
				checkBox.setCheckedState(false);
				checkBox.updateCheckImage();
				filterState.locations.remove(checkBox.getFilterObject());
			}
			if (locationCheckBoxes.size() > 0) {
				// Set the first one to be checked instead
				CheckBoxListItemView first = locationCheckBoxes.get(0);
				first.setCheckedState(true);
				first.updateCheckImage();
				filterState.locations.add(first.getFilterObject());
			}
		}
	}
	
	/**
	 * Unlike locations and feeds, tags have no minimum, so unchecking the last tag leaves an empty
	 * selection.
	 */
	private void handleTagChecked(CheckBoxListItemView os) {
		if (os.getFilterObject() != null) {			
			if (os.getCheckedState()) {
				if (!filterState.tags.contains(os.getFilterObject())) {
					filterState.tags.add(os.getFilterObject());
				}
			} else {
				if (filterState.tags.contains(os.getFilterObject())) {
					filterState.tags.remove(os.getFilterObject());
				}
			}
			
			// Same size comparison as locations: "all" is on only when every tag row is in the
			// selection.
			if (filterState.tags.size() != tagCheckBoxes.size()) {
				allTagsCheckBox.setCheckedState(false);
				allTagsCheckBox.updateCheckImage();
				filterState.allTags = false;
			} else {
				allTagsCheckBox.setCheckedState(true);
				allTagsCheckBox.updateCheckImage();
				filterState.allTags = true;
			}
		}
	}
	
	/**
	 * Turning "all" off clears every tag and, unlike locations, leaves nothing selected.
	 */
	private void handleAllTagsChecked(CheckBoxListItemView os) {
		filterState.allTags = os.getCheckedState();
		
		if (os.getCheckedState()) {
			for (CheckBoxListItemView checkBox : tagCheckBoxes) {
				checkBox.setCheckedState(true);
				checkBox.updateCheckImage();
				if (!filterState.tags.contains(checkBox.getFilterObject())) {
					filterState.tags.add(checkBox.getFilterObject());
				}
			}
		} else {
			for (CheckBoxListItemView checkBox : tagCheckBoxes) {
				checkBox.setCheckedState(false);
				checkBox.updateCheckImage();
				filterState.tags.remove(checkBox.getFilterObject());
			}
		}
	}
	
	/**
	 * Feeds behave as single choice: selecting one feed deselects every other row and removes it
	 * from the categories list, leaving exactly that feed selected.
	 */
	private void handleFeedChecked(CheckBoxListItemView os) {
		if (os.getFilterObject() != null) {
			if (os.getRadioState() == 1101) {
				if (!filterState.categories.contains(os.getFilterObject())) {
					filterState.categories.add(os.getFilterObject());
				}
				
				// Rows are matched by object reference, so only the tapped row's own FilterItem is
				// kept.
				for (CheckBoxListItemView checkBox : feedCheckBoxes) {
					if (os.getFilterObject() != checkBox.getFilterObject()) {
						checkBox.setRadioState(1102);
						checkBox.updateRadioImage(1102);
						filterState.categories.remove(checkBox.getFilterObject());
					}
				}
				
			} else {
				// Deselecting the only selected feed is refused: the row goes back to selected and
				// the dialog shakes.
				if (filterState.categories.contains(os.getFilterObject()) && filterState.categories.size() == 1) {	
					os.setRadioState(1101);	
					os.updateRadioImage(1101);
					shakeFilterView();
				}
			}

			// Since one feed stays selected after a tap, "all" turns on only when the group has
			// exactly one feed; with three feeds, 1 != 3 keeps it off.
			if (filterState.categories.size() != feedCheckBoxes.size()) {
				allFeedsCheckBox.setRadioState(1102);
				allFeedsCheckBox.updateRadioImage(1102);
				filterState.allCategories = false;
			} else {
				allFeedsCheckBox.setRadioState(1101);
				allFeedsCheckBox.updateRadioImage(1101);
				filterState.allCategories = true;
			}
		}
	}
	
	private void handleAllFeedsChecked(CheckBoxListItemView os) {
		// Toggle the checked state if a user clicks the button.
		if (os.getRadioState() == 1101) {
			filterState.allCategories = true;
		} else {
			filterState.allCategories = false;
		}

		// "All" puts every feed row in the removed state and adds all feeds; otherwise every feed
		// is cleared and the first is selected, as for locations.
		if (filterState.allCategories) {
			for (CheckBoxListItemView checkBox : feedCheckBoxes) {
				checkBox.setRadioState(1103);
				checkBox.updateRadioImage(1103);
				if (!filterState.categories.contains(checkBox.getFilterObject())) {
					filterState.categories.add(checkBox.getFilterObject());
				}
			}
		} else {

			for (CheckBoxListItemView checkBox : feedCheckBoxes) {
				checkBox.setRadioState(1102);
				checkBox.updateRadioImage(1102);
				filterState.categories.remove(checkBox.getFilterObject());
			}
			
			if (feedCheckBoxes.size() > 0) {
				// Set the first one to be checked instead
				CheckBoxListItemView first = feedCheckBoxes.get(0);
				first.setRadioState(1101);
				first.updateRadioImage(1101);
				filterState.categories.add(first.getFilterObject());
			}
		}

	}
	
	/**
	 * Plays the shake animation on the dialog's root view to signal a refused deselection, and
	 * invalidates that view when the animation starts and ends.
	 */
	private void shakeFilterView() {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		findViewById(R.id.filter_controller_parent).startAnimation(shake);
		shake.setAnimationListener(new Animation.AnimationListener() {
	
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.filter_controller_parent).invalidate();
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
	
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.filter_controller_parent).invalidate();
			}
	
		});
	}
	
	@Override
	public void dismiss() {
		// The host is told about the dismissal before the base dialog closes.
		if (context instanceof FilterDismissListener) {
			FilterDismissListener listener = (FilterDismissListener) context;
			listener.onFilterDismissed();
		}
		super.dismiss();
	}
	
	@Override
	public void cancel() {
		// Cancelling calls load() on the filter state instead of save(), then runs the base
		// cancel.
		filterState.load();
		super.cancel();
	}
}
