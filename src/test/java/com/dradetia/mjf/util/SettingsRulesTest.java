/*
 * Tests the rules for synced settings and colours. LowerCasePreferences, filled from the provider,
 * finds keys in any case, parses stored text as numbers, and answers the feature, social and ad
 * flags. ColorUtils.parseColor accepts eight or six hex digits with or without a leading #, and
 * gives 0 otherwise.
 */
package com.dradetia.mjf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ScreenType;
import com.dradetia.mjf.enums.SocialFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends AppTestSupport {

    @Test
    public void syncedSettingsReadAnyCaseAndParseTheirText() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the sync, so the synced copy holds 17 for the event social flags checked
        // below.
        setSetting("EventSocialFlags", "17");
        LowerCasePreferences settings = LowerCasePreferences.syncFromProvider(context, "4225");

        // "menutype" and "COUNTDOWNDATE" find keys stored in other cases; the stored text comes
        // back as an int and a long.
        assertEquals(1, settings.getInt("menutype", 0));
        assertEquals(1814551200L, settings.getLong("COUNTDOWNDATE", 0));
        // EventName and TickerUrl come back as the given defaults, so getInt and getBoolean don't
        // throw on these values.
        assertEquals(7, settings.getInt("EventName", 7));
        assertFalse(settings.getBoolean("TickerUrl", false));
        assertEquals("fallback", settings.getValueOr("MenuCellColor", "fallback"));

        assertTrue(LowerCasePreferences.hasGeneralFlag(FeatureFlags.ShowTermsOfUse));
        assertFalse(LowerCasePreferences.hasGeneralFlag(FeatureFlags.PhotoEnabled));
        // These three results follow from the 17 set above: favourites and votes on, total
        // favourites off.
        assertTrue(LowerCasePreferences.hasFlagFor(DataType.Event, 0, SocialFlags.FavoritesEnabled));
        assertTrue(LowerCasePreferences.hasFlag("Event", SocialFlags.VotesEnabled));
        assertFalse(LowerCasePreferences.hasFlag("Event", SocialFlags.TotalFavoritesEnabled));
        assertFalse(LowerCasePreferences.hasFlag("Sponsor", SocialFlags.FavoritesEnabled));
        assertTrue(LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.Main));
        assertFalse(LowerCasePreferences.readFlag("AdsEnabledFor", ScreenType.ListPages));
    }

    @Test
    public void coloursAcceptSkinNotations() {
        assertEquals(0xFF40FF00, ColorUtils.parseColor("FF40FF00"));
        // Six digits are taken as opaque: FFFFFF gives 0xFFFFFFFF, alpha FF added.
        assertEquals(0xFFFFFFFF, ColorUtils.parseColor("FFFFFF"));
        assertEquals(0xC0000000, ColorUtils.parseColor("#C0000000"));
        // Empty text and colour names both give 0, not an error.
        assertEquals(0, ColorUtils.parseColor(""));
        assertEquals(0, ColorUtils.parseColor("blue"));
    }
}
