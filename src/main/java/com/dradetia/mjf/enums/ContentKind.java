/*
 * Names the kinds of content the app handles. The constants carry no codes, so an int maps to a
 * kind purely by declaration order.
 */
package com.dradetia.mjf.enums;

public enum ContentKind {
	Unknown,
	Ads,
	Assets,
	Asset,
	DataTypeList,
	DataTypeListForParent,
	DataTypeListEmbedded,
	DataTypeItem,
	DetailContentControls,
	EventInfo,
	Event,
	EventWithItemInfo,
	Featured,
	Feedinator,
	Feeds,
	FeedType,
	GenericListItem,
	Instances,
	Instance,
	Item,
	Links,
	Locations,
	MenuItems,
	MenuItemsSubMenu,
	MenuItemsSliding,
	Note,
	PushMessageTopics,
	ScavengerList,
	ScavengerItem,
	Settings,
	Sponsor,
	Sql,
	Stories,
	Story,
	SubItem,
	Ticker,
	TiledMap,
	TiledMapAnnotations,
	TiledMapFlags,
	TiledMapFlag,
	TiledMapLayers,
	TiledMapLayer,
	TiledMapSearch,
	TimeIntervals,
	Timespan,
	TimespanForParent,
	UserData,
	UserDataTotals,
	Vendor,
	VendorItem,
	Weather;

	/**
	 * Because lookup is by position, adding or reordering constants changes which kind a stored
	 * int means.
	 */
	private static ContentKind[] VALUES = ContentKind.values();

	public static ContentKind fromIndex(int i) {
		ContentKind result;

		try {
			// An index that is negative or past the end prints a stack trace and returns Unknown.
			result = VALUES[i];
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			result = ContentKind.Unknown;
		}

		return result;
	}
}
