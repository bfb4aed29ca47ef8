/*
 * Builds a vertical list of LinkCell rows from a database cursor, with a thin divider between
 * rows, and handles taps on those rows. The SettingsSection given at construction decides what
 * every tap does: start a social login, open contact capture, open a URL, or send feedback. Each
 * of these goes through ActionRouter using the shared prefs. The caller constructs the list and
 * then calls populate, which builds the row views. The skin path worked out in init is handed to
 * the template cell that every row copies.
 */
package com.dradetia.mjf.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.contactcapture.ContactCaptureFragment;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriBuilder;
import com.dradetia.mjf.dispatch.UriParams;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.fragments.SettingsFragment;
import com.dradetia.mjf.sociallogin.ApiType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.File;

public class MenuList extends LinearLayout implements View.OnClickListener {

	/**
	 * Shared by all instances: full width, height wrapping the content.
	 */
	public static final LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

	private LowerCasePreferences prefs;
	
	private String skinName;

	private String skinPath;
	
	/**
	 * Fixed for the life of the view; every row's click is handled according to this one value.
	 */
	private SettingsFragment.SettingsSection menuAction;
	
	public MenuList(Context context, LowerCasePreferences prefs,String skin, SettingsFragment.SettingsSection menuAction)
	{
		super(context);
		init(prefs, skin, menuAction);
	}
	
	private void init(LowerCasePreferences prefs, String skin, SettingsFragment.SettingsSection menuAction)
	{
		setLayoutParams(fullWidthParams);
        setOrientation(LinearLayout.VERTICAL);
        EventApplication.getAppContext().getResources();
        this.skinName = skin;
        this.prefs = prefs;
        this.menuAction = menuAction;
        // Runs after super(context), because setSkinPath needs getContext() to find the skins
        // directory.
        setSkinPath(skin); 
	}
	
	@Override
	public void onClick(View v) {
		LinkCell linkTile;
	    try {
	        linkTile = (LinkCell)v;
	    } catch(ClassCastException e) {
	        e.printStackTrace();
	        return;
	    }
		
	    switch(this.menuAction)
	    {
	    	// The row's data URL must match an ApiType name exactly; any other value falls through
	    	// without routing.
	    	case SocialLogin:
	    		// If there is no connection, then do nothing;
	            if (!hasConnection()) return;
	            
	            if(linkTile.getDataUrl().equals(ApiType.DoStuff.toString())) {
	                String uri = UriBuilder.buildSocialLoginUri(getContext().getPackageName(),
	                        ApiType.DoStuff);
	                // Casting getContext() to Activity requires this view to be created with an
	                // Activity context, otherwise a ClassCastException is thrown here.
	                ActionRouter.routeUrl((Activity)getContext(), getContext(), this.prefs,null, "", uri);
	            } else if(linkTile.getDataUrl().equals(ApiType.Foursquare.toString())) {
	                String uri = UriBuilder.buildSocialLoginUri(getContext().getPackageName(),
	                        ApiType.Foursquare);
	                ActionRouter.routeUrl((Activity)getContext(), getContext(), this.prefs,null, "", uri);
	            }
	    		break;
	    	case ContactCapture:
	    		UriParams params = new UriParams();
	    		params.putInt("RequestCode", 2);
	    		
	    		// The params carry the request code to the router; no URL is passed for this
	    		// action.
	    		ActionRouter.routeAction((Activity)getContext(), getContext(), this.prefs,null, null, ActionType.ContactCapture, params);
	    		break;
	    	case PrivatePolicyTandC:
	    		if(!hasConnection()) return;
	    		
	    		// An empty data URL means there is no page to open, so the tap does nothing.
	    		if (!StringUtils.isEmpty(linkTile.getDataUrl())) {
	                UriParams openUrlParams = new UriParams();
	                openUrlParams.putString("url", linkTile.getDataUrl());
	                ActionRouter.routeAction((Activity)getContext(), getContext(), this.prefs,null, null, ActionType.OpenURL, openUrlParams);
	    		}
	    		break;
	    	case SendFeedback:
	    		if(!hasConnection()) return;
	    		
	    		UriParams feedbackParams = new UriParams();
	    		// For this section the row's data URL field carries the value sent as
	    		// "AppVersion".
	    		feedbackParams.putString("AppVersion", linkTile.getDataUrl());
	    	    ActionRouter.routeAction((Activity)getContext(), getContext(), this.prefs,null, null, ActionType.SendFeedback, feedbackParams);
	    		break;
	    		
    		// Other settings sections ignore taps.
    		default:
    			break;
	    }
	}
	
	/**
	 * The do-while binds the first row before moveToNext is ever tested, so the cursor is expected
	 * to hold at least one row.
	 */
	public void populate(Cursor c) {
        c.moveToFirst();
        
        // One dp converted to pixels, so dividers look the same thickness on any screen density.
        int divHeight = AppHelper.dpToPx(1, getContext());
        int divColor = ColorUtils.parseColor(prefs.getString("DetailTextColor", "#FF474747"));
        // One params object is reused by every divider view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, divHeight);
        
    	// Clone linkTileTemplate(s);
        LinkCell linkTileTemplate = new LinkCell(getContext(), prefs, skinPath);
    	do {
            // Each row is a copy of a single template built with the prefs and skin path, so the
            // template itself is never added to the layout.
            LinkCell t = new LinkCell(linkTileTemplate);
            t.bindCursor(c);
            t.setOnClickListener(this);
            addView(t);
            // Adds a divider after every row except the last. For a 3-row cursor, positions 0 and
            // 1 get one each and position 2 does not, giving 3 rows and 2 dividers.
            if (!(c.getPosition() >= c.getCount() - 1)) {
            	View v = new View(getContext());
                v.setLayoutParams(params);
                v.setBackgroundColor(divColor);
                addView(v);
            }
        } while (c.moveToNext());
    	invalidate();
	}
	
	/**
	 * When the network is down, shows a message dialog and returns false; the click cases then
	 * return early without routing.
	 */
	public boolean hasConnection() {
        if(!AppHelper.isNetworkAvailable(getContext())) {
            ContactCaptureFragment.MessageDialog cncDialog = new ContactCaptureFragment.MessageDialog(getContext(), null, prefs, this.skinName, "No Connection", "Sorry, you don't have any connection.  Please try again later.");
            cncDialog.show();
            return false;
        }
        return true;
    }
	
	/**
	 * A value containing a separator is taken as a full path template. A bare skin name such as
	 * "blue" becomes "<skins dir>/blue/%1$s", ready for String.format with a file name.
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
