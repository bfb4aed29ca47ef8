/*
 * Screen kinds with codes 0 to 2 that match their declaration positions.
 */
package com.dradetia.mjf.enums;

public enum ScreenType implements IntCode {
	None(0),
	Main(1),
	ListPages(2);
	
	private static final ScreenType[] VALUES = values();
	
	private int value;
	
	private ScreenType(int value) {
		this.value = value;
	}
	
	@Override
	public int getCode() {
		return this.value;
	}
}
