package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends AppTestSupport {

    private static void tap(ListView menu, String name) {
        for (int i = 0; i < menu.getCount(); i++) {
            Cursor item = (Cursor) menu.getItemAtPosition(i);
            if (name.equals(item.getString(item.getColumnIndex("Name")))) {
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    @Test
    public void menuItemsRouteToTheirScreens() {
        MainActivity main = startHome().get();
        ListView menu = find(main.findViewById(R.id.main_fragment_container), ListView.class);

        tap(menu, "Schedule");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dradetia.mjf.activities.DataListActivity", list.getComponent().getClassName());
        assertEquals(DataType.Event.getCode(), list.getIntExtra("com.dradetia.list_type", -1));

        tap(menu, "Weather");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("weather_fragment"));
    }
}
