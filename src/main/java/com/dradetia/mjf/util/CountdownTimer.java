package com.dradetia.mjf.util;

import android.content.Context;
import android.os.Handler;

import com.dradetia.mjf.activities.ActivityContracts;

/**
 * Counts down to a time given in Unix seconds: tells its listener the days, hours and minutes
 * left every second, and hides it once the time has come.
 */
public class CountdownTimer implements Runnable {

	private final Handler handler;
	private final long targetDate;
	private final ActivityContracts.CountdownListener listener;

	private CountdownTimer(Context context, long targetDate, ActivityContracts.CountdownListener listener) {
		this.handler = new Handler(context.getMainLooper());
		this.targetDate = targetDate;
		this.listener = listener;
	}

	public static CountdownTimer create(Context context, long targetDate, ActivityContracts.CountdownListener listener) {
		return new CountdownTimer(context, targetDate, listener);
	}

	public void start() {
		handler.removeCallbacks(this);
		run();
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		long left = targetDate - System.currentTimeMillis() / 1000L;
		if (left <= 0) {
			listener.hide();
			return;
		}
		listener.updateCountdown(new String[] { String.valueOf(left / 86400), String.valueOf(left % 86400 / 3600),
				String.valueOf(left % 3600 / 60) }, targetDate);
		handler.postDelayed(this, 1000);
	}
}
