/*
 * Persists the app's lists and flags in one private SharedPreferences file. Each path list is
 * stored as a JSON array string under its own key. It is read whole into a new ArrayList and
 * written whole back, so a caller reads, changes its copy, then saves it. Every write uses
 * apply(), which updates the in-memory preferences at once and writes to disk later, so a read
 * right after a save already sees the new value.
 */
package com.taldaria.pdfreader.pdfviewer.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's stored settings: favorite and recent file paths (in the order they were added), the
 * first-open and rated flags, and the premium flag.
 */
public class FavoritesStore {
    private static final String PREFS_NAME = "pdf_reader_prefs";
    private static final String KEY_FAVORITES = "favorite_list";
    private static final String KEY_RECENTS = "recent_list";
    private static final String KEY_FIRST_OPEN = "first_open";
    private static final String KEY_RATED = "rated";
    // setPremium and isAdsRemoved share this key.
    private static final String KEY_PREMIUM = "premium";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh list on every call, so changing it has no effect until it is passed to
     * writeList. A missing key parses as "[]" and gives an empty list. Stored text that fails to
     * parse is logged and gives whatever was read before the error.
     */
    private static ArrayList<String> readList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the whole stored array with the list in its current order; duplicates are written
     * as given.
     */
    private static void writeList(Context context, String key, ArrayList<String> list) {
        JSONArray array = new JSONArray();
        for (String path : list) {
            array.put(path);
        }
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    public static ArrayList<String> getFavoriteList(Context context) {
        return readList(context, KEY_FAVORITES);
    }

    public static ArrayList<String> getFavorites(Context context) {
        return getFavoriteList(context);
    }

    public static void saveFavorites(Context context, ArrayList<String> favorites) {
        writeList(context, KEY_FAVORITES, favorites);
    }

    public static ArrayList<String> getRecentList(Context context) {
        return readList(context, KEY_RECENTS);
    }

    public static void saveRecentList(Context context, ArrayList<String> recents) {
        writeList(context, KEY_RECENTS, recents);
    }

    /**
     * True only on the first call; nothing else marks the intro as seen.
     */
    public static boolean isFirstOpen(Context context) {
        // The default true covers a fresh install, where the key has never been written.
        boolean first = prefs(context).getBoolean(KEY_FIRST_OPEN, true);
        if (first) {
            prefs(context).edit().putBoolean(KEY_FIRST_OPEN, false).apply();
        }
        return first;
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    public static boolean isAdsRemoved(Context context) {
        return prefs(context).getBoolean(KEY_PREMIUM, false);
    }
}
