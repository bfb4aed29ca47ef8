package com.dradetia.mjf.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the searches made in the lists and offers them back as suggestions while typing.
 */
public class SeedSuggestionProvider extends SearchRecentSuggestionsProvider {

	public static final String AUTHORITY = "com.dradetia.mjf.providers.seedsuggestionprovider";

	public SeedSuggestionProvider() {
		setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
	}
}
