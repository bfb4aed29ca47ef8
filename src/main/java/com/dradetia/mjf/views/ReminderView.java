/*
 * Builds a settings row holding a checkbox, a fixed label and a bookmark image; the checkbox
 * tracks the two alert preferences. The constructor's state sets the checkbox, and the bookmark's
 * on or off image is then chosen from it out of the skin folder. Each tap flips the checkbox,
 * writes both preferences to the same value and swaps the bookmark image. After the first layout,
 * a touch delegate lets a tap anywhere in the row reach the checkbox. The skin path has to be set
 * before any image path is formatted from it.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.CheckboxDrawable;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;

public class ReminderView extends LinearLayout implements View.OnClickListener {

	private LowerCasePreferences prefs;
	
	private String skinPath;
	
	private TextView label;
	
	private ImageView checkbox;
	
	private RelativeLayout container;
	
	private RelativeLayout borderLayout;
	
	private ImageView bookmark;
	
	public ReminderView(Context context, LowerCasePreferences prefs,String skin, boolean state)
	{
		super(context);
		init(prefs, skin, state);
	}
	

	private void init(LowerCasePreferences prefs, String skin, boolean state)
	{
		// Must run first, because every bookmark image path below is formatted from skinPath.
		setSkinPath(skin);
        Resources res = EventApplication.getAppContext().getResources();
        
        this.prefs = prefs;
        
        View.inflate(this.getContext(), R.layout.settings_reminder_component, this);
        
        container = (RelativeLayout)this.findViewById(R.id.settings_reminder_container);
        container.setBackgroundColor(ColorUtils.parseColor(this.prefs.getString("DetailContainerBackgroundColor","FFFFFFFF")));
        
        
        borderLayout = (RelativeLayout)this.findViewById(R.id.settings_reminder_border_layout);
        borderLayout.setBackgroundColor(ColorUtils.parseColor(this.prefs.getString("DetailContainerBorderColor","FF474747")));
        // Raw pixels, not dp, so this inset changes with screen density.
        borderLayout.setPadding(2, 2, 2, 2);
        
        checkbox = (ImageView)this.findViewById(R.id.settings_reminder_checkbox);
        checkbox.setImageDrawable(new CheckboxDrawable(this.getContext(), skinPath));
        // Setting selected state here is what isChecked reads next to pick the bookmark image.
        checkbox.setSelected(state);
        
        label = (TextView)this.findViewById(R.id.settings_reminder_text);
        label.setText("Prompt me for schedule reminders");
        label.setTextColor(ColorUtils.parseColor(this.prefs.getString("DetailTextColor","FF000000")));
        
        bookmark = (ImageView)this.findViewById(R.id.settings_bookmark);
        if(isChecked())
        {
        	// String.format puts the file name into the %1$s slot, for example
        	// "<skins>/blue/button_list_bookmark_on.png".
        	Drawable d = new BitmapDrawable(res, String.format(skinPath, "button_list_bookmark_on.png"));
        	bookmark.setBackgroundDrawable(d);
        }
        else
        {
        	Drawable d = new BitmapDrawable(res, String.format(skinPath, "button_list_bookmark_off.png"));
        	bookmark.setBackgroundDrawable(d);
        }
        
        post(new Runnable() {
            @Override
            public void run() {
                // Post in the parent's message queue to make sure the parent
                // lays out its children before we call getHitRect()
                Rect delegateArea = new Rect();
                
                // give checkbox a larger clickable area
                checkbox.setEnabled(true);
                checkbox.setClickable(true);
                checkbox.setOnClickListener(ReminderView.this);
                
                // The hit rect comes back in the parent's coordinates; the post above makes sure
                // layout has already given it real bounds.
                ReminderView.this.getHitRect(delegateArea);
                // TouchDelegate expects bounds in this view's own coordinates, so moving the rect
                // to the origin makes the delegate area cover the whole row.
                delegateArea.offsetTo(0, 0);
                TouchDelegate delegate = new TouchDelegate(delegateArea, checkbox);
                ReminderView.this.setTouchDelegate(delegate);
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		
		// Both alert preferences are always written together with the same value, and the edit is
		// committed before the image changes.
		LowerCasePreferences.LowerCaseEditor e = prefs.edit();
		if(isChecked())
		{
			checkbox.setSelected(false);
			e.putBoolean("alerts_reminders", false);
			e.putBoolean("alerts_calendar", false);
			e.commit();
			
			Drawable d = new BitmapDrawable(getContext().getResources(), String.format(skinPath, "button_list_bookmark_off.png"));
			bookmark.setBackgroundDrawable(d);
			bookmark.invalidate();
		}
		else
		{
			checkbox.setSelected(true);
			e.putBoolean("alerts_reminders", true);
			e.putBoolean("alerts_calendar", true);
			e.commit();
			Drawable d = new BitmapDrawable(getContext().getResources(), String.format(skinPath, "button_list_bookmark_on.png"));
			bookmark.setBackgroundDrawable(d);
			bookmark.invalidate();
		}
	}
	
	/**
	 * Returns false until the checkbox has been found in init.
	 */
	public boolean isChecked()
	{
		if(checkbox != null)
			return checkbox.isSelected();
		else
			return false;
	}
	
	/**
	 * Resolves a bare skin name to "<skins dir>/<name>/%1$s"; a value already holding a separator
	 * is used unchanged.
	 */
	protected void setSkinPath(String path)
    {
    	if(path.contains(File.separator))
    	{
    		skinPath = path;
    	}
    	else
    	{
    	    skinPath = new StringBuilder(StorageUtils.getDirectory(this.getContext(), "skins", false, true).getPath())
                .append(File.separator).append(path).append(File.separator).append("%1$s").toString();    	    	
    	}
    }
}
