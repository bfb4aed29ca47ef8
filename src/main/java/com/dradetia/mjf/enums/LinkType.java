/*
 * Link targets keyed by code, with None at -1 as the default. fromCode returns null for unknown
 * codes such as 4, not None.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum LinkType implements IntCode {
	None(-1),
	Detail(0),
	WebsiteUrl(1),
	TicketUrl(2),
	DirectionsUrl(3);

	public final static LinkType DEFAULT = None;
	private static final Map<Integer, LinkType> BY_VALUE = new HashMap<>();

	static {
		for (LinkType o : values()) {
			BY_VALUE.put(o.getCode(), o);
		}
	}

	private int value;

	private LinkType(int value) {
		this.value = value;
	}

	@Override
	public int getCode() {
		return this.value;
	}

	public static LinkType fromCode(int code) {
		return BY_VALUE.get(code);
	}

	/**
	 * Returns the code, so string concatenation gives "1" for WebsiteUrl instead of its name.
	 */
	@Override
	public String toString() {
		return String.valueOf(this.getCode());
	}
}
