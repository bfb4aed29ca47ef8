/*
 * Drives the app's menu screens: a sub menu, the sliding drawer of a list screen, fragments kept
 * across a recreated screen, and a child app's home. Each test starts the home screen, opens a
 * screen by tapping a named menu item, then checks the row names read from the list's cursor and
 * which activity the tap started. The names and tap helpers work as a pair: tap looks a row up by
 * the index that names returns and adds the header count, so both must see the same adapter.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest extends AppTestSupport {

    /**
     * Collects the "Name" column of each data row, skipping header and footer views so that index
     * 0 is the first data row; every adapter item must be a Cursor with a Name column, or the cast
     * or getString fails.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Example: with 1 header, 0 footers and a count of 3, positions 1 and 2 are read, giving
        // two names.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            Cursor item = (Cursor) list.getItemAtPosition(i);
            names.add(item.getString(item.getColumnIndex("Name")));
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // Turns a data index back into a list position. Example: "Gates" at index 1 under one
        // header becomes position 2.
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        // getChildAt takes an on-screen child index, which matches the adapter position only while
        // the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Lets the click's queued work run so the caller's next check sees the activity it
        // started.
        idle();
    }

    @Test
    public void aSubMenuListsItsItemsUnderItsTitleAndRoutesThem() throws Exception {
        MainActivity main = startHome().get();
        SubMenuActivity sub = openMenuItem(main, "More", SubMenuActivity.class);
        settle();
        screenshot(sub, "submenu");
        ListView list = find(sub.getWindow().getDecorView(), ListView.class);
        // The header row is not among the names but sits at child 0 as a TextView carrying the
        // menu's title.
        assertEquals("[Festival Info, Gates]", names(list).toString());
        assertEquals("More", ((TextView) list.getChildAt(0)).getText().toString());

        tap(list, "Festival Info");
        follow(sub, EventInfoActivity.class);
    }

    @Test
    public void theDrawerOfAListScreenShowsTheForecastAndRoutesTheTappedItem() throws Exception {
        MainActivity main = startHome().get();
        // MenuType "2" is written into the "4225" preferences before Schedule opens, so the list
        // screen reads it when it is created; the home menu item then opens its drawer.
        LowerCasePreferences.settingsNamed(main, "4225").edit().putString("MenuType", "2").commit();
        DataListActivity list = openMenuItem(main, "Schedule", DataListActivity.class);
        shadowOf(list).clickMenuItem(android.R.id.home);
        settle();
        screenshot(list, "drawer");
        assertEquals("78/60 F", ((TextView) list.findViewById(R.id.menu_weather_temperature)).getText().toString());

        // the weather header is not an item: the tap opens the row under the finger
        ListView menu = find(list.findViewById(R.id.sliding_menu), ListView.class);
        tap(menu, "Gates");
        follow(list, HTMLViewerActivity.class);
        // a row's icon opens the row's screen too
        menu.getChildAt(names(menu).indexOf("Featured") + menu.getHeaderViewsCount()).findViewById(R.id.sliding_menu_image).performClick();
        idle();
        follow(list, FeaturedContentActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTurnedScreenKeepsOneOfItsContent() throws Exception {
        MainActivity main = startHome().get();
        // items and containers are parallel arrays: index i pairs a menu item with the fragment
        // container id on the screen it opens.
        String[] items = { "Featured", "More", "Feedback" };
        int[] containers = { R.id.featured_content_list_fragment_container, R.id.layout_root, R.id.send_feedback_layout_root };
        for (int i = 0; i < items.length; i++) {
            tapMenuItem(main, items[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            // Starts the activity named by the recorded intent with that intent, then recreates it
            // as a turned screen would; the unchecked cast lets Class.forName's result reach
            // start.
            FragmentManager fragments = ((FragmentActivity) start((Class<Activity>) Class.forName(
                    next.getComponent().getClassName()), next).recreate().get()).getSupportFragmentManager();
            // After removing the fragment found in the container, none may remain: a second copy
            // added on recreation would still be found here, so this proves exactly one survived.
            fragments.beginTransaction().remove(fragments.findFragmentById(containers[i])).commit();
            fragments.executePendingTransactions();
            // The item name is the assertion message, naming which screen failed.
            assertNull(items[i], fragments.findFragmentById(containers[i]));
        }
    }

    @Test
    public void aChildAppDownloadsItsSkinAndDatabaseAndHomeReturnsToTheMainApp() throws Exception {
        MainActivity main = startHome().get();
        ChildAppListActivity apps = openMenuItem(main, "Other Festivals", ChildAppListActivity.class);
        settle();
        screenshot(apps, "child_apps");
        ListView list = find(apps.getWindow().getDecorView(), ListView.class);
        // Taps the first row at position 0 with no header offset.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle();

        SubMainActivity child = follow(apps, SubMainActivity.class);
        settle();
        screenshot(child, "child_home");
        // Opening the child app switched the selected skin to "4226"; tapping Home switches it
        // back to "4225".
        assertEquals("4226", LowerCasePreferences.getSelectedSkin(child));
        ListView menu = find(child.findViewById(R.id.main_fragment_container), ListView.class);
        assertEquals("[Winter Schedule, Festival Info, Home]", names(menu).toString());

        tap(menu, "Home");
        MainActivity home = follow(child, MainActivity.class);
        settle();
        assertEquals("4225", LowerCasePreferences.getSelectedSkin(home));
        // Only the main app's menu lists Other Festivals, so finding it confirms the main menu is
        // back.
        assertTrue(names(find(home.findViewById(R.id.main_fragment_container), ListView.class)).contains("Other Festivals"));
    }
}
