/*
 * Serves search suggestions under an authority equal to this class's name, storing only the query
 * text of recent searches. When the first selection argument is non-empty, query answers from the
 * app's own suggestions table. Otherwise it falls back to the framework's recent-query store.
 */
package com.vr.video.player.vrplayer.Adapters;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class RecentSearchProvider extends SearchRecentSuggestionsProvider {
    public final static String authority = RecentSearchProvider.class.getName();
    VideoDatabase database;

    public RecentSearchProvider() {
        setupSuggestions(authority, DATABASE_MODE_QUERIES);
    }

    @Override
    public boolean onCreate() {
        database = new VideoDatabase(getContext());
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        System.out.println(uri + "    selectttttt");
        database.open();
        if(selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0].length() > 0) {
            return database.searchSuggestions(selectionArgs);
        }
            // Renames the stored columns to the suggestion column names the search UI reads.
            projection = new String[]{"_id", "display1 AS suggest_text_1", "query AS suggest_intent_query"};
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
