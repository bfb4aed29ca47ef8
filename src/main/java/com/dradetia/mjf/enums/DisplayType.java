/*
 * Maps display type codes from -1 to 17 to named constants. fromCode resolves a stored int through
 * a map built once when the class loads.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum DisplayType implements IntCode {
	StaticDetailActionButton(-1),
	None(0),
	ListItems(1),
	ListVendors(2),
	ListSubItems(3),
	ListEvents(4),
	ListVendorItems(5),
	ListLinks(6),
	ListCustom(7),
	EmbeddedWebPage(8),
	EmbeddedSlideshow(9),
	Map(10),
	DescriptionText(11),
	SubheadingText(12),
	SubmenuButtonBar(13),
	UserDataRatingsEditControl(14),
	UserDataVotesEditControl(15),
	MainImage(16),
	TitleText(17);
	
	private static final Map<Integer, DisplayType> BY_VALUE = new HashMap<>();
	
	static {
		for (DisplayType d : values()) {
			BY_VALUE.put(d.getCode(), d);
		}
	}
	
	private int value;
	
	private DisplayType(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}

	/**
	 * Unknown codes, such as 18, return null rather than None.
	 */
	public static DisplayType fromCode(int code) {
		return BY_VALUE.get(code);
	}
}
