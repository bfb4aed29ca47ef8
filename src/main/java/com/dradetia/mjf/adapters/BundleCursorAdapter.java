/*
 * Shows one image cell per cursor row, loading the row's Image URL into the cell's icon and giving
 * each cell a skin background. newView inflates the cell layout and stores an IconHolder in its
 * tag. bindView reads that holder back to set the icon and the background for the current row.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.CellBackgroundDrawable;
import com.dradetia.mjf.holders.IconHolder;
import com.dradetia.mjf.util.ColorHelper;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

public class BundleCursorAdapter extends CursorAdapter {
	private ColorHelper imageLoader;
	private int cellWidth;
	private int cellHeight;
	private String skinName;
	private String skinPathPattern;
	
	public BundleCursorAdapter(Context context, Cursor cursor, String skinName, int bundleImageWidth, int bundleImageHeight) {
		super(context, cursor, 0);
		
		this.skinName = skinName;
    	// Path pattern for files of this skin. The %1$s slot is left open for a file name, and the
    	// pattern is handed to CellBackgroundDrawable together with the two background file names.
    	this.skinPathPattern = StorageUtils.getDirectory(context, "skins", false).getPath() + "/" + this.skinName + "/%1$s";

    	cellWidth = bundleImageWidth;
    	cellHeight = bundleImageHeight;
    	
    	imageLoader = new ColorHelper(context, skinName, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		IconHolder holder = (IconHolder) view.getTag();
		if (holder.icon != null) {
			String imageURL = cursor.getString(cursor.getColumnIndex("Image"));
			if (StringUtils.isEmpty(imageURL)) {
				// GONE rather than INVISIBLE, so rows without an image leave no empty space in the
				// cell.
				holder.icon.setVisibility(View.GONE);
			}
			else {
				holder.icon.setVisibility(View.VISIBLE);
				
				imageLoader.loadImage(imageURL, holder.icon, "", null, 0x130, 0x65);
			}
		}
		
		// A new background drawable is built on every bind, at the cell size given to the
		// constructor.
		view.setBackgroundDrawable(new CellBackgroundDrawable(context, skinPathPattern, "list_cellback.png", "list_cellback_pressed.png", cellWidth, cellHeight));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		// The context must be an Activity, or this cast throws a ClassCastException.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view = inflater.inflate(R.layout.cell_bundle_list, null);
        
        IconHolder holder = new IconHolder();
        holder.icon = (ImageView) view.findViewById(R.id.bundle_image);
        
        view.setTag(holder);
        
        return view;
	}

	
}
