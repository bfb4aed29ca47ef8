/*
 * Builds a horizontal bar of tap buttons for one detail item. Each button appears only when its
 * action flag is in the link-type string and the matching detail field is non-empty. The bar
 * background and button images are loaded from files in the chosen skin folder, using a path
 * format built once in the constructor. Callers construct the view with the skin, settings, flags
 * and detail, register a VisibilityListener, and then call populateButtons. That method adds
 * buttons in a fixed order (website, tickets, phone, directions, email) and reports whether any
 * were added.
 */
package com.dradetia.mjf.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.controllers.ExpandableDetailContainer.VisibilityListener;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriParams;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.fragments.dialogs.PhoneDialog;
import com.dradetia.mjf.models.DetailModel;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

public class DetailSubmenuBarView extends LinearLayout {	
	/**
	 * Click handlers cast this to Activity or BaseFragmentActivity, so the view must be created
	 * with an activity context.
	 */
	private Context context;	
	private LowerCasePreferences settings;	
	private DetailModel detail;	
	/**
	 * Flag string tested with LowerCasePreferences.hasFlag once per action to decide which buttons
	 * may appear.
	 */
	private String linkTypes;	
	/**
	 * Holds the skins directory, then "/", the skin name and "/%1$s"; String.format puts an image
	 * file name such as "back_linkbar.png" in place of %1$s.
	 */
	private String skinPathFormat;
	private VisibilityListener controlLoadedListener;
	/**
	 * Compared with the running button count before each button after the first is added.
	 */
	private final int maxButtonCount = 5;
	
	/**
	 * Sets only the context; settings, detail and skinPathFormat stay null, so populateButtons
	 * needs the five-argument constructor.
	 */
	public DetailSubmenuBarView(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;		
	}
	
