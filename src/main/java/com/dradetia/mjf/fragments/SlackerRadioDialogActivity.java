/*
 * Shows the reminder dialog on start for the EventID and StartDate extras, unless alerts_reminders
 * is false in the skin preferences, where it defaults to true. A ReminderDialog already registered
 * under the tag "dialog" is reused and only given a new handler and event info, so no second copy
 * is shown.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.fragments.dialogs.ReminderDialog;
import com.dradetia.mjf.handlers.ActivityAlertHandler;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Activity that displays the reminders alert.
 *
 */
public class SlackerRadioDialogActivity extends BaseFragmentActivity {

    @Override
	public void onStart() {

		super.onStart();

    	// Keys missing from the extras read as 0.
    	Bundle extras = getIntent().getExtras();

    	long eventId = extras.getLong( "EventID" );
    	long startDate = extras.getLong( "StartDate" );

    	LowerCasePreferences preferences = LowerCasePreferences.forSkin(getApplicationContext());

        if (preferences.getBoolean("alerts_reminders", true)) {

        	Resources resources = this.getResources();

        	Object existingDialog = this.getSupportFragmentManager().findFragmentByTag( "dialog" );
        	ReminderDialog reminderDialog = existingDialog instanceof ReminderDialog ? (ReminderDialog) existingDialog : null;
        	boolean isNewDialog = reminderDialog == null;

			if (isNewDialog) reminderDialog = ReminderDialog.newInstance(
					resources.getString( R.string.remind_me_dialog_title )
					, resources.getString( R.string.remind_me_dialog_message )
					, resources.getString( R.string.remind_me_dialog_positive )
					, resources.getString( R.string.remind_me_dialog_negative ));

			// Set on new and reused dialogs alike, so a reused one is bound to this activity
			// instance and to the current extras.
			reminderDialog.setAlertHandler( new ActivityAlertHandler( this, preferences ) );
			reminderDialog.setEventInfo( eventId, startDate );

			if (isNewDialog) reminderDialog.show( this.getSupportFragmentManager(), "dialog" );
        }
	}
    
    @Override
    protected boolean hasOptionsMenu() {
    	
    	return false;
    }
    
    @Override
    protected boolean showsScheduleAction() {
    	
    	return false;
    }
}
