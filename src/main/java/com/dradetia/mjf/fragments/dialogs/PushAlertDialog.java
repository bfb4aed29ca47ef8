/*
 * Activity that only shows a message dialog with the text from the com.dradetia.uamessage extra.
 * Pressing OK finishes the activity, which closes without a transition animation.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class PushAlertDialog extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("com.dradetia.uamessage");

        // Passing true makes the OK button finish this activity instead of only closing the
        // dialog.
        MessageDialogFragment dialog = MessageDialogFragment.createWithMessagesAndDismiss(
                message,
                "OK",
                true);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the activity from animation when finishing
        this.overridePendingTransition(0, 0);
    }
}
