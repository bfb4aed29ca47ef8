/*
 * Bit flags that choose which item extras are shown. They are powers of two from 1 to 16, combine
 * with OR, and are read through Flags.hasFlag.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum ItemDisplayFlags implements IntCode {
	None(0),
	showTotalFavorites(1),
	showAvgRating(2),
	showVotes(4),
	showHeader(8),
	showGutter(16);
	
	private static final Map<Integer, ItemDisplayFlags> BY_VALUE = new HashMap<>();
	
	static {
		for (ItemDisplayFlags d : values()) {
			BY_VALUE.put(d.getCode(), d);
		}
	}
	
	private int value;
	
	private ItemDisplayFlags(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
