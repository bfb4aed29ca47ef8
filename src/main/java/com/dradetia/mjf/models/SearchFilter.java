/*
 * Holds a list screen's filter, sort and search settings, stores them as JSON in preferences, and
 * turns them into SQL WHERE fragments. The settings live in the public fields, which copyFrom
 * fills either with defaults or from a deserialized copy. load reads the JSON stored under prefix
 * + "SavedFilter" + suffix, and save writes it back unless the filter is ephemeral. isFiltering,
 * isSortedOnly and toString read that state for display, while each append*Clause method adds one
 * condition to a shared StringBuilder, joining with " AND " when the builder already holds text,
 * so callers can chain them into one selection.
 */
package com.dradetia.mjf.models;

import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.Toast;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.ListHeaderType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class SearchFilter {

    /**
     * Stays null when Jackson builds an instance through the no-argument constructor; save, load
     * and appendTagClause read it, so only the other constructors yield instances that can call
     * them.
     */
    private LowerCasePreferences prefs;

    /**
     * The storage key is prefix + "SavedFilter" + suffix; for example prefix "Events" with
     * instance 7 gives "EventsSavedFilter7", and without an instance id the suffix stays empty,
     * giving "EventsSavedFilter".
     */
    private String prefix;

    private String suffix = "";

    /**
     * Set only by the four-argument constructor; toString uses it to say Bookmarks instead of
     * Favorites for events, and it stays null for the two loading constructors.
     */
    private DataType entityType;

    private boolean favoritesMode = false;

    /**
     * When true, save writes nothing, so reset and setSearchText change only this object.
     */
    private boolean ephemeral = false;

    /**
     * Selected filter entries; addLocations and addTags fill in ids, while appendTagClause reads
     * names in category-header mode. copyFrom replaces each list as a whole.
     */
    public List<FilterItem> locations;
    public List<FilterItem> tags;
    public List<FilterItem> categories;
    /**
     * These public fields are what Jackson reads and writes; after copyFrom(null) favoritesOnly is
     * false, the three all* flags are true (meaning no restriction), sortOrder is NONE and
     * searchText is empty.
     */
    @JsonProperty
    public Boolean favoritesOnly;
    public Boolean allLocations;
    public Boolean allTags;
    public Boolean allCategories;
    @JsonProperty
    public SocialType sortOrder;
    @JsonProperty
    public String searchText;

    // We need this constructor with no arguments for working with Jackson
    public SearchFilter() {
    }

    /**
     * Builds a filter with default settings without reading preferences; nothing is stored until
     * save or reset runs.
     */
    public SearchFilter(LowerCasePreferences prefs, DataType dataType,
            String dataName, boolean ephemeral) {
        this.prefs = prefs;
        entityType = dataType;
        prefix = dataName;
        this.ephemeral = ephemeral;
        copyFrom(null);
    }

    /**
     * Restores the filter saved under prefix + "SavedFilter", falling back to defaults when none
     * is stored; ephemeral stays false, so later saves write back to the same key.
     */
    public SearchFilter(LowerCasePreferences prefs, String dataName) {
        this.prefs = prefs;
        prefix = dataName;
        load();
    }

    /**
     * Same as the two-argument constructor, but the instance id is appended to the key, so each
     * instance keeps its own stored settings.
     */
    public SearchFilter(LowerCasePreferences prefs, String dataName, long instanceId) {
        this.prefs = prefs;
        prefix = dataName;
        suffix = String.valueOf(instanceId);
        load();
    }

    /**
     * Null resets every persisted field to its default; otherwise the fields are taken from
     * standard by reference, so the lists are shared with it rather than copied. prefs, prefix,
     * suffix, entityType, favoritesMode and ephemeral are never touched.
     */
    private void copyFrom(SearchFilter standard) {
        if (standard == null) {
            this.locations = new ArrayList<FilterItem>();
            this.tags = new ArrayList<FilterItem>();
            this.categories = new ArrayList<FilterItem>();
            this.favoritesOnly = false;
            this.searchText = "";
            this.allLocations = true;
            this.allTags = true;
            this.allCategories = true;
            this.sortOrder = SocialType.NONE;
        } else {
            this.locations = standard.locations;
            this.tags = standard.tags;
            this.categories = standard.categories;
            this.favoritesOnly = standard.favoritesOnly;
            this.searchText = standard.searchText;
            this.allLocations = standard.allLocations;
            this.allTags = standard.allTags;
            this.allCategories = standard.allCategories;
            this.sortOrder = standard.sortOrder;
        }
    }

    /**
     * Save this SearchFilter to persistent storage.
     */
    @JsonIgnore
    public void save() {
        // Ephemeral filters skip storage entirely.
        if (!ephemeral) {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson writes the public fields and @JsonProperty members, while the getters marked
            // @JsonIgnore stay out of the JSON.
            ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();
            String jsonFilterString = null;
            try {
                jsonFilterString = writer.writeValueAsString(this);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A serialization failure leaves the string null, and in that case the previously
            // stored filter is kept unchanged.
            if (jsonFilterString != null) {
                prefs.edit().putString(prefix + "SavedFilter" + suffix, jsonFilterString).commit();
            }
        }
    }

    /**
     * Load this SearchFilter from persistent storage.
     */
    @JsonIgnore
    public void load() {
        SearchFilter standard = null;
        // With no stored JSON, standard stays null, and copyFrom turns that into defaults.
        String json = prefs.getString(prefix + "SavedFilter" + suffix, null);
        if (json != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                standard = mapper.readValue(json, SearchFilter.class);
            } catch (IOException e) {
                // On a parse failure the stored value is cleared (a null putString removes the
                // key) and a toast is shown; standard stays null, so the filter falls back to
                // defaults.
                String className = SearchFilter.class.getSimpleName();
                Log.e(className, "The following stack trace could be because of missing @JsonIgnore attributes " +
                        "on one or more " + className + " methods.");
                e.printStackTrace();

                // If we get an exception creating an object, clear the
                // settings.
                prefs.edit().putString(prefix + "SavedFilter" + suffix, null).commit();

                Toast.makeText(EventApplication.getAppContext(),
                        "Error:  Filter settings not restored.  See log output.",
                        Toast.LENGTH_LONG).show();
            }
        }
        // Only the persisted fields change here; favoritesMode and ephemeral keep their current
        // values.
        copyFrom(standard);
    }

    /**
     * Reset this SearchFilter to its defaults and save it.
     */
    @JsonIgnore
    public void reset() {
        // Defaults are applied first, then saved, so the stored JSON is overwritten with defaults
        // unless the filter is ephemeral.
        copyFrom(null);
        save();
    }

    /**
     * Are we set up to search/sort any saved filters?
     */
    @JsonIgnore
    public boolean isFiltering() {
        // Any one non-default setting is enough; with everything at its default (favoritesOnly
        // false, all flags true, sortOrder NONE, empty text) the result is false.
        return this.favoritesOnly
                || !this.allLocations
                || !this.allTags
                || !this.allCategories
                || this.sortOrder != SocialType.NONE
                || !StringUtils.isBlank(this.searchText);
    }

    /**
     * True when a sort order is set while no filter and no search text are.
     */
    @JsonIgnore
    public boolean isSortedOnly() {
        // Example: sortOrder VOTES with every other field at its default gives true here and in
        // isFiltering, while also setting favoritesOnly makes this false but leaves isFiltering
        // true.
        return !this.favoritesOnly
                && this.allLocations
                && this.allTags
                && this.allCategories
                && this.sortOrder != SocialType.NONE
                && StringUtils.isBlank(this.searchText);
    }

    /**
     * Is the {@code sortOrder} attribute set to something besides none?
     */
    @JsonIgnore
    public boolean isSorted() {
        return this.sortOrder != SocialType.NONE;
    }

    /**
     * Sets favorites mode. Enabling it clears the filter settings and then
     * filters by favorites only.
     * 
     * @param enabled
     *            Whether or not the app is in favorites mode.
     */
    @JsonIgnore
    public void setFavoritesMode(boolean enabled) {
        // When switching into favorites mode, clear all local filter settings.
        if (enabled) {
            // Entering favorites mode discards locations, tags, categories, search text and sort
            // order before turning on favoritesOnly; nothing is saved here.
            this.copyFrom(null);
            this.favoritesOnly = true;
        }

        // Disabling only clears the mode flag and leaves favoritesOnly as it was.
        this.favoritesMode = enabled;
    }

    @JsonIgnore
    public boolean getFavoritesMode() {
        return favoritesMode;
    }

    @JsonIgnore
    @Override
    public String toString() {
        // filterCount decides when a comma goes between filter labels: favoritesOnly plus a
        // location filter gives "Filtering by Favorites, Locations".
        int filterCount = 0;
        StringBuilder sb = new StringBuilder();
        // Returns an empty string whenever isFiltering is false.
        if (isFiltering()) {
            if (this.favoritesOnly || !this.allLocations || !this.allTags || !this.allCategories) {
                sb.append("Filtering by");
                if (this.favoritesOnly) {
                    // Event filters call their favorites Bookmarks; any other or null entityType
                    // gives Favorites.
                    if (this.entityType == DataType.Event) {
                        sb.append(" Bookmarks");
                    } else {
                        sb.append(" Favorites");
                    }
                    filterCount++;
                }
                if (!allLocations) {
                    if (filterCount > 0)
                        sb.append(",");
                    filterCount++;
                    sb.append(" Locations");
                }
                if (!allTags) {
                    if (filterCount > 0)
                        sb.append(","); 
                    filterCount++;
                    sb.append(" Categories");
                }
                if (!allCategories && !categories.isEmpty()) {
                    sb = new StringBuilder();
                    sb.append(categories.iterator().next().name);
                    filterCount++;
                }
            }
            if (this.sortOrder != SocialType.NONE || !StringUtils.isBlank(this.searchText)) {
                if (this.sortOrder != SocialType.NONE) {
                    sb.append("Sorting by");
                    if (this.sortOrder == SocialType.FAVORITES) {
                        sb.append(" Favorites. ");
                    }
                    if (this.sortOrder == SocialType.AVERAGERATING) {
                        sb.append(" Ratings. ");
                    }
                    if (this.sortOrder == SocialType.VOTES) {
                        sb.append(" Votes.  ");
                    }
                }
                // Search text gets a leading " and " only when something was written before it; on
                // its own, text "jazz" gives "Searching for jazz.".
                if (!StringUtils.isBlank(this.searchText)) {
                    if (sb.length() > 0) {
                        sb.append(" and Searching for " + this.searchText + ".");
                    } else {
                        sb.append("Searching for " + this.searchText + ".");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sets the search text (null becomes empty) and saves this SearchFilter.
     */
    @JsonIgnore
    public void setSearchText(String newSearchText) {
        // Null becomes empty so the field is never null after this call, and save stores the
        // change right away.
        this.searchText = newSearchText == null ? "" : newSearchText;
        this.save();
    }

    @JsonIgnore
    public String getSearchText() {
        return this.searchText;
    }

    @JsonIgnore
    public SocialType getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Appends one FilterItem per id to the existing list without clearing it or removing
     * duplicates; a null or empty array is ignored. allLocations is not changed, so
     * appendLocationClause uses these ids only after setAllLocations(false).
     */
    public void addLocations(int[] locationArray) {
        if (locationArray != null && locationArray.length > 0) {
            for (int i = 0; i < locationArray.length; i++) {
                FilterItem item = new FilterItem();
                item.id = locationArray[i];
                this.locations.add(item);
            }
        }
    }

    /**
     * Works like addLocations for tags; appendTagClause uses them only once allTags is false.
     */
    public void addTags(int[] tagArray) {
        if (tagArray != null && tagArray.length > 0) {
            for (int i = 0; i < tagArray.length; i++) {
                FilterItem item = new FilterItem();
                item.id = tagArray[i];
                this.tags.add(item);
            }
        }
    }

    @JsonIgnore
    public void setSortOrder(int sortOrderValue) {
        this.sortOrder = SocialType.fromCode(sortOrderValue);
    }

    @JsonIgnore
    public boolean isFavoritesOnly() {
        return this.favoritesOnly;
    }

    @JsonIgnore
    public boolean isEphemeral() {
        return ephemeral;
    }

    @JsonIgnore
    public StringBuilder appendSearchClause(StringBuilder sb, DataType entityType, int listType) {
        // The entityType parameter, not the field, selects the preference flags and table name, so
        // one filter can build clauses for different lists.
        boolean searchTitle = LowerCasePreferences.hasFlagFor(entityType, listType, ListOptions.SearchTitle);
        boolean searchDesc = LowerCasePreferences.hasFlagFor(entityType, listType, ListOptions.SearchDescription);
        String tableName = AppHelper.getTableNameWithItemInfo(entityType, listType);
        if (!StringUtils.isBlank(this.searchText)) {
            // Strip quotes and backslashes so the search text cannot
            // break out of the SQL string literal.
            String searchText = this.searchText.replace("'", "").replace("\\", "");

            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // With both flags set, text "jazz" on table T yields ((T.Name LIKE '%jazz%') OR
            // (T.Description LIKE '%jazz%')); with one flag, only that column's condition is
            // added.
            if (searchTitle && searchDesc) {
                sb.append("((");
                sb.append(tableName);
                sb.append(".Name LIKE '%");
                sb.append(searchText);
                sb.append("%')");
                sb.append(" OR (");
                sb.append(tableName);
                sb.append(".Description LIKE '%");
                sb.append(searchText);
                sb.append("%'))");
            } else if (searchTitle) {
                sb.append("(");
                sb.append(tableName);
                sb.append(".Name LIKE '%");
                sb.append(searchText);
                sb.append("%')");
            } else if (searchDesc) {
                sb.append("(");
                sb.append(tableName);
                sb.append(".Description LIKE '%");
                sb.append(searchText);
                sb.append("%')");
            }
        }
        return sb;
    }

    @JsonIgnore
    public StringBuilder appendLocationClause(StringBuilder sb) {
        // Restricts only when some locations are chosen and allLocations is false; ids 3 and 5
        // give (Locations._id = 3 OR Locations._id = 5), joined to earlier text with AND.
        if (this.locations.size() > 0 && !this.allLocations) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append("(");
            for (int i = 0; i < this.locations.size(); i++) {
                FilterItem item = this.locations.get(i);
                if (i != 0) {
                    sb.append(" OR ");
                }
                sb.append("Locations._id = ");
                sb.append(item.id);
            }
            sb.append(")");
        }
        return sb;
    }

    @JsonIgnore
    public StringBuilder appendTagClause(StringBuilder sb, DataType entityType, int listType) {
        // Skipped unless tags are chosen and allTags is false, mirroring appendLocationClause.
        if (this.tags.size() > 0 && !this.allTags) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append("(");
            // In Categories header mode, tags match on the Header column by name, and
            // DatabaseUtils quotes and escapes each name; names "Music" and "Food" give (Header =
            // 'Music' OR Header = 'Food').
            if (ListHeaderType.loadForDataType(prefs, entityType, listType) == ListHeaderType.Categories) {
                for (int i = 0; i < this.tags.size(); i++) {
                    FilterItem item = this.tags.get(i);
                    if (i != 0) {
                        sb.append(" OR ");
                    }
                    sb.append("Header");
                    sb.append(" = ");
                    DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(item.name));
                }
            } else {
                // Otherwise a row qualifies when TagAssociations links it to any chosen tag id;
                // ids 4 and 9 produce the inner condition ( TagID = 4 OR  TagID = 9).
                sb.append(AppHelper.getTableNameWithItemInfo(entityType, listType));
                sb.append("._id");
                sb.append(" IN (SELECT ParentID FROM TagAssociations");
                sb.append(" WHERE ParentType = '");
                // Edge case here for Event lists that point to Item details.
                if (entityType == DataType.Event &&
                        LowerCasePreferences.hasFlagFor(DataType.Event, listType, ListOptions.UseItemInfo)) {
                    sb.append(DataType.Item.getCode()); 
                } else {
                    // StringBuilder.append writes the enum's toString here, while the item branch
                    // writes getCode.
                    sb.append(entityType);
                }
                sb.append("' AND (");
                for (int i = 0; i < this.tags.size(); i++) {
                    FilterItem item = this.tags.get(i);
                    if (i != 0) {
                        sb.append(" OR ");
                    }
                    sb.append(" TagID = ");
                    sb.append(item.id);
                }
                sb.append("))");
            }
            sb.append(")");
        }
        return sb;
    }

    @JsonIgnore
    public StringBuilder appendFavoriteClause(StringBuilder sb) {
        // Adds Favorite = 1 when favoritesOnly is set, with the same AND joining as the other
        // clause builders.
        if (this.favoritesOnly) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append("Favorite = 1");
        }
        return sb;
    }

    /**
     * Neither this setter nor setAllTags saves; the change reaches storage only on a later save.
     */
    public void setAllLocations(Boolean allLocations) {
        this.allLocations = allLocations;
    }

    public void setAllTags(Boolean allTags) {
        this.allTags = allTags;
    }
}
