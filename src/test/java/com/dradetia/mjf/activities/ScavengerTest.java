/*
 * Walks the scavenger hunt: the intro's gating, registration, the item list, code scanning,
 * photos, sharing, and the prize entry stored by the backend. openList writes a registered player
 * into the "4225" preferences so the intro's start button leads straight to the list; openItem
 * clicks a row and follows to the item screen. scan runs the scanner activity and passes its
 * result back to the item screen with receiveResult. dialogText reads text from whichever dialog
 * was shown last.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScavengerTest extends AppTestSupport {

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Opens the hunt's list as a registered player. */
    private static ScavengerListActivity openList(MainActivity main) {
        // Register status 2 with a name, email and phone is the state this helper treats as a
        // registered player.
        LowerCasePreferences.settingsNamed(main, "4225").edit().putInt("ScavengerRegisterStatus", 2)
                .putString("ScavengerName", "Ann").putString("ScavengerEmail", "ann@example.org")
                .putString("ScavengerPhone", "555 01 01").commit();
        ScavengerIntroActivity intro = openMenuItem(main, "Scavenger Hunt", ScavengerIntroActivity.class);
        intro.findViewById(R.id.scavenger_signup_start).performClick();
        ScavengerListActivity list = follow(intro, ScavengerListActivity.class);
        settle();
        return list;
    }

    private static ScavengerItemActivity openItem(ScavengerListActivity list, int position) {
        ListView rows = find(list.findViewById(R.id.scavenger_list_layout_root), ListView.class);
        // Position 0 is the first row; no header offset is applied.
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        ScavengerItemActivity item = follow(list, ScavengerItemActivity.class);
        settle();
        return item;
    }

    /** Scans a code through the scanner screen. */
    private static void scan(ScavengerItemActivity item, String code) {
        item.findViewById(R.id.scavenger_item_scan).performClick();
        Intent request = shadowOf(item).getNextStartedActivity();
        // The scanner is launched with the item's own request intent, which is passed back with
        // its result.
        ScanCodeActivity scanner = launch(ScanCodeActivity.class, request);
        ((EditText) scanner.findViewById(R.id.scan_code_text)).setText(code);
        scanner.findViewById(R.id.scan_code_ok).performClick();
        // Delivers the scanner's result code and intent to the item screen as the answer to that
        // request.
        shadowOf(item).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    @Test
    public void theStepsUnlockInOrder() throws Exception {
        MainActivity main = startHome().get();
        ScavengerIntroActivity intro = openMenuItem(main, "Scavenger Hunt", ScavengerIntroActivity.class);
        screenshot(intro, "scavenger_intro");
        intro.findViewById(R.id.scavenger_signup_register).performClick();
        idle();
        // Registering before reading the instructions is refused.
        assertEquals("Please read the instructions first.", dialogText(android.R.id.message));

        intro.findViewById(R.id.scavenger_instructions).performClick();
        ScavengerInfoActivity info = follow(intro, ScavengerInfoActivity.class);
        screenshot(info, "scavenger_instructions");
        // After the instructions screen was opened, the same button now opens registration.
        intro.findViewById(R.id.scavenger_signup_register).performClick();
        ScavengerRegisterActivity register = follow(intro, ScavengerRegisterActivity.class);
        ((EditText) register.findViewById(R.id.scavenger_submit_name)).setText("Ann");
        // A name alone is refused; all three fields are needed.
        register.findViewById(R.id.scavenger_submit_button).performClick();
        idle();
        assertEquals("Please fill in all information to register successfully.", dialogText(android.R.id.message));
        ((EditText) register.findViewById(R.id.scavenger_submit_email)).setText("ann@example.org");
        ((EditText) register.findViewById(R.id.scavenger_submit_phone)).setText("555 01 01");
        register.findViewById(R.id.scavenger_submit_button).performClick();
        // With name, email and phone filled in, registration finishes.
        assertTrue(register.isFinishing());

        intro.findViewById(R.id.scavenger_signup_start).performClick();
        follow(intro, ScavengerListActivity.class);
    }

    @Test
    public void theRightCodeScoresAndAWrongOneIsRefusedAndAPhotoTakesAPicture() throws Exception {
        MainActivity main = startHome().get();
        ScavengerListActivity list = openList(main);
        screenshot(list, "scavenger_list");
        ScavengerItemActivity item = openItem(list, 0);
        // A code that does not match the first item is refused with a dialog.
        scan(item, "WRONG");
        assertEquals("This code does not belong to this item.", dialogText(android.R.id.message));
        // Dismisses the refusal so the next dialog read is the one that follows.
        ShadowDialog.getLatestDialog().dismiss();
        scan(item, "lake-01");
        screenshot(item, "scavenger_item");
        // The first item scores 10.
        assertEquals("10", ((TextView) item.findViewById(R.id.scavenger_item_score)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.scavenger_item_completed).getVisibility());
        // Reopening the list shows the first row marked completed, so progress outlives the item
        // screen.
        ScavengerListActivity again = openList(main);
        ListView rows = find(again.findViewById(R.id.scavenger_list_layout_root), ListView.class);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.scavenger_list_completed).getVisibility());

        // Next moves to the second item and previous returns to the first, by name.
        item.findViewById(R.id.scavenger_item_next).performClick();
        assertEquals("Stage Photo", ((TextView) item.findViewById(R.id.scavenger_item_name)).getText().toString());
        item.findViewById(R.id.scavenger_item_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(item).getNextStartedActivity();
        answerPick(item, gallery);
        assertEquals(View.VISIBLE, item.findViewById(R.id.scavenger_item_share_photo).getVisibility());
        // With a photo taken, the share-photo button shows and the photo button reads Retake
        // Photo.
        assertEquals("Retake Photo", ((TextView) item.findViewById(R.id.scavenger_item_photo)).getText().toString());

        item.findViewById(R.id.scavenger_item_previous).performClick();
        assertEquals("Blue Note Sign", ((TextView) item.findViewById(R.id.scavenger_item_name)).getText().toString());
        item.findViewById(R.id.scavenger_item_share).performClick();
        SocialShareActivity share = follow(item, SocialShareActivity.class);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals("On the Lakeside Hunt!", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reachingTheGoalOffersTheEntryThatTheBackendStores() throws Exception {
        MainActivity main = startHome().get();
        ScavengerListActivity list = openList(main);
        scan(openItem(list, 0), "LAKE-01");
        // Reopens the list and takes row 2, the third item.
        ScavengerItemActivity last = openItem(openList(main), 2);
        scan(last, "TOWN-03");
        assertEquals("You have enough points to enter the prize draw. Submit your score now?", dialogText(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ScavengerRegisterActivity submit = follow(last, ScavengerRegisterActivity.class);
        // nanoTime makes the name unique, so the backend check matches this run's entry and not an
        // earlier one.
        String name = "Ann " + System.nanoTime();
        ((EditText) submit.findViewById(R.id.scavenger_submit_name)).setText(name);
        submit.findViewById(R.id.scavenger_submit_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Reads back what the backend stored for the scavenger form.
        InputStream in = new URL(base + "Forms/Scavenger").openStream();
        String stored = StringUtils.readStream(in);
        in.close();
        // Form encoding turns spaces into '+'. The score 15 is 10 from the first item plus 5 from
        // the third, so "LAKE-01" scored the first item here just as "lake-01" did in the other
        // test.
        assertTrue(stored.contains("name=" + name.replace(' ', '+')) && stored.contains("score=15"));
    }
}
