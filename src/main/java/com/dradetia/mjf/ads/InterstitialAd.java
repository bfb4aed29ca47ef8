package com.dradetia.mjf.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradetia.mjf.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A house ad shown full size in a dialog, with its own close button.
 */
public class InterstitialAd extends AdDisplay {
	private final String imageUrl;

	public InterstitialAd(String id, String imageUrl, String url) {
		super(id, AdType.INTERSTITIAL, imageUrl, url);
		this.imageUrl = imageUrl;
	}

	/** A new view of the ad: its image and a close button. */
	public View createView(Context context) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.interstitial, null);
		ImageLoader.getInstance().displayImage(imageUrl, (ImageView) view.findViewById(R.id.interstitial_image));
		return view;
	}
}