	public DetailSubmenuBarView(
			Context context, String skinName,
			LowerCasePreferences settings, String linkTypes,
			DetailModel detail) {
		super(context);		
		this.settings = settings;
		this.linkTypes = linkTypes;
		this.context = context;
		this.detail = detail;	
		this.skinPathFormat = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath())
				.append("/").append(skinName).append("/%1$s").toString();
		//set the background of this view
		BitmapDrawable bg = new BitmapDrawable(context.getResources(), String.format(skinPathFormat, "back_linkbar.png"));
		// setBackground exists only from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if(AppConstants.SUPPORTS_API_16)
			setBackground(bg);
		else
			setBackgroundDrawable(bg);
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
	}
	
	/**
	 * setOnControlLoadedListener must be called first, because the listener is called at the end
	 * without a null check. Existing children are not removed, so a second call appends another
	 * set of buttons.
	 */
	public void populateButtons(){
		// The display metrics from the window manager are passed to setTargetDensity on each
		// button bitmap, so the image is scaled to the screen's density before it is measured.
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);
		
		int counter = 0;
		// The website button is the first one tried, so it is added without checking the cap.
		if(LowerCasePreferences.hasFlag(linkTypes, ActionFlags.GoToSite) && !StringUtils.isEmpty(detail.website)){
			Resources res = EventApplication.getAppContext().getResources();
			BitmapDrawable websiteDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "button_linkbar_website.png"));
			websiteDrawable.setTargetDensity(outMetrics);
			if(websiteDrawable != null){
				LayoutParams websiteParams = createButtonParams(websiteDrawable);
				GenericImageViewButton websiteButton = new GenericImageViewButton(context, GenericImageViewButton.ButtonTrigger.Tap, websiteDrawable);
				websiteButton.setId(R.id.detail_button_web);
				websiteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppHelper.openUrl((Activity) context, detail.website);							
					}
				});
				addView(websiteButton, websiteParams);					
				// Counts only the buttons actually added; the final visibility report is based on
				// this count.
				counter++;
			}
		}
		
		if(LowerCasePreferences.hasFlag(linkTypes, ActionFlags.GoToTickets) && !StringUtils.isEmpty(detail.tickets)){
			Resources res = EventApplication.getAppContext().getResources();
			BitmapDrawable ticketDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "button_linkbar_tickets.png"));
			ticketDrawable.setTargetDensity(outMetrics);
			if(ticketDrawable != null){
				LayoutParams ticketParams = createButtonParams(ticketDrawable);
				GenericImageViewButton ticketButton = new GenericImageViewButton(context, GenericImageViewButton.ButtonTrigger.Tap, ticketDrawable);
				ticketButton.setId(R.id.detail_button_ticket);
				ticketButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppHelper.openUrl((Activity) context, detail.tickets);
					}
				});					
				if(counter <= maxButtonCount){
					addView(ticketButton, ticketParams);
					counter++;
				}
			}				
		}
		
		if(LowerCasePreferences.hasFlag(linkTypes, ActionFlags.DialPhone) && !StringUtils.isEmpty(detail.phone)){
			Resources res = EventApplication.getAppContext().getResources();
			BitmapDrawable phoneDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "button_linkbar_phone.png"));
			phoneDrawable.setTargetDensity(outMetrics);
			if(phoneDrawable != null){
				LayoutParams phoneParams = createButtonParams(phoneDrawable);
				GenericImageViewButton phoneButton = new GenericImageViewButton(context, GenericImageViewButton.ButtonTrigger.Tap, phoneDrawable);
				phoneButton.setId(R.id.detail_button_phone);
				phoneButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {							
						// The support fragment manager is needed to show the dialog, so the
						// context must be a BaseFragmentActivity.
						PhoneDialog.newInstance(detail.phone).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "dialog");
					}
					
				});
				if(counter <= maxButtonCount){
					addView(phoneButton, phoneParams);
					counter++;
				}
			}				
		}
		
		if(LowerCasePreferences.hasFlag(linkTypes, ActionFlags.GetDirections) && !StringUtils.isEmpty(detail.directions)){
			Resources res = EventApplication.getAppContext().getResources();
			BitmapDrawable directionsDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "button_linkbar_directions.png"));
			directionsDrawable.setTargetDensity(outMetrics);
			if(directionsDrawable != null){
				LayoutParams directionParams = createButtonParams(directionsDrawable);
				GenericImageViewButton directionsButton = new GenericImageViewButton(context, GenericImageViewButton.ButtonTrigger.Tap, directionsDrawable);
				directionsButton.setId(R.id.detail_button_directions);
				directionsButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the current-location start address from the URL. The result is
						// written back into detail.directions, so later taps reuse the stripped
						// URL.
						detail.directions = detail.directions.replace("saddr=Current%20Location&", "");
						Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.directions));
						// Pins the intent to one named maps activity; if that component is not
						// installed, startActivity throws ActivityNotFoundException.
						geoIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));				
						context.startActivity(geoIntent);							
					}
				});
				
				if(counter <= maxButtonCount){
					addView(directionsButton, directionParams);
					counter++;
				}
			}				
		}		
		
		if(LowerCasePreferences.hasFlag(linkTypes, ActionFlags.SendEmail) && !StringUtils.isEmpty(detail.email)){
			Resources res = EventApplication.getAppContext().getResources();
			BitmapDrawable emailDrawable = new BitmapDrawable(res, String.format(skinPathFormat, "button_linkbar_email.png"));
			emailDrawable.setTargetDensity(outMetrics);
			if(emailDrawable != null){
				LayoutParams emailParams = createButtonParams(emailDrawable);
				GenericImageViewButton emailButton = new GenericImageViewButton(context, GenericImageViewButton.ButtonTrigger.Tap, emailDrawable);
				emailButton.setId(R.id.detail_button_email);
				emailButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UriParams uriParams = new UriParams();
						uriParams.putString("email", detail.email);
						// The subject comes from the DetailEmailSubject setting, with EVENTNAME
						// replaced by the EventName setting. For example, the default with
						// EventName "Expo" gives "Inquiry from Expo".
						uriParams.putString("subject", settings
								.getString("DetailEmailSubject", "Inquiry from EVENTNAME")
								.replace("EVENTNAME", settings.getString("EventName", "")));
						// Hands the address and subject to the router as a SendEmail action rather
						// than building the intent here.
						ActionRouter.routeAction((Activity) getContext(), getContext(), settings, null, null, 
								ActionType.SendEmail, uriParams);							
					}
				});
				
				if(counter <= maxButtonCount){
					addView(emailButton, emailParams);
					counter++;
				}
			}				
		}
		
		// With no buttons added the listener is told to hide the bar; otherwise it is told to show
		// it.
		if(counter == 0)
			controlLoadedListener.onVisibilityChanged(false);
		else
			controlLoadedListener.onVisibilityChanged(true);
	}
	
	/**
	 * Sizes a button from the drawable's intrinsic size, already adjusted by setTargetDensity. The
	 * size is scaled by 0.75 only when the screen density is exactly 1.5, and otherwise by 1. For
	 * example, an 80x60 drawable at density 1.5 gives 60x45.
	 */
	private LayoutParams createButtonParams(Drawable d){
		float maxDensity = 1;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		//check resolution
		if(metrics.density == 1.5)
			maxDensity = 0.75f;
		else
			maxDensity = 1f;
		int w = Math.round(d.getIntrinsicWidth() * maxDensity);
		int h = Math.round(d.getIntrinsicHeight() * maxDensity); 
		return new LayoutParams(w, h);
	}
	
	public void setOnControlLoadedListener(VisibilityListener listener){
		this.controlLoadedListener = listener;
	}
}
