/*
 * Bit flags for cell options, each a separate power of two from 1 to 128, so any mix fits in one
 * int and is read with Flags.hasFlag.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum CellOptions implements IntCode {
	None(0),
	ShowImage(1),
	ShowTitle(2),
	ShowContent(4),
	UseLargeCell(8),
	IsEvent(16),
	IsChild(32),
	MultiCell(64),
	IsFirstOnTimeline(128);
	
	private static final Map<Integer, CellOptions> BY_VALUE = new HashMap<>();
	
	static {
		for (CellOptions s : values()) {
			BY_VALUE.put(s.getCode(), s);
		}
	}
	
	private int value;
	
	private CellOptions(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
