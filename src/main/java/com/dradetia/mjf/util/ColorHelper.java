package com.dradetia.mjf.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of a list's rows: a web address through the image loader, a plain name from
 * the skin's folder. The loads it started can be cancelled together.
 */
public class ColorHelper {

	private final Context context;
	private final String skinPath;
	private final DisplayImageOptions options;
	private final List<ImageView> views = new ArrayList<ImageView>();

	public ColorHelper(Context context, String skinName) {
		this(context, skinName, true);
	}

	public ColorHelper(Context context, String skinName, boolean cacheInMemory) {
		this.context = context;
		this.skinPath = StorageUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s";
		this.options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(true).build();
	}

	/**
	 * Shows the image in the view, at most width by height pixels; the skin's placeholder image,
	 * when one is named, shows until it has loaded.
	 */
	public void loadImage(String url, ImageView view, String placeholder, ImageLoadingListener listener, int width,
			int height) {
		view.setAdjustViewBounds(true);
		view.setMaxWidth(width);
		view.setMaxHeight(height);
		if (!StringUtils.isEmpty(placeholder)) {
			view.setImageDrawable(new BitmapDrawable(context.getResources(), String.format(skinPath, placeholder)));
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			views.add(view);
			ImageLoader.getInstance().displayImage(url, view, options, listener);
		} else {
			view.setImageDrawable(new BitmapDrawable(context.getResources(), String.format(skinPath, url)));
		}
	}

	/** Cancels the loads still running. */
	public void release() {
		for (ImageView view : views) {
			ImageLoader.getInstance().cancelDisplayTask(view);
		}
		views.clear();
	}
}
