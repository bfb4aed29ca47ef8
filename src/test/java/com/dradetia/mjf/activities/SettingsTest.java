/*
 * Covers the settings screen: the reminder checkbox saved in the "4225" preferences, links that
 * open the privacy page and the feedback screen, and a hidden screen reached by holding a
 * pull-down. That hidden screen copies the database to external storage and deletes it, so the
 * next start installs the seed database again.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.LinkCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestSupport {

    /**
     * Clicks every top-level preference whose key matches, through onItemClick at its index; an
     * unknown key clicks nothing.
     */
    private static void clickPreference(SecretPreferencesActivity secret, String key) {
        PreferenceScreen screen = secret.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                screen.onItemClick(null, null, i, 0);
            }
        }
    }

    @Test
    public void theReminderSwitchIsKeptAndTheLinksOpen() throws Exception {
        MainActivity main = startHome().get();
        SettingsActivity settings = openMenuItem(main, "Settings", SettingsActivity.class);
        settle();
        screenshot(settings, "settings");
        settings.findViewById(R.id.settings_reminder_checkbox).performClick();
        // The default passed is true, so reading false proves false was stored.
        assertFalse(LowerCasePreferences.settingsNamed(main, "4225").getBoolean("alerts_calendar", true));
        SettingsActivity again = openMenuItem(main, "Settings", SettingsActivity.class);
        // A newly opened settings screen reads the stored value back.
        assertFalse(again.findViewById(R.id.settings_reminder_checkbox).isSelected());

        ViewGroup cards = (ViewGroup) again.findViewById(R.id.settings_scroll_layout);
        // Card 3's link starts, from the application context, an intent whose data is the privacy
        // page; card 4's link opens the feedback screen.
        find(cards.getChildAt(3), LinkCell.class).performClick();
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(base + "Privacy.html", privacy.getDataString());
        find(cards.getChildAt(4), LinkCell.class).performClick();
        SendFeedbackActivity feedback = follow(again, SendFeedbackActivity.class);
        // The feedback intent carries the app version in an extra starting with "Version: 1.0".
        assertTrue(feedback.getIntent().getStringExtra("com.crowdtorch.appversion").startsWith("Version: 1.0"));
    }

    @Test
    public void holdingThePullDownOpensTheSecretScreenThatCopiesAndResetsTheDatabase() throws Exception {
        MainActivity main = startHome().get();
        SettingsActivity settings = openMenuItem(main, "Settings", SettingsActivity.class);
        settle();
        View scroll = settings.findViewById(R.id.settings_scrollview);
        long now = SystemClock.uptimeMillis();
        // Presses at y 10 and drags down in 50-pixel steps to 600, relaying out and idling after
        // each move so the pulled view follows.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 600; y += 50) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
            scroll.getRootView().requestLayout();
            idle();
        }
        screenshot(settings, "settings_pulled_down");
        // the secret screen opens once the list has been held down for ten seconds
        Thread.sleep(10500);
        // After the 10.5 second sleep, half a second past the hold time, idling lets due work run
        // and start the secret screen.
        idle();
        SecretPreferencesActivity secret = follow(settings, SecretPreferencesActivity.class);
        screenshot(secret, "secret_settings");

        clickPreference(secret, "copy_db");
        File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "database/eventdata.sql");
        // The copy must be exactly as long as the "4225.sqlite" database file.
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("4225.sqlite").length(), copy.length());

        // Changes row 1 so that seeing "Schedule" again later proves the reset took effect.
        execSql("UPDATE MenuItems SET Name = 'Changed' WHERE _id = 1");
        clickPreference(secret, "reset_db");
        // Reset deletes the database file.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("4225.sqlite").exists());
        // the next start installs the seed database again, as on a first start
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // With no database, the splash screen routes to the terms of use as on a first start.
        assertEquals("com.dradetia.mjf.termsofuse.TermsOfUseActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Opening the "4225" database again finds row 1 named "Schedule", so the seed was
        // installed afresh and the edit is gone.
        android.database.Cursor name = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225")
                .getReadableDatabase().rawQuery("SELECT Name FROM MenuItems WHERE _id = 1", null);
        assertTrue(name.moveToFirst());
        assertEquals("Schedule", name.getString(0));
        name.close();
    }
}
