/*
 * Tracks app usage by sampling the running tasks: startObserving schedules one immediate load and
 * an observe task that repeats every 10 seconds. Each pass of loadRecentTasks rebuilds recentList
 * from the running tasks and tops it up to four with favourites and launcher apps. When the front
 * app changes, endCurrentApp closes the previous stretch: it adds one open, stores the duration in
 * APP_LOG and re-ranks appList. The records map, guarded by its own lock, is what refreshUsage
 * sorts into appList; loadData fills it from the stored logs once per process.
 */
package com.brilezo.c.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.brilezo.app.AppState;
import com.brilezo.cube.db2.FavoriteDao;
import com.brilezo.cube.db2.LogDao;
import com.brilezo.cube.model.FavoriteItem;
import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;

/**
 * Watches which app is in front and for how long, keeps the usage in APP_LOG, and gives the
 * recently used and the most used apps to the shortcut slots.
 */
public final class AppUsageTracker {
    /**
     * Upper bound on the tasks asked of getRunningTasks in each pass.
     */
    private static final int MAX_TASKS = 16;
    /**
     * Used as both the first delay and the repeat interval of the observe task.
     */
    private static final int OBSERVE_SECONDS = 10;

    /** Most used apps first (ItemComparator). */
    public static final List<UsageRecord> appList = new ArrayList<UsageRecord>();
    /** Recently used apps, most recent first. */
    public static final List<UsageRecord> recentList = new ArrayList<UsageRecord>();
    /** The four shortcut slots. */
    public static final PageSlots slots = new PageSlots();

    /**
     * Usage per package name. This is the one copy that endCurrentApp updates and refreshUsage
     * ranks, and every access takes its lock.
     */
    private static final Map<String, UsageRecord> records = new HashMap<String, UsageRecord>();
    /** Read from APP_FAVORITE on the first load and again after the reload broadcast. */
    private static List<FavoriteItem> favorites;
    /**
     * Stops APP_LOG from being read again, which would overwrite counts updated since the first
     * load.
     */
    private static boolean logsLoaded;
    /**
     * Package that was in front at the last pass, or null. Together with currentStart it marks the
     * stretch being timed.
     */
    private static String currentPackage;
    private static long currentStart;

    /** Loads the stored usage once, then the recent tasks, and refreshes the slots. */
    public static void loadData() {
        synchronized (records) {
            // The flag is set inside the lock, so two concurrent callers load the logs only once.
            if (!logsLoaded) {
                logsLoaded = true;
                List<UsageRecord> logs = new ArrayList<UsageRecord>();
                LogDao.loadLogs(logs);
                for (UsageRecord record : logs) {
                    records.put(record.getPackageName(), record);
                }
            }
        }
        // Runs outside the records lock. It ends by re-ranking appList, so the slot refresh below
        // sees current lists.
        loadRecentTasks();
        slots.refresh();
    }

    public static void refreshAppList() {
        loadData();
    }

    /** Ranks the known usage into appList, leaving out this app. */
    public static void refreshUsage() {
        // The own package is left out, so the app never ranks itself.
        String own = AppState.appContext.getPackageName();
        // Sorting happens on a copy outside both locks, which keeps the records lock short.
        // appList is only replaced whole, under its own lock.
        List<UsageRecord> ranked = new ArrayList<UsageRecord>();
        synchronized (records) {
            for (UsageRecord record : records.values()) {
                if (!own.equals(record.getPackageName())) {
                    ranked.add(record);
                }
            }
        }
        Collections.sort(ranked, new ItemComparator());
        synchronized (appList) {
            appList.clear();
            appList.addAll(ranked);
        }
    }

