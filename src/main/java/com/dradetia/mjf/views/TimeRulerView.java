/*
 * Draws a column of hour labels for a time grid, one row of hourHeight pixels per hour. Sizes,
 * colours and the hour range come from styled attributes read in the constructor, or from the
 * setters. onMeasure and onDraw compute the same hour count from startHour, endHour and
 * wrapAround, so the measured height matches the rows drawn. A skin path pattern must be set
 * through setSkinPath before drawing, because the notch image path is formatted from it.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dradetia.mjf.ResourceIds;

import java.util.TimeZone;

/*
 * Draws the column of hour labels on the left side of a time grid.
 */
public class TimeRulerView extends View {
	private Context context;

	private String skinPath;

	/**
	 * Defaults in pixels, replaced by the styled attribute values when those are present.
	 */
	private int headerWidth = 70;
	private int hourHeight = 120;

	private boolean horizontalDivider = true;
	private int labelTextSize = 20;
	private int labelPaddingLeft = 8;

	private int labelColor = Color.BLACK;
	private int dividerColor = Color.GRAY;

	private int startHour = 0;
	private int endHour = 23;

	private String timeZoneId = TimeZone.getDefault().getID();
	private Paint dividerPaint = new Paint();
	private Paint labelPaint = new Paint();
	private Paint bitmapPaint = new Paint();

	private boolean wrapAround;

	public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Values are read by position 0 to 8 in the styleable array, so that array's attribute
		// order must match the reads below.
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TimeRulerView, defStyle, 0);

		headerWidth = array.getDimensionPixelSize(0, headerWidth);
		hourHeight = array.getDimensionPixelSize(1, hourHeight);
		horizontalDivider = array.getBoolean(2, horizontalDivider);
		labelTextSize = array.getDimensionPixelSize(3, labelTextSize);
		labelPaddingLeft = array.getDimensionPixelSize(4, labelPaddingLeft);
		labelColor = array.getColor(5, labelColor);
		dividerColor = array.getColor(6, dividerColor);

		startHour = array.getInt(7, startHour);
		endHour = array.getInt(8, endHour);

		// Recycling returns the TypedArray, so it must not be read after this line.
		array.recycle();
	}
	public TimeRulerView(Context context) {
		this(context, null);
		this.context = context;
	}
	public TimeRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZoneId = timeZone;
	}

	@Override
	synchronized protected void onMeasure(int widthSpec, int heightSpec) {
		// Number of hour rows, counting across midnight when the end hour is before the start hour
		int hourCount = this.endHour >= this.startHour ? 
				(wrapAround ? endHour - startHour + 1 : endHour - startHour) :
					(wrapAround ? 24 - startHour + endHour + 1 : 24 - startHour + endHour);
		// Example: start 8 and end 17 give 9 rows, or 10 with wrapAround. Start 20 and end 2 cross
		// midnight and give 24 - 20 + 2 = 6 rows, or 7 with wrapAround.
		int width = headerWidth;
		int height = hourCount * hourHeight;
		// resolveSize keeps the desired width and height unless the parent's spec imposes an exact
		// or smaller size.
		setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int hourHeight = this.hourHeight;

		Paint dividerPaint = this.dividerPaint;
		dividerPaint.setColor(this.dividerColor);
		dividerPaint.setStyle(Paint.Style.FILL);

		Paint labelPaint = this.labelPaint;
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setAntiAlias(true);
		Paint bitmapPaint = this.bitmapPaint;

		int ascent = Math.abs(labelPaint.getFontMetricsInt().ascent);
		// With wrapAround, the label baseline sits labelTextSize + 2 pixels below the row top.
		// Otherwise it sits hourHeight - labelTextSize - 2 below the top, which is 120 - 20 - 2 =
		// 98 with the defaults.
		int offset = wrapAround ? labelTextSize + 2 : hourHeight - labelTextSize - 2;

		// getRight is the right edge in the parent's coordinates, and it is used as the divider
		// length.
		int width = getRight();

		int hourCount = this.endHour >= this.startHour ? 
				(wrapAround ? endHour - startHour + 1 : endHour - startHour) :
					(wrapAround ? 24 - startHour + endHour + 1 : 24 - startHour + endHour);

				// The notch bitmap is decoded from the skin file on every draw, using these
				// options.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inDither = false;
				bitmapOptions.inPurgeable = true;
				bitmapOptions.inInputShareable = true;
				bitmapOptions.inTempStorage = new byte[32 * 1024];

				Bitmap notchBitmap = BitmapFactory.decodeFile(String.format(skinPath, "hor_yaxis.png"), bitmapOptions);

				for (int i = 0; i < hourCount; i++) {
					int y = i * hourHeight;

					// Draw the notch image across the whole header cell
					canvas.drawBitmap(notchBitmap, null, new Rect(0, y,
							headerWidth, y + hourHeight), bitmapPaint);
					// Draw divider at the top of the cell
					if (horizontalDivider) {
						canvas.drawLine(0, y, width, y, dividerPaint);
					}

					// Without wrapAround, labels count down from one hour before endHour; endHour
					// 23 gives rows labelled 10pm, 9pm, 8pm and so on. With wrapAround, labels
					// count up from startHour and can pass 23.
					int hour = wrapAround ? startHour + i : (endHour - (i + 1) + 24) % 24;
					String timeLabel = null;
					if (hour == 0 || hour == 24) {
						timeLabel = "12am";
					} else if (hour <= 11) {
						timeLabel = hour + "am";
					} else if (hour == 12) {
						timeLabel = "12pm";
					} else {
						// Values above 24 arrive here only in wrapAround mode. For example, 25
						// becomes 13 and then 1, labelled 1am, while 13 becomes 1pm.
						hour -= 12;
						if (hour > 12) {
							hour -= 12; //for case supporting wrap around
							timeLabel = hour + "am";
						}
						else {
							timeLabel = hour + "pm";
						}
					}

					// Draw text on top of notch, right aligned
					float labelWidth = labelPaint.measureText(timeLabel);
					// The x position subtracts the text width and then labelPaddingLeft from
					// headerWidth, so each label ends that many pixels before the right edge of
					// the header.
					canvas.drawText(timeLabel, 0, timeLabel.length(),
							headerWidth - labelWidth - labelPaddingLeft, y + offset, labelPaint);
				}
	}

	public String getSkinPath() {
		return skinPath;
	}
	public void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}
	public int getHeaderWidth() {
		return headerWidth;
	}
	public void setHeaderWidth(int headerWidth) {
		this.headerWidth = headerWidth;
	}
	public void setHourHeight(int hourHeight) {
		this.hourHeight = hourHeight;
	}
	
	public void setHorizontalDivider(boolean horizontalDivider) {
		this.horizontalDivider = horizontalDivider;
	}
	public void setLabelTextSize(int labelTextSize) {
		this.labelTextSize = labelTextSize;
	}
	public void setLabelPaddingLeft(int labelPaddingLeft) {
		this.labelPaddingLeft = labelPaddingLeft;
	}
	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	public int getStartHour() {
		return startHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
	public int getEndHour() {
		return endHour;
	}
}
