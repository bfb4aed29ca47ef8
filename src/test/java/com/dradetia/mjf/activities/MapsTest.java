/*
 * Robolectric tests of the map screens and location features. openMap opens Map from home and
 * settles. marker looks up a marker in the map view by its name tag and returns null when there is
 * none. press clicks a button of the latest dialog and drains the looper. The tests cover the
 * markers and a hint shown once, the link from a detail card to the full map, hidden layers,
 * search, dropped pins, directions, and sending one's location by SMS.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.views.HintView;
import com.dradetia.mjf.views.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest extends AppTestSupport {

    private static MapActivity openMap(MainActivity main) {
        MapActivity map = openMenuItem(main, "Map", MapActivity.class);
        settle();
        return map;
    }

    private static View marker(MapActivity map, String name) {
        // Tests rely on the null for an absent tag to check that markers are hidden or removed.
        return map.mapView.findViewWithTag(name);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void theMapShowsItsMarkersWithItsHintOnceAndADetailsMapCardShowsThePlace() throws Exception {
        MainActivity main = startHome().get();
        MapActivity map = openMap(main);
        screenshot(map, "map");
        assertNotNull(marker(map, "Lake Stage"));
        assertNotNull(marker(map, "First Aid"));
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        hint.dismiss();
        openMap(main);
        // On the second opening the latest popup is not showing, so the hint appears only once.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        DataDetailActivity detail = DataDetailTest.openDetail(main, "Schedule", "Opening Night Big Band");
        MapView card = find(detail.getWindow().getDecorView(), MapView.class);
        settle();
        ((View) card.findViewWithTag("Lake Stage").getParent()).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals("Lake Stage", full.getStringExtra("com.dradetia.locationName"));
        assertTrue(full.getBooleanExtra("com.dradetia.fromdetail", false));
    }

    @Test
    public void aHiddenLayerHidesItsMarkersAndStaysHidden() throws Exception {
        MainActivity main = startHome().get();
        MapActivity map = openMap(main);
        map.findViewById(R.id.map_layers_button).performClick();
        AlertDialog layers = (AlertDialog) ShadowDialog.getLatestDialog();
        screenshot(layers.getWindow().getDecorView(), "map_layers");
        // Clicking item 1 unchecks the layer that holds First Aid; as the last check shows, Box
        // Office goes with it, and the choice holds after the map is opened again.
        layers.getListView().performItemClick(layers.getListView().getChildAt(1), 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(marker(map, "First Aid"));
        assertNotNull(marker(map, "Lake Stage"));
        assertNull(marker(openMap(main), "Box Office"));
    }

    @Test
    public void searchShowsTheAnnotationFound() throws Exception {
        MainActivity main = startHome().get();
        MapActivity map = openMap(main);
        EditText search = (EditText) map.findViewById(R.id.map_search_text);
        search.setText("club");
        // The search editor action runs the search the way the keyboard's search key would.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
        int shown = ((android.graphics.drawable.ColorDrawable) marker(map, "Club Tent").getBackground()).getColor();
        int other = ((android.graphics.drawable.ColorDrawable) marker(map, "Lake Stage").getBackground()).getColor();
        // The found marker is told apart by a background colour that differs from that of the
        // other markers.
        assertTrue(shown != other);

        search.setText("nowhere");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows a dialog instead of a highlighted marker.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDroppedPinStaysUntilItIsRemoved() throws Exception {
        MainActivity main = startHome().get();
        MapActivity map = openMap(main);
        map.findViewById(R.id.map_pin_button).performClick();
        String pin = map.getString(R.string.map_pin);
        assertNotNull(marker(map, pin));

        // A newly opened map still shows the pin, so the pin outlives the activity that dropped
        // it.
        MapActivity again = openMap(main);
        marker(again, pin).performClick();
        // Clicking the pin asks for confirmation, and the positive button removes it here and from
        // later maps.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(marker(again, pin));
        assertNull(marker(openMap(main), pin));
    }

    @Test
    public void directionsOpenTheMapsAppAtTheAddress() throws Exception {
        MainActivity main = startHome().get();
        tapMenuItem(main, "Find Us");
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The destination address is URL-encoded: spaces become '+' and the comma becomes %2C.
        assertEquals("http://maps.google.com/maps?f=d&daddr=Quai+du+Lac+1%2C+Lakeside", maps.getDataString());
        // The intent names the maps app's package, so the directions open there and not in a
        // browser.
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }

    @Test
    public void myLocationGoesIntoTheTextAndCancelStopsLocating() throws Exception {
        MainActivity main = startHome().get();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so that the location request is made instead of being refused.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        tapMenuItem(main, "Send My Location");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.5);
        here.setLongitude(6.6);
        // A current timestamp makes the fix recent enough to answer the request right away.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser that wraps the SMS intent in EXTRA_INTENT.
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am here: http://maps.google.com/maps?q=46.5,6.6", sms.getStringExtra("sms_body"));
        // Once the fix is delivered, the update listener has been removed.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // With time 0 the last known fix is old and does not answer the request, so a listener
        // stays registered until the neutral button cancels it.
        here.setTime(0);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tapMenuItem(main, "Send My Location");
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
