/*
 * Overwrites the search query of every incoming search intent with the fixed text "Luft" before
 * the base activity handles it.
 */
package com.dradetia.mjf._custom;

import android.app.SearchManager;
import android.content.Intent;

import com.dradetia.mjf.activities.DataListActivity;

public class CustomDataListActivity extends DataListActivity {
	
	@Override
	protected void handleSearchIntent(Intent intent) {
		
		intent.putExtra(SearchManager.QUERY, "Luft");
		
		super.handleSearchIntent(intent);
	}
}
