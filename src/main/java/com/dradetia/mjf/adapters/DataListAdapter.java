/*
 * Binds cursor rows to ListCellView cells, adding optional section headers, a date gutter and
 * favorite, vote and rating details. initialize reads option flags under the list's setting prefix
 * to decide which extras appear. computeViewType turns each row's data into a bit set of
 * ItemDisplayFlags, newView builds a cell with the matching subviews, and bindView fills them.
 * Header and gutter decisions compare each row with the one before it by moving the shared cursor
 * back and then restoring it. Favorite toggles are cached per position in favoriteStates, which
 * swapCursor resizes for each new cursor.
 */
package com.dradetia.mjf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.controllers.ListViewHeaderControl;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.Flags;
import com.dradetia.mjf.enums.ItemDisplayFlags;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.holders.EventInfoHolder;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.ListCellView;
import com.dradetia.mjf.views.UserDataCellView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DataListAdapter extends CursorAdapter {
	private ActivityContracts.DataListAdapterListener actionListener;
	
	private LowerCasePreferences settings;
	private String itemKey;
	
	private String listKey;
	private DataType listType;
	private int displayMode;
	/**
	 * Suffix of the GutterDatesFormat setting key; for example, 3 reads the pattern stored under
	 * "GutterDatesFormat3".
	 */
	private long gutterFormatId;
	
	private boolean headerEnabled = false;
	private String headerColumn = null;
	
	private boolean gutterEnabled;
	
	private boolean favoritesEnabled;
	private boolean totalFavoritesEnabled;
	private boolean avgRatingEnabled;
	private boolean totalVotesEnabled;
	private boolean extendedEventInfo;
	
	private boolean startDateEnabled;
	/**
	 * Per-position favorite cache with one slot per cursor row: 0 means not yet read, 1 favorited,
	 * 2 not favorited. It stays null until a cursor is swapped in while favorites are enabled.
	 */
	private int[] favoriteStates;
	
	private boolean unfavoriteNotify;
	
	/**
	 * When set, its height is used as top padding on the first row so that row starts below the
	 * header control.
	 */
	private ListViewHeaderControl headerControl;
	
	public DataListAdapter(Context context, LowerCasePreferences settings, String itemKey, DataType listType, int displayMode, long gutterFormatId) {
		super(context, null, 0);
    	
		initialize(context, settings, itemKey, listType, displayMode, gutterFormatId);
	}
	
	/**
	 * Order matters here. Settings must be set before setGutterFormatId, which may read the
	 * selected instance from them. listKey must be set before the flag checks, because every check
	 * looks it up.
	 */
	protected void initialize(Context context, LowerCasePreferences settings, String itemKey, DataType listType, int displayMode, long gutterFormatId) {
		favoriteStates = getCursor() == null ? null : new int[getCursor().getCount()];
		
		setSettings(settings);
		
		setItemKey(itemKey);
		
		setListType(listType);
		setDisplayMode(displayMode);
		setGutterFormatId(gutterFormatId);
    	
		setListKey(DataType.getSettingPrefix(getListType(), getDisplayMode()));
    	
    	setFavoritesEnabled(LowerCasePreferences.hasFlag(getListKey(), SocialFlags.FavoritesEnabled));
    	
    	setTotalFavoritesEnabled(LowerCasePreferences.hasFlag(getListKey(), SocialFlags.TotalFavoritesEnabled));
    	setAvgRatingEnabled(LowerCasePreferences.hasFlag(getListKey(), SocialFlags.AvgRatingEnabled));
    	setTotalVotesEnabled(LowerCasePreferences.hasFlag(getListKey(), SocialFlags.TotalVotesEnabled));
    	
    	// Extended event info needs both the list's calendar option and the user's alerts_calendar
    	// setting, which counts as on when absent. Start dates follow the same rule with the
    	// reminders option and alerts_reminders.
    	setExtendedEventInfo(LowerCasePreferences.hasFlag(getListKey(), ListOptions.CalendarItemsEnabled) && getSettings().getBoolean("alerts_calendar", true));
    	
    	setStartDateEnabled(LowerCasePreferences.hasFlag(listKey, ListOptions.RemindersEnabled) && getSettings().getBoolean("alerts_reminders", true));
	}
	
	/**
	 * Fills a cell from the current row in a fixed order: padding, header, user data, then gutter.
	 * The cursor must be on the same row on return, so each look at the previous row moves back
	 * and then forward again.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		debugLog("Binding view for item at position " + cursor.getPosition() + " cusor count " + cursor.getCount());

		ListCellView cellView = null;
		
		// Views that are not a ListCellView are left unbound; the cast failure is only printed.
		try {
			cellView = (ListCellView) view;
		}
		catch (ClassCastException e) {
			e.printStackTrace();
			
			return;
		}
		
		// Recycled views keep their old padding, so every row other than the first is reset to
		// zero.
		if (headerControl != null && cursor.isFirst())
			view.setPadding(0, headerControl.getHeight(), 0, 0);
		else
			view.setPadding(0, 0, 0, 0);
		
		cellView.bindCursor(cursor);
		
		if (isHeaderEnabled() && cellView.hasHeader()) {
			String headerString = getHeaderValue(cursor);
			
			cellView.setHeaderString(headerString);
			
			if (cursor.isFirst()) {
				cellView.hideHeader();
			}
			else {
				String prevHeader = null;
				
				// Steps back to read the previous row's header, then returns, because the steps
				// that follow read the current row.
				if (cursor.moveToPrevious()) {
					prevHeader = getHeaderValue(cursor);
				}
				
				cursor.moveToNext();

				// getHeaderValue never returns null, so prevHeader is null only when the cursor
				// could not move back. Example: with headers A, A, B, the second row hides its
				// header and the third shows B.
				if ((prevHeader != null) && !prevHeader.equals(headerString)) {
					cellView.setHeaderText(headerString);
				} else if ((prevHeader != null) && (prevHeader.equals(headerString))) {
					cellView.hideHeader();
				} else if (!TextUtils.isEmpty(headerString)) {
					cellView.setHeaderText(headerString);
				} else {
					cellView.hideHeader();
				}
			}
		}
		
		if (cellView.hasUserData()) {
			UserDataCellView userData = cellView.getUserData();
			
			if (isFavoritesEnabled()) {
				debugLog("Adding favoriting info for item at position " + cursor.getPosition());

				EventInfoHolder ehi = new EventInfoHolder();
				
				// minute is set to the row's _ID and hour to its cursor position. The favorite
				// listener in newView reads both back from the view tag.
				ehi.minute = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				
				userData.setDataID(ehi.minute);
				
				if (isStartDateEnabled() || isExtendedEventInfo()) {
					int startDateColIdx = cursor.getColumnIndex("StartDate");
					// StartDate and EndDate are stored in seconds and turned into milliseconds
					// here; for example, 90 becomes 90000.
					if (startDateColIdx != - 1)
						ehi.startMillis = 1000L * cursor.getLong(startDateColIdx);
				}
				if (isExtendedEventInfo()) {
					int endDateColIdx = cursor.getColumnIndex("EndDate");
					if (endDateColIdx != - 1)
						ehi.endMillis = 1000L * cursor.getLong(endDateColIdx);
					
					int nameColIdx = cursor.getColumnIndex("Name");
					if (nameColIdx != -1)
						ehi.title = cursor.getString(nameColIdx);
					
					int descColIdx = cursor.getColumnIndex("Description");
					if (descColIdx != -1)
						ehi.notes = cursor.getString(descColIdx);
					
					int locColIdx = cursor.getColumnIndex("Location");
					if (locColIdx != -1)
						ehi.location = cursor.getString(locColIdx);
				}
				
				// The cache wins over the Favorite column. A toggle made in the cell, which the
				// listener writes into favoriteStates, therefore survives rebinding until a new
				// cursor is swapped in.
				ehi.hour = cursor.getPosition();
				
				// 1 = favorited, 2 = not favorited, anything else = not yet read from the cursor
				switch (favoriteStates[ehi.hour]) {
					case 1:
						ehi.enabled = true;
						break;
					case 2:
						ehi.enabled = false;
						break;
					default: {
						// A missing Favorite column counts as not favorited and is cached as 2.
						int favoriteColIdx = cursor.getColumnIndex("Favorite");
						if (favoriteColIdx != -1 && cursor.getInt(favoriteColIdx) == 1) {
							favoriteStates[ehi.hour] = 1;
							ehi.enabled = true;
						} else {
							favoriteStates[ehi.hour] = 2;
							ehi.enabled = false;
						}
					}
						break;
				}
					
				userData.setFavorited(ehi.enabled);
				
				userData.setTag(ehi);
			}
			
			if (isTotalFavoritesEnabled()) {
				debugLog("Adding total favorites info for item at position " + cursor.getPosition());

				int favColIdx = cursor.getColumnIndex("TotalFavorites");
				int totalFav = cursor.getInt(favColIdx);
				
				// The shown total includes the user's own favorite: a column value of 4 shows as 5
				// when the cell is favorited.
				userData.setFavoriteTotal(userData.isFavorite() ? totalFav + 1 : totalFav);
			}
			
			if (isTotalVotesEnabled()) {
				debugLog("Adding total votes info for item at position " + cursor.getPosition());

				int voteTotalColIdx = cursor.getColumnIndex("TotalVotes");
				int voteTotal = cursor.getInt(voteTotalColIdx);
				
				int voteColIdx = cursor.getColumnIndex("Vote");
				// The user's vote is added only when the Vote column exists and holds 1; for
				// example, TotalVotes 7 with Vote 1 shows as 8.
				userData.setVoteTotal(voteColIdx == -1 || cursor.getInt(voteColIdx) != 1 ? voteTotal : voteTotal + 1);
			}
			
			if (isAvgRatingEnabled()) {
				debugLog("Adding total ratings info for item at position " + cursor.getPosition());

				int rateColIdx = cursor.getColumnIndex("AverageRating");
				float rating = cursor.getFloat(rateColIdx);
				
				userData.setAvgRating(rating);
			}
		}
		
		// The gutter date shows only on rows whose StartDate is above zero and that start a new
		// group. That means the first row, a row after one without a date, or a row whose date
		// differs from the previous row's.
		if (isGutterEnabled() && cellView.hasGutter()) {
			boolean showDate = false;
			
			int startMillisColIdx = cursor.getColumnIndex("StartDate");
			if (startMillisColIdx != -1) {
				long currentDate = cursor.getLong(startMillisColIdx);
				if (currentDate > 0) {
					int currentPos = cursor.getPosition();
					if (currentPos == 0) {
						showDate = true;
					} else {
						// Moves back one row and restores the position before anything else reads
						// the cursor.
						cursor.moveToPosition(currentPos - 1);
						
						long prevDate = cursor.getLong(startMillisColIdx);
						
						cursor.moveToPosition(currentPos);
						
						if (prevDate > 0) {
							// With a GutterDatesFormat pattern, rows are grouped by their
							// formatted text. Under a day-only pattern, two times on the same day
							// format alike, so the second row's gutter stays empty. Without a
							// pattern, any difference in the raw seconds shows the date.
							String dateFormatStr = getSettings().getString(String.format("GutterDatesFormat%1$s", gutterFormatId), "");
							if (!StringUtils.isEmpty(dateFormatStr)) {
								SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr); 
								dateFormat.setTimeZone(AppHelper.getTimeZone(cursor));
								
								String currentDateStr = dateFormat.format(1000L * currentDate);
								
								String prevDateStr = dateFormat.format(1000L * prevDate);
								
								showDate = !currentDateStr.equals(prevDateStr);
							}
							else {	
								showDate = prevDate != currentDate;
							}
						}
						else {
							showDate = true;
						}
					}
				}
			}
			
			if (showDate) {
				debugLog("Adding gutter info for item at position " + cursor.getPosition());
				
				int gutterColIdx = cursor.getColumnIndex("StartDate");
				
				long gutterMillis = cursor.getLong(gutterColIdx);
				Date gutterDate = new Date(1000L * gutterMillis);
				TimeZone timezone = AppHelper.getTimeZone(cursor);
				
				if (gutterColIdx != -1) {
					String dateFormatStr = getSettings().getString(String.format("GutterDatesFormat%1$s", gutterFormatId), "");
					if (!StringUtils.isEmpty(dateFormatStr)) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr); 
						dateFormat.setTimeZone(timezone);
						
						cellView.setGutterText(dateFormat.format(gutterDate), "");
					}
					else {					
						// Without a pattern, the gutter shows the clock time and an upper-cased
						// AM/PM marker as separate texts, such as "9:05" and "AM".
						SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm");
						dateFormat.setTimeZone(timezone); 
			            
			            String dateStr = dateFormat.format(gutterDate);
			            
			            dateFormat = new SimpleDateFormat("a");
			            dateFormat.setTimeZone(timezone); 
			            
			            String timeOfDay = dateFormat.format(gutterDate).toUpperCase();
			            
			            cellView.setGutterText(dateStr, timeOfDay);
					}
				}
				else {
					cellView.clearGutter();
				}
			}
			else {
				// Recycled cells may still hold an old date, so any row that does not start a
				// group has its gutter cleared.
				cellView.clearGutter();
			}
		}
	}

	/**
	 * Builds a cell whose subviews match this row's view type flags. Because getItemViewType uses
	 * the same flags, ListView only recycles a cell for rows of the same type, so bindView never
	 * has to add or remove subviews.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		WindowManager windowMan = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowMan.getDefaultDisplay(); 
		display.getMetrics(metrics);

		ListCellView cellView = new ListCellView(context, getSettings(), getItemKey(), getListType(), getDisplayMode());
		cellView.showMargins();
		
		// getItemViewType moves the shared cursor through getItem and then puts it back on this
		// row.
		final int viewType = getItemViewType(cursor.getPosition());
		
		debugLog("Creating NEW view of type " + viewType);
		
		if (isHeaderEnabled() && Flags.hasFlag(viewType, ItemDisplayFlags.showHeader))
			cellView.showHeader();
		else
			cellView.hideHeader();
		
		if (isGutterEnabled())
			cellView.showGutter();
		else
			cellView.hideGutter();
		
		// The user data panel is created only when favorites, votes or average rating are enabled.
		if (isFavoritesEnabled() || isTotalVotesEnabled() || isAvgRatingEnabled()) {
			final UserDataCellView userCell = new UserDataCellView(context, getSettings(), getItemKey(), getListType(), getDisplayMode());
			
			if (isFavoritesEnabled()) {
				if (getListType() == DataType.Event)
					userCell.setBookmark(true);

				userCell.ensureFavoriteViews();
				// The listener reads the EventInfoHolder that bindView stored in the tag, so a
				// toggle relies on the cell having been bound with favorites enabled. It updates
				// favoriteStates so that later binds keep the new state.
				userCell.addListener(new UserDataCellView.FavoriteListener() {
					@Override
					public void onFavoriteChanged(boolean favorited) {
						EventInfoHolder ehi = (EventInfoHolder)userCell.getTag();
						ehi.enabled = favorited;
						
						if (favorited) {
							favoriteStates[ehi.hour] = 1;
							
							AppHelper.showReminderDialog(context, getSettings(), ehi, getListType(), getDisplayMode());
						}
						else {
							favoriteStates[ehi.hour] = 2;
							
							AppHelper.cancelAlerts(context, getSettings(), ehi, getListType(), getDisplayMode());
														
							// Unfavoriting notifies the action listener only when unfavoriteNotify
							// is set and a listener exists.
							if (getActionListener() != null && isUnfavoriteNotify())
								getActionListener().onFavoritesChanged();
						}
					}
				});

				if (Flags.hasFlag(viewType, ItemDisplayFlags.showTotalFavorites)) {
					userCell.ensureFavoriteText();
				}				
			}

			if (Flags.hasFlag(viewType, ItemDisplayFlags.showAvgRating)) {
				userCell.ensureRatingsViews();
			}
			
			if (Flags.hasFlag(viewType, ItemDisplayFlags.showVotes)) {
				userCell.ensureVotesViews();
			}
			
			cellView.setUserData(userCell);
		}
		
        return cellView;
	}

	/**
	 * ListView requires every getItemViewType result to be below this count, so any combination of
	 * ItemDisplayFlags codes that computeViewType ORs together must stay under 1000.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 1;
		
		for (ItemDisplayFlags flag : ItemDisplayFlags.values()) {
			count += flag.getCode();
		}
		
		// the computed count is not used; a fixed number of view types is reported
		return 1000;
	}
	
	@Override
	public int getItemViewType(int position) {
		// CursorAdapter.getItem moves the adapter's cursor to the given position and returns that
		// same cursor.
		Cursor c = (Cursor)getItem(position);
		return computeViewType(c);
	}

	/**
	 * ORs in one ItemDisplayFlags code for each extra the row needs. Favorites, ratings and votes
	 * count only when their column exists and holds a value above zero. Example: TotalFavorites 3,
	 * AverageRating 0 and TotalVotes 2 give showTotalFavorites | showVotes, plus any header and
	 * gutter bits.
	 */
	private int computeViewType(Cursor cursor) {
		int viewType = 0;
		
		if (cursor != null) {
			final int position = cursor.getPosition();
			
			if (isFavoritesEnabled()) {
				if (isTotalFavoritesEnabled()) {
					int totalFavoritesColIdx = cursor.getColumnIndex("TotalFavorites");
					if (totalFavoritesColIdx != -1 && cursor.getInt(totalFavoritesColIdx) > 0) {
						viewType |= ItemDisplayFlags.showTotalFavorites.getCode();
					}				
				}
			}
			
			if (isAvgRatingEnabled()) {
				int avgRatingColIdx = cursor.getColumnIndex("AverageRating");
				if (avgRatingColIdx != -1 && cursor.getInt(avgRatingColIdx) > 0) {
					viewType |= ItemDisplayFlags.showAvgRating.getCode();
				}
			}
			
			if (isTotalVotesEnabled()) {
				int totalVotesColIdx = cursor.getColumnIndex("TotalVotes");
				if (totalVotesColIdx != -1 && cursor.getInt(totalVotesColIdx) > 0) {
					viewType |= ItemDisplayFlags.showVotes.getCode();
				}
			}
			
			if (isHeaderEnabled()) {
				boolean showHeader;
				
				String headerValue = getHeaderValue(cursor);
				
				// The first row always gets a header. A later row gets one when its header text
				// differs, ignoring case, from the previous row's.
				if (position == 0)
					showHeader = true;
				else {
					Cursor prevCursor = (Cursor)getItem(position - 1);
					String prevHeader = getHeaderValue(prevCursor);
					
					showHeader = !prevHeader.equalsIgnoreCase(headerValue);
					
					// Moves the shared cursor back to this row, because newView and bindView keep
					// reading it after this call.
					prevCursor = (Cursor)getItem(position);
				}
				
				if (showHeader) {
					viewType |= ItemDisplayFlags.showHeader.getCode();
				}
			}
			
			if (isGutterEnabled()) {
				viewType |= ItemDisplayFlags.showGutter.getCode();
			}
		}

		return viewType;
	}

	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// The new cache starts as all zeros, meaning not yet read, with one slot per row of the
		// new cursor. A null cursor leaves no cache.
		if (isFavoritesEnabled())
			favoriteStates = cursor == null ? null : new int[cursor.getCount()];
		
		return super.swapCursor(cursor);
	}

	/**
	 * Discards the message, so the log calls in this class produce no output.
	 */
	public static void debugLog(String message) {
	}

	/**
	 * A null or empty column name turns headers off.
	 */
	public void enableHeaderColumn(String columnName) {
		if (TextUtils.isEmpty(columnName))
			disableHeader();
		else {
			setHeaderEnabled(true);
			setHeaderColumn(columnName);
		}
	}
	
	public void disableHeader() {
		setHeaderEnabled(false);
		setHeaderColumn((String) null);
	}
	
	public String getHeaderColumn() {
		return headerColumn;
	}

	protected void setHeaderColumn(String columnName) {
		this.headerColumn = columnName;
	}

	public boolean isHeaderEnabled() {
		return headerEnabled;
	}

	protected void setHeaderEnabled(boolean headerEnabled) {
		this.headerEnabled = headerEnabled;
	}
	
	/**
	 * Returns an empty string for a missing column or for a null or empty value, never null; the
	 * header comparisons rely on this.
	 */
	protected String getHeaderValue(Cursor cursor) {
		int colIndex = cursor.getColumnIndex(getHeaderColumn());
		String headerValue;
		
		if (colIndex < 0)
			headerValue = "";
		else {
			headerValue = cursor.getString(colIndex);
			if (TextUtils.isEmpty(headerValue))
				headerValue = "";
		}

		return headerValue;		
	}

	public String getItemKey() {
		return itemKey;
	}

	protected void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public LowerCasePreferences getSettings() {
		return settings;
	}

	public void setSettings(LowerCasePreferences settings) {
		this.settings = settings;
	}

	public String getListKey() {
		return listKey;
	}

	protected void setListKey(String listKey) {
		this.listKey = listKey;
	}

	public DataType getListType() {
		return listType;
	}

	protected void setListType(DataType listType) {
		this.listType = listType;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	protected void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public ActivityContracts.DataListAdapterListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActivityContracts.DataListAdapterListener actionListener) {
		this.actionListener = actionListener;
	}

	public boolean isFavoritesEnabled() {
		return favoritesEnabled;
	}

	protected void setFavoritesEnabled(boolean favoritesEnabled) {
		this.favoritesEnabled = favoritesEnabled;
	}

	public boolean isGutterEnabled() {
		return gutterEnabled;
	}

	public void setGutterEnabled(boolean gutterEnabled) {
		this.gutterEnabled = gutterEnabled;
	}

	public boolean isTotalFavoritesEnabled() {
		return totalFavoritesEnabled;
	}

	protected void setTotalFavoritesEnabled(boolean totalFavoritesEnabled) {
		this.totalFavoritesEnabled = totalFavoritesEnabled;
	}

	public boolean isAvgRatingEnabled() {
		return avgRatingEnabled;
	}

	protected void setAvgRatingEnabled(boolean avgRatingEnabled) {
		this.avgRatingEnabled = avgRatingEnabled;
	}

	public boolean isTotalVotesEnabled() {
		return totalVotesEnabled;
	}

	protected void setTotalVotesEnabled(boolean totalVotesEnabled) {
		this.totalVotesEnabled = totalVotesEnabled;
	}

	public boolean isExtendedEventInfo() {
		return extendedEventInfo;
	}

	protected void setExtendedEventInfo(boolean extendedEventInfo) {
		this.extendedEventInfo = extendedEventInfo;
	}

	public boolean isStartDateEnabled() {
		return startDateEnabled;
	}

	protected void setStartDateEnabled(boolean startDateEnabled) {
		this.startDateEnabled = startDateEnabled;
	}

	public boolean isUnfavoriteNotify() {
		return unfavoriteNotify;
	}

	public void setUnfavoriteNotify(boolean unfavoriteNotify) {
		this.unfavoriteNotify = unfavoriteNotify;
	}

	/** Lets go of the rows; the list loads them again when it is shown next. */
	public void releaseCursor() {
		swapCursor(null);
	}

	public void setHeaderControl(ListViewHeaderControl headerControl) {
		this.headerControl = headerControl;
	}

	private void setGutterFormatId(long formatId) {
		// -1 selects the current instance's id from settings, and that id then keys the gutter
		// date format.
		if (formatId != -1)
			this.gutterFormatId = formatId;
		else
			this.gutterFormatId = Instance.getSelectedInstanceId(getSettings());
	}
}
