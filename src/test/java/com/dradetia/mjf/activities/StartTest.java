/*
 * Robolectric tests of the first start and of the home menu. The first test walks the splash
 * screen by hand through each activity it starts for a result (terms of use, then the instance
 * picker): it launches the activity, acts on it, and feeds its result code back to splash, which
 * then starts the next step and finally home. The second clicks every home menu item in turn and
 * sorts what opens into an app screen, another app's screen, or a dialog, taking a screenshot of
 * each.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.termsofuse.TermsOfUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestSupport {

    /** Feeds the result of the activity that {@code from} started last back to it. */
    private static void answer(Activity from, ShadowActivity.IntentForResult started, Activity result) {
        // Only the result code crosses over, with null data, so extras the answering screen set
        // never reach the splash screen.
        shadowOf(from).receiveResult(started.intent, shadowOf(result).getResultCode(), null);
    }

    /** The shown row of the instance list with the given name. */
    static View row(ListView list, String name) {
        // Only rows that are currently laid out are searched, so a row scrolled out of view isn't
        // found and the test fails. Children without the name view, such as list headers, are
        // skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.instance_list_item_name);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void firstStartGoesThroughTermsAndPickerToHome() throws Exception {
        ActivityController<SplashActivity> splashController = start(SplashActivity.class, new Intent());
        SplashActivity splash = splashController.get();

        ShadowActivity.IntentForResult terms = shadowOf(splash).getNextStartedActivityForResult();
        // Pins the request code the splash screen uses for the terms screen.
        assertEquals(3, terms.requestCode);
        TermsOfUseActivity tou = launch(TermsOfUseActivity.class, terms.intent);
        screenshot(tou, "terms");
        tou.findViewById(R.id.tou_accept_button).performClick();
        answer(splash, terms, tou);
        // The next step is expected only after splash has gone through pause and resume following
        // the result.
        splashController.pause().resume();

        ShadowActivity.IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(InstanceSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        InstanceSelectorActivity selector = launch(InstanceSelectorActivity.class, picker.intent);
        screenshot(selector, "instances");
        ListView instances = (ListView) selector.findViewById(android.R.id.list);
        // The list has a header, so the wrapped adapter is counted to get only the two instance
        // rows.
        assertEquals(2, ((HeaderViewListAdapter) instances.getAdapter()).getWrappedAdapter().getCount());
        row(instances, "Festival 2027").findViewById(R.id.list_item_background).performClick();
        idle();
        answer(splash, picker, selector);

        MainActivity main = follow(splash, MainActivity.class);
        screenshot(main, "home");
        ListView menu = find(main.findViewById(R.id.main_fragment_container), ListView.class);
        // Both counts are fixed by the test data: 27 menu rows and 3 feature pages.
        assertEquals(27, menu.getAdapter().getCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_features)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_countdown_timer_layout).getVisibility());

        // the choice is remembered: the next start goes straight to home
        SplashActivity again = launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * From home, each menu item opens its screen: the app's own activity (started and drawn), a
     * dialog over home, or another app's screen (named by its action).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void fromHomeEachMenuItemOpensItsScreen() throws Exception {
        MainActivity main = startHome().get();
        ListView menu = find(main.findViewById(R.id.main_fragment_container), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            android.database.Cursor item = (android.database.Cursor) menu.getItemAtPosition(i);
            String name = item.getString(item.getColumnIndex("Name"));
            // Screenshot name from position and name without non-word characters, e.g. "Share a
            // Photo" at index 4 gives menu_5_ShareaPhoto.
            String png = "menu_" + (i + 1) + "_" + name.replaceAll("\\W", "");
            // Kept so that a dialog left from an earlier item isn't taken as opened by this click.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            settle();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Only an intent whose component is in this app's own package is launched; any other
            // intent is just reported.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(main.getPackageName())) {
                // While the screen starts, its AsyncTasks are handed to network::add rather than
                // run, answer() is called, and then the executor is set back to running each task
                // at once for the next item.
                ShadowPausedAsyncTask.overrideExecutor(network::add);
                Activity screen = launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
                answer();
                ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
                screenshot(screen, png);
                System.out.println(name + " -> " + screen.getClass().getSimpleName());
            } else if (next != null) {
                System.out.println(name + " -> another app: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
            } else {
                android.app.Dialog shown = ShadowDialog.getLatestDialog();
                assertTrue(name + " opens nothing", shown != null && shown != before && shown.isShowing());
                screenshot(shown.getWindow().getDecorView(), png);
                System.out.println(name + " -> " + shown.getClass().getSimpleName());
                // Dismissed so that the next item is clicked on home, not over this dialog.
                shown.dismiss();
            }
        }
    }
}
