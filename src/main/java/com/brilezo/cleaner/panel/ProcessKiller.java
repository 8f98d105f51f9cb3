/*
 * Runs on a separate thread started by CleanerItem when its button is released. It kills the
 * packages of background processes and reports memory use back through the TrafficCallback
 * methods. Each callback stores a used-memory percentage in owner.targetPercent and sets up a
 * five-step count that CleanerItem.update plays out on the render thread. onFinish also switches
 * the fan from accelerating to decelerating, which lets update end the run. The owner's fields are
 * written from this thread and read on the render thread.
 */
package com.brilezo.cleaner.panel;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.brilezo.app.AppState;
import com.brilezo.cube.util.MemoryUtil;
import com.brilezo.cube.util.TrafficCallback;
import com.telmerex.statistics.TelmerexAgent;

import java.util.List;

/**
 * Updates the rendering state of the object and kills processes.
 */
final class ProcessKiller implements TrafficCallback, Runnable {
    /**
     * Whether we have started.
     */
    boolean started;
    /**
     * Item that this runnable belongs to.
     */
    final CleanerItem owner;

    /**
     * Creates a runnable.
     *
     * @param owner item that this runnable belongs to.
     */
    ProcessKiller(CleanerItem owner) {
        this.owner = owner;
    }

    /**
     * Calculates next step delta.
     */
    private void prepareStep() {
        // Splits the gap into five equal steps. With displayPercent 72 and targetPercent 60, the
        // step is -2.4 and the display goes 69.6, 67.2, 64.8, 62.4 and then is set to exactly 60.
        // Equal values leave the counting state untouched.
        if (owner.targetPercent != owner.displayPercent) {
            owner.stepsLeft = 5;
            owner.percentStep = (owner.targetPercent - owner.displayPercent) / owner.stepsLeft;
            owner.counting = true;
        }
    }

    @Override
    public final void onStart(long total, long available) {
        // Used memory as an integer percentage computed with long arithmetic. For example, total
        // 4000 and available 1000 gives 3000*100/4000 = 75. A zero total throws
        // ArithmeticException, which run catches.
        owner.targetPercent = (int) ((total - available) * 100 / total);
        prepareStep();
    }

    @Override
    public final void onFinish(long total, long available) {
        owner.targetPercent = (int) ((total - available) * 100 / total);
        prepareStep();

        // Set after the final count is prepared; CleanerItem.update then advances the slow-down
        // clip until its last frame ends the run.
        owner.accelerating = false;
        owner.decelerating = true;
        owner.deceleration = 0.0f;
    }

    @Override
    public final void onProgress(long total, long available) {
        // Called after each kill, so the percentage on screen tracks memory as it is freed.
        owner.targetPercent = (int) ((total - available) * 100 / total);
        prepareStep();
    }

    @Override
    public final void run() {
        started = true;
        TelmerexAgent.getInstance().onEvent("F2");

        // cleaning stays true for the whole scan and is reset after the catch, so an exception
        // also clears it.
        AppState.cleaning = true;

        Context context = AppState.appContext;
        try {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
            String pkgName = context.getPackageName();
            String secondPkgName = null;
            // Only the top two tasks are read; the base activity's package of the second task is
            // spared from killing.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(2);

            // With a single task, secondPkgName stays null, and pkg.equals(null) is false, so no
            // extra package is spared.
            if (tasks.size() > 1) {
                ComponentName componentName = tasks.get(1).baseActivity;
                secondPkgName = componentName.getPackageName();
            }
            // When the list is null, no callbacks run and the owner's flags stay as they were set
            // on press.
            if (apps != null) {
                long total = MemoryUtil.getTotalMemory();
                long available = MemoryUtil.getAvailableMemory(context);
                onStart(total, available);

                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : apps) {
                    int pid = runningAppProcessInfo.pid;
                    String[] pkgList = runningAppProcessInfo.pkgList;
                    android.os.Debug.MemoryInfo[] memInfoArr = manager.getProcessMemoryInfo(new int[]{pid});
                    memInfoArr[0].getTotalPrivateDirty();
                    // Processes with importance below 300 are skipped entirely.
                    if (runningAppProcessInfo.importance >= 300/* 后台进程 */) {
                        for (int j = 0; j < pkgList.length; j++) {
                            String pkg = pkgList[j];
                            // This app's own package, the second task's package and the packages
                            // with the two listed prefixes are never killed.
                            if (!pkgName.equals(pkg) && !pkg.equals(secondPkgName)) {
                                if (!pkg.startsWith("com.brilezo.lock")) {
                                    if (!pkg.startsWith("com.telmerex.flocker")) {
                                        // The per-package catch lets one failed kill leave the
                                        // rest of the scan running.
                                        try {
                                            manager.killBackgroundProcesses(pkgList[j]);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        available = MemoryUtil.getAvailableMemory(context);
                                        onProgress(total, available);
                                    }
                                }
                            }
                        }
                    }
                }
                // Available memory is read again after the whole scan for the final report.
                available = MemoryUtil.getAvailableMemory(context);
                onFinish(total, available);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppState.cleaning = false;
    }
}
