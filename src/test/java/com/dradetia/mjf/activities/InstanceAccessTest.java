/*
 * Robolectric test of picking an instance guarded by an access code at start. enterCode types into
 * the prompt's pass field, presses the positive button and drains the looper. Terms are marked
 * accepted first, so the splash starts the instance picker for a result. The test taps Backstage
 * Pass, checks that recreation closes the prompt and that a wrong code is refused by name. A right
 * code finishes the picker, and its result is handed back so the splash starts home. The chosen
 * instance id is saved, and a later splash goes straight home.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstanceAccessTest extends AppTestSupport {

    private static void enterCode(AlertDialog prompt, String code) {
        ((EditText) prompt.findViewById(R.id.pass_text_entry)).setText(code);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void accessCodeGuardsAnInstanceAndIsRemembered() throws Exception {
        LowerCasePreferences.settingsNamed(RuntimeEnvironment.getApplication(), "4225").edit()
                .putBoolean("com.dradetia.mjf.termsofuse.accepted", true).commit();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // The splash starts the picker for a result, and that intent is used to launch the real
        // picker.
        ShadowActivity.IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
        ActivityController<InstanceSelectorActivity> picking = start(InstanceSelectorActivity.class, picker.intent);
        InstanceSelectorActivity selector = picking.get();

        StartTest.row(find(selector.getWindow().getDecorView(), ListView.class), "Backstage Pass")
                .findViewById(R.id.list_item_background).performClick();
        idle();
        // a turned screen closes the prompt, and the row asks again
        selector = picking.recreate().get();
        settle();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        StartTest.row(find(selector.getWindow().getDecorView(), ListView.class), "Backstage Pass")
                .findViewById(R.id.list_item_background).performClick();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        enterCode(prompt, "wrong");
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("That is not the access code for Backstage Pass.",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the refusal leaves the picker open, so the code can be tried again.
        assertTrue(!selector.isFinishing());

        AlertDialog again = null;
        // After the refusal, the prompt shown again is found among all shown dialogs by its pass
        // field; the last match that is still showing is used.
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.pass_text_entry) != null) {
                again = (AlertDialog) dialog;
            }
        }
        screenshot(selector, "access_code");
        enterCode(again, "BlueNote");
        // Only a correct code finishes the picker.
        assertTrue(selector.isFinishing());
        // The picker's result code is passed to the splash by hand, since Robolectric does not
        // deliver it.
        shadowOf(splash).receiveResult(picker.intent, shadowOf(selector).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        LowerCasePreferences settings = LowerCasePreferences.forSkin(RuntimeEnvironment.getApplication());
        // The chosen instance, id 2, is saved in the per-skin preferences, so the next splash
        // skips the picker.
        assertEquals(2, Instance.getSelectedInstanceId(settings));
        SplashActivity again2 = launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(again2).getNextStartedActivity().getComponent().getClassName());
    }
}
