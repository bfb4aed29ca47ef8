/*
 * Drives the data list screens under Robolectric: each test opens a list from the home menu, acts
 * on it through the filter dialog, search, the date slider or bookmarks, and then checks which row
 * names the list holds. The static helpers read the screen back. list finds the ListView inside
 * the list fragment container, names walks the adapter's cursor rows for their Name column, and
 * cell and findText search the laid-out views by their text. click and tapBookmark act on what
 * those find. FeedsTest calls names, list and findText too, so their signatures are shared between
 * the two classes.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.views.CheckBoxListItemView;
import com.dradetia.mjf.views.DateSliderView;
import com.dradetia.mjf.views.ListCellView;
import com.dradetia.mjf.views.UserDataCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataListTest extends AppTestSupport {

    /**
     * Searches only inside the list fragment container, so list views elsewhere on the screen are
     * not picked up.
     */
    static ListView list(DataListActivity activity) {
        return find(activity.findViewById(R.id.list_fragment_container), ListView.class);
    }

    static List<String> names(DataListActivity activity) {
        // settle is called before reading so that the work started by the preceding action can
        // reach the adapter before its rows are counted.
        settle();
        ListView list = list(activity);
        List<String> names = new ArrayList<String>();
        // Iterates the adapter rather than the child views, so rows scrolled off screen are
        // included and the names come back in adapter order; an empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is read as a Cursor on that row and its Name column is looked up
            // by index; an adapter serving other item types would fail this cast.
            Cursor row = (Cursor) list.getItemAtPosition(i);
            names.add(row.getString(row.getColumnIndex("Name")));
        }
        return names;
    }

    /**
     * Unlike names, only the laid-out children are searched, so a row that is in the adapter but
     * not on screen ends in the AssertionError below.
     */
    static ListCellView cell(DataListActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Expects every child of the list to be a ListCellView; its first text line is
            // compared with the wanted name.
            ListCellView cell = (ListCellView) list.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.list_item_row1)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Throws instead of skipping when no view carries the text, and settles after the click so its
     * effects are in place for the next assertion.
     */
    static void click(View root, String text) {
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("nothing reads " + text);
        }
        found.performClick();
        settle();
    }

    /**
     * Depth-first search in child order that returns the first match. A CheckBoxListItemView
     * matches on its item name text and a Button matches on its own label. Any other view is only
     * descended into, and null means no match anywhere below root.
     */
    static View findText(View root, String text) {
        // The checkbox row is tested before descending, so the whole row, not its inner text view,
        // is returned and receives the click.
        if (root instanceof CheckBoxListItemView && text.equals(((TextView) root.findViewById(R.id.item_name_textview)).getText().toString())) {
            return root;
        }
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row's bookmark the way a finger does, so that the strip sees the touch inside it. */
    static void tapBookmark(ListCellView cell) {
        UserDataCellView strip = find(cell, UserDataCellView.class);
        // The touch point is 4 pixels right of and below the strip's top-left corner in window
        // coordinates; a strip at (300, 120) gets both events at (304, 124).
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Down and then up share one timestamp, and each event goes first to onInterceptTouchEvent
        // and then to onTouchEvent, so the strip sees the same sequence whichever handler it acts
        // in.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + 4, at[1] + 4, 0);
            strip.onInterceptTouchEvent(event);
            strip.onTouchEvent(event);
        }
        settle();
    }

    @Test
    public void eachListShowsItsRowsUnderItsHeadersAndOpensTheDetail() throws Exception {
        MainActivity main = startHome().get();

        // Artists are grouped: the header above the list names the first group, and a row shows
        // its separator only where a new group starts. Old Town Brass stays in Big Bands and hides
        // it; Nora Blue Trio opens Small Groups and shows it.
        DataListActivity artists = openMenuItem(main, "Artists", DataListActivity.class);
        screenshot(artists, "list_artists");
        assertEquals(Arrays.asList("Festival Big Band", "Old Town Brass", "Nora Blue Trio", "Sax Four"), names(artists));
        ListCellView first = cell(artists, "Festival Big Band");
        assertEquals("Big Bands", ((TextView) artists.findViewById(R.id.list_header)).getText().toString());
        assertEquals("Small Groups", ((TextView) cell(artists, "Nora Blue Trio").findViewById(R.id.list_item_separator)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_image).getVisibility());
        assertEquals(View.GONE, cell(artists, "Old Town Brass").findViewById(R.id.list_item_separator).getVisibility());
        assertEquals(View.VISIBLE, cell(artists, "Nora Blue Trio").findViewById(R.id.list_item_separator).getVisibility());

        ListView rows = list(artists);
        // Clicking position 0 must start the detail screen with the row's id in the
        // com.dradetia.id extra; the first artist's id is 1.
        rows.performItemClick(first, 0, rows.getItemIdAtPosition(0));
        idle();
        Intent detail = shadowOf(artists).getNextStartedActivity();
        assertEquals(DataDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("com.dradetia.id", -1));

        DataListActivity vendors = openMenuItem(main, "Vendors", DataListActivity.class);
        assertEquals(Arrays.asList("Festival Bar", "Lakeside Crepes", "Vinyl Corner"), names(vendors));
        // Vendor rows have no image view at all, unlike the artist rows above, where it is
        // visible.
        assertNull(cell(vendors, "Vinyl Corner").findViewById(R.id.list_item_image));
        assertEquals("Shops", ((TextView) cell(vendors, "Vinyl Corner").findViewById(R.id.list_item_separator)).getText().toString());

        assertEquals(Arrays.asList("First Aid", "Lost and Found", "Shuttle Bus"),
                names(openMenuItem(main, "Good to Know", DataListActivity.class)));
    }

    @Test
    public void aLocationFilterShowsInTheBarAndIsKeptForTheNextVisit() throws Exception {
        MainActivity main = startHome().get();
        DataListActivity schedule = openMenuItem(main, "Schedule", DataListActivity.class);
        assertEquals(6, names(schedule).size());

        schedule.showFilterDialog();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screenshot(dialog, "list_filter");
        // Clicking the All Locations entry and then done narrows the six seeded shows to two.
        click(dialog, "All Locations");
        dialog.findViewById(R.id.done_button).performClick();
        settle();

        assertEquals(Arrays.asList("Opening Night Big Band", "Sunset Quartet"), names(schedule));
        TextView bar = (TextView) schedule.findViewById(R.id.filter_text);
        assertEquals("Filtering by Locations", bar.getText().toString());
        // The bar's grandparent is the container whose visibility tells that a filter is active.
        assertEquals(View.VISIBLE, ((View) bar.getParent().getParent()).getVisibility());

        // The filter outlives the finished activity: a new Schedule screen opens already narrowed
        // and widens again only when clear is pressed.
        schedule.finish();
        DataListActivity again = openMenuItem(main, "Schedule", DataListActivity.class);
        assertEquals(Arrays.asList("Opening Night Big Band", "Sunset Quartet"), names(again));

        again.findViewById(R.id.clear_button).performClick();
        settle();
        assertEquals(6, names(again).size());
    }

    @Test
    public void searchNarrowsTheListIsSuggestedLaterAndClears() throws Exception {
        MainActivity main = startHome().get();
        DataListActivity artists = openMenuItem(main, "Artists", DataListActivity.class);

        artists.onSearchRequested();
        Intent search = shadowOf(artists).getNextStartedActivity();
        assertEquals(SearchableListActivity.class.getName(), search.getComponent().getClassName());
        // The query carries a trailing space, yet it still matches Nora Blue Trio, and the
        // suggestion stored afterwards reads trio without the space.
        Intent result = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "trio ");
        shadowOf(artists).receiveResult(search, android.app.Activity.RESULT_OK, result);
        idle();
        assertEquals(Arrays.asList("Nora Blue Trio"), names(artists));
        screenshot(artists, "list_search");

        // Asks the suggestion provider for the prefix tr; the search made above must come back as
        // the first suggestion.
        Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.dradetia.mjf.providers.seedsuggestionprovider/search_suggest_query"), null,
                " ?", new String[] { "tr" }, null);
        assertTrue(suggestions.moveToFirst());
        assertEquals("trio", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        suggestions.close();

        artists.onSearchCleared();
        idle();
        assertEquals(4, names(artists).size());
    }

    @Test
    public void theDateSliderPicksADayAndPastShowsCanBeHidden() throws Exception {
        // Seconds since the epoch, the unit the StartDate and EndDate values are written in below.
        long now = System.currentTimeMillis() / 1000;
        // Soundcheck starts in 30 minutes and ends in an hour, so it is the only upcoming show.
        // Last Year lies 400 days back. With the six seeded shows the schedule holds 8 rows.
        execSql("INSERT INTO Events (_id, Name, StartDate, EndDate, LocationID, DataTypeIndex) VALUES (7, 'Soundcheck', ?, ?, 1, 0)",
                now + 1800, now + 3600);
        execSql("INSERT INTO Events (_id, Name, StartDate, EndDate, LocationID, DataTypeIndex) VALUES (8, 'Last Year', ?, ?, 1, 0)",
                now - 400 * 86400, now - 400 * 86400 + 3600);
        MainActivity main = startHome().get();
        DataListActivity schedule = openMenuItem(main, "Schedule", DataListActivity.class);
        assertEquals(8, names(schedule).size());

        DateSliderView slider = find(schedule.getWindow().getDecorView(), DateSliderView.class);
        // Saturday keeps the three shows of that day, Coming Up keeps only Soundcheck, and All
        // restores all 8 rows.
        click(slider, "Saturday");
        assertEquals(Arrays.asList("Vocal Workshop", "Sunset Quartet", "Closing Jam"), names(schedule));
        click(slider, "Coming Up");
        assertEquals(Arrays.asList("Soundcheck"), names(schedule));
        click(slider, "All");
        assertEquals(8, names(schedule).size());
        schedule.finish();

        // The setting takes effect when the schedule is opened again from a new home screen, which
        // then shows 7 of the 8 rows.
        setSetting("HidePastEvents", "1");
        main = startHome().get();
        List<String> shown = names(openMenuItem(main, "Schedule", DataListActivity.class));
        assertEquals(7, shown.size());
        assertTrue(!shown.contains("Last Year"));
    }

    @Test
    public void myScheduleHoldsTheBookmarkedShowsAndFollowsTheirBookmarks() throws Exception {
        MainActivity main = startHome().get();
        DataListActivity schedule = openMenuItem(main, "Schedule", DataListActivity.class);
        // The first bookmark tap opens a dialog, which must be dismissed before the schedule is
        // used again.
        tapBookmark(cell(schedule, "Late Trio Session"));
        ShadowDialog.getLatestDialog().dismiss();

        schedule.showMySchedule();
        DataListActivity mine = follow(schedule, DataListActivity.class);
        screenshot(mine, "list_my_schedule");
        assertEquals(Arrays.asList("Late Trio Session"), names(mine));

        // Tapping the bookmark again inside My Schedule removes the show, and the list follows at
        // once with no rows left.
        tapBookmark(cell(mine, "Late Trio Session"));
        assertEquals(0, names(mine).size());
    }
}
