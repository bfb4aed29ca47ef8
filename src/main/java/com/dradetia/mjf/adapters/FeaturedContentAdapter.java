/*
 * Drives an expandable list of featured content in which each group row shows a Name, an optional
 * remote image and a show-text icon, and each child shows description text that loads
 * asynchronously. As in the event info list, getChildrenCursor records the group's _id-to-position
 * mapping, starts a loader keyed by that _id on the FeaturedContentFragment and returns null.
 * Tapping a group's background cell shows its Custom text in the fragment's dialog. Tapping its
 * expand area asks the fragment to expand or collapse that group.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.fragments.FeaturedContentFragment;
import com.dradetia.mjf.holders.EventViewHolder;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class FeaturedContentAdapter extends CursorTreeAdapter {
	
	private Context context;
	private FeaturedContentFragment fragment;
	
	/**
	 * Maps each group's _id to its position; it is filled in getChildrenCursor and returned as the
	 * same map by getGroupPositions, and a duplicate _id keeps only the last position.
	 */
	protected final HashMap<Integer,Integer> groupPositions;
    private String imagePath;
    private LowerCasePreferences prefs;
    private int parentCellColor;
    private int parentTextColor;
    private int childCellColor;
    private int childTextColor;
    private String imageUrlFormat;

    private BitmapDrawable showTextIcon;

	/**
	 * Constructs a new <code>FeaturedContentAdapter</code>; the layout and mapping arguments are not used.
	 */
	public FeaturedContentAdapter(Context context, Cursor groups, int groupLayout,
			int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom, int[] childrenTo, FeaturedContentFragment _fragment, LowerCasePreferences _prefs) {
		super(groups, context);
		this.context = context;
		this.fragment = _fragment;
		groupPositions = new HashMap<Integer, Integer>();

        this.prefs =  _prefs;
        // These are the same preference keys the event info list reads, but with different default
        // colors; they are parsed once here.
        this.parentCellColor = ColorUtils.parseColor(prefs.getString("InfoParentCellColor", "#ffffffff"));
        this.parentTextColor = ColorUtils.parseColor(prefs.getString("InfoParentTextColor", "#ff000000"));
        this.childCellColor = ColorUtils.parseColor(prefs.getString("InfoChildCellColor", "#cc333333"));
        this.childTextColor = ColorUtils.parseColor(prefs.getString("InfoChildTextColor", "#ffffffff"));

        // This must run after prefs is assigned above, because initImagePath reads the
        // CloudDirectory preference through getPrefs.
        initImagePath();
        // Skin file names go into the %1$s slot; for example, "ind_show_text.png" becomes <skins
        // directory>/<selected skin>/ind_show_text.png.
        this.imageUrlFormat = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath()).append("/").append(LowerCasePreferences.getSelectedSkin(context)).append("/%1$s").toString();

        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        Resources res    = this.context.getResources();

       // This icon is built once at construction, while bindShowTextIcon creates its own drawable
       // from the same file on every bind.
       showTextIcon = new BitmapDrawable(res, String.format(imageUrlFormat, "ind_show_text.png"));
	
	}

	/** Inflates the group view. {@link CursorTreeAdapter#getGroupView(int, boolean, View, ViewGroup)} */
	@Override
	public View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View view = inflater.inflate(R.layout.featured_content_list_cell, null);
	
		EventViewHolder holder = new EventViewHolder();
		holder.dateView = (TextView) view.findViewById(R.id.featured_content_list_item_title);
		holder.dateView.setTextColor(parentTextColor);

		RelativeLayout backgroundCell = (RelativeLayout) view.findViewById(R.id.featured_content_list_item_cell_background);
		backgroundCell.setBackgroundColor(childCellColor);
		// The Custom text is stored on the cell when the view is inflated and on each bind; the click listener
		// shows it in the fragment's dialog.
		backgroundCell.setTag(cursor.getString(cursor.getColumnIndex("Custom")));
		// The listener reads the tag at click time, so once a recycled view is rebound it shows
		// the Custom text of the newly bound row.
		backgroundCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String notes = (String) view.getTag();

                fragment.showDialog(notes);
            }
        });
        RelativeLayout foregroundCell = (RelativeLayout) view.findViewById(R.id.featured_content_list_item_cell_foreground);
        foregroundCell.setBackgroundColor(parentCellColor);

        // The image and arrow views are cached on the holder; bindGroupView checks iconView for
        // null before loading an image into it.
        holder.iconView = (LogoImageView) view.findViewById(R.id.featured_content_list_item_image);
		holder.arrowView = (ImageView) view.findViewById(R.id.featured_content_list_item_indicator);

		view.setTag(holder);
	
		return view;
	}

	/** {@link CursorTreeAdapter#bindGroupView(View, Context, Cursor, boolean)} */
	@Override
	public void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		EventViewHolder holder = (EventViewHolder) view.getTag();
		holder.dateView.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// Refreshes the Custom text on the background cell, since a recycled view still carries
		// the tag from the row it last showed.
		view.findViewById(R.id.featured_content_list_item_cell_background).setTag(cursor.getString(cursor.getColumnIndex("Custom")));

        if (holder.iconView != null) {
            // An empty Image hides the icon; otherwise the image is loaded from the image path
            // plus the file name, so with CloudDirectory "base/" and Image "a.png" it requests
            // base/Images/Medium/a.png.
            String image = cursor.getString(cursor.getColumnIndex("Image"));
            if (StringUtils.isEmpty(image)) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(getImagePath()+image, holder.iconView);

            }
        }
        bindShowTextIcon(holder.arrowView);

		// holder.color stores the group position, since the group cursor sits on this group while
		// binding, and holder.reminderOn stores the expanded state. The expand-area listener reads
		// both from the tag to choose between collapseGroup and expandGroup.
		holder.color = cursor.getPosition();
		holder.reminderOn = isExpanded;
		
		RelativeLayout expandLayout = (RelativeLayout) view.findViewById(R.id.featured_content_list_item_expand_area);
		expandLayout.setTag(holder);
		
		expandLayout.setOnClickListener(new View.OnClickListener() {
			/** Called when a view has been clicked */
			@Override
			public void onClick(View view) {
				// Get the view holder
				EventViewHolder holder = (EventViewHolder)view.getTag();
				
				if (holder.reminderOn) {
					
					fragment.collapseGroup(holder.color);
				} else {
					
					fragment.expandGroup(holder.color);
				}
				
			}
		});
		// The description with carriage returns removed goes into holder.location; when it is
		// empty, the expand area is hidden and holder.allDay is false, so a group without text
		// offers no toggle.
		holder.location = cursor.getString(cursor.getColumnIndex("Description")).replace("\r", "");
		
		if (StringUtils.isEmpty(holder.location)) {
			expandLayout.setVisibility(View.GONE);
			holder.allDay = false;
		} else {
			expandLayout.setVisibility(View.VISIBLE);
			holder.allDay = true;
		}
	}

	/** {@link CursorTreeAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)} */
	@Override
	public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The superclass binds the row first, so holder.location already holds this group's
		// description when the arrow is shown or hidden below; this repeats the allDay decision
		// made in bindGroupView.
		View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		
		EventViewHolder holder = (EventViewHolder)v.getTag();
		
		if (StringUtils.isEmpty(holder.location)) {
			holder.arrowView.setVisibility(View.GONE);
			holder.allDay = false;
		} else {
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.allDay = true;
		}
		
		return v;
		
	}
	
	/** Inflates a child view. {@link CursorTreeAdapter#newChildView(Context, Cursor, boolean, ViewGroup)} */
	@Override
	public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		// Children use their own layout, which holds only the description text, drawn in the child
		// colors.
		View view = inflater.inflate(R.layout.featured_content_list_cell_child, null);
	
		EventViewHolder holder = new EventViewHolder();
		holder.timeView = (TextView) view.findViewById(R.id.featured_content_list_item_description);
		holder.timeView.setTextColor(childTextColor);

        RelativeLayout backgroundCell = (RelativeLayout) view.findViewById(R.id.featured_content_cell_layout_root_container);
        backgroundCell.setBackgroundColor(childCellColor);
		view.setTag(holder);
		
		return view;
	}

	/**
	 * Sizes the image view from the skin file's bounds passed through AppHelper.dpToPx, centers it
	 * vertically and sets a freshly loaded drawable as its background. If the file is missing, the
	 * stack trace is printed and the view keeps its earlier size and background.
	 */
	public void bindShowTextIcon(ImageView imageView) {
        String imageUrl = String.format(imageUrlFormat, "ind_show_text.png");

        try {

            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            AppHelper.decodeBounds(imageUrl, op);

            int width = AppHelper.dpToPx(op.outWidth, context);
            int height = AppHelper.dpToPx(op.outHeight, context);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            imageView.setLayoutParams(layoutParams);

            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), imageUrl);

            imageView.setBackgroundDrawable(drawable);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/** {@link CursorTreeAdapter#bindChildView(View, Context, Cursor, boolean)} */
	@Override
	public void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		EventViewHolder holder = (EventViewHolder) view.getTag();
		
		// Text is shown only when it is non-empty after carriage returns are removed; otherwise
		// the view is hidden, so a recycled row's old text does not appear.
		if (!StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""))) {
			holder.timeView.setText(cursor.getString(cursor.getColumnIndex("Description")).replace("\r", ""));
			holder.timeView.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		holder.time = cursor.getLong(cursor.getColumnIndex("ParentID"));
		
	}
	
	/** Starts the group's child loader; the children arrive through the fragment, so no {@link Cursor} is returned. */
	@Override
	protected Cursor getChildrenCursor(Cursor cursor) {
		// CursorTreeAdapter calls this for each group that needs children, with the group cursor
		// positioned on that group.
		int position = cursor.getPosition();
		int groupId = cursor.getInt(cursor.getColumnIndex("_id"));
		groupPositions.put(groupId, position);
		Bundle args = new Bundle();
		args.putInt("group_parent_id", groupId);
		
		// the group id doubles as the loader id
		int loaderId = groupId;
		// A live loader is restarted with the new arguments, and otherwise one is created. The
		// children stay empty until the fragment's loader callback passes a cursor to
		// setChildrenCursor, and the fragment can find the position by loader id through
		// getGroupPositions.
		Loader<Object> loader = fragment.getLoaderManager().getLoader(loaderId);
		// start the loader in background
		if (loader != null && !loader.isReset()) {
			fragment.getLoaderManager().restartLoader(loaderId, args, fragment);
		} else {
			fragment.getLoaderManager().initLoader(loaderId, args, fragment);	
		}
		return null;
	}
	
	public HashMap<Integer,Integer> getGroupPositions(){
		return groupPositions;
	}
	

    /**
     * Builds the image prefix from the CloudDirectory preference, which has an empty default, plus
     * "Images/Medium/". The preference value is used as given, so it must end with its own
     * separator.
     */
    protected void initImagePath() {
        LowerCasePreferences prefs = getPrefs();
        String imagesPath = prefs.getString("CloudDirectory", "");

        setImagePath(new StringBuilder(imagesPath).append("Images/").append("Medium").append("/").toString());
    }
	 
    private LowerCasePreferences getPrefs() {
        return prefs;
    }

    private void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    private String getImagePath() {
        return imagePath;
    }
}
