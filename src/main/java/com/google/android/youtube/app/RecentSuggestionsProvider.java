/*
 * Registers a recent-query suggestions provider under a fixed authority.
 */
package com.google.android.youtube.app;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that the search dialog offers as suggestions.
 */
public class RecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

  public static final String AUTHORITY = "com.google.android.youtube.RecentSuggestionsProvider";
  public static final int MODE = DATABASE_MODE_QUERIES;

  public RecentSuggestionsProvider() {
    // setupSuggestions must run in the constructor; YouTubeApplication builds its
    // SearchRecentSuggestions with this same AUTHORITY and MODE, and the two must match.
    setupSuggestions(AUTHORITY, MODE);
  }
}
