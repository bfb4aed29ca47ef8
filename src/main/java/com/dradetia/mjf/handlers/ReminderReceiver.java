package com.dradetia.mjf.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradetia.mjf.fragments.SlackerRadioDialogActivity;

/**
 * Receives an event's reminder alarm (set by AppHelper.scheduleReminder) and shows the reminder
 * alert with the event's id and start.
 */
public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent alert = new Intent(context, SlackerRadioDialogActivity.class);
		alert.putExtras(intent.getExtras());
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
