/*
 * Robolectric tests of the schedule grid in landscape. openGrid goes through home, switches the
 * resources to landscape, opens Schedule, dismisses the dialog shown on opening and lays the grid
 * out. rows collects the HListView rows under the GridRowView's first child, and cell finds the
 * ListCellView in a row whose first text line equals a name. The tests insert rows with execSql
 * before opening, then check stage and row placement, cell position and width after changing the
 * day, shared horizontal scrolling, the single-day case and bookmarking from a cell.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.gridsched.GridRowView;
import com.dradetia.mjf.gridsched.GridScheduleView;
import com.dradetia.mjf.gridsched.LocationAxisView;
import com.dradetia.mjf.gridsched.TimeAxisView;
import com.dradetia.mjf.gridsched.widget.HListView;
import com.dradetia.mjf.views.ListCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridScheduleTest extends AppTestSupport {

    private DataListActivity openGrid() throws Exception {
        MainActivity main = startHome().get();
        // The qualifier is set before the menu item starts the grid, so the grid activity is
        // created with landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        DataListActivity grid = openMenuItem(main, "Schedule", DataListActivity.class);
        // The latest dialog, the one shown as the grid opens, is dismissed so it does not cover
        // the grid in the screenshots.
        ShadowDialog.getLatestDialog().dismiss();
        layout(grid);
        return grid;
    }

    private static void layout(DataListActivity grid) throws Exception {
        // Settling and drawing three times lets layout requested during one pass finish in the
        // next, before any position is read.
        for (int i = 0; i < 3; i++) {
            settle();
            screenshot(grid, "grid_schedule");
        }
    }

    private static List<HListView> rows(DataListActivity grid) {
        // Rows are the HListView children only; any other child of that container is skipped, so
        // the count and indices below refer to rows alone.
        ViewGroup rows = (ViewGroup) find(grid.getWindow().getDecorView(), GridRowView.class).getChildAt(0);
        List<HListView> found = new ArrayList<HListView>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof HListView) {
                found.add((HListView) rows.getChildAt(i));
            }
        }
        return found;
    }

    private static ListCellView cell(HListView row, String name) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof ListCellView
                    && name.equals(((TextView) child.findViewById(R.id.list_item_row1)).getText().toString())) {
                return (ListCellView) child;
            }
        }
        // Failing here names the missing cell, rather than returning null and failing later with a
        // less useful error.
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void theGridPlacesShowsByStageAndTimeAndScrollsAsOne() throws Exception {
        // Seconds since the epoch, the same unit as the dates inserted below.
        long now = System.currentTimeMillis() / 1000;
        // A day interval from six hours before to six hours after now, so the grid opens on a day
        // that contains the current time.
        execSql("INSERT INTO TimeIntervals VALUES (3, 1, 'Today', ?, ?)", now - 6 * 3600, now + 6 * 3600);
        // The event runs from half an hour ago to half an hour ahead at location 2, so it lies
        // inside the inserted day.
        execSql("INSERT INTO Events (_id, Name, StartDate, EndDate, LocationID, DataTypeIndex) VALUES (9, 'Rehearsal', ?, ?, 2, 0)",
                now - 1800, now + 1800);
        DataListActivity grid = openGrid();

        LocationAxisView stages = find(grid.getWindow().getDecorView(), LocationAxisView.class);
        assertEquals("Lake Stage", ((TextView) ((ViewGroup) stages.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(3, rows(grid).size());
        // The inserted event at location 2 is expected in the second row; cell throws if it is not
        // there.
        cell(rows(grid).get(1), "Rehearsal");
        GridScheduleView indicator = find(grid.getWindow().getDecorView(), GridScheduleView.class);
        // The image inside the GridScheduleView is expected here because the shown day contains
        // the current time.
        assertTrue(find(indicator, ImageView.class) != null);

        Spinner days = find(grid.getWindow().getDecorView(), Spinner.class);
        // The spinner is backed by a cursor whose column 1 holds the day label; the last item
        // labelled "Friday" ends up selected.
        for (int i = 0; i < days.getCount(); i++) {
            if ("Friday".equals(((Cursor) days.getItemAtPosition(i)).getString(1))) {
                days.setSelection(i);
            }
        }
        layout(grid);
        float cellWidth = grid.getResources().getDimension(R.dimen.gs_timeaxis_cell_width);
        ListCellView opening = cell(rows(grid).get(0), "Opening Night Big Band");
        assertEquals(0, opening.getLeft());
        // Cell width excludes the right padding and spans four axis cells; with a 100 px cell
        // width, for example, the content width must be 400.
        assertEquals(Math.round(4 * cellWidth), opening.getWidth() - opening.getPaddingRight());
        cell(rows(grid).get(2), "Brass Parade");
        TimeAxisView axis = find(grid.getWindow().getDecorView(), TimeAxisView.class);
        assertEquals("8:00 PM", ((TextView) axis.getChildAt(0).findViewById(R.id.gs_timeaxis_cell_label)).getText().toString());

        HListView first = rows(grid).get(0);
        long down = SystemClock.uptimeMillis();
        // A drag from x 400 to 150 in three 400 ms steps; the first event is a down, the last an
        // up, and the ones between are moves.
        float[] xs = { 400, 350, 250, 150 };
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            first.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 400, action, xs[i], 20, 0));
        }
        idle();
        assertTrue(first.getXPos() > 0);
        // The third row and the time axis report the same offset as the dragged row, which shows
        // that all of them scroll as one.
        assertEquals(first.getXPos(), rows(grid).get(2).getXPos());
        assertEquals(first.getXPos(), axis.getXPos());
    }

    @Test
    public void anEventOfOneDayShowsThatDaysGrid() throws Exception {
        // Removing interval 2 leaves the event with one day, and the grid must still show that
        // day's cells.
        execSql("DELETE FROM TimeIntervals WHERE _id = 2");
        DataListActivity grid = openGrid();
        cell(rows(grid).get(0), "Opening Night Big Band");
    }

    @Test
    public void bookmarkingInACellStoresTheFavourite() throws Exception {
        DataListActivity grid = openGrid();
        ListCellView cell = cell(rows(grid).get(0), "Opening Night Big Band");
        DataListTest.tapBookmark(cell);
        assertNotNull(ShadowDialog.getLatestDialog());
        // The favourite flag is read straight from the user database to check that the tap stored
        // it, not only that a dialog appeared.
        Cursor stored = new com.dradetia.mjf.d.RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225")
                .getReadableDatabase().rawQuery("SELECT Favorite FROM UserData WHERE ParentID = 1 AND ParentType = 2", null);
        assertTrue(stored.moveToFirst());
        assertEquals(1, stored.getInt(0));
    }
}
