/*
 * Maps data type codes, which are not contiguous, to constants. It also builds the settings key
 * prefix that CellType and ListHeaderType put in front of their preference names.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum DataType implements IntCode {
	None(0),
	Event(2),
	Item(3),
	SubItem(4),
	Location(5),
	Vendor(6),
	VendorItem(7),
	Sponsor(20),
	List(80),
	FeaturedContent(124),
	Feeds(256),
	Timeline(10000);

	private static final Map<Integer, DataType> BY_VALUE = new HashMap<>();

	static {
		for (DataType e : values()) {
			BY_VALUE.put(e.getCode(), e);
		}
	}

	private int value;

	private DataType(int value) {
		this.value = value;
	}

	@Override
	public int getCode() {
		return this.value;
	}

	/**
	 * Returns null for codes with no constant, such as 1 or 81.
	 */
	public static DataType fromCode(int code) {
		return BY_VALUE.get(code);
	}

	/**
	 * Null yields an empty prefix. List needs an index of 1 or more, so index 3 gives "List3".
	 * None, Location and bad List indexes print a stack trace and return "".
	 */
	public static String getSettingPrefix(DataType dataType, int listInstanceSettingsIndex) {
		String prefix = "";

		if (dataType != null) {
			switch (dataType) {
				case Event:
				case Item:
				case SubItem:
				case Vendor:
				case VendorItem:
				case Sponsor:
				case Feeds:
				case Timeline:
					// Uses name() rather than toString(), because toString() below returns the
					// numeric code.
					prefix = dataType.name();
					break;
				case List:
					if (listInstanceSettingsIndex >= 1) {
						prefix = dataType.name() + listInstanceSettingsIndex;
					}
					else {
						new Exception("A datatype index is required to build the setting prefix for " + dataType.name() + ".  Passed in index was " + listInstanceSettingsIndex).printStackTrace();
					}
					break;
				default:
					new Exception("There is no setting prefix for type " + dataType.name()).printStackTrace();
			}
		}

		return prefix;
	}

	@Override
	public String toString() {
		return String.valueOf(this.getCode());
	}
}
