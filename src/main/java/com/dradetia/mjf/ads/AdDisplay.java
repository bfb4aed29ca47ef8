package com.dradetia.mjf.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One house ad from the backend's ads file: its image and the link a tap opens.
 */
public class AdDisplay {
	private final String id;
	private final AdType type;
	private final String imageUrl;
	private final String url;
	private View view;

	public AdDisplay(String id, AdType type, String imageUrl, String url) {
		this.id = id;
		this.type = type;
		this.imageUrl = imageUrl;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public AdType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/** The ad's image view, made on first use; a tap opens the ad's link. */
	public View getView(final Context context) {
		if (view == null) {
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			ImageLoader.getInstance().displayImage(imageUrl, image);
			if (!StringUtils.isEmpty(url)) {
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.openUrl(v.getContext(), url);
					}
				});
			}
			view = image;
		}
		return view;
	}

	/** Puts the ad into the container, fading it in when animated; the listener hears the end. */
	public void show(Context context, ViewGroup container, boolean animate, Animation.AnimationListener listener) {
		View adView = getView(context);
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		container.removeAllViews();
		container.addView(adView);
		container.setVisibility(View.VISIBLE);
		Animation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(animate ? 500 : 0);
		fade.setAnimationListener(listener);
		adView.startAnimation(fade);
	}

	/** Hides the ad's view; an inactive ad stays out of sight. */
	public void setActive(boolean active) {
		if (view != null) {
			view.setVisibility(active ? View.VISIBLE : View.GONE);
		}
	}
}
