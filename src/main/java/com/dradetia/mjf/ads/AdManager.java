package com.dradetia.mjf.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradetia.mjf.fragments.dialogs.InterstitialDialogFragment;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Picks the app's house ads from the ads file that AdsLoadTask keeps, in turn, and counts what was
 * shown. The file lists ads as &lt;ad id="" type="banner|interstitial" image="" url=""/&gt;.
 */
public class AdManager {

	public interface AdCallback {
		void onAdLoaded(Context context, AdDisplay display);
	}

	public static File adsFile(Context context) {
		return new File(StorageUtils.getDirectory(context, "ads", true, true), "ads.xml");
	}

	/**
	 * Hands the next ad of the type to the callback, or null when there is none, once the main
	 * thread is done with what it is doing (such as resuming the activity).
	 */
	public static void requestAd(final Activity activity, LowerCasePreferences settings, final AdCallback callback, AdType type) {
		List<AdDisplay> ads = new ArrayList<AdDisplay>();
		File file = adsFile(activity);
		if (file.isFile()) {
			try {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
						.getElementsByTagName("ad");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element ad = (Element) nodes.item(i);
					boolean interstitial = "interstitial".equalsIgnoreCase(ad.getAttribute("type"));
					if (type == AdType.ANY || (type == AdType.INTERSTITIAL) == interstitial) {
						ads.add(interstitial ? new InterstitialAd(ad.getAttribute("id"), ad.getAttribute("image"), ad.getAttribute("url"))
								: new AdDisplay(ad.getAttribute("id"), AdType.BANNER_BOTTOM, ad.getAttribute("image"), ad.getAttribute("url")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AdDisplay chosen = null;
		if (!ads.isEmpty()) {
			int turn = settings.getInt("AdTurn", 0);
			chosen = ads.get(turn % ads.size());
			settings.edit().putInt("AdTurn", turn + 1).commit();
		}
		final AdDisplay next = chosen;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAdLoaded(activity, next);
			}
		});
	}

	/** Counts one showing of a banner. */
	public static void onAdDisplayed(AdDisplay display, LowerCasePreferences settings) {
		String key = "AdImpressions" + display.getId();
		settings.edit().putInt(key, settings.getInt(key, 0) + 1).commit();
	}

	/** Counts one showing of an interstitial in its dialog. */
	public static void onInterstitialDisplayed(AdDisplay display, InterstitialDialogFragment dialog, LowerCasePreferences settings) {
		onAdDisplayed(display, settings);
	}
}
