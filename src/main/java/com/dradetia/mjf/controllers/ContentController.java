package com.dradetia.mjf.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * A control that edits the user's data (favourite, rating, vote) of one record: its subclass puts
 * the values, and saveUserData writes them to that record's UserData row.
 */
public abstract class ContentController extends LinearLayout {

	/** Told the values a control wrote, so that what shows them can reload. */
	public interface ControlLoadListener {
		void onContentChanged(ContentValues values);
	}

	private LowerCasePreferences settings;
	private String skinPath;
	private long dataId;
	private DataType dataType;
	private int dataTypeIndex;
	private ControlLoadListener loadListener;

	public ContentController(Context context, LowerCasePreferences settings, String skinPath, long dataId,
			DataType dataType, int dataTypeIndex) {
		super(context);
		this.settings = settings;
		this.skinPath = skinPath;
		this.dataId = dataId;
		this.dataType = dataType;
		this.dataTypeIndex = dataTypeIndex;
	}

	/** Puts the control's current values, by UserData column. */
	public abstract void populateValues(ContentValues values);

	/** Writes the values to the record's UserData row, adding the row when it has none. */
	public void saveUserData() {
		ContentValues values = new ContentValues();
		populateValues(values);
		writeUserData(getContext(), dataId, dataType, values);
		if (loadListener != null) {
			loadListener.onContentChanged(values);
		}
	}

	public static void writeUserData(Context context, long id, DataType type, ContentValues values) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse(String.format(context.getString(R.string.userdata_uri), context.getPackageName(), id,
				type.getCode()));
		if (resolver.update(uri, values, null, null) == 0) {
			ContentValues row = new ContentValues(values);
			row.put("ParentID", id);
			row.put("ParentType", type.getCode());
			resolver.insert(uri, row);
		}
	}

	public void setControlLoadListener(ControlLoadListener listener) {
		loadListener = listener;
	}

	public void setDataID(int id) {
		dataId = id;
	}

	public long getDataID() {
		return dataId;
	}

	public LowerCasePreferences getSettings() {
		return settings;
	}

	public String getSkinPath() {
		return skinPath;
	}

	public DataType getDataType() {
		return dataType;
	}

	public int getDataTypeIndex() {
		return dataTypeIndex;
	}
}
