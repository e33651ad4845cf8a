package com.calrotia.wojiaomt2.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries of the older main screen's SearchView.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.calrotia.wojiaomt2.provider.MySuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public MySuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
