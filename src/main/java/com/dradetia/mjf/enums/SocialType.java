/*
 * Social feature types coded as powers of two. This enum does not implement IntCode, so
 * Flags.hasFlag cannot take it.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum SocialType {
	NONE(0),
	FAVORITES(1),
	VOTES(2),
	AVERAGERATING(4);
	
	private static final Map<Integer, SocialType> BY_VALUE = new HashMap<>();
	
	static {
		for (SocialType v : values()) {
			BY_VALUE.put(v.getCode(), v);
		}
	}
	
	private int value;
	
	private SocialType(int value) {
		this.value = value;
	}
	
	public int getCode() {
		return this.value;
	}
	
	/**
	 * Returns null for combined or unknown codes, such as 3.
	 */
	public static SocialType fromCode(int code) {
		return BY_VALUE.get(code);
	}
}
