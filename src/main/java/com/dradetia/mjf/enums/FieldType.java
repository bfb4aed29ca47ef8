/*
 * Field data types, resolved from an int by declaration position; fromIndex throws
 * ArrayIndexOutOfBoundsException for anything outside 0 to 5.
 */
package com.dradetia.mjf.enums;

public enum FieldType {
	NONE(0),
	STRING(1),
	NUMBER(2),
	FLOAT(3),
	DATETIME(4),
	LONGSTRING(5);
	
	private static final FieldType[] VALUES = FieldType.values();
	
	private int value;
	
	private FieldType(int value) {
		this.value = value;
	}

	public static FieldType fromIndex(int index) {
		return VALUES[index];
	}
}
