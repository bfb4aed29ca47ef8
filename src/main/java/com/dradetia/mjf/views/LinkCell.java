/*
 * Shows a full-width, one-line list row with a name and a link indicator, and opens the row's URL
 * when it is tapped. Every constructor runs initView, which stores the settings and skin path,
 * inflates the layout, and sets up the pressed background, the indicator image and the text
 * colour. Afterwards the name and URL are bound either from a cursor or from explicit strings, and
 * onClick uses the stored URL.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.CellBackgroundDrawable;
import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class LinkCell extends RelativeLayout implements View.OnClickListener {
    /**
     * This single static params object is shared by every cell.
     */
    private static final AbsListView.LayoutParams fullWidthParams = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

    protected LowerCasePreferences settings;
    protected String skinPath;
    
    protected String dataUrl;
    protected TextView nameView;
    
    /**
     * The copy takes only the settings and skin path from the other cell, so its name and URL
     * start unset.
     */
    public LinkCell(LinkCell linkCell) {
        super(linkCell.getContext());
        
        initView(linkCell.getSettings(), linkCell.getSkinPath());
    }

    public LinkCell(Context context, LowerCasePreferences settings, String skinPath) {
        super(context);
        
        initView(settings, skinPath);
    }

    /*
     * Constructor used to force creation of a linkcell without the need for a DB cursor
     */
    public LinkCell(Context context, LowerCasePreferences settings, String skinPath, 
            String name, String url) {

        super(context);
        
        initView(settings, skinPath);
        
        // This has to run after initView, because initView is what looks up nameView.
        bindNameAndUrl(name, url);
    }
    
    protected void initView(LowerCasePreferences settings, String skinPath) {
        // Settings and the skin path must be stored first, because the code below reads them
        // through the getters.
        setSettings(settings);
        setSkinPath(skinPath);
        
        setLayoutParams(fullWidthParams);

        CellType type = CellType.OneLine_Link;
        int layoutResId = CellType.getLayoutResId(type);
        
        // The layout is inflated into this view, so the findViewById calls that follow search the
        // inflated children.
        inflate(getContext(), layoutResId, this);
        
        // The cell's normal state is fully transparent. The pressed colour comes from settings,
        // with a default when the key is missing.
        int startColor = Color.parseColor("#00000000");
        
        String pressedColor = getSettings().getString("DetailContainerBackgroundColorPressed", "#C0000000");
        int iPressedColor = ColorUtils.parseColor(pressedColor);
        
        CellBackgroundDrawable backgroundDrawable = new CellBackgroundDrawable(getContext(), 
                getSkinPath(), "", "", startColor, iPressedColor);

        setBackgroundDrawable(backgroundDrawable);
        
        ImageView indicatorView = (ImageView) findViewById(R.id.list_item_link_ind);
        
        //use the skin's indicator image, else the bundled one
        Drawable indDrawable = new BitmapDrawable(getResources(), 
                String.format(getSkinPath(), "ind_link.png"));
        
        // The skin path is used as a format pattern with the file name filled in. When no bitmap
        // could be loaded from that file, getBitmap returns null and the bundled image is used.
        BitmapDrawable bitmap = (BitmapDrawable) indDrawable;
        
        if (bitmap.getBitmap() == null) {
            indicatorView.setImageResource(R.drawable.ind_link);
        }
        else {
            indicatorView.setImageDrawable(indDrawable);    
        }
        
        String textColorStr = getSettings().getString("DetailTextColor", "#FF000000");
        int iTextColor = ColorUtils.parseColor(textColorStr);
        
        nameView = (TextView) findViewById(R.id.list_item_link_text);

        if (nameView != null) {
            nameView.setTextColor(iTextColor);
        }
        
        // The cell is its own click listener, so tapping anywhere on the row triggers onClick.
        setOnClickListener(this);
    }
    
    public void bindCursor(Cursor cursor) {
        
        if (nameView != null) {
            // A missing column gives -1 and leaves the current value as it is, so a reused cell
            // bound to a cursor without a URL column keeps its old URL.
            int nameColumnIndex = cursor.getColumnIndex("Name");
            
            if (nameColumnIndex != -1) {
                nameView.setText(cursor.getString(nameColumnIndex));
            }
        }
        
        int urlColumnIndex = cursor.getColumnIndex("URL");
        
        if (urlColumnIndex != -1) {
            setDataUrl(cursor.getString(urlColumnIndex));
        }
    }
    
    public void bindNameAndUrl(String name, String url) {
        nameView.setText(name);
        setDataUrl(url);
    }
    
    @Override
    public void onClick(View v) {
        // A null or empty URL makes the tap do nothing.
        if (getDataUrl() != null && !getDataUrl().isEmpty()) {
            AppHelper.openUrl(getContext(), getDataUrl());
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

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }
}
