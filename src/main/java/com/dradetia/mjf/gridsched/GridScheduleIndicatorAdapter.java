/*
 * Lays out the current-time marker as a row of three cells: a blank leading spacer, the marker
 * image and a blank trailing spacer, whose widths place the image at the current time within a
 * time range. setTimeRange computes both spacer widths from the range, the scale and the clock, or
 * falls back to hideIndicator. Either path calls notifyDataSetChanged, so getView rebuilds the
 * cells from the shared width fields. The marker is dropped when its image can't be read or when
 * the current time is within half an image width of either end.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradetia.mjf.gridsched.widget.AbsHListView;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.io.FileNotFoundException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Represents the indicator of the current time on the schedule view.
 */
public class GridScheduleIndicatorAdapter extends BaseAdapter {

	protected Context context;
	protected LowerCasePreferences preferences;
	
	/**
	 * Range bounds in epoch seconds, compared directly with the current time; the spacer widths
	 * below are in pixels.
	 */
	protected int startTime;
	protected int endTime;
	protected int leadingWidth;
	protected int trailingWidth;
	/**
	 * Image width converted into seconds of range by dividing the pixel width by scale; for
	 * example, a 20 px image at scale 0.5 spans 40 seconds.
	 */
	protected int scaledWidth;
	protected int imageWidth;
	protected boolean showIndicator;
	
	protected String imagePath;
	/**
	 * Pixels per second of range, used to turn time spans into widths.
	 */
	protected float scale;
	
	public GridScheduleIndicatorAdapter(Context context, LowerCasePreferences preferences, String imagePathFormat, float scale) {
		this.context = context;
		this.preferences = preferences;
		this.scale = scale;
		imagePath = String.format(imagePathFormat, "ind_gridschedule_currenttime.png"); //$NON-NLS-1$
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are read, which fills outWidth without decoding the pixels.
			options.inJustDecodeBounds = true;
			AppHelper.decodeBounds(imagePath, options);
			imageWidth = options.outWidth;
			scaledWidth = Math.round(imageWidth * (1 / scale));
		} catch (FileNotFoundException e) {
			imageWidth = 0; // ensure we don't show a broken image
			scaledWidth = 0;
		}
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return 3; // leading padding, current time icon, trailing padding
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView icon;
		
		switch(position) {
		case 0: // leading padding
			if(convertView == null) {
				convertView = new View(context);
			}
			convertView.setLayoutParams(new AbsHListView.LayoutParams(leadingWidth, LinearLayout.LayoutParams.FILL_PARENT));
			break;
		case 1: // current time icon
			// Rebuilds the view when the recycled view's kind no longer matches showIndicator,
			// because setTimeRange can switch the marker on or off between layouts.
			if(convertView == null || showIndicator != (convertView instanceof ImageView)) {
				if(showIndicator) {
					convertView = icon = new ImageView(context);
					AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(imageWidth, LinearLayout.LayoutParams.FILL_PARENT);
					icon.setLayoutParams(params);
					Drawable image = new BitmapDrawable(context.getResources(), imagePath);
					icon.setImageDrawable(image);
					icon.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					convertView = new View(context);
				}
			}
			break;
		case 2: // trailing padding
			if(convertView == null) {
				convertView = new View(context);
			}
			convertView.setLayoutParams(new AbsHListView.LayoutParams(trailingWidth, LinearLayout.LayoutParams.FILL_PARENT));
			break;
		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a recycled view only comes back to the slot it
		// was built for.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	public void setTimeRange(int rangeStart, int rangeEnd) {
		this.startTime = rangeStart;
		this.endTime = rangeEnd;
		// Reset to visible on each call, so that a marker hidden earlier can return once the
		// current time moves back inside the range.
		showIndicator = true;
		if (imageWidth <= 0) {
			// if the image couldn't be read, don't draw it
			hideIndicator();
		} else {
			// The calendar's millisecond value is the current instant, so dividing by 1000 gives
			// the current time in epoch seconds.
			long timeZoneOffset = new GregorianCalendar(
					TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(preferences))
					).getTimeInMillis() / 1000;
			int unixTime = (int) timeZoneOffset;
	
			if(isNearEdge(unixTime)) {
				// if current time is too close to the edge of the axis, hide the indicator
				hideIndicator();
			} else {
				// Centers the image on the current time; for example, a range of 1000 to 4600, a
				// current time of 2800, scale 0.1 and a 20 px image give 180 - 10 = 170 px on each
				// side, and 170 + 20 + 170 equals the 360 px span.
				this.leadingWidth = Math.round((unixTime - this.startTime) * scale) - this.imageWidth / 2;
				this.trailingWidth = Math.round((this.endTime - unixTime) * scale) - this.imageWidth / 2;
				this.notifyDataSetChanged();
			}
		}
	}
	
	protected boolean isNearEdge(int unixTime) {
		// Half the image width, in seconds of range.
		int scaledImageWidth = scaledWidth / 2;
		boolean nearLeadingEdge = unixTime < this.startTime + scaledImageWidth;
		boolean nearTrailingEdge = unixTime > this.endTime - scaledImageWidth;
		return nearLeadingEdge || nearTrailingEdge;
	}

	protected void hideIndicator() {
		showIndicator = false;
		// The leading spacer takes the whole span and the trailing spacer none, so the row keeps
		// its full width with no marker.
		leadingWidth = Math.round((endTime - startTime) * scale);
		trailingWidth = 0;
		this.notifyDataSetChanged();
	}

}
