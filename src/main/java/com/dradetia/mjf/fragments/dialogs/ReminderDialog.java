/*
 * Shows a reminder alert whose texts come from the fragment arguments. The event id and start date
 * are set through setEventInfo and written to the saved state, so they survive recreation. The
 * positive button schedules the event's reminder again five minutes from now and reports the
 * snooze, while the negative button and cancelling only report to the handler. Every handler call
 * is skipped when no handler was set.
 */
package com.dradetia.mjf.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.mjf.handlers.AlertActionHandler;
import com.dradetia.mjf.util.AppHelper;

/**
 * An event's reminder alert: snoozing reminds again a few minutes later, dismissing ends it. The
 * handler is told which was chosen.
 */
public class ReminderDialog extends DialogFragment {

	/**
	 * The delay is in minutes: 5 × 60000 gives 300000 ms below, and the same value is passed to
	 * the handler.
	 */
	private static final int SNOOZE_MINUTES = 5;

	private AlertActionHandler handler;
	private long eventId;
	private long startDate;

	public static ReminderDialog newInstance(String title, String message, String positive, String negative) {
		ReminderDialog dialog = new ReminderDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		dialog.setArguments(args);
		return dialog;
	}

	public void setAlertHandler(AlertActionHandler handler) {
		this.handler = handler;
	}

	/**
	 * Must be called before the dialog is shown. On recreation the values are restored from the
	 * saved state instead.
	 */
	public void setEventInfo(long eventId, long startDate) {
		this.eventId = eventId;
		this.startDate = startDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// After recreation, the fields set through setEventInfo start at zero, so they are
		// restored from what onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			eventId = savedInstanceState.getLong("eventId");
			startDate = savedInstanceState.getLong("startDate");
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The snooze time is absolute: a click at time t ms schedules the reminder
						// for t + 300000 ms.
						AppHelper.scheduleReminder(eventId, System.currentTimeMillis() + SNOOZE_MINUTES * 60000L, 0);
						if (handler != null) handler.onSnoozed(SNOOZE_MINUTES);
					}
				})
				.setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null) handler.onDismissed(false);
					}
				})
				.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateDialog, or a recreated dialog would
		// snooze event 0.
		outState.putLong("eventId", eventId);
		outState.putLong("startDate", startDate);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling, for example with the back key, is reported as onCancelled. This is separate
		// from the negative button, which reports onDismissed(false).
		super.onCancel(dialog);
		if (handler != null) handler.onCancelled();
	}
}
