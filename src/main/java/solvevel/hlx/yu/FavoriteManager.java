/*
 * Stores the favorite video URLs as one string set in SharedPreferences, shared across the app
 * through a lazily created singleton. Each add, remove or lookup reads the stored set fresh, and
 * each change is written back at once.
 */
package solvevel.hlx.yu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class FavoriteManager {
    private static final String PREF_NAME = "favorites";
    private static final String KEY_FAVORITE_VIDEOS = "favorite_videos";

    private SharedPreferences preferences;
    private static FavoriteManager instance;

    private FavoriteManager(Context context) {
        // The singleton keeps the application context, so it does not hold on to the first
        // caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static FavoriteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager(context);
                }
            }
        }
        return instance;
    }

    public void addFavorite(String videoUrl) {
        Set<String> favorites = getFavorites();
        favorites.add(videoUrl);
        saveFavorites(favorites);
    }

    public void removeFavorite(String videoUrl) {
        Set<String> favorites = getFavorites();
        favorites.remove(videoUrl);
        saveFavorites(favorites);
    }

    public boolean isFavorite(String videoUrl) {
        Set<String> favorites = getFavorites();
        return favorites.contains(videoUrl);
    }

    public Set<String> getFavorites() {
        // The set returned by getStringSet must not be modified, so a copy is returned. An unset
        // key gives an empty set, order is not kept and duplicates collapse.
        Set<String> favorites = preferences.getStringSet(KEY_FAVORITE_VIDEOS, new HashSet<>());
        return new HashSet<>(favorites);
    }

    private void saveFavorites(Set<String> favorites) {
        // commit writes to storage before it returns.
        preferences.edit().putStringSet(KEY_FAVORITE_VIDEOS, new HashSet<>(favorites)).commit();
    }
}
