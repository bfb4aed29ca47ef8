/*
 * Reacts to what a user chooses on an alert: scheduling a reminder, adding a calendar event or
 * dismissing it. Snooze, cancel and finish do nothing here and are left for subclasses to extend.
 * When manageAlarm is set, the matching alert switch in the shared settings is turned off and
 * committed before the action runs.
 */
package com.dradetia.mjf.handlers;

import android.content.Context;

import com.dradetia.mjf.activities.ActivityContracts.AlertListener;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.CalendarManager;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.LowerCasePreferences.LowerCaseEditor;

public class AlertActionHandler implements AlertListener {
	private Context context;
	private LowerCasePreferences settings;

	public AlertActionHandler(Context context, LowerCasePreferences settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	public void onSnoozed(int minutes) {
		// nothing here
	}

	@Override
	public void onCancelled() {
		// nothing here
	}

	@Override
	public void onReminderScheduled(long startMillis, long endMillis, boolean manageAlarm) {
		if (manageAlarm) {
			LowerCaseEditor ed = getSettings().edit();
			ed.putBoolean("alerts_reminders", false);
			ed.commit();
		}
		// Runs whether or not manageAlarm is set; the lead time falls back to 15 when
		// "CustomReminderTime" was never stored.
		AppHelper.scheduleReminder(startMillis, endMillis, getSettings().getInt("CustomReminderTime",15));
	}

	@Override
	public void onFinished() {
		// nothing here
	}

	@Override
	public void onCalendarEventAdded(long entityId, long startMillis, long endMillis, String title, String location, String description, boolean manageAlarm) {
		if (manageAlarm) {
			LowerCaseEditor ed = getSettings().edit();
			ed.putBoolean("alerts_calendar", false);
			ed.commit();
		}
		CalendarManager.getInstance(context).addEvent(startMillis, endMillis, title, location, description);
	}

	@Override
	public void onDismissed(boolean manageAlarm) {
		if (manageAlarm) {
			LowerCaseEditor ed = getSettings().edit();
			// Reminders take precedence over calendar items, so only one switch is cleared; if
			// neither flag is set, the editor is committed with no changes.
			if (LowerCasePreferences.hasFlagFor(DataType.Event, 0, ListOptions.RemindersEnabled)) {
				ed.putBoolean("alerts_reminders", false);
			} else if (LowerCasePreferences.hasFlagFor(DataType.Event, 0, ListOptions.CalendarItemsEnabled)) {
				ed.putBoolean("alerts_calendar", false);
			}
			ed.commit();
		}
	}

	private LowerCasePreferences getSettings() {
		return settings;
	}
}
