/*
 * Robolectric tests of two information screens. tapGroup turns a group index into a flat list
 * position and clicks the visible row at that position, then settles. The first test expands the
 * festival info groups and checks which ones open. The second opens an HTML page from the More
 * submenu, first as data from the backend, then, with the backend stopped, from its stored file
 * URL.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoPagesTest extends AppTestSupport {

    private static void tapGroup(ExpandableListView list, int group) {
        // The packed group position becomes a flat position, which counts the expanded children of
        // every earlier group.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt counts visible rows only, so the first visible position is subtracted; flat
        // position 5 with position 3 at the top is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        settle();
    }

    @Test
    public void infoGroupsExpandToTheirDescriptionAndEntries() throws Exception {
        MainActivity main = startHome().get();
        EventInfoActivity info = openMenuItem(main, "Festival Info", EventInfoActivity.class);
        settle();
        ExpandableListView list = (ExpandableListView) info.findViewById(R.id.event_info_expandable_list_sticky);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        tapGroup(list, 0);
        screenshot(info, "event_info");
        assertTrue(list.isGroupExpanded(0));
        // the group's description, then Parking and Bikes
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));

        // a group with neither entries nor a description does not open
        tapGroup(list, 2);
        assertFalse(list.isGroupExpanded(2));
    }

    @Test
    public void anHtmlPageShowsTheBackendsPageThenItsStoredCopy() throws Exception {
        MainActivity main = startHome().get();
        SubMenuActivity sub = openMenuItem(main, "More", SubMenuActivity.class);
        settle();
        ListView items = find(sub.getWindow().getDecorView(), ListView.class);
        // Item 2 is clicked by position with a null view; idle then runs the start of the page it
        // opens.
        items.performItemClick(null, 2, 0);
        idle();
        HTMLViewerActivity page = follow(sub, HTMLViewerActivity.class);
        settle();
        screenshot(page, "html_page");
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // Online, the page content arrives as data loaded with a base URL, and the backend's text
        // must be in it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The gates open at 6 PM."));

        backend.stop();
        items.performItemClick(null, 2, 0);
        idle();
        HTMLViewerActivity offline = follow(sub, HTMLViewerActivity.class);
        settle();
        // With the backend stopped, the viewer loads the stored copy by URL instead of loading the
        // content as data.
        assertTrue(shadowOf(find(offline.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()
                .endsWith("html/gates/gates.html"));
    }
}
