/*
 * Bit flags for social features. No constant uses the values 4 or 8, so those bits mean nothing
 * here, and set flags are read with Flags.hasFlag.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum SocialFlags implements IntCode {
	None(0),
	FavoritesEnabled(1),
	TotalFavoritesEnabled(2),
	VotesEnabled(16),
	TotalVotesEnabled(32),
	RatingsEnabled(64),
	AvgRatingEnabled(128);
	
	private static final Map<Integer, SocialFlags> BY_VALUE = new HashMap<>();
	
	static {
		for (SocialFlags u : values()) {
			BY_VALUE.put(u.getCode(), u);
		}
	}
	
	private int value;
	
	
	
	private SocialFlags(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
