/*
 * Refresh intervals stored as positions 0 to 3 and converted to seconds by getSeconds.
 */
package com.dradetia.mjf.enums;

public enum RefreshInterval implements IntCode {
	None(0),
	FifteenMinutes(1),
	HalfHour(2),
	OneHour(3);

	private static final RefreshInterval[] VALUES = values();

	private int value;

	private RefreshInterval(int value) {
		this.value = value;
	}

	/**
	 * Has no fallback: an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static RefreshInterval fromIndex(int index) {
		return VALUES[index];
	}

	@Override
	public int getCode() {
		return this.value;
	}

	public int getSeconds() {
		// Stays 0 for None; the other intervals give 900, 1800 or 3600.
		int seconds = 0;

		//15 minutes
		// 30 minutes
		// 60 minutes

		switch (this) {
			case FifteenMinutes:
				seconds = 900;
				break;
			case HalfHour:
				seconds = 1800;
				break;
			case OneHour:
				seconds = 3600;
				break;
		}

		return seconds;
	}
}
