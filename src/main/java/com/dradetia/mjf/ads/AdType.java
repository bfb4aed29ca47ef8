package com.dradetia.mjf.ads;

/**
 * Where a house ad is shown: a banner at the bottom of a screen or an interstitial dialog; ANY
 * takes whichever kind the ads file offers next.
 */
public enum AdType {
	ANY, BANNER_BOTTOM, INTERSTITIAL
}
