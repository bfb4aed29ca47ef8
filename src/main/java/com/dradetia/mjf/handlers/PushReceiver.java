package com.dradetia.mjf.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradetia.mjf.fragments.dialogs.PushAlertDialog;
import com.urbanairship.push.d;

/**
 * Receives an arriving push message from Urban Airship and shows its text in the push alert.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (d.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
			Intent alert = new Intent(context, PushAlertDialog.class);
			alert.putExtra("com.dradetia.uamessage", intent.getStringExtra(d.EXTRA_ALERT));
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alert);
		}
	}
}
