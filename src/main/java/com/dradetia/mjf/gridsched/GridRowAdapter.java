/*
 * Binds a cursor of timed items to one horizontal grid row, turning each item's start and end
 * times into pixel padding and width so cells sit at their place on a shared time axis. The host
 * sets the scale and grid bounds, then swaps in a cursor. newView builds a cell whose optional
 * social widgets follow a per-row bit mask from computeViewType, and bindView fills that cell.
 * Favorite state is cached per cursor position in favoritedStates, written by both bindView and
 * the favorite toggle listener, and reset when a new cursor is swapped in. Which social parts
 * appear is fixed once in setup, from flags stored under a setting prefix.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.Flags;
import com.dradetia.mjf.enums.ItemDisplayFlags;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.holders.EventInfoHolder;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.ListCellView;
import com.dradetia.mjf.views.UserDataCellView;

public class GridRowAdapter extends CursorAdapter {
    /**
     * Horizontal scale in pixels per unit of the StartDate and EndDate columns. It is set through
     * setPixelsPerUnit before binding.
     */
    protected float pixelsPerUnit;
    /**
     * Time bounds of the whole grid, in the same units as the date columns. The first cell pads
     * from gridStart, and the last cell pads up to gridEnd.
     */
    protected int gridStart,  gridEnd, axisTextColor;
    private LowerCasePreferences settings;
    private String dataSource;
    private DataType itemType;
    // Per-position favorite state: 0 = not yet read from the cursor, 1 = favorited, 2 = not favorited
    private int[] favoritedStates;
    private int mode;
    /**
     * Setting prefix derived from the item type and mode. Every show flag is read under it.
     */
    private String userKey;
    private ActivityContracts.DataListAdapterListener favoriteListener;
    private boolean favoritesShown,
                        totalFavoritesShown,
                        avgRatingShown,
                        totalVotesShown,
                        calendarShown,
                        remindersShown;

    /**
     * Items are always treated as events. The cursor starts out null and arrives later through
     * swapCursor.
     */
    public GridRowAdapter(Context context, LowerCasePreferences settings, String dataSource, int mode,
                          ActivityContracts.DataListAdapterListener favoriteListener) {
        super(context, null, 0);
        setup(context, settings, dataSource, DataType.Event, mode, favoriteListener);
    }

    protected void setup(Context context, LowerCasePreferences settings, String dataSource, DataType itemType,
                         int mode, ActivityContracts.DataListAdapterListener favoriteListener) {
        // The constructor passes a null cursor, so this is null here. swapCursor allocates the
        // array once a cursor arrives.
        this.favoritedStates = getCursor() == null ? null : new int[getCursor().getCount()];

        setSettings(settings);
        setDataSource(dataSource);
        setItemType(itemType);
        setMode(mode);
        setFavoriteListener(favoriteListener);
        // This must follow setItemType and setMode, because the prefix is derived from both.
        setUserKey(DataType.getSettingPrefix(getItemType(), getMode()));

        setFavoritesShown(LowerCasePreferences.hasFlag(getUserKey(), SocialFlags.FavoritesEnabled));
        setTotalFavoritesShown(LowerCasePreferences.hasFlag(getUserKey(), SocialFlags.TotalFavoritesEnabled));
        setAvgRatingShown(LowerCasePreferences.hasFlag(getUserKey(), SocialFlags.AvgRatingEnabled));
        setTotalVotesShown(LowerCasePreferences.hasFlag(getUserKey(), SocialFlags.TotalVotesEnabled));
        // Calendar and reminder support each need both the list option flag and the matching alert
        // preference, which defaults to on.
        setCalendarShown(LowerCasePreferences.hasFlag(getUserKey(), ListOptions.CalendarItemsEnabled)
                && getSettings().getBoolean("alerts_calendar", true));
        setRemindersShown(LowerCasePreferences.hasFlag(this.userKey, ListOptions.RemindersEnabled)
                && getSettings().getBoolean("alerts_reminders",  true));

        // This color also becomes the side border of every cell built in newView.
        this.axisTextColor = ColorUtils.parseColor(settings.getString("GridAxisTextColor",
                                                                      context.getString(R.string.gs_divider_color)));
    }

    /**
     * Positions the cell horizontally and then fills its social data. Example: with pixelsPerUnit
     * 0.05, a previous item ending at 3600 and this one running 5400 to 7200, the left padding is
     * round(1800 × 0.05) = 90 and the width is 90. If this is also the last item and gridEnd is
     * 9000, the right padding is 90, for a total width of 270.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int cellLeft, cellRight;
        log("Binding view for item at position " + cursor.getPosition() + " cursor count " + cursor.getCount());
        ListCellView cellView;
        // A view that is not a ListCellView is left unbound.
        try {
            cellView = (ListCellView) view;
        } catch(ClassCastException e) {
            e.printStackTrace();
            return;
        }

        int position = cursor.getPosition(),
              lastIndex = cursor.getCount() - 1;
        boolean isFirstItem = position == 0,
               isLastItem = position == lastIndex;

        // A missing time column reads as 0.
        int colStart = cursor.getColumnIndex("StartDate"),
              startTime = colStart != -1 ? cursor.getInt(colStart) : 0;
        int colEnd = cursor.getColumnIndex("EndDate"),
              endTime = colEnd != -1 ? cursor.getInt(colEnd) : 0;

        int previousEndTime;
        // The first item pads from the grid start. Later items measure their gap from the previous
        // cursor row, so cells are laid out in cursor order.
        if(isFirstItem) {
            previousEndTime = this.gridStart;
        }
        else {
            // The cursor steps back to read the previous end, then forward again, because the rest
            // of this method reads the current row through the same cursor.
            cursor.moveToPrevious();
            int colPrevEndDate = cursor.getColumnIndex("EndDate");
            previousEndTime = colPrevEndDate != -1 ? cursor.getInt(colPrevEndDate) : 0;
            cursor.moveToNext();
        }
        // When an item starts before the previous one ends, the gap is set to 0 instead of going
        // negative.
        cellLeft = startTime >= previousEndTime ? Math.round((startTime - previousEndTime) * this.pixelsPerUnit) : 0;

        // Only the last cell pads out to gridEnd, so the row's total width reaches the end of the
        // grid.
        cellRight =  isLastItem ? Math.round((this.gridEnd - endTime) * this.pixelsPerUnit) : 0;
        cellView.setPadding(cellLeft, 0, cellRight, 0);

        int cellWidth = Math.round((endTime - startTime) * this.pixelsPerUnit);
        // -2 is WRAP_CONTENT for the height. The width includes both paddings because padding lies
        // inside the view's bounds.
        cellView.setLayoutParams(new AbsListView.LayoutParams(cellLeft + cellWidth + cellRight, -2));
        cellView.bindCursor(cursor);

        if(cellView.hasUserData()) {
            UserDataCellView userDataView = cellView.getUserData();

            if(isFavoritesShown()) {
                log("Adding favoriting info for item at position " + cursor.getPosition());
                EventInfoHolder eventInfo = new EventInfoHolder();

                // minute carries the row's _id, which also becomes the cell's data ID.
                // getColumnIndexOrThrow fails if the column is absent.
                eventInfo.minute = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                userDataView.setDataID(eventInfo.minute);
                if(isRemindersShown() || isCalendarShown()) {
                    if(cursor.getColumnIndex("StartDate") != -1) {
                        // Converts seconds to milliseconds: 5400 becomes 5400000.
                        eventInfo.startMillis = startTime * 1000L;
                    }
                }

                if(isCalendarShown()) {
                    if(cursor.getColumnIndex("EndDate") != -1) {
                        eventInfo.endMillis = endTime * 1000L;
                    }
                    int colEventTitle = cursor.getColumnIndex("Name");
                    if(colEventTitle != -1) {
                        eventInfo.title = cursor.getString(colEventTitle);
                    }
                    int colDescription = cursor.getColumnIndex("Description");
                    if(colDescription != -1) {
                        eventInfo.notes = cursor.getString(colDescription);
                    }
                    int colLocation = cursor.getColumnIndex("Location");
                    if(colLocation != -1) {
                        eventInfo.location = cursor.getString(colLocation);
                    }
                }
                // hour carries the cursor position, so the toggle listener in newView can update
                // the matching favoritedStates slot.
                eventInfo.hour = cursor.getPosition();

                // A cached state wins over the cursor column, so a toggle made since the cursor
                // was loaded survives when recycled views are rebound.
                switch(this.favoritedStates[eventInfo.hour]) {
                    case 1:
                        eventInfo.enabled = true;
                        break;

                    case 2:
                        eventInfo.enabled = false;
                        break;

                    // On the first bind at this position, the code reads Favorite (1 means
                    // favorited) and caches the answer as 1 or 2.
                    default:
                        int colFavorited = cursor.getColumnIndex("Favorite");
                        if(colFavorited != -1 && cursor.getInt(colFavorited) == 1) {
                            this.favoritedStates[eventInfo.hour] = 1;
                            eventInfo.enabled = true;
                        } else {
                            this.favoritedStates[eventInfo.hour] = 2;
                            eventInfo.enabled = false;
                        }
                        break;
                }

                userDataView.setFavorited(eventInfo.enabled);
                // The holder is attached as the view's tag, and the toggle listener in newView
                // reads it back.
                userDataView.setTag(eventInfo);
            } // if(isFavoritesShown())

            if(isTotalFavoritesShown()) {
                log("Adding total favorites info for item at position " + cursor.getPosition());
                // The TotalFavorites column must be present whenever this flag is on.
                int favorites = cursor.getInt(cursor.getColumnIndex("TotalFavorites"));
                // When the cell shows itself as favorited, one is added to the stored total. For
                // example, a stored 4 shows as 5.
                userDataView.setFavoriteTotal(userDataView.isFavorite() ? favorites + 1 : favorites);
            }

            if(isTotalVotesShown()) {
                log("Adding total votes info for item at position " + cursor.getPosition());
                int votes = cursor.getInt(cursor.getColumnIndex("TotalVotes"));
                int colVoted = cursor.getColumnIndex("Vote");
                // In the same way, a Vote of 1 adds one to TotalVotes.
                userDataView.setVoteTotal(colVoted != -1 && cursor.getInt(colVoted) == 1 ? votes + 1 : votes);
            }

            if(isAvgRatingShown()) {
                log("Adding total ratings info for item at position " + cursor.getPosition());
                float rating = cursor.getFloat(cursor.getColumnIndex("AverageRating"));
                userDataView.setAvgRating(rating);
            }

        }
    }

    /**
     * Builds a non-interactive cell with header and gutter hidden. It attaches a user data view
     * when favorites, votes or ratings are shown. The optional widgets follow the row's view type,
     * so a recycled view only receives rows with the same mask.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        ListCellView cellView = new ListCellView(context, getSettings(), getDataSource(), getItemType(), getMode());
        cellView.hideHeader();
        cellView.hideGutter();
        cellView.setMarginsForList(0);
        cellView.setSideBorderColor(this.axisTextColor);
        cellView.setEnabled(false);
        cellView.setClickable(false);
        cellView.setFocusable(false);

        // getItemViewType fetches the item at this position, which moves the adapter's cursor
        // there before the mask is computed.
        int viewType = getItemViewType(cursor.getPosition());
        log("Creating NEW view of type " + viewType);

        // Total favorites alone do not create the user data view. Its text is added only inside
        // the favorites branch.
        if(isFavoritesShown() || isTotalVotesShown() || isAvgRatingShown()) {
            final UserDataCellView cellView1 = new UserDataCellView(context, getSettings(), getDataSource(),
                    getItemType(), getMode());

            if(isFavoritesShown()) {
                // Event items show the favorite as a bookmark.
                if(getItemType() == DataType.Event)
                    cellView1.setBookmark(true);

                cellView1.ensureFavoriteViews();
                // The toggle handler records the new state in favoritedStates at the position
                // stored by bindView. It keeps the tag's holder in step, then schedules or cancels
                // alerts.
                cellView1.addListener(new UserDataCellView.FavoriteListener() {
                    @Override
                    public void onFavoriteChanged(boolean favorited) {
                        EventInfoHolder eventInfo = (EventInfoHolder) cellView1.getTag();
                        eventInfo.enabled = favorited;
                        if(favorited) {
                            GridRowAdapter.this.favoritedStates[eventInfo.hour] = 1;
                            AppHelper.showReminderDialog(context, GridRowAdapter.this.getSettings(), eventInfo, getItemType(), getMode());
                            // Favoriting returns here, so only unfavoriting reaches the adapter
                            // listener below.
                            return;
                        }
                        GridRowAdapter.this.favoritedStates[eventInfo.hour] = 2;
                        AppHelper.cancelAlerts(context, GridRowAdapter.this.getSettings(), eventInfo, getItemType(), getMode());
                        if(GridRowAdapter.this.getFavoriteListener() != null) {
                            GridRowAdapter.this.getFavoriteListener().onFavoritesChanged();
                        }
                    }
                });
                // Each ensure call is gated on its mask bit, so cells for rows whose values are
                // zero omit those widgets.
                if(Flags.hasFlag(viewType, ItemDisplayFlags.showTotalFavorites)) {
                    cellView1.ensureFavoriteText();
                }
            }
            if(Flags.hasFlag(viewType, ItemDisplayFlags.showAvgRating)) {
                cellView1.ensureRatingsViews();
            }
            if(Flags.hasFlag(viewType, ItemDisplayFlags.showVotes)) {
                cellView1.ensureVotesViews();
            }
            cellView.setUserData(cellView1);
        }

        return cellView;
    }

    /**
     * Every row is disabled, so list items cannot be selected or clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * View types are bit masks, so every mask computeViewType can return must stay below this
     * count. Android requires getItemViewType to return a value from 0 to count − 1.
     */
    @Override
    public int getViewTypeCount() {
        return 1000;
    }

    @Override
    public int getItemViewType(int position) {
        return computeViewType((Cursor) getItem(position));
    }

    // Builds a bit mask of the optional social views the row at the cursor needs
    private int computeViewType(Cursor cursor) {
        // A bit is set only when its feature is shown and the row's value is positive. A missing
        // column leaves the bit clear. For example, 3 favorites, 0 votes and a 4.2 rating give
        // showTotalFavorites | showAvgRating.
        int viewType = 0;
        if(cursor != null) {
            cursor.getPosition();
            // The total favorites bit also requires favorites to be shown, which matches newView.
            if(isFavoritesShown() && isTotalFavoritesShown()) {
                int colTotalFavorites = cursor.getColumnIndex("TotalFavorites");
                if(colTotalFavorites != -1 && cursor.getInt(colTotalFavorites) > 0) {
                    viewType = 0 | ItemDisplayFlags.showTotalFavorites.getCode();
                }
            }
            if(isAvgRatingShown()) {
                int colAverageRatings = cursor.getColumnIndex("AverageRating");
                if(colAverageRatings != -1 && cursor.getFloat(colAverageRatings) > 0) {
                    viewType |= ItemDisplayFlags.showAvgRating.getCode();
                }
            }
            if(isTotalVotesShown()) {
                int colTotalVotes = cursor.getColumnIndex("TotalVotes");
                if(colTotalVotes != -1 && cursor.getInt(colTotalVotes) > 0) {
                    viewType = ItemDisplayFlags.showVotes.getCode() | viewType;
                }
            }
        }
        return viewType;
    }

    /**
     * A swap discards cached favorite states. The new array is sized to the new cursor and starts
     * at all 0, so every row rereads Favorite. It is allocated before super.swapCursor, which
     * notifies observers and can lead to rebinding. When favorites are hidden the array is left as
     * it is, and bindView never touches it then.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if(isFavoritesShown())
            this.favoritedStates = newCursor == null ? null : new int[newCursor.getCount()];

        return super.swapCursor(newCursor);
    }

    /**
     * Discards its message, so the log calls in this class produce no output.
     */
    public static void log(String s) {
    }

    public String getDataSource() {
        return this.dataSource;
    }

    protected void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public LowerCasePreferences getSettings() {
        return this.settings;
    }

    public void setSettings(LowerCasePreferences settings) {
        this.settings = settings;
    }

    public String getUserKey() {
        return this.userKey;
    }

    protected void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public DataType getItemType() {
        return this.itemType;
    }

    protected void setItemType(DataType itemType) {
        this.itemType = itemType;
    }

    public int getMode() {
        return this.mode;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    public com.dradetia.mjf.activities.ActivityContracts.DataListAdapterListener getFavoriteListener() {
        return this.favoriteListener;
    }

    public void setFavoriteListener(com.dradetia.mjf.activities.ActivityContracts.DataListAdapterListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public boolean isFavoritesShown() {
        return this.favoritesShown;
    }

    protected void setFavoritesShown(boolean favoritesShown) {
        this.favoritesShown = favoritesShown;
    }

    public boolean isTotalFavoritesShown() {
        return this.totalFavoritesShown;
    }

    protected void setTotalFavoritesShown(boolean totalFavoritesShown) {
        this.totalFavoritesShown = totalFavoritesShown;
    }

    public boolean isAvgRatingShown() {
        return this.avgRatingShown;
    }

    protected void setAvgRatingShown(boolean avgRatingShown) {
        this.avgRatingShown = avgRatingShown;
    }

    public boolean isTotalVotesShown() {
        return this.totalVotesShown;
    }

    protected void setTotalVotesShown(boolean totalVotesShown) { this.totalVotesShown = totalVotesShown; }

    public boolean isCalendarShown() {
        return this.calendarShown;
    }

    protected void setCalendarShown(boolean calendarShown) { this.calendarShown = calendarShown; }

    public boolean isRemindersShown() {
        return this.remindersShown;
    }

    protected void setRemindersShown(boolean remindersShown) { this.remindersShown = remindersShown; }

    /**
     * Set this and the grid bounds before swapping in a cursor, because bindView reads them for
     * every cell. A scale of 0 makes every cell zero pixels wide.
     */
    public void setPixelsPerUnit(float pixelsPerUnit) {
        this.pixelsPerUnit = pixelsPerUnit;
    }

    public void setGridBounds(int gridStart, int gridEnd) {
        this.gridStart = gridStart;
        this.gridEnd = gridEnd;
    }
}
