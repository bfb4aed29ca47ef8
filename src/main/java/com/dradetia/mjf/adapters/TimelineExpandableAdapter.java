/*
 * Drives an expandable timeline from a JSON array read from a cache file, where each top-level
 * element is either a single item object or an array whose first object is a group header and
 * whose remaining objects are its children. setCacheFile loads and parses the file, and
 * filterItems drops items dated too far ahead. The group and child getters then map list positions
 * onto that array. getGroupType and getChildType turn each item into a bit set of CellOptions, and
 * getCellView uses those flags to create or reconfigure a FeedGroupView before binding the item.
 * Until a cache loads, the list is empty.
 */
package com.dradetia.mjf.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.dradetia.mjf.controllers.ListViewHeaderControl;
import com.dradetia.mjf.enums.CellOptions;
import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.enums.ContentAction;
import com.dradetia.mjf.enums.Flags;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.FeedGroupView;
import com.dradetia.mjf.views.ImageCellView;
import com.dradetia.mjf.views.TextCellView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.codehaus.jackson.map.MappingJsonFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Expandable Adapter that powers the Timeline. 
 */
public class TimelineExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Top-level timeline entries: JSONObjects for single items, or JSONArrays laid out as header
	 * followed by children.
	 */
	protected JSONArray items;
	protected Context context;
	protected File cacheFile;
	/**
	 * Format pattern for files in the skin's folder; the %1$s slot takes a file name, so "a.png"
	 * becomes "<skins dir>/<skinName>/a.png".
	 */
	protected String pathTemplate;
	protected LowerCasePreferences preferences;
	protected MappingJsonFactory jsonFactory;
	protected FeedGroupView.CellCallbacks callbacks;
	
	/**
	 * When set, its height pushes the first timeline cell down.
	 */
	protected ListViewHeaderControl headerControl;
	
	public TimelineExpandableAdapter(Context context, LowerCasePreferences preferences, 
			String skinName, FeedGroupView.CellCallbacks callbacks) {
		this.context = context;
		this.preferences = preferences;
		this.jsonFactory = new MappingJsonFactory();
		this.callbacks = callbacks;
		
		this.pathTemplate = new StringBuilder(StorageUtils.getDirectory(this.context, "skins", false, true).getPath())
											.append("/").append(skinName).append("/%1$s").toString();
		
		// Starts empty so the counts are 0 before any cache is loaded.
		this.items = new JSONArray();
	}
	
	public void setCacheFile(File cacheFile) {
		this.cacheFile = cacheFile;
		
		loadCache();
	}
	
	/**
	 * On a read or parse error the exception is printed and items keeps its earlier value. Data
	 * set observers are not notified here.
	 */
	protected void loadCache() {
		String cache;
		
		try {
			cache = StorageUtils.readFile(this.cacheFile.getPath(), this.context);
			
			this.items = new JSONArray(cache);
			
			// Lookahead limit in milliseconds: with the default 15 minutes it is now + 15*60*1000
			// = now + 900000.
			long minTime = (this.preferences.getInt("TimelineUpcomingEventsMinutes", 15) * 60 * 1000) + System.currentTimeMillis();
			
			this.items = filterItems(this.items, minTime);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recursive. After filtering, a nested array with two or more entries stays a group, one with
	 * a single entry is flattened into a plain item, and an empty one is dropped. Dropping a
	 * header therefore promotes the first surviving child to header. Elements that are neither
	 * arrays nor objects are dropped. CreationDate is in seconds; a missing date gives -1000 after
	 * scaling, which is in the past, so such items are kept.
	 */
	protected JSONArray filterItems(JSONArray items, long minTime) {
		JSONArray processed = new JSONArray();
		
		for(int i = 0; i < items.length(); i++) {
			JSONArray sub = items.optJSONArray(i);
			
			if(sub != null) {
				JSONArray subOut = filterItems(sub, minTime);
				
				if(subOut.length() >= 2) {
					processed.put(subOut);
				}
				else if(subOut.length() == 1) {
					try {
						processed.put(subOut.get(0));
					}
					catch(JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				JSONObject obj = items.optJSONObject(i);
				if(obj != null) {
					int contentAction = obj.optInt("ActionType", -1);
					
					// Items with FeedGroupID -2 are compared against the current time, with no
					// lookahead.
					if(obj.optInt("FeedGroupID", -1) == -2) {
						long creationDate = obj.optLong("CreationDate", -1) * 1000;
						
						if(creationDate == -1 || creationDate <= System.currentTimeMillis()) {
							processed.put(obj);
						}
					}
					else if(contentAction == ContentAction.OpenEvent.getCode()) {
						// Events may be up to the lookahead window in the future, so events
						// starting soon still show.
						long creationDate = obj.optLong("CreationDate", -1) * 1000;
						
						if(creationDate == -1 || creationDate <= minTime) {
							processed.put(obj);
						}
					}
					else {
						processed.put(obj);
					}
				}
			}
		}
		
		return processed;
	}
	
	@Override
	public int getGroupType(int groupPosition) {
		int type;
		
		JSONArray groupItem = items.optJSONArray(groupPosition);
		
		if(groupItem != null) { // Group
			// A group takes its header's flags and adds MultiCell.
			type = getItemFlags(groupItem.optJSONObject(0)) | CellOptions.MultiCell.getCode();
		}
		else {
			type = getItemFlags(items.optJSONObject(groupPosition));
		}
		
		// Only position 0 gets IsFirstOnTimeline, which makes getCellView add the header padding.
		return groupPosition == 0 ? (type | CellOptions.IsFirstOnTimeline.getCode()) : type;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return getItemFlags((JSONObject)getChild(groupPosition, childPosition))
					| CellOptions.IsChild.getCode();
	}
	
	/**
	 * Flags are added in order, and any missing key or bad type throws and is caught, so the flags
	 * set before the failure are still returned. For a large-cell action without ImageList, the
	 * null array throws in the same way.
	 */
	public int getItemFlags(JSONObject obj) {
		int flags = 0;
		
		try {
			
			ContentAction action = ContentAction.fromIndex(obj.getInt("ActionType"));
			
			boolean showImgFromSlide = 	(action == ContentAction.OpenSlideshow 
					|| action == ContentAction.OpenVideo);
			
			// ShowImage flag needs "ShowImage" and either an image list or a profile image URL;
			// slideshows and videos always need a profile image URL.
			
			if(obj.getBoolean("ShowImage") && 
					(obj.opt("ImageList") instanceof JSONArray && ((JSONArray)obj.opt("ImageList")).length() > 0 
							|| obj.getString("ProfileImageURL").length() > 0)
						&& (!showImgFromSlide || obj.getString("ProfileImageURL").length() > 0)) {
				flags |= CellOptions.ShowImage.getCode();
			}
			
			if(obj.getString("Title").length() > 0) {
				flags |= CellOptions.ShowTitle.getCode();
			}
			
			if(obj.getString("Content").length() > 0) {
				flags |= CellOptions.ShowContent.getCode();
			}
			
			// Large cell and event are exclusive: an event whose action maps to a large cell with
			// a non-empty first image gets only UseLargeCell.
			if(CellType.forAction(action) == CellType.Timeline_Large 
					&& obj.optJSONArray("ImageList").getString(0).length() > 0) { // Use large cell
				flags |= CellOptions.UseLargeCell.getCode();
			}
			else if(action == ContentAction.OpenEvent) {
				flags |= CellOptions.IsEvent.getCode();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return flags;
	}
	
	/**
	 * One plus the sum of all option codes. If no two codes share a bit, this is one more than the
	 * largest possible OR of them, so every type from getGroupType and getChildType falls in the
	 * 0..count-1 range the list view requires.
	 */
	public int computeTypeCount() {
		int typeCount = 1;
		
		for(CellOptions option : CellOptions.values()) {
			typeCount += option.getCode();
		}
		
		return typeCount;
	}
	
	@Override
	public int getGroupTypeCount() {
		return computeTypeCount();
	}
	
	@Override
	public int getChildTypeCount() {
		return computeTypeCount();
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		logDebug("POS: " + groupPosition);
		JSONObject obj = (JSONObject)getGroup(groupPosition);
		
		FeedGroupView view = (FeedGroupView)getCellView(convertView, obj, getGroupType(groupPosition), groupPosition);
		view.setGroupPosition(groupPosition);
		
		// Only expandable views show a child count and keep the expanded state; the rest are
		// always drawn collapsed.
		if(view.isExpandable()) {
			view.setShowMoreText(getChildrenCount(groupPosition));
			logDebug("         Is expanded:  " + (isExpanded ? "TRUE" : "FALSE"));
			view.setIsExpanded(isExpanded);
		}
		else {
			logDebug("         Is expanded:  FALSE");
			view.setIsExpanded(false);
		}
		
		bindDates(obj, view);
		
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		logDebug("         ");
		logDebug("POS: " + groupPosition + "   CHILD: " + childPosition);

		FeedGroupView view = (FeedGroupView)getCellView(convertView, 
							(JSONObject)getChild(groupPosition, childPosition), 
							getChildType(groupPosition, childPosition), 
							groupPosition);
		
		view.setGroupPosition(groupPosition);
		
		// Children are never expanded themselves; only the last-child flag varies.
		view.setIsExpanded(false);
		
		logDebug("         Is last child:  " + (isLastChild ? "TRUE" : "FALSE"));
		view.setIsLastChildInGroup(isLastChild);
		
		return view;
	}
	
	/**
	 * The view is rebuilt only when needed. A null convertView always gets a new view. A recycled
	 * view whose stored flags equal the new ones is just rebound. If the flags differ, a new view
	 * is created only when large-ness differs, for example a large cell recycled for a small item
	 * gets a new TextCellView. Otherwise the same view is reconfigured.
	 */
	public View getCellView(View convertView, JSONObject object,
							int flags, int groupPosition) {
		boolean useLarge = Flags.hasFlag(flags, CellOptions.UseLargeCell);
		boolean viewHierarchyChanged = false;
		boolean previousIsLarge = false;
		int previousTypeFlag = 0;
		boolean viewIsReusable = false;
		
		FeedGroupView cellView;
		if(convertView != null) {
			cellView = (FeedGroupView)convertView;
			previousTypeFlag = cellView.getStoredAdapterType();
			
			viewHierarchyChanged = (previousTypeFlag != flags);
			
			if(viewHierarchyChanged) {
				previousIsLarge = Flags.hasFlag(previousTypeFlag, CellOptions.UseLargeCell);
				viewIsReusable = (previousIsLarge != useLarge);
			}
		}
		else {
			viewIsReusable = true;
			viewHierarchyChanged = true;
			cellView = null;
		}
		
		logDebug("         ConvertView: " + (convertView == null ? "n/a" : 
			((previousIsLarge ? "Large" : "Small") + " " + previousTypeFlag)) + "  CurrentView: " + (useLarge ? "Large" : "Small") + " " + flags);
		
		if(viewHierarchyChanged) {
			if(viewIsReusable) {
				if(useLarge) {
					logDebug("         Creating a new view:  " + ImageCellView.class.getName());
					cellView = new ImageCellView(this.context, this.preferences, this.pathTemplate);
				}
				else {
					logDebug("         Creating a new view:  " + TextCellView.class.getName());
					cellView = new TextCellView(this.context, this.preferences, this.pathTemplate);
				}

				// New views are initialized, laid out and given callbacks before any flag-driven
				// setup below.
				cellView.initialize();
				cellView.prepareLayout();
				cellView.setCallbacks(this.callbacks);
			}
			
			// Stored so the next recycle can compare its flags against this configuration.
			cellView.setAdapterType(flags);
			
			if(Flags.hasFlag(flags, CellOptions.ShowImage)) {
				cellView.setImageVisibility(View.VISIBLE);
			}
			else {
				cellView.setImageVisibility(View.GONE);
			}
			
			if(Flags.hasFlag(flags, CellOptions.ShowTitle)) {
				cellView.setRow1Visibility(View.VISIBLE);
			}
			else {
				cellView.setRow1Visibility(View.GONE);
			}
			
			if(Flags.hasFlag(flags, CellOptions.ShowContent)) {
				cellView.setRow2Visibility(View.VISIBLE);
			}
			else {
				cellView.setRow2Visibility(View.GONE);
			}
			
			if(Flags.hasFlag(flags, CellOptions.IsEvent)) {
				cellView.setIsEventCell(true);
			}
			else {
				cellView.setIsEventCell(false);
			}
			
			if(Flags.hasFlag(flags, CellOptions.IsChild)) {
				logDebug("         Is child:  TRUE");
				cellView.setIsChildListItem(true);
			}
			else {
				logDebug("         Is child:  FALSE");
				cellView.setIsChildListItem(false);
			}

			 if(Flags.hasFlag(flags, CellOptions.MultiCell)) {
				 logDebug("         Group header:  TRUE");
				 cellView.setIsGroupHeader(true);
			 }
			 else {
				 logDebug("         Group header:  FALSE");
				 cellView.setIsGroupHeader(false);
			 }
			 
			 if(Flags.hasFlag(flags, CellOptions.IsFirstOnTimeline)) {
				 logDebug("         First on timeline:  TRUE");
				 cellView.setIsFirstOnTimeline(true);
				 if(this.headerControl != null) {
					 // Pads the first cell by the header height plus 20 pixels. Without a header,
					 // or on any other cell, padding is reset to 0 so recycled cells do not carry
					 // it.
					 cellView.setPadding(0, this.headerControl.getHeight() + 20, 0, 0);
				 }
				 else {
					 cellView.setPadding(0, 0, 0, 0);
				 }
			 }
			 else {
				 cellView.setIsFirstOnTimeline(false);
				 cellView.setPadding(0, 0, 0, 0);
			 }
		}
		
		
		// Data is bound on every call, even when the view was reused unchanged.
		cellView.bindData(object);
		
		return cellView;
	}
	
	
	/**
	 * CreationDate is in seconds. A date prefix in M/d form is added only when the item is not
	 * from today in the default time zone, so today's item at 2:05 PM gives "", "2:05", "PM". A
	 * missing CreationDate throws, is caught, and setDates is skipped, leaving whatever dates a
	 * recycled view already showed.
	 */
	private void bindDates(JSONObject data, FeedGroupView view) {
		try {
			TimeZone tz = TimeZone.getDefault();
			long uts = data.getLong("CreationDate");
			Date date = new Date(uts * 1000);
			
			Calendar cellCal = new GregorianCalendar(tz);
			cellCal.setTimeInMillis(uts * 1000);
			
			Calendar defCal = new GregorianCalendar(tz);
			defCal.setTimeInMillis(System.currentTimeMillis());
			
			String sDate = "";
			
			if(cellCal.get(Calendar.DAY_OF_YEAR) != defCal.get(Calendar.DAY_OF_YEAR)
				|| cellCal.get(Calendar.YEAR) != defCal.get(Calendar.YEAR)) {
				SimpleDateFormat sdfMonthDay = new SimpleDateFormat("M/d");
				sdfMonthDay.setTimeZone(tz);
				sDate = sdfMonthDay.format(date);
			}
			
			SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm");
			sdfTime.setTimeZone(tz);
			String sTime = sdfTime.format(date);
			
			SimpleDateFormat sdfAmPm = new SimpleDateFormat("a");
			sdfAmPm.setTimeZone(tz);
			String sAmPm = sdfAmPm.format(date).toUpperCase();
			
			view.setDates(sDate, sTime, sAmPm);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		// Gives the header of a group array, the object for a single item, or null when the
		// position holds neither.
		JSONArray groupData = items.optJSONArray(groupPosition);
		
		return groupData != null ? groupData.opt(0) //first item's the group header
								 : items.optJSONObject(groupPosition); //It's a single item
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONArray groupData = items.optJSONArray(groupPosition);

		// The + 1 skips the header at index 0; single items have no children and give null.
		return groupData != null ? groupData.optJSONObject(childPosition + 1) : null;
	}
	
	@Override
	public int getGroupCount() {
		return items.length();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray groupData = items.optJSONArray(groupPosition);
		
		//-1 because the first item on the JSONArray isn't actually a child, but a group header
		return groupData != null ? groupData.length() - 1 : 0;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; this works only because ids are declared unstable.
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false; // Never
	}
	
	@Override
	public boolean isEmpty() {
		return items == null || items.length() == 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	// Debug logging is disabled.
	protected static void logDebug(String message) {
	}
}
