/*
 * Keeps the single image view of an icon row for reuse.
 */
package com.dradetia.mjf.holders;

import android.widget.ImageView;

public class IconHolder {
		public ImageView icon;
}