    /**
     * Reads the running tasks: the recent launcher apps, topped up to four with the favourites and
     * then other launcher apps, and the app in front.
     */
    public static void loadRecentTasks() {
        Context context = AppState.appContext;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        String own = context.getPackageName();
        // Tasks come most recent first, so index 0 is taken as the app in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(MAX_TASKS);
        List<UsageRecord> recent = new ArrayList<UsageRecord>();
        // The app in front, when it is a launcher app other than this one.
        String front = null;
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            ComponentName top = tasks.get(i).topActivity;
            if (top == null) {
                continue;
            }
            // A package without a launch intent gives null and is skipped, as are this app and
            // packages already added, so the list holds each package once.
            UsageRecord record = launcherRecord(pm, top.getPackageName());
            if (record != null && !own.equals(record.getPackageName())
                    && !containsApp(record, recent)) {
                recent.add(record);
                // Only a qualifying app at index 0 sets front. If the top task doesn't qualify,
                // front stays null even when later tasks do.
                if (i == 0) {
                    front = record.getPackageName();
                }
            }
        }
        synchronized (recentList) {
            recentList.clear();
            recentList.addAll(recent);
        }
        // Favourites are read on the first pass and again only after the reload flag, which is
        // cleared before the read.
        if (favorites == null || RecentApps.reloadRequested) {
            RecentApps.reloadRequested = false;
            favorites = FavoriteDao.loadFavorites();
        }
        // The top-up stops at four entries: with three recent apps, only the first favourite not
        // already listed is added.
        for (int i = 0; i < favorites.size() && recentList.size() < 4; i++) {
            UsageRecord record = launcherRecord(pm, favorites.get(i).getPkgName());
            if (record != null && !containsApp(record, recentList)) {
                synchronized (recentList) {
                    recentList.add(record);
                }
            }
        }
        // For example, two recent apps plus one favourite leave one place for loadLauncherApps.
        if (recentList.size() < 4) {
            loadLauncherApps(4 - recentList.size());
        }
        // A changed or missing front app ends the timed stretch. An unchanged front keeps its
        // start time, so its duration keeps growing across passes.
        if (front == null || !front.equals(currentPackage)) {
            endCurrentApp();
            if (front != null) {
                currentPackage = front;
                // The new stretch starts at the pass that sees it, so time in front before this
                // sample is not counted.
                currentStart = System.currentTimeMillis();
            }
        }
        // Always re-ranks, even when the front app didn't change.
        refreshUsage();
    }

    /** Adds up to count launcher apps that the recent list doesn't hold yet. */
    public static void loadLauncherApps(int count) {
        Context context = AppState.appContext;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        // count drops by one per added app, and the loop stops at zero or at the end of the
        // launcher list.
        for (int i = 0; apps != null && i < apps.size() && count > 0; i++) {
            String pkg = apps.get(i).activityInfo.packageName;
            // Skips this app and any package recentList already holds.
            if (pkg.equals(context.getPackageName()) || findByPackage(pkg, recentList) != null) {
                continue;
            }
            UsageRecord record = new UsageRecord();
            record.setPkgName(pkg);
            record.setClsName(apps.get(i).activityInfo.name);
            record.setLabelName(String.valueOf(apps.get(i).loadLabel(pm)));
            synchronized (recentList) {
                recentList.add(record);
            }
            count--;
        }
    }

    public static boolean containsApp(UsageRecord record, List<UsageRecord> list) {
        return findByPackage(record.getPackageName(), list) != null;
    }

    public static UsageRecord findByPackage(String pkg, List<UsageRecord> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPackageName().equals(pkg)) {
                return list.get(i);
            }
        }
        return null;
    }

    /** Loads the usage now and then looks at the running tasks every few seconds. */
    public static void startObserving() {
        TaskManager manager = TaskManager.getInstance();
        // Each task is looked up by name first, so repeated calls don't schedule duplicates.
        if (manager.findTask("app_usage_load") == null) {
            Task load = new NamedTask("app_usage_load");
            // A zero delay means the first load doesn't wait for the observe interval.
            load.startAfterSeconds(0);
            manager.addTask(load, new ThreadStarter());
        }
        if (manager.findTask("app_usage_observe") == null) {
            Task observe = new NamedTask("app_usage_observe");
            observe.markDone();
            observe.setIntervalSeconds(OBSERVE_SECONDS);
            observe.startAfterSeconds(OBSERVE_SECONDS);
            manager.addTask(observe, new AppObserverCallback());
        }
    }

    /** Ends the use of the app in front: one more open and its duration, into APP_LOG. */
    public static void endCurrentApp() {
        // The field is copied and cleared before the lookup, so a second call for the same stretch
        // returns at once.
        String pkg = currentPackage;
        if (pkg == null) {
            return;
        }
        currentPackage = null;
        long now = System.currentTimeMillis();
        UsageRecord record;
        synchronized (records) {
            record = records.get(pkg);
            // A package first seen here gets a new record from its launch intent. One without a
            // launch intent is dropped and nothing is saved.
            if (record == null) {
                record = launcherRecord(AppState.appContext.getPackageManager(), pkg);
                if (record == null) {
                    return;
                }
                records.put(pkg, record);
            }
            // One stretch counts as one open. The stay time is replaced by this stretch alone, not
            // added: a start at 1000 and an end at 61000 give 60000 ms.
            record.setOpenNum(record.getOpenNum() + 1);
            record.setStayTime(now - currentStart);
            record.setLastUsedTime(now);
        }
        // Saved outside the lock. record is the shared instance that stays in the map.
        LogDao.saveLog(record);
        refreshUsage();
    }

    private static UsageRecord launcherRecord(PackageManager pm, String pkg) {
        // A null intent or component means no launchable entry, and the null return lets callers
        // skip the package.
        Intent launch = pm.getLaunchIntentForPackage(pkg);
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        UsageRecord record = new UsageRecord();
        record.setPkgName(pkg);
        record.setClsName(launch.getComponent().getClassName());
        try {
            record.setLabelName(String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0))));
        } catch (PackageManager.NameNotFoundException e) {
            record.setLabelName(pkg);
        }
        return record;
    }
}
