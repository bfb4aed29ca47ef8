/*
 * A tappable, centered label that launches the slideshow screen for one record and passes it the
 * JSON address built from the CloudDirectory setting.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * A detail card that opens the record's slideshow, the backend's Feeds/Slideshows/&lt;id&gt;.json,
 * in the slideshow screen.
 */
public class SlideshowView extends FrameLayout {

	public SlideshowView(Context context, LowerCasePreferences settings, String skinName, final long slideshowId) {
		super(context);
		// The link is built once from the setting as it stands now. With an empty CloudDirectory
		// it is just the relative path, for example Feeds/Slideshows/7.json for id 7.
		final String link = settings.getString("CloudDirectory", "") + "Feeds/Slideshows/" + slideshowId + ".json";
		TextView label = new TextView(context);
		label.setText(R.string.detail_slideshow_open);
		label.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF000000")));
		label.setTextSize(16);
		label.setGravity(Gravity.CENTER);
		int padding = AppHelper.dpToPx(12, context);
		label.setPadding(padding, padding, padding, padding);
		addView(label);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The target activity is named by the app's package name plus a fixed class path,
				// and the link travels in the com.dradetia.link extra.
				intent.setClassName(getContext().getPackageName(), getContext().getPackageName() + ".activities.SlideshowActivity");
				intent.putExtra("com.dradetia.link", link);
				getContext().startActivity(intent);
			}
		});
	}
}
