/*
 * Robolectric tests of home screen content that comes from the backend, and of the dialogs that
 * depend on the network. The first test checks the weather labels, the ticker, the single banner
 * ad and its impression count. It then opens the weather popup, recreates the activity and finds
 * the popup again, and cuts the weather rows down to one to see a single day. The second pauses
 * and resumes twice, expecting the update notice and then the app message. The third removes the
 * active network and stops the backend, expecting a NetworkDialog under the tag "dialog".
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.WeatherPopupFragment;
import com.dradetia.mjf.fragments.dialogs.NetworkDialog;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeNetworkTest extends AppTestSupport {

    @Test
    public void homeShowsWeatherTickerAndHouseAdFromTheBackend() throws Exception {
        ActivityController<MainActivity> home = startHome();
        MainActivity main = home.get();
        // One second of looper time lets the UI updates posted for backend responses run before
        // any label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("78/60 F", ((TextView) main.findViewById(R.id.weather_temperature_label)).getText().toString());
        assertEquals("Lakeside", ((TextView) main.findViewById(R.id.weather_city_label)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.ticker_text)).getText().toString().startsWith("Gates open at 5 pm"));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_banner_ad_container)).getChildCount());
        // The impression counter for ad 1 lives in the per-skin preferences; one display of the ad
        // counts once.
        assertEquals(1, LowerCasePreferences.forSkin(main).getInt("AdImpressions1", 0));

        main.findViewById(R.id.weather_overlay_layout).performClick();
        idle();
        WeatherPopupFragment popup = (WeatherPopupFragment) main.getSupportFragmentManager().findFragmentByTag("weather_fragment");
        LinearLayout days = (LinearLayout) popup.getView().findViewById(R.id.weather_popup_container);
        // One child view per forecast day, three with the full weather data.
        assertEquals(3, days.getChildCount());
        assertEquals("Sunny and warm", ((TextView) popup.getView().findViewById(R.id.weather_popup_detail_label)).getText().toString());
        screenshot(popup.getDialog().getWindow().getDecorView(), "weather");
        // a turned screen shows the popup again
        main = home.recreate().get();
        settle();
        popup = (WeatherPopupFragment) main.getSupportFragmentManager().findFragmentByTag("weather_fragment");
        assertEquals(3, ((LinearLayout) popup.getView().findViewById(R.id.weather_popup_container)).getChildCount());
        screenshot(popup.getDialog().getWindow().getDecorView(), "weather_turned");
        // with today's forecast alone the popup shows today alone
        popup.dismiss();
        // Only the row with the lowest _id is kept, the single forecast that the next check
        // expects.
        execSql("DELETE FROM WeatherItems WHERE _id NOT IN (SELECT MIN(_id) FROM WeatherItems)");
        main.findViewById(R.id.weather_overlay_layout).performClick();
        idle();
        popup = (WeatherPopupFragment) main.getSupportFragmentManager().findFragmentByTag("weather_fragment");
        assertEquals(1, ((LinearLayout) popup.getView().findViewById(R.id.weather_popup_container)).getChildCount());
        // Waits 1.5 s of real time and then drains the looper before the screenshot of home with
        // its images.
        Thread.sleep(1500);
        idle();
        screenshot(main, "home_images");
    }

    @Test
    public void updateNoticeThenAppMessageOnLaterResumes() {
        ActivityController<MainActivity> home = startHome();
        // The update notice shows on the first resume after start, not when home is created.
        home.pause().resume();
        idle();
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Version 2 of the festival guide is out.", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.dismiss();

        // After the notice is dismissed, the next pause and resume brings the app message instead.
        home.pause().resume();
        idle();
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Welcome to the Lakeside Jazz Festival!", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void offlineHomeTellsThereIsNoNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, and the stopped backend makes sure
        // no request can succeed either.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        backend.stop();
        MainActivity main = startHome().get();
        // the first home's push question comes over the notice; closing it uncovers the notice
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        idle();
        // The push question and the network notice share the tag "dialog", so after the dismissal
        // the same lookup finds the notice.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        assertTrue(dialog instanceof NetworkDialog);
    }
}
