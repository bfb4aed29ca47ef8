package com.dradetia.mjf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * The bar that tells a feed has new content; tapping it brings the new content in.
 */
public class NewContentBarView extends LinearLayout {

	/** Told that the user asked for the new content. */
	public interface NewContentListener {
		void onNewContentClick();
	}

	public NewContentBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(final NewContentListener listener, LowerCasePreferences settings, String feedName, String skinName) {
		TextView text = (TextView) findViewById(R.id.new_content_text);
		text.setTextColor(ColorUtils.parseColor(settings.getString("ButtonTextColor", "FF000000")));
		setBackgroundColor(ColorUtils.parseColor(settings.getString("NewContentBarColor", "FFFFD54F")));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNewContentClick();
			}
		});
		setVisibility(GONE);
	}
}
