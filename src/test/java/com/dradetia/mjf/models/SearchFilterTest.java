/*
 * Tests SearchFilter in two parts: its state is saved to settings as it is set and comes back for
 * a filter made with the same name and index, and it builds the SQL pieces for search text,
 * locations and tags.
 */
package com.dradetia.mjf.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.SocialType;
import com.dradetia.mjf.util.LowerCasePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest extends AppTestSupport {

    private static LowerCasePreferences settings() {
        // Settings for "4225", read through the provider as the app reads them.
        return LowerCasePreferences.syncFromProvider(RuntimeEnvironment.getApplication(), "4225");
    }

    @Test
    public void aSavedFilterComesBackWhole() {
        LowerCasePreferences settings = settings();
        SearchFilter saved = new SearchFilter(settings, "Event", 1);
        saved.addLocations(new int[] { 2 });
        saved.setAllLocations(false);
        saved.favoritesOnly = true;
        saved.setSortOrder(SocialType.FAVORITES.getCode());
        saved.setSearchText("jam");

        // No save call is made: a second filter with the same name and index sees everything set
        // above, so each setter writes to settings at once.
        SearchFilter loaded = new SearchFilter(settings, "Event", 1);
        assertTrue(loaded.isFiltering());
        assertTrue(loaded.isFavoritesOnly());
        assertEquals(SocialType.FAVORITES, loaded.getSortOrder());
        assertEquals("jam", loaded.getSearchText());
        assertEquals("(Locations._id = 2)", loaded.appendLocationClause(new StringBuilder()).toString());
        // Index 2 keeps its own state, which here is empty.
        assertFalse(new SearchFilter(settings, "Event", 2).isFiltering());
    }

    @Test
    public void clausesQuoteTheSearchAndMatchCategoriesByHeader() {
        LowerCasePreferences settings = settings();
        SearchFilter filter = new SearchFilter(settings, DataType.Item, "Item", true);
        filter.setSearchText("o'neil");
        // The apostrophe is dropped from the LIKE pattern, and because the builder already holds
        // text ("x"), the clause is joined with AND.
        assertEquals("x AND (Items.Name LIKE '%oneil%')",
                filter.appendSearchClause(new StringBuilder("x"), DataType.Item, 0).toString());

        FilterItem tag = new FilterItem();
        tag.id = 1;
        tag.name = "Big Bands";
        filter.tags.add(tag);
        filter.setAllTags(false);
        // For items a tag matches the Header column by name; for events it matches by id through
        // TagAssociations.
        assertEquals("(Header = 'Big Bands')", filter.appendTagClause(new StringBuilder(), DataType.Item, 0).toString());
        assertEquals("(Events._id IN (SELECT ParentID FROM TagAssociations WHERE ParentType = '2' AND ( TagID = 1)))",
                filter.appendTagClause(new StringBuilder(), DataType.Event, 0).toString());
        // The description keeps the search text as typed, apostrophe included; the substring skips
        // whatever comes before "Searching".
        assertEquals("Searching for o'neil.", filter.toString().substring(filter.toString().indexOf("Searching")));
    }
}
