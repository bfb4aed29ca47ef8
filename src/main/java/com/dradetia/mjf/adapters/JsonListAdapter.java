/*
 * Shows the elements of a JSON array file as TimelineCell rows. setFile parses the whole file into
 * a tree with Jackson, and getCount, getNode, getItemViewType and getView all index into that tree
 * by position. Each row's view type is a bitmask of CellContentFlags built from the fields the
 * element has. getView reuses a recycled cell only when its stored type matches; otherwise it
 * builds a new cell with the sections for that mask shown or hidden.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradetia.mjf.enums.CellContentFlags;
import com.dradetia.mjf.enums.Flags;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.TimelineCell;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class JsonListAdapter extends BaseAdapter {

	private File file;
	private JsonNode rootNode;
	private LayoutInflater inflater;
	private JsonParser parser;
	private LowerCasePreferences settings;
	private Context context;
	private MappingJsonFactory jsonFactory;
	private ImageLoader imageLoader;
	private String skinPathPattern;
	private int itemWidth, itemHeight;

	public JsonListAdapter(Context context, LowerCasePreferences settings, String skinFolder, int itemWidth, int itemHeight) {
		this.context = context;
		this.settings = settings;
		// The context must be an Activity for this cast.
		inflater = ((Activity) this.context).getLayoutInflater();
		jsonFactory = new MappingJsonFactory(); 
		
        // E.g. for skin folder "blue", formatting with "icon.png" gives "<skins
        // dir>/blue/icon.png".
        skinPathPattern = StorageUtils.getDirectory(context, "skins", false, true).getPath() 
        		+ "/" + skinFolder + "/%1$s";

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        
        this.imageLoader = ImageLoader.getInstance();
	}


	public void setFile(File file) {
		this.file = file;
		// Parsing runs on the caller's thread before returning.
		this.loadJson();
	}

	private void loadJson() {
		try {
			// nextToken moves onto the first token, and readValueAsTree then reads that whole
			// value; on a parse or IO error rootNode is null and getCount returns 0.
			parser = jsonFactory.createJsonParser(file);
			parser.nextToken(); 
			rootNode = parser.readValueAsTree();
			parser.close();
		} catch (org.codehaus.jackson.JsonParseException e) {
			this.rootNode = null;
			e.printStackTrace();
		} catch (IOException e) {
			this.rootNode = null;
			e.printStackTrace();
		} finally {
			// Runs on every path, so the parser is closed even when reading failed.
			AppHelper.closeQuietly(parser);
		}
	}
	
	public JsonNode getNode(int position) {
		JsonNode rNode = null;
		try {
			// Returns null for a position outside the array; if no tree is loaded, the exception
			// is caught and null is returned.
			rNode = rootNode.get(position);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rNode;
	}


	@Override
	public int getCount() {
		if (this.rootNode != null)
			return this.rootNode.size();

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// flags collected before a failure are kept
		int cellType = 0;
		try {
			JsonNode jn = this.rootNode.get(position);
			// The image flag needs ShowImage true and either a non-empty ImageList or a non-empty
			// ProfileImageURL; a missing field makes get return null and throws into the catch
			// below.
			if (jn.get("ShowImage").getValueAsBoolean() == true &&
					(jn.get("ImageList").size() > 0 || jn.get("ProfileImageURL").getValueAsText().length() > 0)) {
				cellType = cellType | CellContentFlags.ShowImage.getCode();
			}
			
			// E.g. Title "Hi", ShowPostDate true and empty Content give ShowTitle | ShowDate.
			if (jn.get("Title").getValueAsText().length() > 0) {
				cellType = cellType | CellContentFlags.ShowTitle.getCode();
			}
			
			if (jn.get("ShowPostDate").getValueAsBoolean()) {
				cellType = cellType | CellContentFlags.ShowDate.getCode();
			}
			
			if (jn.get("Content").getValueAsText().length() > 0) {
				cellType = cellType | CellContentFlags.ShowContent.getCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cellType;
	}
	
	@Override
	public int getViewTypeCount() {
		// When each code is a distinct single bit, any OR of them is at most their sum, so sum + 1
		// is above every type getItemViewType returns, as ListView needs; the added 50 only widens
		// the range.
		int c = 1;
		for (CellContentFlags f : CellContentFlags.values()) {
			c += f.getCode();
		}
		return c + 50;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int cellType = getItemViewType(position);
		
		boolean newRow = false;
		TimelineCell holder = null;
		
		// The cast holds because every view this adapter returns is a TimelineCell.
		if (convertView != null) {
			holder = (TimelineCell) convertView;
			if (holder.getStoredAdapterType() != cellType) {
				newRow = true;
			}
		} else {
			newRow = true;
		}
		
		// Visibility is set up only for new cells; a reused cell has the same type, so its layout
		// already fits.
		if (newRow) {
			holder = new TimelineCell(context, settings, skinPathPattern);
			holder.initDateView();
			holder.setAdapterType(cellType);
			
			if (Flags.hasFlag(cellType, CellContentFlags.ShowImage)) {
				holder.setImageVisibility(View.VISIBLE);
			} else {
				holder.setImageVisibility(View.GONE);
			}
			
			if (Flags.hasFlag(cellType, CellContentFlags.ShowContent)) {
				holder.setRow2Visibility(View.VISIBLE);
			} else {
				holder.setRow2Visibility(View.GONE);
			}
			
			// Row 1 is hidden only when both title and date are absent; otherwise the date follows
			// its own flag.
			if (!Flags.hasFlag(cellType, CellContentFlags.ShowDate) && !Flags.hasFlag(cellType, CellContentFlags.ShowTitle)) {
				holder.setRow1Visibility(View.GONE);
				holder.setDateVisibility(View.GONE);
			} else {
				holder.setRow1Visibility(View.VISIBLE);
				holder.setDateVisibility(Flags.hasFlag(cellType, CellContentFlags.ShowDate) ? View.VISIBLE : View.GONE);
			}
		}
		
		// Content is bound on every call, for new and reused cells alike.
		holder.bindJson(this.rootNode.get(position));
		return holder;
	}


}
