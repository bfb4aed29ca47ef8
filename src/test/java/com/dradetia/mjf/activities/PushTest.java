/*
 * Checks the push opt-in flow: a message is refused before the user agrees, accepting the prompt
 * and ticking a topic stores its tag, then a delivered message starts the PushAlertDialog
 * activity, whose alert shows the text until OK finishes it. Messages are injected through
 * d.b().deliver, whose boolean result the test reads as whether the message was taken.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.controllers.EventOptInDialog;
import com.dradetia.mjf.fragments.dialogs.PushAlertDialog;
import com.dradetia.mjf.views.CheckBoxListItemView;
import com.urbanairship.push.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends AppTestSupport {

    @Test
    public void aPushMessageAfterTheOptInShowsItsTextUntilOk() throws Exception {
        MainActivity main = startHome().get();
        // The first argument is the assertion message explaining the expected refusal.
        assertFalse("push is off until the user agrees", d.b().deliver("Doors open at 7"));

        // Home shows the consent prompt as a DialogFragment tagged "dialog"; its positive button
        // opens the topic dialog.
        AlertDialog prompt = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EventOptInDialog topics = (EventOptInDialog) ShadowDialog.getLatestDialog();
        screenshot(topics.getWindow().getDecorView(), "push_topics");
        // Clicks the first CheckBoxListItemView found, which adds topic_1 to the tag array kept
        // under that preferences key.
        find(topics.getWindow().getDecorView(), CheckBoxListItemView.class).performClick();
        assertTrue(main.getSettings().getString("com.dradetia.mjf.UrbanAirshipUtils.TagArray", "").contains("topic_1"));

        assertTrue(d.b().deliver("Doors open at 7"));
        idle();
        // The alert is started from the application context, not from main, so the application's
        // shadow records it.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushAlertDialog.class.getName(), shown.getComponent().getClassName());
        // Launching from the recorded intent gives the activity the extras that carry the message
        // text.
        PushAlertDialog alert = launch(PushAlertDialog.class, shown);
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        screenshot(message.getWindow().getDecorView(), "push_alert");
        assertEquals("Doors open at 7", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK on the alert finishes the activity that hosts it.
        assertTrue(alert.isFinishing());
    }
}
