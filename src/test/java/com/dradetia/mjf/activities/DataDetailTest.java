/*
 * Drives detail screens end to end on top of AppTestSupport. Each test starts home, opens a menu
 * list, taps a row and follows into the detail activity, then checks cards, menu actions and
 * dialogs against the installed database. Helpers walk the view tree for shown text and the
 * show-more control, reach the fragment on the pager's current item, and read UserData rows back
 * by parent id and type.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.fragments.DataDetailFragment;
import com.dradetia.mjf.fragments.SlackerRadioDialogActivity;
import com.dradetia.mjf.handlers.ReminderReceiver;
import com.dradetia.mjf.views.ImageGalleryView;
import com.dradetia.mjf.views.RatingsEditView;
import com.dradetia.mjf.views.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Native graphics mode gives real pixels for the screenshots and real text measurement for the
 * card heights compared below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataDetailTest extends AppTestSupport {

    /** Opens the list of the home menu item and the detail of its row. */
    private DataDetailActivity openDetail(String menuItem, String row) {
        // Each call begins from a fresh home screen. Tests that already hold a MainActivity use
        // the static overload.
        return openDetail(startHome().get(), menuItem, row);
    }

    /**
     * Package-visible and static, so callers holding their own MainActivity can reuse it. The row
     * must match its Name column exactly. The click is idled, the started detail is launched from
     * its intent, and settle lets its loaders deliver before the detail is returned.
     */
    static DataDetailActivity openDetail(MainActivity main, String menuItem, String row) {
        DataListActivity list = openMenuItem(main, menuItem, DataListActivity.class);
        DataListTest.names(list);
        ListView rows = DataListTest.list(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Cursor cursor = (Cursor) rows.getItemAtPosition(i);
            if (row.equals(cursor.getString(cursor.getColumnIndex("Name")))) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
                idle();
                DataDetailActivity detail = follow(list, DataDetailActivity.class);
                settle();
                return detail;
            }
        }
        // This is reached when no row's Name equals the text, including when the list is empty.
        throw new AssertionError("no row " + row);
    }

    /**
     * The text must match exactly and in full. A matching view counts if it is shown or at least
     * VISIBLE itself, so a VISIBLE label under a hidden parent still passes, and only a GONE or
     * INVISIBLE label fails.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown() || root.getVisibility() == View.VISIBLE;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches depth first for the first show_more_view whose own visibility is VISIBLE. A hidden
     * match is skipped, but its children are still searched.
     */
    private static View showMore(View root) {
        if (root.getId() == R.id.show_more_view && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = showMore(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the fragment of the pager's current item, so it follows swipes.
     */
    private static DataDetailFragment page(DataDetailActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        return (DataDetailFragment) detail.pagerAdapter.getFragmentAt(pager.getCurrentItem());
    }

    /**
     * Columns come back as Favorite, Vote and Rating, read by the tests at indexes 0, 1 and 2. The
     * caller must move to the first row.
     */
    private static Cursor userData(long id, int type) {
        SQLiteDatabase db = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225").getReadableDatabase();
        return db.rawQuery("SELECT Favorite, Vote, Rating FROM UserData WHERE ParentID = ? AND ParentType = ?",
                new String[] { String.valueOf(id), String.valueOf(type) });
    }

    @Test
    public void aDetailShowsItsCardsAndSwipesToTheNextShow() throws Exception {
        // Event 5 gets a long description with paragraphs split by blank lines before the detail
        // opens. The show-more control is looked up on the page shown after the swipe.
        execSql("UPDATE Events SET Description = ? WHERE _id = 5", "A marching band through the old town.\n\n\n"
                + "It starts at the fountain.\n\n\nIt ends at the lake stage.\n\n\nBring your own drum.");
        DataDetailActivity detail = openDetail("Schedule", "Opening Night Big Band");
        View page = page(detail).getView();
        screenshot(detail, "detail_event");
        assertTrue(shows(page, "Opening Night Big Band"));
        assertTrue(shows(page, "The festival big band opens the lake stage."));
        assertTrue(shows(page, "Free entry"));
        assertTrue(shows(page, "Festival Big Band"));
        assertTrue(shows(page, "Band website"));
        for (int button : new int[] { R.id.detail_button_web, R.id.detail_button_ticket, R.id.detail_button_phone,
                R.id.detail_button_email }) {
            assertNotNull(page.findViewById(button));
        }

        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // The pager holds six pages, and moving to index 1 must show the next show.
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        settle();
        assertTrue(shows(page(detail).getView(), "Brass Parade"));

        // a long description opens to its full height and closes again
        View more = showMore(page(detail).getView());
        // The card is the control's parent, and its closed height is the baseline for both checks.
        View card = (View) more.getParent();
        int closed = card.getHeight();
        more.performClick();
        // Advancing the main looper by a second lets anything posted in that time, such as an
        // expand animation, run before the height is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(card.getHeight() > closed);
        screenshot(detail, "detail_description_open");
        more.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Closing must return to exactly the first height, not just to a smaller one.
        assertEquals(closed, card.getHeight());
    }

    @Test
    public void aTappedPictureStaysOpenWhenTheScreenTurns() throws Exception {
        DataDetailActivity first = openDetail("Schedule", "Opening Night Big Band");
        // openDetail returns only the activity, so a second detail is started from the same intent
        // to get a controller that can recreate it.
        ActivityController<DataDetailActivity> detail = start(DataDetailActivity.class, first.getIntent());
        settle();
        // Tapping the gallery's first picture opens the dialog fragment tagged "image".
        find(page(detail.get()).getView(), ImageGalleryView.class).getChildAt(0).performClick();
        idle();
        // recreate runs the activity through the teardown and rebuild a screen turn causes. The
        // "image" fragment must come back with its dialog still showing.
        detail.recreate();
        settle();
        android.app.Dialog picture = ((DialogFragment) detail.get().getSupportFragmentManager().findFragmentByTag("image")).getDialog();
        screenshot(picture.getWindow().getDecorView(), "detail_picture_turned");
        assertTrue(picture.isShowing());
    }

    @Test
    public void theBookmarkCountsAndPutsTheShowInMySchedule() throws Exception {
        DataDetailActivity detail = openDetail("Schedule", "Opening Night Big Band");
        shadowOf(detail).clickMenuItem(R.id.detail_actionbar_bookmarks);
        settle();
        // After the bookmark action the detail reports 13 favorites, and UserData for parent 1 of
        // type 2 holds Favorite 1.
        assertEquals(Integer.valueOf(13), page(detail).getDetail().totalFavorites);
        Cursor stored = userData(1, 2);
        assertTrue(stored.moveToFirst());
        assertEquals(1, stored.getInt(0));

        detail.showMySchedule();
        DataListActivity mine = follow(detail, DataListActivity.class);
        assertEquals(java.util.Arrays.asList("Opening Night Big Band"), DataListTest.names(mine));
    }

    @Test
    public void aNoteIsSavedEditedAndDeleted() throws Exception {
        DataDetailActivity detail = openDetail("Schedule", "Late Trio Session");
        shadowOf(detail).clickMenuItem(R.id.detail_actionbar_notes);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.notes_text)).setText("Meet Anna at the bar");
        dialog.findViewById(R.id.notes_save).performClick();
        settle();

        // Opening the detail again from a new home screen shows the note only if it was stored,
        // not merely kept in the first activity.
        detail = openDetail("Schedule", "Late Trio Session");
        shadowOf(detail).clickMenuItem(R.id.detail_actionbar_notes);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        screenshot(dialog, "detail_notes");
        EditText text = (EditText) dialog.findViewById(R.id.notes_text);
        assertEquals("Meet Anna at the bar", text.getText().toString());
        text.setText("Meet Anna at the gate");
        dialog.findViewById(R.id.notes_save).performClick();
        settle();
        // After settle, the edit appears in the current page's loaded detail.
        assertEquals("Meet Anna at the gate", page(detail).getDetail().notes);

        shadowOf(detail).clickMenuItem(R.id.detail_actionbar_notes);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.notes_delete).performClick();
        // There is no settle after the delete. Background tasks run at once in these tests, so the
        // Notes table must already be empty.
        SQLiteDatabase db = new RawDatabaseHelper(RuntimeEnvironment.getApplication(), "4225").getReadableDatabase();
        assertEquals(0, db.rawQuery("SELECT * FROM Notes", null).getCount());
    }

    @Test
    public void ratingsAndVotesAreStoredBesideTheAverages() throws Exception {
        DataDetailActivity detail = openDetail("Artists", "Festival Big Band");
        View page = page(detail).getView();
        screenshot(detail, "detail_artist");
        // The average and the vote count come from the installed data, shown as 4.5 and 8 votes.
        assertTrue(shows(page, "Average rating: 4.5"));
        assertTrue(shows(page, "8 votes"));

        RatingsEditView rating = find(page, RatingsEditView.class);
        RatingBar stars = find(rating, RatingBar.class);
        stars.setRating(4);
        // A setRating call from code reports fromUser false and saves nothing, so the user change
        // is delivered by calling the listener with true.
        rating.onRatingChanged(stars, 4, true);
        DataListTest.click(page, "Vote");
        // The confirmation is found by the "vote" tag it was shown under. Its OK button toggles
        // the vote and saves it.
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("vote");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Parent 1 of type 3 must hold Vote 1 at index 1 and Rating 4 at index 2.
        Cursor stored = userData(1, 3);
        assertTrue(stored.moveToFirst());
        assertEquals(1, stored.getInt(1));
        assertEquals(4f, stored.getFloat(2), 0);
    }

    @Test
    public void aReminderRingsBeforeTheShowAndTheCalendarGetsIt() throws Exception {
        MainActivity main = startHome().get();
        DataListActivity schedule = openMenuItem(main, "Schedule", DataListActivity.class);
        DataListTest.names(schedule);
        DataListTest.tapBookmark(DataListTest.cell(schedule, "Opening Night Big Band"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm is due fifteen minutes (15 times 60000 ms) before the millisecond value given
        // for the show.
        assertEquals(1814551200000L - 15 * 60000L, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The shadow alarm never fires by itself, so its saved intent is handed to
        // ReminderReceiver directly. The receiver must then start the reminder dialog activity.
        new ReminderReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SlackerRadioDialogActivity.class.getName(), alert.getComponent().getClassName());
        SlackerRadioDialogActivity reminder = launch(SlackerRadioDialogActivity.class, alert);
        screenshot(reminder, "detail_reminder");
        AlertDialog ring = (AlertDialog) ((DialogFragment) reminder.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Confirming the ring must finish the reminder screen and leave another alarm scheduled
        // for a future time.
        ring.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(reminder.isFinishing());
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());

        DataListTest.tapBookmark(DataListTest.cell(schedule, "Brass Parade"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ContentValues event = null;
        // Every resolver insert is scanned, and the last one to the calendar events address is
        // kept. If there was none, event stays null and the checks below cannot pass.
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert : shadowOf(
                RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (CalendarContract.Events.CONTENT_URI.equals(insert.getUri())) {
                event = insert.getContentValues();
            }
        }
        assertEquals("Brass Parade", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(Long.valueOf(1814554800000L), event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("Old Town", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void shareSendsTheShareMessageAndAPhoneLinkAsksFirst() throws Exception {
        DataDetailActivity detail = openDetail("Schedule", "Opening Night Big Band");
        // The share action starts SocialShareActivity, which in turn starts a chooser. The share
        // text is read from the intent wrapped inside that chooser.
        shadowOf(detail).clickMenuItem(R.id.detail_actionbar_share);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        SocialShareActivity social = launch(SocialShareActivity.class, share);
        Intent chooser = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("I am going to Opening Night Big Band at the Lakeside Jazz Festival!",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The phone button first shows a confirmation tagged "dialog". Only after OK is a dial
        // intent started, which opens the dialer with the number rather than placing the call.
        page(detail).getView().findViewById(R.id.detail_button_phone).performClick();
        idle();
        DialogFragment ask = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41 21 555 01 01", dial.getDataString());
    }

    @Test
    public void aStaticDetailShowsItsFixedCards() throws Exception {
        MainActivity main = startHome().get();
        // The sponsor menu item opens a static detail directly, with no list in between. The
        // sponsor's name appears in the action bar's custom title view.
        StaticDataDetailActivity sponsor = openMenuItem(main, "Our Sponsor", StaticDataDetailActivity.class);
        settle();
        screenshot(sponsor, "detail_static");
        assertEquals("Lake Bank", ((TextView) sponsor.getSupportActionBar().getCustomView()
                .findViewById(R.id.detail_custom_action_bar_title)).getText().toString());
        View page = sponsor.findViewById(R.id.pager);
        assertTrue(shows(page, "Visit Lake Bank"));
        assertTrue(shows(page, "Main sponsor of the festival."));
    }
}
