/*
 * Robolectric tests that drive the two form screens end to end. Each test opens a form, submits it
 * with fields missing to check the inline validation errors, then fills it in, submits again and
 * looks for the entered value in the request body the backend stored, read back through
 * stored(...). The contact form test also walks the splash screen's one-time prompt. It hands a
 * cancelled result back to the splash and then checks that the splash and a later splash start
 * both go to home.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.contactcapture.ContactCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest extends AppTestSupport {

    @Test
    public void feedbackNeedsItsRequiredFieldsAndIsStoredByTheBackend() throws Exception {
        MainActivity main = startHome().get();
        SendFeedbackActivity feedback = openMenuItem(main, "Feedback", SendFeedbackActivity.class);
        // The fields are taken once, in view-tree order, and addressed by index from here on:
        // index 1 is the email field and index 2 the comment field.
        List<EditText> fields = fields(feedback.getWindow().getDecorView());
        // The first click is made with every field empty, so only validation runs and the error
        // texts can be checked.
        feedback.findViewById(R.id.send_feedback_button).performClick();
        settle();
        assertEquals("\"Your Email\" is required.", fields.get(1).getError().toString());
        assertNotNull(fields.get(2).getError());

        // nanoTime makes the comment unique, so the check against the stored body cannot match an
        // entry left by an earlier submission.
        String comment = "Great sets " + System.nanoTime();
        fields.get(1).setText("me@example.org");
        fields.get(2).setText(comment);
        feedback.findViewById(R.id.send_feedback_button).performClick();
        settle();
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "feedback_sent");
        // The stored body is form-encoded, where each space becomes '+'. The comment is encoded
        // the same way before searching, so "Great sets 123" is looked for as "Great+sets+123".
        assertTrue(stored("Forms/Feedback").contains(comment.replace(' ', '+')));
    }

    @Test
    public void contactCaptureIsOfferedOnceAfterTheSplashAndPostsTheForm() throws Exception {
        MainActivity main = startHome().get();
        setSetting("FeatureFlags", "1458587"); // the seed's flags + ContactCaptureEnabled 16384
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // Instead of going home, the splash starts the capture screen, and that started intent is
        // relaunched here as the real activity.
        Intent prompt = shadowOf(splash).getNextStartedActivity();
        ContactCaptureActivity capture = launch(ContactCaptureActivity.class, prompt);
        screenshot(capture, "contact_capture");
        capture.findViewById(R.id.cc_later_button).performClick();
        assertTrue(capture.isFinishing());
        // Robolectric does not deliver activity results by itself, so the cancel is handed to the
        // splash by hand; only then does it start home.
        shadowOf(splash).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // offered once: the next start goes home, whose menu still offers it
        SplashActivity next = launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        ContactCaptureActivity again = openMenuItem(main, "Stay in Touch", ContactCaptureActivity.class);
        List<EditText> fields = fields(again.getWindow().getDecorView());
        String last = "Muster" + System.nanoTime();
        fields.get(0).setText("Erika");
        fields.get(1).setText(last);
        again.findViewById(R.id.cc_submit_button).performClick();
        settle();
        // Both name fields are filled and email is left empty, so the only error expected is on
        // field index 2.
        assertEquals("\"Email\" is required.", fields.get(2).getError().toString());
        fields.get(2).setText("erika@example.org");
        again.findViewById(R.id.cc_submit_button).performClick();
        settle();
        // The last name is unique per run and is looked for under the form's own field key, which
        // shows the submitted form reached the backend.
        assertTrue(stored("Forms/ContactCapture").contains("entry.1429570295=" + last));
    }
}
