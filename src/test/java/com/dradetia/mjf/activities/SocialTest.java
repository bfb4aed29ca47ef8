/*
 * Robolectric tests that drive the app's social features from home through their screens: signing
 * in and out of the schedule-sync account, pushing and pulling event favourites, sending user data
 * when the schedule list opens, and posting a rotated, captioned photo. Results are checked in the
 * latest dialog, in SocialLoginPrefs, in the local UserData table and in what the backend stored.
 * The private helpers read a dialog's message, fill and submit the sign-in form, and read one
 * event's favourite flag.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.dostuff.DoStuffActivity;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.sociallogin.SocialLoginActivity;
import com.dradetia.mjf.sociallogin.SocialLoginPrefs;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.views.LinkCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest extends AppTestSupport {

    /**
     * Reads the message_dialog_text view, so it works only on dialogs built with that layout; on
     * any other dialog the lookup gives null and the call throws.
     */
    private static String text(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message_dialog_text)).getText().toString();
    }

    /**
     * Every dialog assertion in this class goes through this, so it inspects whichever dialog
     * Robolectric recorded last; a dialog must be read before the next one opens.
     */
    private static android.app.Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in on the sign-in screen; the answer's dialog is left open. */
    private static void signIn(SocialLoginActivity login, String user, String password) {
        // The first EditText found is taken as the user name and the second as the password, so
        // the order of fields in the sign-in layout matters here.
        List<EditText> fields = fields(login.getWindow().getDecorView());
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        login.findViewById(R.id.sl_submit_button).performClick();
        settle();
    }

    @Test
    public void signingInChecksThePasswordShowsTheAccountAndSigningOutClearsIt() throws Exception {
        MainActivity main = startHome().get();
        SettingsActivity settings = openMenuItem(main, "Settings", SettingsActivity.class);
        ViewGroup cards = (ViewGroup) settings.findViewById(R.id.settings_scroll_layout);
        // The third child of the settings layout is expected to hold the link cell to the sign-in
        // screen; reordering the cards breaks this step.
        find(cards.getChildAt(2), LinkCell.class).performClick();
        SocialLoginActivity login = follow(settings, SocialLoginActivity.class);
        screenshot(login, "social_login");

        // A wrong password comes first: the refusal dialog and the still-false logged-in flag show
        // that a failed attempt stores nothing.
        signIn(login, "ann", "wrong");
        assertEquals("The user name or password is not right. Please try again.", text(latest()));
        assertFalse(SocialLoginPrefs.isLoggedIn(login.getSettings(), ApiType.DoStuff));
        // Dismissed so that the next latest() returns the answer to the second attempt, not this
        // one.
        latest().dismiss();
        signIn(login, "ann", "lakeside42");
        assertEquals("You are signed in to Web Sync.", text(latest()));
        latest().dismiss();
        // After the success dialog goes, the looper has to run before the sign-in screen is seen
        // finishing itself.
        idle();
        assertTrue(login.isFinishing());
        // The stored unique id is the one the backend answers for ann's account.
        assertEquals("7001", SocialLoginPrefs.getUniqueId(login.getSettings(), ApiType.DoStuff));

        // Relaunched with the same intent, the screen shows the signed-in account with its user
        // name instead of the form.
        SocialLoginActivity account = launch(SocialLoginActivity.class, login.getIntent());
        screenshot(account, "social_logout");
        assertEquals("ann", ((TextView) account.findViewById(R.id.sl_username_text)).getText().toString());
        account.findViewById(R.id.sl_signout_button).performClick();
        idle();
        assertFalse(SocialLoginPrefs.isLoggedIn(account.getSettings(), ApiType.DoStuff));
        // Signing out brings the submit button back on the same activity.
        assertTrue(account.findViewById(R.id.sl_submit_button) != null);

        // With the Foursquare API code as the apiType extra, the screen is expected to finish at
        // once and show a toast beginning with OAuth.
        Intent foursquare = new Intent().putExtra("com.dradetia.mjf.sociallogin.apiType", ApiType.Foursquare.getCode());
        assertTrue(launch(SocialLoginActivity.class, foursquare).isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OAuth"));
    }

    private static boolean favourite(long event) {
        // Opens the database for "4225" and reads the Favorite column of the event's UserData row;
        // ParentType 2 is also the value SearchFilterTest's tag clause uses for DataType.Event.
        Cursor cursor = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225").getReadableDatabase()
                .rawQuery("SELECT Favorite FROM UserData WHERE ParentID = ? AND ParentType = 2", new String[] { String.valueOf(event) });
        // moveToFirst is false when there is no row, so an event never marked reads as not
        // favourite, as does any stored value other than 1.
        boolean favourite = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return favourite;
    }

    @Test
    public void theSyncItemSignsInFirstThenPushesAndPullsTheFavourites() throws Exception {
        MainActivity main = startHome().get();
        DataListActivity schedule = openMenuItem(main, "Schedule", DataListActivity.class);
        // Pressed while signed out, the sync item leads to the sign-in screen first; the second
        // press, after signing in, opens the sync screen.
        shadowOf(schedule).clickMenuItem(R.id.sync_schedule_action_item);
        SocialLoginActivity login = follow(schedule, SocialLoginActivity.class);
        signIn(login, "bob", "bluenote");
        latest().dismiss();
        idle();

        // Event 1 is marked locally so that the push has something to send.
        AppHelper.setFavorite(schedule, 1, DataType.Event);
        shadowOf(schedule).clickMenuItem(R.id.sync_schedule_action_item);
        DoStuffActivity sync = follow(schedule, DoStuffActivity.class);
        screenshot(sync, "sync");
        sync.findViewById(R.id.sync_push).performClick();
        // Both push and pull ask for confirmation in an AlertDialog, and only its positive button
        // goes on.
        idle();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The backend's users/<id>.json lists each event that the stored votes favourite as
        // {"id":"n"}, so this shows event 1 reached bob's account, 7002.
        assertTrue(stored("dostuff/users/7002.json").contains("{\"id\":\"1\"}"));

        // The local favourites are made to differ from the server's: 1 cleared, 2 set. After the
        // pull, 1 is favourite again and 2 is not, so the pull replaces local favourites rather
        // than adding to them.
        AppHelper.clearFavorite(schedule, 1, DataType.Event);
        AppHelper.setFavorite(schedule, 2, DataType.Event);
        sync.findViewById(R.id.sync_pull).performClick();
        idle();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(favourite(1));
        assertFalse(favourite(2));
    }

    @Test
    public void theListSendsTheUserDataToTheBackend() throws Exception {
        MainActivity main = startHome().get();
        // Marked before the list opens, so the data sent when it opens already includes event 3.
        AppHelper.setFavorite(main, 3, DataType.Event);
        openMenuItem(main, "Schedule", DataListActivity.class);
        settle();
        // Submissions are stored one line each, and earlier screens may already have posted to the
        // same form, so only the last line is checked; %2C is a URL-encoded comma.
        String[] posts = stored("Forms/UserData").split("\n");
        assertTrue(posts[posts.length - 1].contains("userdata=3%2C2%2C1%2C"));
    }

    @Test
    public void aPhotoIsRotatedCaptionedAndPostedAfterSigningIn() throws Exception {
        MainActivity main = startHome().get();
        PhotoActivity photo = openMenuItem(main, "Share a Photo", PhotoActivity.class);
        AlertDialog source = (AlertDialog) latest();
        // Opening the screen shows a source chooser; item 1 is the one that starts a gallery pick,
        // as the ACTION_PICK check confirms.
        source.getListView().performItemClick(null, 1, 1);
        idle();
        Intent gallery = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        answerPick(photo, gallery);
        idle();
        // One rotation; the size check at the end (40 wide, 80 high) is the result this rotation
        // must give for the picked picture.
        photo.findViewById(R.id.photos_rotate).performClick();
        ((EditText) photo.findViewById(R.id.photos_caption)).setText("Sunset on the lake");
        screenshot(photo, "photo_share");

        // The first press, with no account known, opens a prompt whose first field takes the name;
        // the second press then posts.
        photo.findViewById(R.id.photos_fb_button).performClick();
        idle();
        AlertDialog prompt = (AlertDialog) latest();
        fields(prompt.getWindow().getDecorView()).get(0).setText("ann");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        photo.findViewById(R.id.photos_fb_button).performClick();
        // The post is awaited by polling: at most 100 rounds of 50 ms (5 s), until the caption
        // appears in the stored lines.
        for (int i = 0; i < 100 && !stored("graph/me/photos").contains("Sunset"); i++) {
            Thread.sleep(50);
        }
        String[] posts = stored("graph/me/photos").split("\n");
        String last = posts[posts.length - 1];
        assertTrue(last.endsWith(" Sunset on the lake"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // BackendServer's postPhoto writes each line as "<n> <message>" and stores the picture as
        // file <n> in that folder; inJustDecodeBounds reads only the size, without decoding
        // pixels.
        BitmapFactory.decodeFile("stubs/backend/files/forms/graph/me/photos/" + last.split(" ")[0], size);
        assertEquals(40, size.outWidth);
        assertEquals(80, size.outHeight);
    }
}
