/*
 * Two layout styles whose codes equal their declaration positions, with Standard as the default.
 */
package com.dradetia.mjf.enums;

public enum LayoutStyle implements IntCode {
	Standard(0),
	List(1);
	
	public static final LayoutStyle DEFAULT = Standard;
	
	private static final LayoutStyle[] VALUES = LayoutStyle.values();

	private int value;

	private LayoutStyle(int value) {
		this.value = value;
	}

	@Override
	public int getCode() {
		return this.value;
	}
}
