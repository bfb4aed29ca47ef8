/*
 * Names the cell layouts, turns a stored preference int into a layout, and picks the Android
 * layout resource and image flag for each. loadForDataType builds a key prefix from DataType,
 * loadForPrefix reads the int, and fromIndex maps it by declaration position.
 */
package com.dradetia.mjf.enums;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.LowerCasePreferences;

public enum CellType implements IntCode {
	None(0),
	Image_OneLine(1),
	Image_TwoLine(2),
	Image_ThreeLine(3),
	Image_ThreeLine_LineOneWrap(4),
	OneLine(5),
	TwoLine(6),
	ThreeLine(7),
	ThreeLine_LineOneWrap(8),
	OneLine_Link(9),
	Timeline_Small(10),
	Timeline_Large(11),
	Feedinator(12);

	public final static CellType DEFAULT = None;

	/**
	 * Caches values(). Codes here match declaration positions, so indexing by position gives the
	 * constant with that code.
	 */
	private static final CellType[] VALUES = values();

	private int value;

	private CellType(int value) {
		this.value = value;
	}

	@Override
	public int getCode() {
		return this.value;
	}

	/**
	 * Out-of-range input, such as the -1 default for a missing setting or 13, raises an exception
	 * that is caught and turned into None.
	 */
	public static CellType fromIndex(int index) {
		CellType result;

		try {
			result = VALUES[index];
		} catch (Exception e) {
			result = DEFAULT;
		}

		return result;
	}

	public static CellType loadForDataType(LowerCasePreferences prefs, DataType dataType, int instanceSettingsIndex) {
		final String SettingsPrefix = DataType.getSettingPrefix(dataType, instanceSettingsIndex);
		return loadForPrefix(prefs, SettingsPrefix);
	}

	public static CellType loadForPrefix(LowerCasePreferences prefs,
			String prefix) {
		// With prefix "Event" the key becomes "EventCellFormat"; a missing key reads as -1 and so
		// yields None.
		final String CellTypeSetting = "%1$sCellFormat";
		return fromIndex(prefs.getInt(String.format(CellTypeSetting, prefix), -1));
	}

	public static int getLayoutResId(CellType cellType) {
		int layoutId;

		switch (cellType) {
		//Styles with images//
			case Image_OneLine: 			layoutId = R.layout.cell_image_oneline; 				break;
			case Image_TwoLine: 			layoutId = R.layout.cell_image_twoline; 				break;
			case Image_ThreeLine: 			layoutId = R.layout.cell_image_threeline; 				break;
			case Image_ThreeLine_LineOneWrap: 	layoutId = R.layout.cell_image_threeline_lineonewrap; 	break;

			case OneLine: 				layoutId = R.layout.cell_oneline; 				break;
			case TwoLine: 			layoutId = R.layout.cell_twoline; 				break;
			case ThreeLine: 			layoutId = R.layout.cell_threeline; 				break;
			case ThreeLine_LineOneWrap: 	layoutId = R.layout.cell_threeline_lineonewrap; 	break;
			case OneLine_Link: 					layoutId = R.layout.cell_oneline_link; 					break;
			case Timeline_Small: 				//TODO: get different layouts from these
			case Timeline_Large: 				layoutId = R.layout.cell_timeline_base;		 			break;
			case Feedinator:					layoutId = R.layout.cell_feedinator_type;				break;
			case None: 						layoutId = R.layout.cell_blank;                                         break;

			// Only constants without their own case reach this branch. They use None's layout, and
			// the -1 branch stops the recursion if None itself ever lands here.
			default:
				layoutId = cellType == DEFAULT ? -1 : getLayoutResId(DEFAULT);
				break;
		}

		return layoutId;
	}

	public static boolean hasImage(CellType cellType) {
		// Everything except the five text-only styles counts as having an image, including None,
		// both Timeline cells and Feedinator.
		boolean hasImage = true;

		switch (cellType) {
			case OneLine:
			case TwoLine:
			case ThreeLine:
			case ThreeLine_LineOneWrap:
			case OneLine_Link:
				hasImage = false;
				break;
		}

		return hasImage;
	}

	public static CellType forAction(ContentAction openAction) {
		// Video and slideshow actions get the large timeline cell; any other action, including
		// null, gets the small one.
		CellType result = CellType.Timeline_Small;

		if (openAction == ContentAction.OpenVideo || openAction == ContentAction.OpenSlideshow) {
			result = CellType.Timeline_Large;
		}

		return result;
	}
}
