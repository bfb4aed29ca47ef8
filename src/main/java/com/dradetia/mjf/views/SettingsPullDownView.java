/*
 * Fills an already-inflated pull-down panel with a logo, a skinned background and a version
 * caption. bind must run once the child views with the logo, drawer and caption ids exist. bind
 * also stores the context and settings that buildVersionText reads, so the caption text and
 * getAppVersion are only available after bind.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class SettingsPullDownView extends LinearLayout {
	protected Context context;
	protected String skinPath;
	protected LowerCasePreferences settings;
	protected String appVersionText;
	
	public SettingsPullDownView(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * This constructor leaves the context field unset; bind assigns it before buildVersionText
	 * reads it.
	 */
	public SettingsPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	public void bind(Context context, LowerCasePreferences settings, String skinPath) {
		this.context = context;
		this.skinPath = skinPath;
		this.settings = settings;
		
		ImageView logo = (ImageView)findViewById(R.id.logo_image);
		logo.setImageResource(R.drawable.test_mode);
		 
		LinearLayout versionBackground = (LinearLayout)findViewById(R.id.version_drawer);
		// skinPath is a format pattern, and the file name is substituted into it to reach the skin
		// image on disk.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(skinPath, "back_filterbar.png"));
		versionBackground.setBackgroundDrawable(drawable);
		
		TextView versionCaption = (TextView)findViewById(R.id.version_drawer_text_view);
		versionCaption.setTextColor(ColorUtils.parseColor(settings.getString("FilterBarTextColor", "FFFFFF")));
        
		appVersionText = buildVersionText();
		versionCaption.setText(appVersionText);
	}
	
	/**
	 * Joins the app version name with database update numbers. Example: version 2.1, created-on
	 * "X", dynamic 4 with node 0 and static 7 with node 3 give "Version: 2.1  X 4.0 7.3". If the
	 * package lookup fails, the version name is left out and the separator follows "Version: "
	 * directly.
	 */
	protected String buildVersionText() {
		String versionText = "Version: ";
		String separator = "  ";
		StringBuilder builder = new StringBuilder();
		builder.append(versionText);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			builder.append(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		builder.append(separator);
		builder.append(settings.getString("DatabaseCreatedOn", ""));
		builder.append(" ");
		builder.append(settings.getInt("DynamicUpdateVersion", 0));
		builder.append(".");
		int dbNode = settings.getInt("DynamicDBNode", 0);
		// A node of zero or below prints as 0, so a negative stored value never appears in the
		// caption.
		if (dbNode <= 0) {
			builder.append("0");
		} else {
			builder.append(dbNode);
		}
		builder.append(" ");
		builder.append(settings.getInt("StaticUpdateVersion", 0));
		builder.append(".");
		dbNode = settings.getInt("StaticDBNode", 0);
		if (dbNode <= 0) {
			builder.append("0");
		} else {
			builder.append(dbNode);
		}
		
		return builder.toString();
	}
	
	/**
	 * Returns null until bind has built the text.
	 */
	public String getAppVersion() {
		return appVersionText;
	}
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}
	
}
