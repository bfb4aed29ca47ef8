/*
 * Bit flags that choose which parts of a cell are shown. Codes start at 4, so no constant uses the
 * values 1 or 2, and the flags combine with OR.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum CellContentFlags implements IntCode {
	None(0),
	ShowImage(4),
	ShowTitle(8),
	ShowDate(16),
	ShowContent(32);
	
	private static final Map<Integer, CellContentFlags> BY_VALUE = new HashMap<>();
	
	static {
		for (CellContentFlags j : values()) {
			BY_VALUE.put(j.getCode(), j);
		}
	}
	
	private int value;
	
	private CellContentFlags(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
