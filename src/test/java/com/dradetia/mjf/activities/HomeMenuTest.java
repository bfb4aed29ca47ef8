/*
 * Robolectric tests of the home menu. Tapping Schedule must start DataListActivity with the event
 * data type code as its list type extra, and tapping Weather must add the weather fragment by tag
 * instead of starting an activity. The second test empties Featured and runs the main looper for
 * eleven seconds, checking that home is still running.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends AppTestSupport {

    @Test
    public void menuItemsRouteToTheirScreens() {
        MainActivity main = startHome().get();

        tapMenuItem(main, "Schedule");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dradetia.mjf.activities.DataListActivity", list.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(DataType.Event.getCode(), list.getIntExtra("com.dradetia.list_type", -1));

        tapMenuItem(main, "Weather");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("weather_fragment"));
    }

    @Test
    public void homeWithoutFeaturedItemsKeepsRunning() {
        execSql("DELETE FROM Featured");
        MainActivity main = startHome().get();
        // Eleven seconds of looper time lets delayed tasks posted by home run against the empty
        // Featured table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(main.isFinishing());
    }
}
