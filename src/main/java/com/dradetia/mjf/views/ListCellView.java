/*
 * Builds one row of a skinned list. The constructor stores the settings, skin path and data type,
 * picks a cell layout from them, inflates that layout into this vertical LinearLayout and caches
 * and colours its child views. bindCursor then copies one cursor row into those views, choosing
 * each text row's content from settings keys built from the data type's prefix, and keeps the
 * row's URLs and id for later use. The header separator and the gutter are looked up lazily the
 * first time they are shown, and most row, image and border setters do nothing when the chosen
 * layout lacks that view.
 */
package com.dradetia.mjf.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.CellBackgroundDrawable;
import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.enums.ContentAction;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

public class ListCellView extends LinearLayout {

	/**
	 * Shared by every cell: each row fills the list's width and is as tall as its inflated
	 * content.
	 */
	private static final AbsListView.LayoutParams listItemLayoutParams = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT,
			AbsListView.LayoutParams.WRAP_CONTENT);

	/**
	 * Static, so changing it through setDefaultNoImageResource affects every cell that later falls
	 * back to the bundled placeholder.
	 */
	protected static int defaultNoImageResource = R.drawable.default_no_image;

	protected LowerCasePreferences settings;

	protected DataType dataType;
	protected int dataTypeIndex;

	protected String skinPath;

	protected String imageDirectory;

	protected CellType cellLayoutType;

	protected RelativeLayout shareLayout;
	protected ImageView shareImage;

	protected String dispatchUri;
	protected ContentAction actionType;

	protected String link;
	protected String jsonObject;

	protected ListCellContentView contentView;
	protected TextView separator;
	protected View gutterLayout;
	protected TextView gutterLine1;
	protected TextView gutterLine2;
	protected ImageView image;
	protected TextView row1;
	protected TextView row2;
	protected TextView row3;

	protected UserDataCellView userData;
	protected String websiteUrl;
	protected String directionsUrl;
	protected String ticketUrl;
	/**
	 * Stays -1 until a cursor with an "_id" column is bound, so -1 means no row id is known.
	 */
	protected int dataId;
	protected String headerString;

	protected View leftBorder;
	protected View rightBorder;

	protected int adapterType;
	protected int adapterPosition;

	public ListCellView(Context context, LowerCasePreferences settings,
			String skinPath, DataType dataType, int dataTypeIndex) {
		super(context);

		// URLs start empty rather than null, so callers can read them before any cursor has been
		// bound.
		websiteUrl = "";
		directionsUrl = "";
		ticketUrl = "";
		dataId = -1;

		initialize(settings, skinPath, dataType, dataTypeIndex);
	}

	/**
	 * Creates a fresh cell with the same settings, skin path and data type as the given one; bound
	 * row data such as URLs, id and texts are not carried over.
	 */
	public ListCellView(ListCellView otherView) {
		super(otherView.getContext());

		websiteUrl = "";
		directionsUrl = "";
		ticketUrl = "";
		dataId = -1;

		initialize(otherView.getSettings(), otherView.getSkinPath(),
				otherView.getDataType(), otherView.getDataTypeIndex());
	}

	/**
	 * The order matters: the fields must be set first because getCellLayoutType and
	 * initImageDirectory read them through the getters, and the layout must be inflated before
	 * bindViews, whose findViewById calls only find inflated children.
	 */
	private void initialize(LowerCasePreferences settings, String skinPath,
			DataType dataType, int dataTypeIndex) {
		this.settings = settings;
		this.skinPath = skinPath;
		this.dataType = dataType;
		this.dataTypeIndex = dataTypeIndex;

		cellLayoutType = getCellLayoutType();
		initImageDirectory();

		setLayoutParams(listItemLayoutParams);

		setOrientation(VERTICAL);

		int layout = CellType.getLayoutResId(cellLayoutType);

		inflate(getContext(), layout, this);
		bindViews();

	}

	/**
	 * Columns are optional: getColumnIndex returns -1 for a missing column, and that field is then
	 * left with its earlier value. For example, a cursor without "TicketURL" keeps ticketUrl as it
	 * was.
	 */
	public void bindCursor(Cursor cursor) {

		String settingPrefix = DataType.getSettingPrefix(
				this.getDataType(), this.getDataTypeIndex());
		int columnIndex;

		// Check if image is enabled
		if (this.hasImage()) {
			columnIndex = cursor.getColumnIndex("Image");

			if (columnIndex != -1) {
				String imgfilename = cursor.getString(columnIndex);

				// A null or empty file name shows the skin's placeholder; otherwise the name is
				// appended to the thumbnail directory, e.g. "cache/Images/Thumbnail/" plus
				// "a.png".
				if (TextUtils.isEmpty(imgfilename)) {
					this.showDefaultImage();
				} else {
					this.setImage(this.getImageDirectory() + imgfilename);
				}
			}
		}

		// Check if Row 1 is enabled
		if (hasRow1()) {
			// The key is the prefix followed by the suffix, so a prefix of "Event" reads
			// "EventCellLine1Type"; a missing key yields type 0.
			int row1Type = this.getSettings().getInt(
					String.format("%1$sCellLine1Type", settingPrefix), 0);
			String info1 = StringUtils.getCellText(row1Type, cursor);
			this.setRow1Info(info1);
		}

		// Check if Row 2 is enabled
		if (hasRow2()) {
			int row2Type = this.getSettings().getInt(
					String.format("%1$sCellLine2Type", settingPrefix), 0);
			String info2 = StringUtils.getCellText(row2Type, cursor);
			this.setRow2Info(info2);
		}

		// Check if Row 3 is enabled
		if (hasRow3()) {
			int row3Type = this.getSettings().getInt(
					String.format("%1$sCellLine3Type", settingPrefix), 0);
			String info3 = StringUtils.getCellText(row3Type, cursor);
			this.setRow3Info(info3);
		}

		columnIndex = cursor.getColumnIndex("URL");
		if (columnIndex != -1) {
			this.setWebsiteUrl(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex("TicketURL");
		if (columnIndex != -1) {
			this.setTicketUrl(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex("DirectionsURL");
		if (columnIndex != -1) {
			this.setDirectionsUrl(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex != -1) {
			this.setDataId(cursor.getInt(columnIndex));
		}

	}

	public void showMargins() {
		findViewById(R.id.list_item_top_margin).setVisibility(View.VISIBLE);
		findViewById(R.id.list_item_bottom_margin).setVisibility(View.VISIBLE);
	}

	/**
	 * A margin of zero or less hides both margin views.
	 */
	public void setMarginsForList(int margin) {
		if (margin <= 0) {
			findViewById(R.id.list_item_top_margin).setVisibility(View.GONE);
			findViewById(R.id.list_item_bottom_margin).setVisibility(View.GONE);

		} else {
			// The converted margin and the margin views are looked up but not applied
			AppHelper.dpToPx(margin, getContext());
			findViewById(R.id.list_item_top_margin);

			findViewById(R.id.list_item_bottom_margin);
		}
	}

	protected CellType getCellLayoutType() {
		return CellType.loadForDataType(
				getSettings(), getDataType(), getDataTypeIndex());

	}

	/**
	 * Caches the child views of the inflated layout and applies skin colours and images; the text
	 * rows, image, share layout and borders may be absent and stay null then.
	 */
	protected void bindViews() {
		contentView = (ListCellContentView) findViewById(R.id.list_item_cell_layout);
		int cellBackColor = ColorUtils.parseColor(getSettings().getString(
				"CellBackgroundColor", "FFC0C0C0"));

		// The file name is substituted into skinPath as a format argument. A skin file that cannot
		// be decoded leaves getBitmap null, and the cell background colour from settings is used
		// instead.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), String
				.format(getSkinPath(), "list_cellback.png"));

		if (drawable.getBitmap() != null) {
			contentView.setBackgroundDrawable(drawable);
		} else {
			contentView.setBackgroundDrawable(new ColorDrawable(cellBackColor));
		}

		/*
		 * Find share button
		 */
		shareLayout = (RelativeLayout) findViewById(R.id.list_item_share_layout);

		// Only layouts that contain a share area reach this block; here the context must be an
		// Activity, because the cast below needs its window manager to read the display metrics.
		if (shareLayout != null) {
			int backgroundColor = ColorUtils.parseColor(getSettings().getString(
					"TimelineShareCellColor", "#96C0000A"));

			shareLayout.setBackgroundColor(backgroundColor);

			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			shareImage = (ImageView) findViewById(R.id.list_item_share_image_view);
			BitmapDrawable shareDrawable = new BitmapDrawable(getResources(),
					String.format(getSkinPath(), "button_timeline_share.png"));
			// Scales the skin bitmap to the screen density so the share button keeps its intended
			// size.
			shareDrawable.setTargetDensity(metrics);
			shareImage.setBackgroundDrawable(shareDrawable);

		}

		/*
		 * Find the foreground view
		 */
		View foregroundView = contentView
				.findViewById(R.id.list_item_cell_foreground);

		int foreColor = ColorUtils.parseColor(getSettings().getString(
				"CellForegroundColor", "FFFFFFFF"));
		int pressedColor = ColorUtils.parseColor(getSettings().getString(
				"CellForegroundColorPressed", "FFC0C0C0"));

		CellBackgroundDrawable cellDrawable = new CellBackgroundDrawable(
				getContext(), getSkinPath(), "", "", foreColor, pressedColor);
		foregroundView.setBackgroundDrawable(cellDrawable);

		/*
		 * Setup the image
		 */
		image = (ImageView) contentView.findViewById(R.id.list_item_image);

		// Hiding the image here makes hasImage false for the cell's lifetime unless
		// setImageVisibility shows it again.
		if (image != null && !CellType.hasImage(cellLayoutType)) {
			image.setVisibility(View.GONE);
		}

		/*
		 * Set text color
		 */
		int textColor = ColorUtils.parseColor(getSettings().getString("CellTextColor",
				"FF40FF00"));

		// All three rows share one text colour; rows the layout lacks stay null and make hasRow1
		// to hasRow3 false.
		row1 = (TextView) contentView.findViewById(R.id.list_item_row1);

		if (row1 != null) {
			row1.setTextColor(textColor);
		}

		row2 = (TextView) contentView.findViewById(R.id.list_item_row2);

		if (row2 != null) {
			row2.setTextColor(textColor);
		}

		row3 = (TextView) contentView.findViewById(R.id.list_item_row3);

		if (row3 != null) {
			row3.setTextColor(textColor);
		}

		leftBorder = findViewById(R.id.list_item_left_border);

		rightBorder = findViewById(R.id.list_item_right_border);
	}

	/**
	 * The separator is looked up on first use and coloured from settings each time it is shown.
	 */
	public void showHeader() {
		if (separator == null) {
			separator = (TextView) findViewById(R.id.list_item_separator);
		}

		separator.setTextColor(ColorUtils.parseColor(getSettings().getString(
				"HeaderTextColor", "FFFFFFFF")));
		separator.setBackgroundColor(ColorUtils.parseColor(getSettings().getString(
				"CellHeaderColor", "FF000000")));
		separator.setVisibility(View.VISIBLE);
	}

	public void hideHeader() {
		if (separator == null) {
			separator = (TextView) findViewById(R.id.list_item_separator);
		}

		separator.setVisibility(View.GONE);
	}

	/**
	 * True once showHeader, hideHeader or setHeaderText has looked up the separator, even if it is
	 * hidden now, so this reports a lookup rather than visibility.
	 */
	public boolean hasHeader() {
		return separator != null;
	}

	public void setHeaderText(String headerText) {
		showHeader();
		separator.setText(headerText);

	}

	public String getHeaderText() {
		return separator != null ? separator.getText().toString() : "";
	}

	public void setHeaderString(String headerString) {
		this.headerString = headerString;
	}

	public String getHeaderString() {
		return headerString;
	}

	/**
	 * Returns quietly when the layout has no gutter. The line colours are applied only when a line
	 * view is first looked up after construction or hideGutter.
	 */
	public void showGutter() {
		if (gutterLayout == null) {
			gutterLayout = findViewById(R.id.list_item_gutter_layout);

			if (gutterLayout == null) {
				return;
			}
		}

		if (gutterLine1 == null) {
			gutterLine1 = (TextView) gutterLayout
					.findViewById(R.id.list_item_gutter_line1);
			gutterLine1.setTextColor(ColorUtils.parseColor(getSettings().getString(
					"GutterTextColor", "FF40FF00")));
		}

		if (gutterLine2 == null) {
			gutterLine2 = (TextView) gutterLayout
					.findViewById(R.id.list_item_gutter_line2);
			gutterLine2.setTextColor(ColorUtils.parseColor(getSettings().getString(
					"GutterTextColor", "FF40FF00")));
		}

		gutterLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing the cached views after hiding makes hasGutter false until showGutter looks them up
	 * again.
	 */
	public void hideGutter() {
		if (gutterLayout == null) {
			gutterLayout = findViewById(R.id.list_item_gutter_layout);
		}
		if (gutterLayout != null) {
			gutterLayout.setVisibility(View.GONE);
		}

		gutterLayout = null;
		gutterLine1 = null;
		gutterLine2 = null;

	}

	public boolean hasGutter() {
		return gutterLayout != null && gutterLine1 != null
				&& gutterLine2 != null;
	}

	/**
	 * Shows the text on the first gutter line and empties the second.
	 */
	public void setGutterInfo(String text) {
		setGutterText(text, "");

	}

	public void setGutterText(String line1, String line2) {
		showGutter();

		gutterLayout.setBackgroundColor(ColorUtils.parseColor(getSettings().getString(
				"GutterBackgroundColor", "FFC0C0C0")));
		gutterLine1.setText(line1);
		gutterLine2.setText(line2);

	}

	/**
	 * Keeps the gutter visible but makes it transparent and empty, unlike hideGutter, which
	 * removes it.
	 */
	public void clearGutter() {
		showGutter();

		gutterLayout.setBackgroundColor(Color.TRANSPARENT);
		gutterLine1.setText("");
		gutterLine2.setText("");

	}

	/**
	 * Uses the skin's "list_no_image.png" when it decodes, otherwise the shared bundled resource.
	 */
	public void showDefaultImage() {
		if (hasImage()) {
			BitmapDrawable drawable = new BitmapDrawable(
					String.format(getSkinPath(), "list_no_image.png"));

			if (drawable.getBitmap() != null) {
				image.setImageDrawable(drawable);
			} else {
				image.setImageResource(getDefaultNoImageResource());
			}
		}
	}

	/**
	 * The placeholder is shown first so the view never keeps an older picture while the image
	 * loader fetches the new one asynchronously into the same view.
	 */
	public void setImage(String picLocation) {
		if (hasImage()) {
			showDefaultImage();
			
			ImageLoader.getInstance().displayImage(picLocation, image);
		}
	}

	public boolean hasImage() {
		return image != null && image.getVisibility() == View.VISIBLE;
	}

	/**
	 * No separator is inserted after the setting, so it must end with a slash: "cache/" gives
	 * "cache/Images/Thumbnail/", and an empty setting gives "Images/Thumbnail/".
	 */
	protected void initImageDirectory() {
		String tempPath = getSettings().getString("CloudDirectory", "");
		
		setImageDirectory(new StringBuilder(tempPath).append("Images/")
				.append("Thumbnail").append("/").toString());
	}

	public boolean hasRow1() {
		return row1 != null;
	}

	public boolean hasRow2() {
		return row2 != null;
	}

	public boolean hasRow3() {
		return row3 != null;
	}

	public void setRow1Info(String text) {
		if (row1 != null) {
			row1.setText(text);
		}
	}

	public void setRow2Info(String text) {
		if (row2 != null) {
			row2.setText(text);
		}
	}

	public void setRow3Info(String text) {
		if (row3 != null) {
			row3.setText(text);
		}
	}

	/**
	 * Adds the view to the layout's user-data container and keeps a reference for hasUserData and
	 * getUserData; the container must exist in the chosen layout.
	 */
	public void setUserData(UserDataCellView userData) {
		this.userData = userData;

		ViewGroup container = (ViewGroup) findViewById(R.id.list_item_userdata_container);

		container.addView(userData);
	}

	public boolean hasUserData() {
		return userData != null;
	}

	public UserDataCellView getUserData() {
		return userData;
	}

	public void setRow1Visibility(int visibility) {
		if (row1 != null) {
			row1.setVisibility(visibility);
		}
	}

	public void setRow2Visibility(int visibility) {
		if (row2 != null) {
			row2.setVisibility(visibility);
		}
	}

	public void setRow3Visibility(int visibility) {
		if (row3 != null) {
			row3.setVisibility(visibility);
		}
	}

	public void setImageVisibility(int visibility) {
		if (image != null) {
			image.setVisibility(visibility);
		}
	}

	/**
	 * Makes each existing border visible as well, so one call shows both borders in the given
	 * colour.
	 */
	public void setSideBorderColor(int color) {
		if (leftBorder != null) {
			leftBorder.setVisibility(View.VISIBLE);
			leftBorder.setBackgroundColor(color);
		}

		if (rightBorder != null) {
			rightBorder.setVisibility(View.VISIBLE);
			rightBorder.setBackgroundColor(color);
		}
	}

	public LowerCasePreferences getSettings() {
		return settings;
	}

	public void setSettings(LowerCasePreferences settings) {
		this.settings = settings;
	}

	public String getSkinPath() {
		return skinPath;
	}

	protected void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}

	public DataType getDataType() {
		return dataType;
	}

	protected void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public int getDataTypeIndex() {
		return dataTypeIndex;
	}

	protected void setDataTypeIndex(int dataTypeIndex) {
		this.dataTypeIndex = dataTypeIndex;
	}

	public String getImageDirectory() {
		return imageDirectory;
	}

	protected void setImageDirectory(String imageDirectory) {
		this.imageDirectory = imageDirectory;
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getDirectionsUrl() {
		return directionsUrl;
	}

	public void setDirectionsUrl(String directionsUrl) {
		this.directionsUrl = directionsUrl;
	}

	public String getTicketUrl() {
		return ticketUrl;
	}

	public void setTicketUrl(String ticketUrl) {
		this.ticketUrl = ticketUrl;
	}

	public void setDispatchUri(String dispatchUri) {
		this.dispatchUri = dispatchUri;

	}

	public String getDispatchUri() {
		return dispatchUri;
	}

	public void setActionType(ContentAction actionType) {
		this.actionType = actionType;
	}

	public ContentAction getActionType() {
		return actionType;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setJsonObject(String jsonObject) {
		this.jsonObject = jsonObject;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	public static int getDefaultNoImageResource() {
		return defaultNoImageResource;
	}

	public static void setDefaultNoImageResource(int noImageResource) {
		defaultNoImageResource = noImageResource;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	public int getStoredAdapterType() {
		return adapterType;
	}

	public int getStoredAdapterPosition() {
		return adapterPosition;
	}

}
