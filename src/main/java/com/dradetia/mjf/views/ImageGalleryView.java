/*
 * Shows one image at full width with a 120 dp minimum height. It loads the image through the
 * shared Universal Image Loader instance and opens it in an ImageDialogFragment when tapped.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.fragments.dialogs.ImageDialogFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A record's main image: a full URL, or a file name of the backend's large images. A tap shows
 * it in a dialog.
 */
public class ImageGalleryView extends FrameLayout {

	public ImageGalleryView(Context context, final LowerCasePreferences settings, final FragmentManager fragmentManager,
			String skinName, final String image) {
		super(context);
		LogoImageView imageView = new LogoImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setMinimumHeight(AppHelper.dpToPx(120, context));
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		String url = image.startsWith("http://") || image.startsWith("https://") ? image
				: settings.getString("CloudDirectory", "") + "Images/Large/" + image;
		ImageLoader.getInstance().displayImage(url, imageView);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the raw image value, not the URL built above.
				new ImageDialogFragment(getContext(), settings, image, ImageLoader.getInstance()).show(fragmentManager,
						"image");
			}
		});
	}
}
