/*
 * Closes the hosting screen once an alert has been acted on. Each override first runs the
 * inherited behaviour, so settings updates, reminder scheduling and calendar insertion finish
 * before the activity does. Then it calls finish on the context.
 */
package com.dradetia.mjf.handlers;

import android.content.Context;

import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.util.LowerCasePreferences;

public class ActivityAlertHandler extends AlertActionHandler {

	/**
	 * Must be a BaseFragmentActivity, because every callback casts it; any other Context throws
	 * ClassCastException on the first alert action.
	 */
	private Context context;

	public ActivityAlertHandler(Context context, LowerCasePreferences settings) {
		super(context, settings);
		this.context = context;
	}

	@Override
	public void onSnoozed(int minutes) {
		super.onSnoozed(minutes);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		((BaseFragmentActivity) context).finish();

	}

	@Override
	public void onReminderScheduled(long startMillis, long endMillis, boolean manageAlarm) {
		super.onReminderScheduled(startMillis, endMillis, manageAlarm);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onFinished() {
		super.onFinished();
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onCalendarEventAdded(long entityId, long startMillis, long endMillis, String title, String location, String description, boolean manageAlarm) {
		super.onCalendarEventAdded(entityId, startMillis, endMillis, title, location, description, manageAlarm);
		((BaseFragmentActivity) context).finish();
	}

	@Override
	public void onDismissed(boolean manageAlarm) {
		super.onDismissed(manageAlarm);
		((BaseFragmentActivity) context).finish();
	}
}
