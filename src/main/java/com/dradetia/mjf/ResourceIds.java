package com.dradetia.mjf;

/**
 * The generated resource ids under the names the views read them by.
 */
public final class ResourceIds {

	private ResourceIds() {
	}

	public static final class Styleable {
		/** Ordered as TimeRulerView reads it: headerWidth, hourHeight, the divider flag, label size, padding and colour, divider colour, start and end hour. */
		public static final int[] TimeRulerView = R.styleable.TimeRulerView;

		private Styleable() {
		}
	}
}
