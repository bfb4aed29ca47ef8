/*
 * Serves the app's SQLite content to Android's ContentResolver. Incoming URIs are matched to
 * ContentKind codes, and each kind maps to a table or join plus a where clause. That clause is
 * built from zero-based URI path segments and from per-data-type feature flags read through
 * LowerCasePreferences. The database file follows the selected skin: query and each write method
 * reopen the helper when its file name no longer matches, all under this object's monitor. Query
 * cursors watch the request URI, and writes notify it, except raw SQL updates. applyBatch wraps
 * several operations in one transaction.
 */
package com.dradetia.mjf.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dradetia.mjf.R;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.ContentKind;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.ListHeaderType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.Logger;
import com.dradetia.mjf.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The EventContentProvider class provides content for the ContentResolver
 * 
 */
public class EventContentProvider extends ContentProvider {

	/**
	 * Log tag derived from this class, shared by the debug and error calls below.
	 */
	private static final String LOG_TAG = Logger.tagFor(EventContentProvider.class);

	/**
	 * Built once in onCreate and only read afterwards; its match codes are ContentKind ordinals,
	 * which every entry point turns back into a kind with ContentKind.fromIndex.
	 */
	private UriMatcher uriMatcher;
	/**
	 * Helper for the current skin's database file; query, insert, delete, update and applyBatch
	 * may replace it when the skin changes, always while holding this object's monitor.
	 */
	private RawDatabaseHelper dbHelper;

