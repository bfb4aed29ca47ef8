/*
 * Tests the timeline screen, always reached from home through the Timeline menu item. They check
 * the feed's groups, titles, children and dates, the link an entry opens, the stored copy shown
 * with the backend stopped, the new-content bar after the feed file changes on disk, a pull-down
 * refetch, and the page title once the drawer closes. fetchFeed(true) is called directly on the
 * fragment wherever a fetch must happen at a known moment.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.fragments.TimelineFragment;
import com.dradetia.mjf.views.FeedGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest extends AppTestSupport {

    private static String title(ExpandableListView list, int group) {
        // The adapter is asked for a fresh group view rather than a shown row, so groups not laid
        // out on screen can be read as well.
        FeedGroupView cell = (FeedGroupView) list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) cell.findViewById(R.id.list_item_row1)).getText().toString();
    }

    @Test
    public void theFeedShowsDatedEntriesIsKeptAndTellsOfNewContent() throws Exception {
        MainActivity main = startHome().get();
        TimelineActivity timeline = openMenuItem(main, "Timeline", TimelineActivity.class);
        settle();
        screenshot(timeline, "timeline");
        ExpandableListView list = (ExpandableListView) timeline.findViewById(R.id.timeline_expandable_list);
        // Counts and the first title are fixed by the test feed: 3 groups, the second holding 2
        // children.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Gates open at six", title(list, 0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        FeedGroupView first = (FeedGroupView) list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The check only needs the date text to end in M, as a time with AM or PM does.
        assertTrue(((TextView) first.findViewById(R.id.list_item_date)).getText().toString().endsWith("M"));

        first.performClick();
        // The link is started from the application context, so it is read from the application's
        // shadow, not the activity's.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(link.getDataString().endsWith("Pages/gates.html"));

        // offline, the stored copy still shows
        backend.stop();
        TimelineActivity offline = openMenuItem(main, "Timeline", TimelineActivity.class);
        settle();
        assertEquals(3, ((ExpandableListView) offline.findViewById(R.id.timeline_expandable_list))
                .getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void newContentOnTheBackendRaisesTheBar() throws Exception {
        MainActivity main = startHome().get();
        TimelineActivity timeline = openMenuItem(main, "Timeline", TimelineActivity.class);
        settle();
        View bar = timeline.findViewById(R.id.new_content_notification_container);
        TimelineFragment fragment = (TimelineFragment) timeline.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The backend's file is unchanged here, so this fetch finds nothing new and the bar stays
        // hidden.
        fragment.fetchFeed(true);
        settle();
        assertEquals(View.GONE, bar.getVisibility());

        // pulling the list down past the mark and letting go fetches the feed again
        ExpandableListView list = (ExpandableListView) timeline.findViewById(R.id.timeline_expandable_list);
        long down = android.os.SystemClock.uptimeMillis();
        // Finger positions from 10 to 600 pixels, one move every 50 ms, with a screenshot after
        // each to record the pull.
        float[] ys = { 10, 60, 160, 300, 450, 600 };
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 50,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, 100, ys[i], 0));
            screenshot(timeline, "timeline_pull");
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 400, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
        // The value is read, cleared and read again after settle: it comes back equal only if the
        // release started a fetch that wrote it again.
        String before = com.dradetia.mjf.util.LowerCasePreferences.forSkin(timeline).getString("1FeedinatorLastUpdate", "");
        com.dradetia.mjf.util.LowerCasePreferences.forSkin(timeline).edit().putString("1FeedinatorLastUpdate", "").commit();
        settle();
        assertEquals(before, com.dradetia.mjf.util.LowerCasePreferences.forSkin(timeline).getString("1FeedinatorLastUpdate", ""));

        // Moving the file's modification time a minute later changes the Last-Modified and ETag
        // the backend sends, so the next fetch sees new content.
        File feed = new File("stubs/backend/files/Feeds/Timeline/1.json");
        feed.setLastModified(feed.lastModified() + 60000);
        try {
            fragment.fetchFeed(true);
            settle();
            assertEquals(View.VISIBLE, bar.getVisibility());
            find(bar, com.dradetia.mjf.views.NewContentBarView.class).performClick();
            settle();
            assertEquals(View.GONE, bar.getVisibility());
        } finally {
            // Puts the time back even when an assertion fails, so later tests see the file as it
            // was.
            feed.setLastModified(feed.lastModified() - 60000);
        }
    }

    @Test
    public void closingTheDrawerBringsBackThePageTitle() throws Exception {
        MainActivity main = startHome().get();
        // MenuType is set to 2 before the timeline opens, so the screen is built with that menu;
        // the home button is then pressed twice, opening the drawer and closing it again.
        com.dradetia.mjf.util.LowerCasePreferences.forSkin(main).edit().putString("MenuType", "2").commit();
        TimelineActivity timeline = openMenuItem(main, "Timeline", TimelineActivity.class);
        shadowOf(timeline).clickMenuItem(android.R.id.home);
        settle();
        shadowOf(timeline).clickMenuItem(android.R.id.home);
        settle();
        assertEquals("Timeline", timeline.getSupportActionBar().getTitle().toString());
    }
}
