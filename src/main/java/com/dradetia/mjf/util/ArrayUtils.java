/*
 * Joins two arrays into a new one of a's element type. If either is null, the other is returned as
 * it is, and two nulls give null.
 */
package com.dradetia.mjf.util;

import java.lang.reflect.Array;

public class ArrayUtils {

	public static <T extends Object> T[] concatArrays(T[] a, T[] b) {
		T[] result;
		if (a == null) {
			if (b == null)
				return null;
			return b;
		}
		if (b == null) {
			return a;
		}
		int lena = a.length;
		int lenb = b.length;
		result = (T[]) java.lang.reflect.Array.newInstance(
				a.getClass().getComponentType(), lena + lenb);
		// For lengths 2 and 3 the result has 5 slots, and b is copied starting at index 2.
		System.arraycopy(a, 0, result, 0, lena);
		System.arraycopy(b, 0, result, lena, lenb);
		return (T[]) result;
	}
}
