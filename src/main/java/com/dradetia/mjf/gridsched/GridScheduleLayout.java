package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.DataListAdapterListener;
import com.dradetia.mjf.enums.RefreshInterval;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.util.List;

/**
 * Manages the schedule view.
 */
public class GridScheduleLayout extends RelativeLayout {

    protected ScrollSyncGroup presenter;

    protected HListTouchSync coordinator;

    protected FrameLayout filterBarContainer;
    protected TextView emptyMessage;
    protected TimeAxisView timeAxis;
    protected LocationAxisView locationList;
    protected GridScheduleView dataView;
    protected TimeGridView timeGrid;
    protected GridRowView eventsView;
    protected TableLayout locationAxis;

    /**
     * Construct a new event schedule view.
     * 
     * @param context
     *            Basic context.
     * @param settings
     *            Used for customizing the coloring and the time interval.
     * @param imagePathFormat
     *            Where to find images.
     * @param orientation
     *            layout orientation
     * @param cellData
     *            custom event grid data
     */
    public GridScheduleLayout(Context context, LowerCasePreferences settings, String imagePathFormat, int orientation,
            DataListAdapterListener cellData) {
        super(context);

        // initialize attributes from the helper objects
        final int axisColor = ColorUtils.parseColor(settings.getString("GridScheduleAxisColor", context
                .getString(R.string.gs_axis_bg_color)));
        final int locationWidth = Math.round(getResources().getDimension(R.dimen.gs_locationaxis_width));
        final int axisHeight = Math.round(getResources().getDimension(R.dimen.gs_timeaxis_height));
        final int cellWidthPx = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_cell_width));

        // The setting stores an index into RefreshInterval; the resource supplies the default
        // index.
        final int timeInterval = RefreshInterval.fromIndex(
                settings.getInt("EventGridScheduleTimeInterval",
                        getResources().getInteger(R.integer.gs_unit_of_time))).getSeconds();

        // Pixels per second of the range, since timeInterval is in seconds. For example, a 120 px
        // cell with an 1800 s interval gives about 0.067.
        final float pixelsPerMinute = (float) cellWidthPx / (float) timeInterval;
        final float filterBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, getResources()
                .getDisplayMetrics());

        // create the layout children
        filterBarContainer = new FrameLayout(context);
        LayoutParams filterBarContainerLayout = new LayoutParams(LayoutParams.FILL_PARENT, (int) filterBarHeight);
        filterBarContainerLayout.addRule(ALIGN_PARENT_TOP);
        // IDs 1 to 5 are the anchors used by the addRule calls below: 5 filter bar, 1 corner cell,
        // 2 time axis, 3 location list, 4 event rows. They must stay unique among these children.
        filterBarContainer.setId(5); // create an id so other layouts can be anchored to this
        addView(filterBarContainer, filterBarContainerLayout);
        
        locationAxis = new TableLayout(context);
        locationAxis.setId(1);
        locationAxis.setBackgroundColor(axisColor);
        LayoutParams locationAxisLayout = new LayoutParams(locationWidth, axisHeight);
        // The corner cell sits under the filter bar. Both dividers align to its edges, and the
        // location list hangs below it.
        locationAxisLayout.addRule(BELOW, 5);
        addView(locationAxis, locationAxisLayout);

        timeAxis = new TimeAxisView(context, settings, timeInterval);
        timeAxis.setId(2);
        LayoutParams timeAxisLayout = new LayoutParams(LayoutParams.FILL_PARENT, axisHeight);
        timeAxisLayout.addRule(BELOW, 5);
        timeAxisLayout.addRule(RIGHT_OF, 1);
        addView(timeAxis, timeAxisLayout);

        locationList = new LocationAxisView(context, settings);
        locationList.setId(3);
        LayoutParams locationListLayout = new LayoutParams(locationWidth, LayoutParams.FILL_PARENT);
        locationListLayout.addRule(BELOW, 1);
        addView(locationList, locationListLayout);

        timeGrid = new TimeGridView(context, settings, timeInterval);
        timeGrid.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams timeGridLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The grid fills the area under the time axis and right of the location list, the same
        // area as the event rows and the empty message.
        timeGridLayout.addRule(BELOW, 2);
        timeGridLayout.addRule(RIGHT_OF, 3);
        addView(timeGrid, timeGridLayout);

        // create the horizontal divider
        View horizontalDiv = createDivider(context, settings, LinearLayout.HORIZONTAL);
        LayoutParams divHll = new LayoutParams(LayoutParams.FILL_PARENT, Math.round(getResources().getDimension(
                R.dimen.gs_divider_width)));
        divHll.addRule(ALIGN_BOTTOM, 1);
        addView(horizontalDiv, divHll);

        // create the vertical divider
        View verticalDiv = createDivider(context, settings, LinearLayout.VERTICAL);
        LayoutParams divVll = new LayoutParams(Math.round(getResources().getDimension(R.dimen.gs_divider_width)),
                LayoutParams.FILL_PARENT);
        divVll.addRule(ALIGN_RIGHT, 1);
        divVll.addRule(BELOW, 5);
        addView(verticalDiv, divVll);

        emptyMessage = new TextView(context);
        LayoutParams emptyMessageLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        emptyMessage.setTextAppearance(context, R.style.data_list_empty_text);
        // Falls back to "000000" when no text color is set.
        emptyMessage.setTextColor(ColorUtils.parseColor(settings.getString("TextColor", "000000")));
        emptyMessage.setBackgroundResource(android.R.color.transparent);
        emptyMessage.setPadding(25, 25, 25, 25);
        emptyMessage.setGravity(Gravity.CENTER);
        emptyMessage.setVisibility(GONE);
        emptyMessageLayout.addRule(RIGHT_OF, 3);
        emptyMessageLayout.addRule(BELOW, 2);
        addView(emptyMessage, emptyMessageLayout);

        eventsView = new GridRowView(context, settings, imagePathFormat, orientation, pixelsPerMinute, cellData);
        eventsView.setId(4);
        LayoutParams eventsViewLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        eventsViewLayout.addRule(RIGHT_OF, 3);
        eventsViewLayout.addRule(BELOW, 2);
        addView(eventsView, eventsViewLayout);

        // Added last so the time indicator is drawn over the event rows. Because it returns false
        // from onTouchEvent, touches still reach the rows beneath.
        dataView = new GridScheduleView(context, settings, imagePathFormat, pixelsPerMinute);
        LayoutParams dataViewLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Anchored below the filter bar, not the time axis, so the indicator also spans the axis
        // height.
        dataViewLayout.addRule(BELOW, 5);
        dataViewLayout.addRule(RIGHT_OF, 3);
        addView(dataView, dataViewLayout);

        // sync the location list with the event rows
        presenter = new ScrollSyncGroup();
        presenter.add(locationList);
        presenter.add(eventsView);

        coordinator = new HListTouchSync();

        eventsView.setSyncs(coordinator, timeAxis, dataView, timeGrid);
    }

    /**
     * Call this to reset the view.
     */
    public void refresh() {
        eventsView.reset();
        // Drops the indicator adapter; the next updateTimeRange recreates it.
        dataView.clearAdapter();
    }

    /**
     * Sets the location data cursor. It should have an "_id" column with the
     * location ID and a "Name" column with that location's name.
     * 
     * @param locations
     *            Location data to display.
     */
    public void setLocationInfo(Cursor locations) {
        // An empty cursor, or one missing either column, loads nothing and gives no error.
        // moveToFirst also positions the cursor before loading.
        if (locations.moveToFirst()) {
            int idCol = locations.getColumnIndex("_id");
            int colName = locations.getColumnIndex("Name");

            if (idCol != -1 && colName != -1) {
                locationList.loadLocations(locations);
            }
        }
    }

    /**
     * Sets the time interval.
     * 
     * @param eventTimes
     *            The new interval start and end. Should be related in some way to the
     *            actual event list rendered elsewhere on the view.
     * @return BOOL: Whether there is or is not a valid schedule to display given this
     *         cursor.
     */
    public boolean updateTimeRange(Cursor eventTimes) {
        // Reads only the row the cursor is on, so the caller must position it. Returns false if
        // either column is missing or either value is 0.
        int startCol = eventTimes.getColumnIndex("Start");
        int endCol = eventTimes.getColumnIndex("End");

        if (startCol != -1 && endCol != -1) {
            int start = eventTimes.getInt(startCol);
            int end = eventTimes.getInt(endCol);

            if (start != 0 && end != 0) {
                // Rounding examples: start 5430 becomes 3600, and end 9000 becomes 9000 + 1800 =
                // 10800. An end already on the hour still moves up a full hour, so 7200 becomes
                // 10800. End is capped at start + 86400.
                start -= start % 3600; // round down to the hour
                end = Math.min(end + (3600 - end % 3600), start
                        + 86400); // round up to the hour, at most one day after start

                // All four views receive the same rounded range so their pixel positions line up.
                timeAxis.setTimeRange(start, end);
                timeGrid.setTimeRange(start, end);
                eventsView.setGridBounds(start, end);
                dataView.setRange(start, end);

                return true;
            }
        }

        return false;
    }

    /**
     * Sets the data for the events.
     * 
     * @param eventData
     *            The detailed event data.
     */
    public void setEventData(Cursor eventData) {
        eventsView.addRow(eventData);
    }

    /**
     * Clears out all the data so it can be reloaded.
     */
    public void clear() {
        dataView.clearAdapter();
        locationList.clearCells();
        timeAxis.clearLabels();
        eventsView.clearRows();
    }

    /**
     * Displays an empty message.
     * 
     * @param text
     *            The message to display.
     */
    public void showMessage(String text) {
        timeAxis.clearLabels();
        // The location list and axis stay visible. hideMessage restores the views hidden here but
        // not the cleared time labels.
        dataView.setVisibility(GONE);
        eventsView.setVisibility(GONE);
        timeGrid.setVisibility(GONE);
        emptyMessage.setText(text);
        emptyMessage.setVisibility(VISIBLE);
    }

    /**
     * Hides any empty messages.
     */
    public void hideMessage() {
        emptyMessage.setVisibility(GONE);
        dataView.setVisibility(VISIBLE);
        eventsView.setVisibility(VISIBLE);
        timeGrid.setVisibility(VISIBLE);
    }
    
    /**
     * Creates a divider for the given orientation.
     * 
     * @param context
     *            Basic information.
     * @param settings
     *            Used to find the color.
     * @param orientation
     *            This should be either {@link LinearLayout#HORIZONTAL} or
     *            {@link LinearLayout#VERTICAL}.
     * @return A view to be placed onscreen.
     */
    public static View createDivider(Context context, LowerCasePreferences settings, int orientation) {
        // The LinearLayout params set here are replaced when the caller adds the divider with its
        // own RelativeLayout params.
        int dividerSize = Math.round(context.getResources().getDimension(R.dimen.gs_divider_width));
        View divider = new View(context);

        if (orientation == LinearLayout.VERTICAL) {
            LinearLayout.LayoutParams divVll = new LinearLayout.LayoutParams(dividerSize,
                    LinearLayout.LayoutParams.FILL_PARENT);
            divider.setLayoutParams(divVll);
        } else {
            LinearLayout.LayoutParams divHll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    dividerSize);
            divider.setLayoutParams(divHll);
        }

        divider.setBackgroundColor(ColorUtils.parseColor(settings.getString("GridAxisTextColor",
                context.getString(R.string.gs_divider_color))));

        return divider;
    }

    /**
     * @return The filter bar container. Add views here to display over this view.
     */
    public FrameLayout getFilterBarContainer() {
        return filterBarContainer;
    }

    /**
     * @return A list of all the location IDs on the display. Hint: {@link #setLocationInfo(Cursor)} has a column "_id" and a column "Name"
     */
    public List<Integer> getLocationData() {
        return locationList.getLocationData();
    }

    /**
     * @return The time that this grid starts at.
     */
    public int getTimeIntervalStart() {
        // Taken from the time axis, so it reflects the rounded range last passed to
        // updateTimeRange.
        return timeAxis.getStartTime();
    }

    /**
     * @return The time that this grid ends at.
     */
    public int getTimeIntervalEnd() {
        return timeAxis.getEndTime();
    }

}
