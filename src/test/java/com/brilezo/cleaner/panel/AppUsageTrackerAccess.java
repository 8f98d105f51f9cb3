package com.brilezo.cleaner.panel;

import com.brilezo.c.cache.AppUsageTracker;

/** Fills the shortcut slots the way the panel's init does. */
final class AppUsageTrackerAccess {
    static void refresh() {
        AppUsageTracker.refreshAppList();
        AppUsageTracker.observerHelper.refresh();
    }
}
