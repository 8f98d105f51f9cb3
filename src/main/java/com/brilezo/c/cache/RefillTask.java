/*
 * Background refresh of AppUsageTracker: reloads recent tasks, and only when appList is then empty
 * fills it from stored logs, removes the record for this app's own package, and loads launcher
 * apps to bring recentList up to four. Any exception is swallowed.
 */
package com.brilezo.c.cache;

import com.brilezo.app.AppState;
import com.brilezo.cube.db2.LogDao;

//后台刷新任务
final class RefillTask implements Runnable {

    final AppObserverCallback owner;

    RefillTask(AppObserverCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            //获取所有最近任务
            AppUsageTracker.loadRecentTasks();
            if (AppUsageTracker.appList.size() == 0) {
                //列表为空时从日志加载
                LogDao.loadLogs( AppUsageTracker.appList);
                //去掉本应用自身
                UsageRecord record =  AppUsageTracker.findByPackage(AppState.appContext.getPackageName(),
                        AppUsageTracker.appList);
                if (record != null) {
                    AppUsageTracker.appList.remove(record);
                }

                //最近列表不足四个时 补充加载
                if ( AppUsageTracker.recentList.size() < 4) {
                    // For example, one recent entry asks for three more.
                    AppUsageTracker.loadLauncherApps(4 -  AppUsageTracker.recentList.size());
                }
            }
        } catch (Exception e) {
        }
    }
}
