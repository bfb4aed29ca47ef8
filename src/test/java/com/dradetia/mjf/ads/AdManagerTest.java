/*
 * Tests AdManager's choice of ads. With no ads file a request delivers null; with a written file,
 * requests of one kind get the matching ads in turn, an interstitial arrives as InterstitialAd
 * with its url, and each recorded display is counted in settings under AdImpressions followed by
 * the ad's id.
 */
package com.dradetia.mjf.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AppTestSupport {

    /**
     * Collects every delivery in one test; request returns the last one, so the first assertNull
     * passes only if the callback really ran with null, since an empty list would throw.
     */
    private final List<AdDisplay> delivered = new ArrayList<AdDisplay>();

    private AdDisplay request(Activity activity, LowerCasePreferences settings, AdType type) {
        AdManager.requestAd(activity, settings, new AdManager.AdCallback() {
            @Override
            public void onAdLoaded(Context context, AdDisplay display) {
                delivered.add(display);
            }
        }, type);
        // Lets the callback run before the list is read.
        idle();
        return delivered.get(delivered.size() - 1);
    }

    @Test
    public void adsOfTheAskedKindComeInTurn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LowerCasePreferences settings = LowerCasePreferences.forSkin(activity);
        assertNull(request(activity, settings, AdType.ANY));

        FileOutputStream out = new FileOutputStream(AdManager.adsFile(activity));
        out.write(("<ads><ad id='1' type='banner' image='a.png' url=''/>"
                + "<ad id='2' type='interstitial' image='b.png' url='http://x'/>"
                + "<ad id='3' type='banner' image='c.png' url=''/></ads>").getBytes("UTF-8"));
        out.close();

        // Both banner requests skip ad 2, which is an interstitial, and get 1 and then 3.
        assertEquals("1", request(activity, settings, AdType.BANNER_BOTTOM).getId());
        assertEquals("3", request(activity, settings, AdType.BANNER_BOTTOM).getId());
        AdDisplay interstitial = request(activity, settings, AdType.INTERSTITIAL);
        assertTrue(interstitial instanceof InterstitialAd);
        assertEquals("http://x", interstitial.getUrl());

        AdManager.onAdDisplayed(interstitial, settings);
        AdManager.onAdDisplayed(interstitial, settings);
        // Two displays of ad 2 give a count of 2 under AdImpressions2.
        assertEquals(2, settings.getInt("AdImpressions2", 0));
    }
}
