package com.dradetia.mjf.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers.
 */
public class StringUtils {

	/** True for null as well as for "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Reads the stream to its end as UTF-8 text; a null stream reads as "". */
	public static String readStream(InputStream in) {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
