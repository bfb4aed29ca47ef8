package com.dradetia.mjf.util;

/**
 * Colour helpers for the skin's colour settings.
 */
public class ColorUtils {

	/**
	 * Parses "AARRGGBB" or "RRGGBB" hex, with or without a leading '#'; six digits are opaque.
	 * Empty or unreadable text gives 0, fully transparent.
	 */
	public static int parseColor(String color) {
		String hex = color == null ? "" : color.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		}
		if (hex.length() == 6) {
			hex = "FF" + hex;
		}
		try {
			return (int) Long.parseLong(hex, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The alpha (0-255) of a colour setting read as in parseColor. */
	public static int getAlpha(String color) {
		return parseColor(color) >>> 24;
	}
}
