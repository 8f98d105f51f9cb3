/*
 * Keeps the favourites in memory, capped at four. load replaces them from APP_FAVORITE, add and
 * remove edit them under the class lock, and saveAsync writes a snapshot back on a new thread.
 * AppUsageTracker reads and clears reloadRequested to decide when to reread the favourites.
 */
package com.brilezo.c.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.brilezo.cube.db2.FavoriteDao;
import com.brilezo.cube.model.FavoriteItem;

/**
 * The favourite apps, at most four, kept in APP_FAVORITE.
 */
public final class RecentApps {
    /**
     * The cap that add enforces through isFull.
     */
    private static final int MAX = 4;

    public static final List<FavoriteItem> favorites = new ArrayList<FavoriteItem>(MAX);
    /** False until the favourites screen has read the favourites. */
    public static boolean initialized;
    /** Set by the reload broadcast: the cube's shortcut face reads the favourites anew. */
    public static boolean reloadRequested;

    /**
     * Replaces the list instead of merging, so edits not yet saved are lost.
     */
    public static synchronized void load() {
        favorites.clear();
        favorites.addAll(FavoriteDao.loadFavorites());
        initialized = true;
    }

    public static synchronized boolean add(FavoriteItem item) {
        // A full list, or a package already present, gives false and the item is not added.
        if (isFull() || containsApp(item, favorites)) {
            return false;
        }
        return favorites.add(item);
    }

    public static synchronized boolean remove(FavoriteItem item) {
        // Matches by package name, not identity, so any item with the same package removes the
        // stored one.
        int i = indexOf(item.getPkgName(), favorites);
        if (i < 0) {
            return false;
        }
        favorites.remove(i);
        return true;
    }

    public static boolean isFull() {
        return favorites.size() >= MAX;
    }

    /** Keeps the favourites in the order they were added. */
    public static void notifyChanged() {
        sortByTime();
    }

    /** Writes the favourites to APP_FAVORITE on a worker thread. */
    public static void saveAsync() {
        // The snapshot is taken under the same class lock as the edits, so the thread writes a
        // consistent list even if more edits follow.
        final List<FavoriteItem> items;
        synchronized (RecentApps.class) {
            items = new ArrayList<FavoriteItem>(favorites);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                save(items);
            }
        }).start();
    }

    static void save(List<FavoriteItem> items) {
        // Writes take the class lock, so overlapping saveAsync calls don't interleave and an edit
        // waits for a running write.
        synchronized (RecentApps.class) {
            FavoriteDao.saveFavorites(items);
        }
    }

    public static synchronized void sortByTime() {
        Collections.sort(favorites, new Comparator<FavoriteItem>() {
            @Override
            public int compare(FavoriteItem a, FavoriteItem b) {
                // Ascending by getTime, oldest first. Equal times keep their order because
                // Collections.sort is stable.
                return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
    }

    public static boolean containsApp(FavoriteItem item, List<FavoriteItem> list) {
        return indexOf(item.getPkgName(), list) >= 0;
    }

    public static boolean containsPackage(String pkg) {
        return indexOf(pkg, favorites) >= 0;
    }

    private static int indexOf(String pkg, List<FavoriteItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPkgName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }
}
