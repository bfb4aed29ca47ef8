/*
 * Bit flags for list options, each a power of two. No constant uses the value 1, so the first
 * option is SearchTitle at 2. Combined values are tested with Flags.hasFlag because the map holds
 * single-bit codes only.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum ListOptions implements IntCode {
	None(0),
	SearchTitle(2),
	UseItemInfo(4),
	ShowGridHorizontal(8),
	ShowGridVertical(16),
	RemindersEnabled(32),
	CalendarItemsEnabled(64),
	DateSliderEnabled(128),
	FeatureContentEnabled(256),
	FilterEnabled(512),
	GutterEnabled(1024),
	FilterByLocationEnabled(2048),
	FilterByCategoriesEnabled(4096),
	HideComingUp(8192),
	HideShowAll(16384),
	SearchDescription(32768);
	
	private static final Map<Integer, ListOptions> BY_VALUE = new HashMap<>();
	
	static {
		for (ListOptions q : values()) {
			BY_VALUE.put(q.getCode(), q);
		}
	}
	
	private int value;
	
	private ListOptions(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
