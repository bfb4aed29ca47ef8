/*
 * Reads a list's header style from preferences, using a key built from the DataType setting
 * prefix, such as "EventListHeader".
 */
package com.dradetia.mjf.enums;

import com.dradetia.mjf.util.LowerCasePreferences;

public enum ListHeaderType implements IntCode {
	None(0),
	Categories(1),
	TimeInterval(2);
	
	public final static ListHeaderType DEFAULT = None;
	
	private static final ListHeaderType[] VALUES = values();
	
	private int value;
	
	private ListHeaderType(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
	
	/**
	 * Positions match codes, so out-of-range values such as the -1 missing-setting default become
	 * None.
	 */
	public static ListHeaderType fromIndex(int index) {
		ListHeaderType result;

		try {
			result = VALUES[index];
		} catch (Exception e) {
			result = DEFAULT;
		}

		return result;
	}

	public static ListHeaderType loadForDataType(LowerCasePreferences prefs, DataType dataType, int instanceSettingsIndex) {
		final String KEY = "%1$sListHeader";
		final String SETTING_PREFIX = DataType.getSettingPrefix(dataType, instanceSettingsIndex);
		final int RAW_VALUE = prefs.getInt(String.format(KEY, SETTING_PREFIX), -1);

		ListHeaderType result = fromIndex(RAW_VALUE);

		// Time-interval headers are kept only for Event data; for example, Item with a stored 2
		// falls back to None.
		if (result == TimeInterval && dataType != DataType.Event) {
			result = DEFAULT;
		}

		return result;
	}
}
