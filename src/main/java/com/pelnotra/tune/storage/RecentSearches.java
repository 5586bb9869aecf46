package com.pelnotra.tune.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The recent search strings, newest first and without duplicates, kept as a JSON list in their
 * own preferences file.
 */
public class RecentSearches {

    private static final String PREFS_NAME = "recent_searches";
    private static final String KEY_SEARCHES = "searches";
    private static final int MAX_SEARCHES = 10;

    private static RecentSearches instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private RecentSearches(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so the cached instance holds no activity.
     */
    public static RecentSearches getInstance(Context context) {
        if (instance == null) {
            instance = new RecentSearches(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Puts the string first, removing an earlier copy; null or blank strings are not kept, and
     * only the newest MAX_SEARCHES remain.
     */
    public void addSearchString(String search) {
        if (search == null || search.trim().isEmpty()) {
            return;
        }
        String value = search.trim();
        ArrayList<String> searches = getSearches();
        searches.remove(value);
        searches.add(0, value);
        while (searches.size() > MAX_SEARCHES) {
            searches.remove(searches.size() - 1);
        }
        prefs.edit().putString(KEY_SEARCHES, gson.toJson(searches)).apply();
    }

    private ArrayList<String> getSearches() {
        String json = prefs.getString(KEY_SEARCHES, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
    }
}
