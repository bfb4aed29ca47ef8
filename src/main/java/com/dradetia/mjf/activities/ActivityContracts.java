package com.dradetia.mjf.activities;

import android.content.Intent;

import com.dradetia.mjf.models.SearchFilter;

/**
 * Callbacks between activities, fragments and views.
 */
public class ActivityContracts {

	/** Told the result of an activity started for a result. */
	public interface ActivityResultListener {
		void onResultOk(Intent data);

		void onResultCanceled(Intent data);
	}

	/** Told which child app, instance or menu entry was picked from a list. */
	public interface ChildAppSelectionListener {
		void onChildAppSelected(int type, int position, long id, String name, String custom);
	}

	/** Told the time left on a countdown, as days, hours and minutes. */
	public interface CountdownListener {
		void updateCountdown(String[] values, long targetDate);

		void hide();
	}

	/** The host of a data list: its filter model, the filter dialog and the selected date interval. */
	public interface DataListListener {
		SearchFilter getListModel();

		void showFilterDialog();

		void onSearchCleared();

		int getAdIntervalId();

		void setAdIntervalId(int newValue);
	}

	/** Told when a row's favourite changes, so that lists that depend on favourites reload. */
	public interface DataListAdapterListener {
		void onFavoritesChanged();
	}

	/** Marks a fragment that shows search results, which Back clears. */
	public interface SearchResultsFragment {
	}

	/**
	 * Told the user's answer to a dialog: a confirmation, a chosen item, or what was done with an
	 * event's reminder. Each dialog calls its own methods, so the others do nothing by default.
	 */
	public interface AlertListener {
		default void onPositiveClick() {
		}

		default void onNegativeClick() {
		}

		default void onItemSelected(int position) {
		}

		default void onSnoozed(int minutes) {
		}

		default void onCancelled() {
		}

		default void onReminderScheduled(long eventId, long startMillis, boolean manageAlarm) {
		}

		default void onFinished() {
		}

		default void onCalendarEventAdded(long entityId, long startMillis, long endMillis, String title,
				String location, String description, boolean manageAlarm) {
		}

		default void onDismissed(boolean manageAlarm) {
		}
	}

	/** Told the answer of a sync with the schedule backend: its body, or null when it failed. */
	public interface SyncResultListener {
		<T> void onSyncResult(T result);
	}

	/** Told the outcome of fetching or reading a JSON feed. */
	public interface FeedCallback {
		/** A feed's text, the id it was asked for with, and its Last-Modified stamp. */
		class FeedResult {
			public long feedId;
			public String lastUpdate;
			public String content;
		}

		<T> void onFeedError(T error);

		<T> void onFeedLoaded(T result);
	}
}
