/*
 * Defines action bit flags, each a distinct power of two, so several can be ORed into one int and
 * tested with Flags.hasFlag.
 */
package com.dradetia.mjf.enums;

import java.util.HashMap;
import java.util.Map;

public enum ActionFlags implements IntCode {
	None(0),
	ShareStatus(1),
	SharePhoto(2),
	GoToTickets(4),
	GoToSite(8),
	DialPhone(16),
	UseNotes(32),
	GetDirections(64),
	UseFourSquare(128),
	ShowNavigation(256),
	SwipeToNavigate(512),
	SendEmail(1024);
	
	/**
	 * Maps each code to its constant; codes are unique, so no entry overwrites another.
	 */
	private static final Map<Integer, ActionFlags> BY_VALUE = new HashMap<>();
	
	static {
		for (ActionFlags f : values()) {
			BY_VALUE.put(f.getCode(), f);
		}
	}
	
	private int value;
	
	private ActionFlags(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
