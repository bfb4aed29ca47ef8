/*
 * Static string helper: isEmpty is true for null or zero-length strings.
 */
package com.dradetia.mjf.photoflair.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}
}