	/**
	 * This method builds the UriMatcher and adds all the URIs that can be
	 * matched by this EventContentProvider
	 */
	private UriMatcher buildUriMatcher(Resources resources) {
		// Starts with NO_MATCH as the root code, so a URI matching none of the registered paths
		// yields that code instead of a ContentKind ordinal. Every entry below pairs a path
		// pattern from string resources with an ordinal, so reordering ContentKind only stays
		// consistent because both sides use the same enum.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Every pattern is registered under the same authority string, and URIs with any other
		// authority fail to match.
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.ads_path), ContentKind.Ads.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.assets_path), ContentKind.Assets.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.asset_path), ContentKind.Asset.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.data_type_list_path), ContentKind.DataTypeList.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.data_type_list_for_parent_path), ContentKind.DataTypeListForParent.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.data_type_embedded_list_path), ContentKind.DataTypeListEmbedded.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.detail_content_controls_path), ContentKind.DetailContentControls.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.event_info_path), ContentKind.EventInfo.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.event_path), ContentKind.Event.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.event_w_item_info_path), ContentKind.EventWithItemInfo.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.featured_path), ContentKind.Featured.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.feedinator_path), ContentKind.Feedinator.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.feeds_path), ContentKind.Feeds.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.feed_type_path), ContentKind.FeedType.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.generic_list_item_path), ContentKind.GenericListItem.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.instances_path), ContentKind.Instances.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.instance_path), ContentKind.Instance.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.item_path), ContentKind.Item.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.links_path), ContentKind.Links.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.locations_path), ContentKind.Locations.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.menuitems_path), ContentKind.MenuItems.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.menuitems_submenu_path), ContentKind.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.menuitems_sliding_path), ContentKind.MenuItemsSliding.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.note_path), ContentKind.Note.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.push_topic_path), ContentKind.PushMessageTopics.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.scavenger_list_path), ContentKind.ScavengerList.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.scavenger_item_path), ContentKind.ScavengerItem.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.settings_path), ContentKind.Settings.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.sponsor_path), ContentKind.Sponsor.ordinal());

		// The Sql kind is special in query and update: query runs the selection argument as raw
		// SQL, and update executes the statement in the "sql" content value.
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.sql_path), ContentKind.Sql.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.stories_path), ContentKind.Stories.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.story_path), ContentKind.Story.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.subitem_path), ContentKind.SubItem.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.ticker_path), ContentKind.Ticker.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.tiled_map_path), ContentKind.TiledMap.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.tiled_map_annotations_path), ContentKind.TiledMapAnnotations.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.tiled_map_flags_path), ContentKind.TiledMapFlags.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.tiled_map_layers_path), ContentKind.TiledMapLayers.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.tiled_map_layer_path), ContentKind.TiledMapLayer.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.tiled_map_search_path), ContentKind.TiledMapSearch.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.time_intervals_path), ContentKind.TimeIntervals.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.timespan_path), ContentKind.Timespan.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.timespan_for_parent_path), ContentKind.TimespanForParent.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.userdata_path), ContentKind.UserData.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.userdata_totals_path), ContentKind.UserDataTotals.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.vendor_path), ContentKind.Vendor.ordinal());
		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.vendor_item_path), ContentKind.VendorItem.ordinal());

		matcher.addURI("com.dradetia.mjf", resources.getString(R.string.weather_path), ContentKind.Weather.ordinal());

		return matcher;
	}

	@Override
	public boolean onCreate() {
		// The matcher must exist before any request arrives, because query, getType and the write
		// methods all call match on it without a null check.
		uriMatcher = buildUriMatcher(getContext().getResources());

		String skinName = LowerCasePreferences.getSelectedSkin(getContext());
		// Opens a helper for whichever skin is selected at creation; later calls compare its file
		// name with the then-selected skin and replace it if needed.
		dbHelper = new RawDatabaseHelper(this.getContext(), skinName);

		// Returning true tells the platform the provider loaded; the database itself is opened
		// lazily by the get...Database calls later.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.v(LOG_TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");

		// The builder collects the table expression and a fixed where clause per kind; the
		// caller's selection and arguments are combined with that clause only at the final query
		// call.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		ContentKind kind = ContentKind.fromIndex(uriMatcher.match(uri));

		// prefs is the settings store of the current skin, used below for list header options and
		// hidden past events.
		String skinName = LowerCasePreferences.getSelectedSkin(this.getContext());
		LowerCasePreferences prefs = LowerCasePreferences.settingsNamed(this.getContext(), skinName);

		SQLiteDatabase db;
		// Locking on this matches the synchronized write methods, so a helper swap cannot run
		// while another thread is between its own check and its get...Database call.
		synchronized (this) {
			// The helper is replaced when its file name differs, ignoring case, from
			// "<skin>.sqlite"; for skin "Summer" a helper on "summer.sqlite" is kept, while one on
			// "winter.sqlite" is closed and reopened on the new file.
			if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", skinName))) {
				dbHelper.close();
				dbHelper = new RawDatabaseHelper(this.getContext(), skinName);
			}

			db = dbHelper.getReadableDatabase();
		}
		StringBuilder sb = new StringBuilder();
		Cursor c = null;

		// For Sql the caller's selection is the whole statement; projection, selectionArgs and
		// sortOrder are ignored, and the result is not restricted by any table setup below.
		if (kind == ContentKind.Sql) {
			try {
				// A failing statement is only logged, so c stays null and the method returns null
				// without setting a notification URI.
				c = db.rawQuery(selection, null);
			} catch (Exception e) {
				Logger.error(LOG_TAG, e.getMessage());
			}
		} else {

			// topParentType and topParentIndex are filled only by the parent-scoped list and
			// timespan kinds; other kinds leave these defaults untouched.
			DataType topParentType = DataType.None;
			int topParentIndex = 0;

			switch (kind) {
			case Ads:
				qb.setTables("Ads");
				// Path segment 1 is the instance id; rows with InstanceID 0 are returned for every
				// instance.
				qb.appendWhere("Ads.InstanceID = " + uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0");

				break;

			case Assets:
				qb.setTables("Assets");
				break;

			case DetailContentControls:
				qb.setTables("DetailContentControls");

				// Segment 1 is the data type code and segment 3 the data type index, both written
				// into the clause as given.
				sb.append("DataType");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" AND ");
				sb.append("DataTypeIndex");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(3));

				qb.appendWhere(sb.toString());

				break;

			case EventInfo:
				// Rows of instance 0 or of the instance in segment 1 are kept, then the parent
				// filter is added: a parent index below 1 selects rows whose ParentEventInfoID is
				// below 1, any other value selects the children of that parent.
				qb.setTables("EventInfo");

				sb.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=");
				sb.append(uri.getPathSegments().get(1));
				sb.append(") AND ");
				sb.append("EventInfo.ParentEventInfoID");

				String parentInfoIndex = uri.getPathSegments().get(3);
				// Segment 3 must be numeric; Integer.valueOf throws NumberFormatException
				// otherwise, before any SQL is built.
				int parentIndex = Integer.valueOf(parentInfoIndex);

				if (parentIndex < 1) {
					sb.append("<1");
				} else {
					sb.append("=" + parentInfoIndex);
				}

				qb.appendWhere(sb.toString());

				break;

			case DataTypeList:
			case DataTypeListForParent:
			case DataTypeListEmbedded:
				// The three list kinds share one URI layout: instance id in segment 1, data type
				// code in segment 3 and data type index in segment 5; the parent-scoped variants
				// add parent type in segment 7 and parent index in segment 9.
				int listInstanceID = Integer.valueOf(uri.getPathSegments().get(1));
				DataType listDataType = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(3)));
				int listDataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));
				String listTableName = AppHelper.getTableName(listDataType);
				StringBuilder listTables = new StringBuilder(listTableName);

				// events showing item info take their default image from the item
				DataType listImageParentType;
				String listImageTableName;
				// For an event list configured with UseItemInfo, each event is joined through
				// Participants to its Items rows, and the default image is looked up on the item
				// rather than on the event; one event with two participants then yields two rows.
				if (listDataType == DataType.Event && LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, ListOptions.UseItemInfo)) {
					listImageParentType = DataType.Item;
					listImageTableName = AppHelper.getTableName(listImageParentType);
					listTables.append(" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				} else {
					listImageTableName = listTableName;
					listImageParentType = listDataType;
				}

				int listParentIndex;
				// Plain lists have no parent, so listParentIndex stays 0 and topParentType keeps
				// its None default.
				if (kind != ContentKind.DataTypeListForParent && kind != ContentKind.DataTypeListEmbedded) {
					listParentIndex = 0;
				} else {
					topParentType = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(7)));
					listParentIndex = Integer.valueOf(uri.getPathSegments().get(9));
				}

				// LEFT JOIN keeps rows without a default image; the image lookup uses the table
				// and type picked above, so with item info it joins on the item's _id.
				listTables.append(" LEFT JOIN ImageAssociations ON ");
				listTables.append(listImageTableName);
				listTables.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				listTables.append(listImageParentType);
				listTables.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// The instances join is added for every plain list, which the where clause below
				// relies on since it names the Instances table; for parent-scoped lists it is
				// added only when the listed type is Event.
				if (kind == ContentKind.DataTypeList || listDataType == DataType.Event) {
					listTables.append(AppHelper.getInstancesJoin(listDataType));
				}

				// Each social flag is looked up for this data type and index; if none of the three
				// is set, neither UserData nor UserDataTotals is joined, and projections naming
				// their columns would then fail.
				Boolean listTypeFavorites = LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, SocialFlags.FavoritesEnabled);
				Boolean listTypeRatings = LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, SocialFlags.RatingsEnabled);
				Boolean listTypeVotes = LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, SocialFlags.VotesEnabled);

				if (listTypeFavorites || listTypeRatings || listTypeVotes) {
					listTables.append(" LEFT JOIN UserData ON ");
					listTables.append(listTableName);
					listTables.append("._id = UserData.ParentId AND UserData.ParentType = ");
					listTables.append(listDataType);

					// Totals are only joined inside the UserData branch, so a totals flag alone,
					// with favorites, ratings and votes all off, adds no UserDataTotals join.
					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(listDataType, listDataTypeIndex, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						listTables.append(" LEFT JOIN UserDataTotals ON ");
						listTables.append(listTableName);
						listTables.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ");
						listTables.append(listDataType);
					}
				}

				// Embedded lists skip the list header join; its shape comes from the
				// ListHeaderType stored in the skin's settings for this type and index.
				if (kind != ContentKind.DataTypeListEmbedded) {
					listTables.append(AppHelper.getListHeaderJoin(ListHeaderType.loadForDataType(prefs, listDataType, listDataTypeIndex), listDataType, listTableName, listInstanceID));
				}

				// Parent-scoped kinds join participants between the listed type and the parent
				// type, and the matching where fragment comes from getChildListWhere further down.
				if (kind == ContentKind.DataTypeListForParent || kind == ContentKind.DataTypeListEmbedded) {
					listTables.append(AppHelper.getParticipantsJoin(listDataType, topParentType));
				}

				qb.setTables(listTables.toString());

				StringBuilder listWhere = new StringBuilder();
				// Plain lists keep rows with no joined instance or with the active instance from
				// segment 1; parent-scoped lists are filtered by parent type and index instead.
				if (kind != ContentKind.DataTypeListForParent && kind != ContentKind.DataTypeListEmbedded) {
					listWhere.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
					listWhere.append(listInstanceID);
					listWhere.append("))");
				} else {
					listWhere.append(AppHelper.getChildListWhere(listDataType, topParentType, listParentIndex));
				}

				// An index of 0 or below means no index filter. With index 2 on a List type the
				// clause gains "(<table>.ListNumber = 2)"; any other type compares DataTypeIndex.
				if (listDataTypeIndex > 0) {
					if (listWhere.length() != 0) {
						listWhere.append(" AND ");
					}
					listWhere.append(String.format("(%1$s.%2$s = ", listTableName,
							listDataType == DataType.List ? "ListNumber" : "DataTypeIndex"));
					listWhere.append(listDataTypeIndex);
					listWhere.append(")");
				}

				// optionally hide events that started longer ago than the configured interval (seconds)
				if (listDataType == DataType.Event && prefs.getInt("HidePastEvents", -1) == 1) {
					// The cutoff is in seconds: current epoch seconds minus
					// HidePastEventsInterval, which defaults to 86400. At 1,000,000 seconds with
					// the default, only events with StartDate above 913600 remain. The filter
					// applies only when HidePastEvents is exactly 1.
					Date now = new Date();
					if (listWhere.length() > 0) {
						listWhere.append(" AND ");
					}
					listWhere.append("Events.StartDate > ");
					listWhere.append("" + Integer.toString((int) (now.getTime() / 1000L
							- prefs.getInt("HidePastEventsInterval", 86400))));
				}

				qb.appendWhere(listWhere.toString());

				break;

			case Event:
			case EventWithItemInfo:
				// Both kinds select one event by the id in segment 1; the item-info variant swaps
				// the image source and flag owner from Events to the joined Items row.
				String eventTableName = "Events";
				String eventChildTableName = "Events";
				DataType dataType = DataType.Event;

				// With item info the event is inner-joined to its participants' items, so an event
				// without participants returns no row and one with several returns one row per
				// item.
				if (kind == ContentKind.EventWithItemInfo) {
					eventChildTableName = "Items";
					dataType = DataType.Item;

					sb.append("Events");
					sb.append(" JOIN Participants ON Events._id = Participants.EventID");
					sb.append(" JOIN Items ON Participants.ItemID = Items._id");
				} else {
					sb.append("Events");
				}

				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(eventChildTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// These joins are inner, so an event whose location or instance row is missing is
				// not returned at all.
				sb.append(" JOIN Locations ON Events.LocationID = Locations._id");
				sb.append(" JOIN Instances on Locations.InstanceID = Instances._id");

				// Social and note flags are read for Event at index 0 regardless of the item-info
				// variant, while the joins themselves always key on Events._id.
				Boolean useFavorites = LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.FavoritesEnabled);
				Boolean useRatings = LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.RatingsEnabled);
				Boolean useVotes = LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.VotesEnabled);

				if (useFavorites || useRatings || useVotes) {
					sb.append(" LEFT JOIN UserData ON ");
					sb.append(eventTableName);
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.Event);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON ");
						sb.append(eventTableName);
						sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(DataType.Event);
					}
				}

				// The Notes join is added only when notes are enabled for events; projections that
				// name Notes columns otherwise fail.
				Boolean useNotes = LowerCasePreferences.hasFlagFor(DataType.Event, 0, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(eventTableName);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(DataType.Event);
				}

				/*
				 * map annotation of the event's location
				 */
				sb.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				// The map annotation is attached to the event's location rather than the event,
				// found through the Location type code.
				sb.append(DataType.Location.getCode());
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id ");
				sb.append("LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				// The same builder is reset and reused for the where clause once the table
				// expression has been handed to qb.
				sb.setLength(0);
				sb.append("Events");
				sb.append("._id");
				sb.append("=");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());
				break;

			case Featured:
				// Featured rows take their default image by the FeaturedContent code; rows of the
				// instance in segment 1 and of instance 0 are both kept.
				sb.append("Featured LEFT JOIN ImageAssociations");
				sb.append(" ON Featured._id = ImageAssociations.ParentId");
				sb.append(" AND ImageAssociations.ParentType = ");
				sb.append(DataType.FeaturedContent.getCode());
				sb.append(" AND ImageAssociations.IsDefault = 1");
				sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				qb.setTables(sb.toString());
				qb.appendWhere("(Featured.InstanceID = " + uri.getPathSegments().get(1) + " OR Featured.InstanceID = 0)");

				break;

			case Feedinator:
				qb.setTables("FeedinatorFeeds");

				qb.appendWhere(sb.toString());

				break;

			case Feeds:
				// Feeds are filtered by the feed type value in segment 3, compared against
				// FeedTypes.Type.
				sb.append("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("FeedTypes");
				sb.append(".");
				sb.append("Type");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(3));

				qb.appendWhere(sb.toString());

				break;

			case FeedType:
				qb.setTables("FeedTypes");

				sb.setLength(0);
				sb.append("Type");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case GenericListItem:
				String listContentType = "Lists";

				sb.setLength(0);
				sb.append("Lists");

				// Segment 1 is only used as the index for flag lookups, while the row itself is
				// picked by the Lists id in segment 3 further down; a non-numeric segment 1 throws
				// NumberFormatException.
				int listID = Integer.valueOf(uri.getPathSegments().get(1));
				DataType listParentType = DataType.List;

				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(listContentType);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(listParentType);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// Flags are read per list index here, unlike the single-item kinds below, which
				// always ask with index 0.
				Boolean listFavorites = LowerCasePreferences.hasFlagFor(listParentType, listID, SocialFlags.FavoritesEnabled);
				Boolean listRatings = LowerCasePreferences.hasFlagFor(listParentType, listID, SocialFlags.RatingsEnabled);
				Boolean listVotes = LowerCasePreferences.hasFlagFor(listParentType, listID, SocialFlags.VotesEnabled);

				if (listFavorites || listRatings || listVotes) {
					sb.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(listParentType);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(listParentType, listID, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(listParentType, listID, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(listParentType, listID, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON Lists._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(listParentType);
					}
				}

				useNotes = LowerCasePreferences.hasFlagFor(listParentType, listID, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(listContentType);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(listParentType);
				}

				sb.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(listParentType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("Lists");
				sb.append("._id = ");
				// Segment 3 is the list row id, distinct from the segment-1 number used for flags.
				sb.append(uri.getPathSegments().get(3));

				qb.appendWhere(sb.toString());

				break;

			case Instances:
				sb.setLength(0);
				sb.append("Instances");

				qb.setTables(sb.toString());

				sb.setLength(0);
				// Only active instances are listed; the caller's selection is ANDed with this
				// condition.
				sb.append("Active=1");

				qb.appendWhere(sb.toString());

				break;

			case Instance:
				sb.setLength(0);
				sb.append("Instances");

				qb.setTables(sb.toString());

				sb.setLength(0);
				// An inactive instance is not returned even when its id is requested, so the
				// cursor is empty.
				sb.append("Active=1 AND _id=");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case Item:
				// Item, Sponsor, SubItem, Vendor and VendorItem all follow one shape: default
				// image, optional UserData and totals, optional Notes and map annotation joins,
				// then a single row picked by the id in segment 1.
				String itemTableName = "Items";
				DataType itemParentType = DataType.Item;

				sb.append("Items");
				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(itemTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.Item);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// Flags are looked up with index 0 for all items, so per-index settings do not
				// change this join.
				Boolean useItemFavorites = LowerCasePreferences.hasFlagFor(DataType.Item, 0, SocialFlags.FavoritesEnabled);
				Boolean useItemRatings = LowerCasePreferences.hasFlagFor(DataType.Item, 0, SocialFlags.RatingsEnabled);
				Boolean useItemVotes = LowerCasePreferences.hasFlagFor(DataType.Item, 0, SocialFlags.VotesEnabled);

				if (useItemFavorites || useItemRatings || useItemVotes) {
					sb.append(" LEFT JOIN UserData ON ");
					sb.append(itemTableName);
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.Item);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(DataType.Item, 0, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(DataType.Item, 0, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(DataType.Item, 0, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON ");
						sb.append(itemTableName);
						sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(DataType.Item);
					}
				}

				useNotes = LowerCasePreferences.hasFlagFor(DataType.Item, 0, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(itemTableName);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(DataType.Item);
				}

				sb.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(itemParentType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("Items");
				sb.append("._id = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case Links:
				// Segment 1 is the parent id and segment 3 the parent type code, both parsed as
				// integers and throwing NumberFormatException if not numeric.
				int linksID = Integer.valueOf(uri.getPathSegments().get(1));
				DataType linksParentType = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(3)));
				Boolean itemParent = linksParentType == DataType.Event;
				// UseItemInfo is read for events at index 0, so this switch is global for all
				// event links.
				boolean useLocations = LowerCasePreferences.hasFlagFor(DataType.Event, 0, ListOptions.UseItemInfo);

				sb.setLength(0);
				sb.append("Links");

				// links of an event showing item info belong to its items
				if (itemParent && useLocations) {
					sb.append(" JOIN Items ON Links.ParentID = Items._id");
					sb.append(" JOIN Participants ON Items._id = Participants.ItemID");
					sb.append(" JOIN Events ON Participants.EventID = Events._id");

					// From here the ParentType filter compares with Item, because links are stored
					// on the event's items rather than on the event.
					linksParentType = DataType.Item;
				}

				qb.setTables(sb.toString());

				sb.setLength(0);
				// With item info the id is matched against Events._id through the participants
				// join; otherwise links are matched directly by ParentID, and in both cases
				// ParentType is appended afterward.
				if (itemParent && useLocations) {
					sb.append("Events._id = ");
				} else {
					sb.append("ParentID = ");
				}
				sb.append(linksID);
				sb.append(" AND ParentType = ");
				sb.append(linksParentType);

				qb.appendWhere(sb.toString());

				break;

			case Locations:
				sb.setLength(0);
				sb.append("Locations JOIN Instances ON Locations.InstanceID = Instances._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				// Inner join to Instances drops locations without an instance row; instance 0
				// locations are kept alongside those of the instance in segment 1.
				sb.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(")");

				qb.appendWhere(sb.toString());

				break;

			case MenuItems:
			case MenuItemsSubMenu:
			case MenuItemsSliding:

				sb.setLength(0);
				sb.append("MenuItems");

				qb.setTables(sb.toString());

				sb.setLength(0);
				// All three menu kinds share the active and instance filter, then differ only in
				// how ParentMenuItemID is treated.
				sb.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(")");

				// Submenus take the parent id from segment 3; top-level menus accept a parent of 0
				// or an empty string; the sliding variant drops rows whose Type is 12 and whose
				// parent is neither 0 nor empty.
				if (kind == ContentKind.MenuItemsSubMenu) {
					sb.append(" AND ParentMenuItemID = ");
					sb.append(uri.getPathSegments().get(3));
				} else if (kind == ContentKind.MenuItems) {
					sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
				} else if (kind == ContentKind.MenuItemsSliding) {
					sb.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
				}

				qb.appendWhere(sb.toString());

				break;

			case Note:
				sb.setLength(0);
				sb.append("Notes");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("ParentType");
				sb.append(" = ");
				// Segment 1 is the parent type and must parse as an int; segment 3, the parent id,
				// is appended unparsed.
				int pathSeg = Integer.parseInt(uri.getPathSegments().get(1));
				sb.append(pathSeg);
				sb.append(" AND ");
				sb.append("ParentID");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(3));

				qb.appendWhere(sb.toString());

				break;

			case PushMessageTopics:
				sb.setLength(0);
				sb.append("PushMessageTopics");

				qb.setTables(sb.toString());

				break;

			case ScavengerList:
				sb.setLength(0);
				// ScavengerList and ScavengerItem build the same left join and add no where
				// clause, so each row is one item paired with any completion rows; the caller's
				// selection is the only filter.
				sb.append("ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID");

				qb.setTables(sb.toString());

				break;

			case ScavengerItem:
				sb.setLength(0);
				sb.append("ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID");

				qb.setTables(sb.toString());

				break;

			case Settings:
				// No table filter is set, so Settings, PushMessageTopics and Stories return all
				// rows unless the caller passes a selection.
				qb.setTables("Settings");

				break;

			case Sponsor:
				String sponsorTableName = "Sponsors";

				sb.append("Sponsors");
				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(sponsorTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.Sponsor);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// Same flag and join scheme as Item, keyed on the Sponsor type and Sponsors._id.
				Boolean useSponsorFavorites = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, SocialFlags.FavoritesEnabled);
				Boolean useSponsorRatings = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, SocialFlags.RatingsEnabled);
				Boolean useSponsorVotes = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, SocialFlags.VotesEnabled);

				if (useSponsorFavorites || useSponsorRatings || useSponsorVotes) {
					sb.append(" LEFT JOIN UserData ON ");
					sb.append(sponsorTableName);
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.Sponsor);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON ");
						sb.append(sponsorTableName);
						sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(DataType.Sponsor);
					}
				}

				useNotes = LowerCasePreferences.hasFlagFor(DataType.Sponsor, 0, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(sponsorTableName);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(DataType.Sponsor);
				}

				sb.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(DataType.Sponsor);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id ");
				sb.append("LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("Sponsors");
				sb.append("._id = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case Stories:
				sb.setLength(0);
				// Stories and Story inner-join feeds and feed types, so stories whose feed or feed
				// type is missing are excluded.
				sb.append("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id ");
				sb.append("JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");

				qb.setTables(sb.toString());

				break;

			case Story:
				sb.setLength(0);
				sb.append("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id ");
				sb.append("JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("StoryCache");
				sb.append("._id");
				sb.append("=");
				// Story narrows the same join to the StoryCache id in segment 1.
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case SubItem:
				// SubItem repeats the Item pattern against the SubItems table and the SubItem
				// type.
				String subItemTableName = "SubItems";
				DataType subItemParentType = DataType.SubItem;

				sb.append("SubItems");
				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(subItemTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.SubItem);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean useSubItemFavorites = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, SocialFlags.FavoritesEnabled);
				Boolean useSubItemRatings = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, SocialFlags.RatingsEnabled);
				Boolean useSubItemVotes = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, SocialFlags.VotesEnabled);

				if (useSubItemFavorites || useSubItemRatings || useSubItemVotes) {
					sb.append(" LEFT JOIN UserData ON ");
					sb.append(subItemTableName);
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.SubItem);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON ");
						sb.append(subItemTableName);
						sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(DataType.SubItem);
					}
				}

				useNotes = LowerCasePreferences.hasFlagFor(DataType.SubItem, 0, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(subItemTableName);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(DataType.SubItem);
				}

				sb.append(" LEFT JOIN MapAnnotations ON SubItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(subItemParentType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id ");
				sb.append("LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("SubItems");
				sb.append("._id = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case Ticker:
				// The ticker reads stories of one fixed FeedID and ignores the URI's path
				// segments.
				qb.setTables("StoryCache");

				sb.setLength(0);
				sb.append("StoryCache.FeedID = ");
				sb.append(25261);

				qb.appendWhere(sb.toString());

				break;

			case TiledMap:
				sb.setLength(0);
				sb.append("Maps");

				qb.setTables(sb.toString());

				sb.setLength(0);
				// Segment 1 is the map file name and is placed between single quotes as a string
				// literal.
				sb.append("FileName = '");
				sb.append(uri.getPathSegments().get(1));
				sb.append("'");

				qb.appendWhere(sb.toString());

				break;

			case TiledMapAnnotations:
				sb.setLength(0);
				sb.append("MapAnnotations");

				qb.setTables(sb.toString());

				sb.setLength(0);
				// Annotations are listed by layer id, while flags and layers below are listed by
				// map id, each from segment 1.
				sb.append("LayerID = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case TiledMapFlags:
				sb.setLength(0);
				sb.append("MapPins");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("MapID = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case TiledMapLayers:
				sb.setLength(0);
				sb.append("MapLayers");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("MapID = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case TiledMapSearch:
				sb.setLength(0);
				sb.append("MapAnnotations");
				// Inner joins limit results to annotations whose layer and map exist; segment 1 is
				// the map id and segment 3 the search text.
				sb.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
				sb.append(" JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				// escape the search text and strip the surrounding quotes for use inside LIKE
				String searchText = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(3).trim());
				// sqlEscapeString wraps the text in single quotes and doubles inner quotes, so
				// "O'Brien" becomes 'O''Brien'; dropping the first and last character leaves
				// O''Brien, which then sits inside the LIKE pattern's own quotes.
				searchText = searchText.subSequence(1, searchText.length() - 1) + "";

				sb.setLength(0);
				sb.append("Maps._id = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" AND MapAnnotations.Name LIKE '%");
				sb.append(searchText);
				sb.append("%'");

				qb.appendWhere(sb.toString());

				break;

			case TimeIntervals:
				qb.setTables("TimeIntervals");

				sb.setLength(0);
				sb.append("TimeIntervals");
				sb.append(".");
				sb.append("InstanceId");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case Timespan:
			case TimespanForParent:

				// Segment 1 is the instance id, segment 4 the event data type index and segment 6
				// the time interval id; the parent variant also reads segments 7 and 9.
				String timespanInstanceID = uri.getPathSegments().get(1);
				int timespanIndex = Integer.valueOf(uri.getPathSegments().get(4));
				String timespanIntervalID = uri.getPathSegments().get(6);

				if (kind == ContentKind.TimespanForParent) {
					topParentType = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(7)));
					topParentIndex = Integer.valueOf(uri.getPathSegments().get(9));
				}

				sb.setLength(0);
				// Events join an interval when they start at or after its StartDate and before its
				// EndDate; for an interval from 100 to 200, an event starting at 100 is included
				// and one at 200 is not. The LEFT JOIN keeps intervals with no events.
				sb.append("TimeIntervals LEFT JOIN Events ON Events.StartDate >= TimeIntervals.StartDate");
				sb.append(" AND Events.StartDate < TimeIntervals.EndDate");

				// With UseItemInfo for this index, events are inner-joined to their items, so only
				// events with participants remain and each yields one row per item.
				if (LowerCasePreferences.hasFlagFor(DataType.Event, timespanIndex, ListOptions.UseItemInfo)) {
					sb.append(" JOIN Participants ON Events._id = Participants.EventID");
					sb.append(" JOIN Items ON Participants.ItemID = Items._id");
				}

				// UserData is joined unconditionally here, unlike the list kinds, which check
				// social flags first.
				sb.append(AppHelper.getInstancesJoin(DataType.Event));

				sb.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ");
				sb.append(DataType.Event.getCode());

				if (kind == ContentKind.TimespanForParent) {
					sb.append(AppHelper.getParticipantsJoin(DataType.Event, topParentType));
				}

				qb.setTables(sb.toString());

				sb.setLength(0);
				// Rows without a joined instance, or with the active instance from segment 1,
				// pass; the interval id and an optional index filter are then appended.
				sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
				sb.append(timespanInstanceID);
				sb.append("))");

				// An index of 0 or below leaves events of every index in the interval.
				if (timespanIndex > 0) {
					sb.append(" AND Events.DataTypeIndex = ");
					sb.append(timespanIndex);
				}

				// Segment 6 picks the single interval; a parent-scoped timespan also restricts
				// events to the children of the parent from segments 7 and 9.
				sb.append(" AND TimeIntervals._id = ");
				sb.append(timespanIntervalID);

				if (kind == ContentKind.TimespanForParent) {
					sb.append(" AND ");
					sb.append(AppHelper.getChildListWhere(DataType.Event, topParentType, topParentIndex));
				}

				qb.appendWhere(sb.toString());

				break;

			case UserData:
				qb.setTables("UserData");

				sb.setLength(0);
				// UserData rows are addressed by parent id in segment 2 and parent type in segment
				// 4; delete and update use the same segments.
				sb.append("ParentID");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(2));
				sb.append(" AND ");
				sb.append("ParentType");
				sb.append(" = ");
				sb.append(uri.getPathSegments().get(4));

				qb.appendWhere(sb.toString());

				break;

			case Vendor:
				String vendorTableName = "Vendors";

				sb.append("Vendors");
				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(vendorTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.Vendor);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean useVendorFavorites = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, SocialFlags.FavoritesEnabled);
				Boolean useVendorRatings = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, SocialFlags.RatingsEnabled);
				Boolean useVendorVotes = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, SocialFlags.VotesEnabled);

				if (useVendorFavorites || useVendorRatings || useVendorVotes) {
					sb.append(" LEFT JOIN UserData ON ");
					sb.append(vendorTableName);
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.Vendor);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON ");
						sb.append(vendorTableName);
						sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(DataType.Vendor);
					}
				}

				useNotes = LowerCasePreferences.hasFlagFor(DataType.Vendor, 0, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(vendorTableName);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(DataType.Vendor);
				}

				sb.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(DataType.Vendor);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id ");
				sb.append("LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("Vendors");
				sb.append("._id = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case VendorItem:
				String vendorItemTableName = "VendorItems";

				sb.append("VendorItems");
				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(vendorItemTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.VendorItem);
				sb.append(" AND ImageAssociations.IsDefault = 1 ");
				sb.append("LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean useVendorItemFavorites = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, SocialFlags.FavoritesEnabled);
				Boolean useVendorItemRatings = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, SocialFlags.RatingsEnabled);
				Boolean useVendorItemVotes = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, SocialFlags.VotesEnabled);

				if (useVendorItemFavorites || useVendorItemRatings || useVendorItemVotes) {
					sb.append(" LEFT JOIN UserData ON ");
					sb.append(vendorItemTableName);
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.VendorItem);

					Boolean useTotalFavorites = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, SocialFlags.TotalFavoritesEnabled);
					Boolean useAvgRating = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, SocialFlags.AvgRatingEnabled);
					Boolean useTotalVotes = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, SocialFlags.TotalVotesEnabled);

					if (useTotalFavorites || useAvgRating || useTotalVotes) {
						sb.append(" LEFT JOIN UserDataTotals ON ");
						sb.append(vendorItemTableName);
						sb.append("._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(DataType.VendorItem);
					}
				}

				useNotes = LowerCasePreferences.hasFlagFor(DataType.VendorItem, 0, ActionFlags.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN Notes ON ");
					sb.append(vendorItemTableName);
					sb.append("._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(DataType.VendorItem);
				}

				sb.append(" LEFT JOIN MapAnnotations ON VendorItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(DataType.VendorItem);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id ");
				sb.append("LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());

				sb.setLength(0);
				sb.append("VendorItems");
				sb.append("._id = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			case Weather:
				qb.setTables("WeatherItems");

				sb.setLength(0);
				sb.append("WeatherItems.InstanceID = ");
				sb.append(uri.getPathSegments().get(1));

				qb.appendWhere(sb.toString());

				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// SQLiteQueryBuilder ANDs the fixed where clause built above with the caller's
			// selection, whose ? placeholders are bound from selectionArgs; no grouping or having
			// is applied.
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		}

		// c is null only when the raw Sql statement failed; otherwise the cursor is told to
		// requery when a change is notified for this URI.
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Returns MIME types for the kinds listed here; any other kind, including
		// DataTypeListEmbedded, raises IllegalArgumentException.
		ContentKind kind = ContentKind.fromIndex(uriMatcher.match(uri));

		switch (kind) {
		case Ads:
			return "vnd.android.cursor.dir/vnd.dradetia.ad";
		case DataTypeList:
		case DataTypeListForParent:
			// For lists the MIME type depends on the data type code in segment 3, parsed the same
			// way query does.
			int int_DataType = Integer.valueOf(uri.getPathSegments().get(3));
			DataType dataType = DataType.fromCode(int_DataType);

			switch (dataType) {
			case Event:
				return "vnd.android.cursor.dir/vnd.dradetia.event";
			case Item:
				return "vnd.android.cursor.dir/vnd.dradetia.item";
			case List:
				return "vnd.android.cursor.dir/vnd.dradetia.list";
			case Sponsor:
				return "vnd.android.cursor.dir/vnd.dradetia.sponsor";
			case SubItem:
				return "vnd.android.cursor.dir/vnd.dradetia.subitem";
			case Vendor:
				return "vnd.android.cursor.dir/vnd.dradetia.vendor";
			case VendorItem:
				return "vnd.android.cursor.dir/vnd.dradetia.vendoritem";
			// Any data type not named above reports the ad directory type.
			default:
				return "vnd.android.cursor.dir/vnd.dradetia.ad";
			}
		case Event:
			return "vnd.android.cursor.item/vnd.dradetia.event";
		case Stories:
			return "vnd.android.cursor.dir/vnd.dradetia.story";

		case Story:
			return "vnd.android.cursor.item/vnd.dradetia.story";

		case Instances:
			return "vnd.android.cursor.dir/vnd.dradetia.instance";

		case Feeds:
			return "vnd.android.cursor.dir/vnd.dradetia.feed";

		case Item:
			return "vnd.android.cursor.item/vnd.dradetia.item";

		case SubItem:
			return "vnd.android.cursor.item/vnd.dradetia.subitem";

		case Vendor:
			return "vnd.android.cursor.item/vnd.dradetia.vendor";

		case VendorItem:
			return "vnd.android.cursor.item/vnd.dradetia.vendoritem";

		case Sponsor:
			return "vnd.android.cursor.item/vnd.dradetia.sponsor";

		case Locations:
			return "vnd.android.cursor.dir/vnd.dradetia.location";

		// ScavengerList reports a single-item MIME type, while MenuItems and the other list kinds
		// report directory types.
		case ScavengerList:
			return "vnd.android.cursor.item/vnd.dradetia.scavenger";

		case MenuItems:
		case MenuItemsSubMenu:
		case MenuItemsSliding:
			return "vnd.android.cursor.dir/vnd.dradetia.menuitem";

		case PushMessageTopics:
			return "vnd.android.cursor.dir/vnd.dradetia.pushtopic";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Logger.debug(LOG_TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

		ContentKind kind = ContentKind.fromIndex(uriMatcher.match(uri));

		String skinName = LowerCasePreferences.getSelectedSkin(this.getContext());
		// Same skin check as in query; the method is synchronized, so the swap and the insert use
		// one helper without interleaving with other calls.
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", skinName))) {
			dbHelper.close();
			dbHelper = new RawDatabaseHelper(this.getContext(), skinName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;

		// Each supported kind maps to one table, with ScavengerItem and ScavengerList both writing
		// to ScavCompletes; all other kinds throw before any row is written.
		switch (kind) {
		case Note:
			rowId = db.insert("Notes", null, values);
			break;
		case Story:
			rowId = db.insert("StoryCache", null, values);
			break;
		case TiledMapFlags:
			rowId = db.insert("MapPins", null, values);
			break;
		case UserData:
			rowId = db.insert("UserData", null, values);
			break;
		case UserDataTotals:
			rowId = db.insert("UserDataTotals", null, values);
			break;
		case Weather:
			rowId = db.insert("WeatherItems", null, values);
			break;
		case ScavengerItem:
			rowId = db.insert("ScavCompletes", null, values);
			break;
		case ScavengerList:
			rowId = db.insert("ScavCompletes", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// SQLiteDatabase.insert returns -1 on failure, so any row id above 0 is treated as
		// success.
		if (rowId > 0) {
			// The new row id is appended to the request URI itself, giving for example
			// ".../notes/42" for id 42, and observers of that URI are notified.
			Uri insertUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}

		// Failure is reported as an exception instead of a null return.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		Logger.debug(LOG_TAG, "delete(uri=" + uri + ")");

		ContentKind kind = ContentKind.fromIndex(uriMatcher.match(uri));

		String skinName = LowerCasePreferences.getSelectedSkin(this.getContext());
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", skinName))) {
			dbHelper.close();
			dbHelper = new RawDatabaseHelper(this.getContext(), skinName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every case assigns rows; tables other than UserData take the caller's where as is, and
		// SQLiteDatabase.delete removes all rows of the table when where is null.
		int rows = 0;

		switch (kind) {
		case Note:
			rows = db.delete("Notes", where, whereArgs);
			break;
		case Story:
			rows = db.delete("StoryCache", where, whereArgs);
			break;
		case TiledMapFlags:
			rows = db.delete("MapPins", where, whereArgs);
			break;
		case UserData:
			StringBuilder sb = new StringBuilder();

			// The caller's where is wrapped in parentheses before the parent filter is ANDed on,
			// so "Type = ? OR Type = ?" cannot escape it; the result looks like "(Type = ? OR Type
			// = ?) AND (ParentID = 5 AND ParentType = 2)".
			if (!TextUtils.isEmpty(where)) {
				sb.append("(");
				sb.append(where);
				sb.append(") AND ");
			}

			// The parent filter has no placeholders, so whereArgs still bind only to the caller's
			// where part.
			sb.append("(");
			sb.append("ParentID = ");
			sb.append(uri.getPathSegments().get(2));
			sb.append(" AND ");
			sb.append("ParentType = ");
			sb.append(uri.getPathSegments().get(4));
			sb.append(")");

			rows = db.delete("UserData", sb.toString(), whereArgs);
			break;
		case UserDataTotals:
			rows = db.delete("UserDataTotals", where, whereArgs);
			break;
		case Weather:
			rows = db.delete("WeatherItems", where, whereArgs);
			break;
		case ScavengerList:
			rows = db.delete("ScavCompletes", where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		Logger.debug(LOG_TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

		// rows starts at 1 so that a successful Sql statement, which assigns nothing, reports 1; a
		// failing one sets 0.
		int rows = 1;
		StringBuilder sb;

		ContentKind kind = ContentKind.fromIndex(uriMatcher.match(uri));

		String skinName = LowerCasePreferences.getSelectedSkin(this.getContext());
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", skinName))) {
			dbHelper.close();
			dbHelper = new RawDatabaseHelper(this.getContext(), skinName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean result = true;

		switch (kind) {
		case Note:
			rows = db.update("Notes", values, where, whereArgs);
			break;
		case TiledMapFlags:
			rows = db.update("MapPins", values, where, whereArgs);
			break;
		case TiledMapLayers:
			sb = new StringBuilder();

			// The layer id from segment 1 always restricts the update; a caller's where is only
			// added inside parentheses with AND.
			sb.append("_id");
			sb.append(" = ");
			sb.append(uri.getPathSegments().get(1));

			if (!StringUtils.isEmpty(where)) {
				sb.append(" AND (");
				sb.append(where);
				sb.append(")");
			}

			rows = db.update("MapLayers", values, sb.toString(), whereArgs);
			break;

		case UserData:
			sb = new StringBuilder();

			if (!TextUtils.isEmpty(where)) {
				sb.append("(");
				sb.append(where);
				sb.append(") AND ");
			}

			sb.append("(");
			sb.append("ParentID = ");
			sb.append(uri.getPathSegments().get(2));
			sb.append(" AND ");
			sb.append("ParentType = ");
			sb.append(uri.getPathSegments().get(4));
			sb.append(")");

			rows = db.update("UserData", values, sb.toString(), whereArgs);
			break;
		case UserDataTotals:
			rows = db.update("UserDataTotals", values, where, whereArgs);
			break;

		// Assets are updated by the id in segment 1, with an optional extra where, the same way as
		// map layers.
		case Asset:
			sb = new StringBuilder();

			sb.append("_id");
			sb.append(" = ");
			sb.append(uri.getPathSegments().get(1));

			if (!StringUtils.isEmpty(where)) {
				sb.append(" AND (");
				sb.append(where);
				sb.append(")");
			}

			rows = db.update("Assets", values, sb.toString(), whereArgs);
			break;

		case Sql:
			// raw statements never notify observers
			try {
				// The statement comes from the "sql" content value; where and whereArgs are
				// ignored for this kind.
				db.execSQL(values.getAsString("sql"));
				result = false;
			} catch (Exception e) {
				Log.w("Database", e);
				// The exception is logged under the "Database" tag and swallowed, so callers only
				// see 0 rows.
				rows = 0;
				result = false;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// result stays true for every table update, so observers are notified even when zero rows
		// matched.
		if (result) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rows;
	}

	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
		// The helper is aligned with the skin before the transaction begins, so the operations'
		// own calls into insert, update and delete find a matching file and keep the same helper.
		String skinName = LowerCasePreferences.getSelectedSkin(this.getContext());
		if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", skinName))) {
			dbHelper.close();
			dbHelper = new RawDatabaseHelper(this.getContext(), skinName);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All operations share this transaction; their nested calls to the synchronized write
		// methods re-enter this object's monitor, which Java allows because intrinsic locks are
		// reentrant.
		db.beginTransaction();

		ContentProviderResult[] result = null;
		try {
			final int numOperations = operations.size();
			// The results array is passed to each operation so later operations can use the
			// outcome of earlier ones by index.
			result = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try {
					// apply calls back into this provider's insert, update or delete; its checked
					// exception is rethrown unchecked, since this method declares no checked
					// exceptions.
					result[i] = operations.get(i).apply(this, result, i);
				} catch (Exception e) {
					// a failed operation aborts the batch and rolls back the transaction
					throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
				}
			}

			// Reached only when every operation completed without throwing; an earlier throw skips
			// this line.
			db.setTransactionSuccessful();
		} finally {
			// Ending without the success mark rolls back every change made in this batch; with it,
			// all changes are committed together.
			db.endTransaction();
		}

		// On success each entry holds its operation's result; a failed batch throws instead and
		// returns nothing.
		return result;
	}

}
