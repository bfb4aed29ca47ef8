/*
 * Drives an expandable list of event info from a group cursor whose children load asynchronously.
 * getChildrenCursor records each group's _id-to-position mapping, starts a loader keyed by that
 * _id on the EventInfoFragment and returns null, so the fragment supplies the child cursor later.
 * Group and child rows share the event_info_cell layout and are styled with colors and skin images
 * read once in the constructor. Binding fills a ListItemHolder, and getGroupView then uses the
 * bound description and the child count to choose the indicator icon, spacer and divider.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.fragments.EventInfoFragment;
import com.dradetia.mjf.holders.ListItemHolder;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class EventInfoAdapter extends CursorTreeAdapter {

	private Context context;
	private EventInfoFragment fragment;

	/**
	 * Maps each group's _id to its list position as recorded in getChildrenCursor; a later group
	 * with the same _id replaces the earlier entry, and getGroupPositions hands out this same map.
	 */
	protected final HashMap<Integer, Integer> groupPositions;
	private LowerCasePreferences prefs;
 	private int parentCellColor;
	private int parentTextColor;
	private int childCellColor;
	private int childTextColor;
	private String imageUrlFormat;
	private BitmapDrawable showMoreIcon;
	private BitmapDrawable showLessIcon;


	public EventInfoAdapter(Context _context, Cursor cursor, int groupLayout,
			int childLayout, String[] groupFrom, int[] groupTo,
			String[] childFrom, int[] childTo, EventInfoFragment _fragment, LowerCasePreferences _prefs) {
        super(cursor, _context);
		this.context = _context;
		this.fragment = _fragment;
		groupPositions = new HashMap<Integer, Integer>();
        this.prefs =  _prefs;
        // Each color comes from a preference key with a hex string passed as the default and is
        // parsed only here, so a changed preference is picked up only by a newly built adapter.
        this.parentCellColor = ColorUtils.parseColor(prefs.getString("InfoParentCellColor", "#ff333333"));
        this.parentTextColor = ColorUtils.parseColor(prefs.getString("InfoParentTextColor", "#ffffffff"));
    	this.childCellColor = ColorUtils.parseColor(prefs.getString("InfoChildCellColor", "#cc333333"));
        this.childTextColor = ColorUtils.parseColor(prefs.getString("InfoChildTextColor", "#ffffffff"));
        // Builds a format string whose %1$s slot takes a skin file name; for example, formatting
        // it with "button_info_open.png" yields <skins directory>/<selected
        // skin>/button_info_open.png.
        this.imageUrlFormat = new StringBuilder(StorageUtils.getDirectory(_context, "skins", false, true).getPath()).append("/").append(LowerCasePreferences.getSelectedSkin(_context)).append("/%1$s").toString();
		WindowManager wm = (WindowManager) _context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // These display metrics are used only to set the target density of the two indicator
        // drawables below, so they are scaled for this screen.
        wm.getDefaultDisplay().getMetrics(dm);

        Resources res    = context.getResources();

        // The show-more and show-less drawables are created once and shared by every group
        // indicator, so getGroupView only swaps which one an ImageView shows.
        showMoreIcon = new BitmapDrawable(res, String.format(imageUrlFormat, "ind_arrow_show_more.png"));
        showMoreIcon.setTargetDensity(dm);

        showLessIcon = new BitmapDrawable(res, String.format(imageUrlFormat, "ind_arrow_show_less.png"));
        showLessIcon.setTargetDensity(dm);
    
	}
	
	// inflate the group view
	// see CursorTreeAdapter documentation
	@Override
	public View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();
		View view = inflater.inflate(R.layout.event_info_cell, null);

		// The holder is stored as the view's tag so binding reuses these looked-up views instead
		// of searching the hierarchy on every bind.
		ListItemHolder holder = new ListItemHolder();
		holder.title = (TextView) view.findViewById(R.id.event_info_list_item_title);
		holder.title.setTextColor(parentTextColor);
		holder.description = (TextView) view
				.findViewById(R.id.event_info_list_item_description);
		holder.description.setTextColor(parentTextColor);
		holder.openButton = (ImageView) view.findViewById(R.id.event_info_list_item_open);
		holder.indicator = (ImageView) view.findViewById(R.id.event_info_list_item_indicator);
		holder.spacer = view.findViewById(R.id.event_info_list_spacer);
		holder.rootLayout = (RelativeLayout) view.findViewById(R.id.event_info_layout_root);
		holder.rootLayout.setBackgroundColor(parentCellColor);
		holder.divider = view.findViewById(R.id.event_info_list_divider);
		holder.divider.setBackgroundColor(parentCellColor);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindGroupView(View view, Context context, Cursor cursor,
            boolean isExpanded) {
		
		ListItemHolder holder = (ListItemHolder) view.getTag();

		holder.title.setText(cursor.getString(cursor.getColumnIndex("Name")));

		// The description, with carriage returns removed, is kept on the holder rather than
		// displayed, because getGroupView reads it to decide whether a collapsed group with no
		// children can expand.
		holder.descriptionText = cursor.getString(cursor.getColumnIndex("Description")).replace("\r", "");

		// bind the cell with the parsed Url and item id
		holder.url = cursor.getString(cursor.getColumnIndex("Url"));
		// A row with a Url shows and wires the open button, and any other row hides it; both
		// branches are needed because a recycled view may still show the button from an earlier
		// row.
		if (!StringUtils.isEmpty(holder.url)) {
			holder.openButton.setVisibility(View.VISIBLE);

            BitmapDrawable icon = new BitmapDrawable(context.getResources(), String.format(imageUrlFormat, "button_info_open.png"));
            holder.openButton.setImageDrawable(icon);
            // setting view attributes to reuse them in a click listener
			holder.openButton.setTag(holder.url);
			holder.openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String url = (String) view.getTag();
					
						// opening link
						AppHelper.openUrl(EventInfoAdapter.this.context, url);
					
				}
			});
            // With inJustDecodeBounds set, the decode reports only outWidth and outHeight; these
            // pass through AppHelper.dpToPx and become the button's size, pinned to the cell's
            // top-right corner. If the file is missing, the stack trace is printed and the button
            // keeps its previous layout parameters.
            try {

                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                AppHelper.decodeBounds(String.format(imageUrlFormat, "button_info_open.png"), op);

                int height = AppHelper.dpToPx(op.outHeight, this.context);
                int width = AppHelper.dpToPx(op.outWidth, this.context);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                holder.openButton.setLayoutParams(layoutParams);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            holder.openButton.setVisibility(View.GONE);
        }

		
		// Only an indicator that has no image yet gets the show-more icon here; getGroupView runs
		// right after this bind and sets the final icon or visibility for the current expansion
		// state.
		if (holder.indicator.getDrawable() == null) {		
            resetCollapsedIndicator(holder.indicator);	
		}
		holder.parentId = cursor.getLong(cursor.getColumnIndex("ParentID"));

	    }
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The superclass moves the cursor to this group and calls newGroupView or bindGroupView,
		// so the holder already carries this group's descriptionText when the checks below run.
		View v = super.getGroupView(groupPosition, isExpanded, convertView,
				parent);
		
		ListItemHolder holder = (ListItemHolder) v.getTag();
		// For example, an expanded group with two children shows the show-less icon, hides the
		// spacer and shows the divider; an expanded group with no children shows the spacer
		// instead.
		if (isExpanded) {
            holder.expandable = true;
            bindExpandedIndicator(holder.indicator, holder.descriptionText);


            if (getChildrenCount(groupPosition) == 0) {
                // no child but is expanded, needs spacer
                holder.spacer.setVisibility(View.VISIBLE);
            } else {
                // has children
                holder.spacer.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }
		} else if (getChildrenCount(groupPosition) == 0 && StringUtils.isEmpty(holder.descriptionText)) {
			// no children and no description, not expanded: hide the indicator

            hideIndicator(holder.indicator);

			holder.expandable = false;
			holder.spacer.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
        } else { // has children or a description; is not expanded
			// A collapsed group that has children or a description keeps the divider hidden and
			// shows the show-more icon.
			holder.expandable = true;
			holder.spacer.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
            bindCollapsedIndicator(holder.indicator, holder.descriptionText);

		}

		return v;

	}
	
	
	// inflate the child view
	// see CursorTreeAdapter documentation
	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		
		
		final LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();
		View view = inflater.inflate(R.layout.event_info_cell, null);

		// Children get the child text and cell colors, and their divider takes the child text
		// color; the spacer starts hidden until bindChildView chooses by isLastChild.
		ListItemHolder holder = new ListItemHolder();
		holder.title = (TextView) view.findViewById(R.id.event_info_list_item_title);
		holder.title.setTextColor(childTextColor);
		holder.description = (TextView) view
				.findViewById(R.id.event_info_list_item_description);
		holder.description.setTextColor(childTextColor);
		holder.openButton = (ImageView) view.findViewById(R.id.event_info_list_item_open);
		// No indicator is looked up here, so child holders leave holder.indicator unset and only
		// group code uses it.
		holder.spacer = view.findViewById(R.id.event_info_list_spacer);
		holder.spacer.setVisibility(View.GONE);
		holder.divider = view.findViewById(R.id.event_info_list_divider);
		holder.divider.setBackgroundColor(childTextColor);
		holder.spacer.setVisibility(View.GONE);
		holder.rootLayout = (RelativeLayout) view.findViewById(R.id.event_info_layout_root);
		holder.rootLayout.setBackgroundColor(childCellColor);
		view.setTag(holder);


		return view;
	}

	@Override
	public void bindChildView(View view, Context context, Cursor cursor,
             boolean isLastChild) {
		
		ListItemHolder holder = (ListItemHolder) view.getTag();

        RelativeLayout top = (RelativeLayout)view.findViewById(R.id.event_info_list_item_top_layout);
		// A child whose _id is -1 takes the parent colors, so only its description shows, styled
		// like a group cell. Every other child resets to child colors, which a recycled view needs
		// if it last showed a -1 row.
		if (cursor.getInt(cursor.getColumnIndex("_id")) == -1) {
			// the item id is '-1':
			// here we hide the top layout with the title and the image
			top.setVisibility(View.GONE);
            holder.rootLayout.setBackgroundColor(parentCellColor);
            holder.divider.setBackgroundColor(parentCellColor);
            holder.description.setTextColor(parentTextColor);

		} else {
            top.setVisibility(View.VISIBLE);
            holder.rootLayout.setBackgroundColor(childCellColor);
            holder.divider.setBackgroundColor(childTextColor);
            holder.description.setTextColor(childTextColor);
        }
		
		holder.title.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// The description is shown only when it is non-empty after carriage returns are removed; a
		// value of just "\r", for instance, becomes empty and the view is hidden.
		if (!StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""))) {
			holder.description.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
			holder.description.setVisibility(View.VISIBLE);
		} else {
			holder.description.setVisibility(View.GONE);
		}
		
		// bind the cell with the parsed Url and item id
		holder.url = cursor.getString(cursor.getColumnIndex("Url"));
		if (!StringUtils.isEmpty(holder.url)) {
			holder.openButton.setVisibility(View.VISIBLE);

            BitmapDrawable icon = new BitmapDrawable(context.getResources(), String.format(imageUrlFormat, "button_info_open.png"));

            holder.openButton.setImageDrawable(icon);

			// As for groups, the URL lives in the button's tag so the listener opens the URL of
			// the row currently bound.
			holder.openButton.setTag(holder.url);
			holder.openButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
                    String url = (String) view.getTag();

					AppHelper.openUrl(EventInfoAdapter.this.context, url);

				}
			});

            // Sizes the button from the skin image's bounds as bindGroupView does, but a missing
            // file is logged under the EventInfo tag instead of printing a stack trace.
            try {

                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                AppHelper.decodeBounds(String.format(imageUrlFormat, "button_info_open.png"), op);

                int height = AppHelper.dpToPx(op.outHeight, this.context);
                int width = AppHelper.dpToPx(op.outWidth, this.context);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.openButton.setLayoutParams(layoutParams);
            } catch (FileNotFoundException e) {

                Log.e("EventInfo", "Open image file not found: button_info_open.png");
            }

            } else {
			holder.openButton.setVisibility(View.GONE);
		}

		
		// The last child of a group shows the spacer in place of the divider, so no divider
		// follows the group's final row.
		if (isLastChild) {
			holder.spacer.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.spacer.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		}
		holder.parentId = cursor.getLong(cursor.getColumnIndex("ParentID"));
		
	}
	
	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {

		// CursorTreeAdapter calls this with the group cursor positioned on the group, so
		// getPosition is that group's position.
		int position = cursor.getPosition();
		int groupId = cursor
				.getInt(cursor.getColumnIndex("_id"));
		groupPositions.put(groupId, position);
		Bundle args = new Bundle();
		args.putInt("group_parent_id", groupId);

		// the group id doubles as the loader id
		int loaderId = groupId;
		// An existing loader that is not reset is restarted so it reloads with the new arguments;
		// otherwise initLoader creates one. Because null is returned, the group has no children
		// until the fragment's loader callback passes a cursor to setChildrenCursor.
		Loader<Object> loader = fragment.getLoaderManager().getLoader(loaderId);
		// start the loader in background
		if (loader != null && !loader.isReset()) {
			fragment.getLoaderManager().restartLoader(loaderId, args, fragment);
		} else {
			fragment.getLoaderManager().initLoader(loaderId, args, fragment);
		}

		return null;
	}
	
	/**
	 * Returns the field itself, so a loader callback can turn a loader id, which is a group _id,
	 * into the group position that setChildrenCursor needs.
	 */
	public HashMap<Integer, Integer> getGroupPositions(){
		return groupPositions;
	}

    /**
     * Visibility is set back to VISIBLE because hideIndicator may have hidden this recycled view
     * for an earlier group.
     */
    public void bindExpandedIndicator(ImageView imageView, String description) {

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(showLessIcon);
    }

    /**
     * Used for collapsed groups that have something to reveal; it makes the indicator visible
     * again and shows the shared show-more icon.
     */
    public void bindCollapsedIndicator(ImageView imageView, String description) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(showMoreIcon);

    }

    public void hideIndicator(ImageView imageView) {
        imageView.setVisibility(View.GONE);
    }

    /**
     * Unlike bindCollapsedIndicator, this only sets the image and leaves visibility unchanged; it
     * is used for indicators that have no image yet.
     */
    public void resetCollapsedIndicator(ImageView imageView) {
        imageView.setImageDrawable(showMoreIcon);
    }

	

}
