/*
 * Checks that every bit of one IntCode flag is set in an int.
 */
package com.dradetia.mjf.enums;

public class Flags {
	public static boolean hasFlag(int flags, IntCode flagNeeded) {
		final int flag = flagNeeded.getCode();
		// For example, 6 & 2 == 2 gives true, and a zero code always passes.
		return (flags & flag) == flag;
	}
}
