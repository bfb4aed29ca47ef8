package com.dradetia.mjf.activities;

import android.content.Intent;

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
}
