/*
 * Task callback that starts a new thread for a RefillTask on each run, so the task loop's own
 * thread is not held.
 */
package com.brilezo.c.cache;

import com.brilezo.lock.task.TaskCallback;

final class AppObserverCallback implements TaskCallback {
    //在新线程中刷新最近任务
    @Override
    public final void run() {
        new Thread(new RefillTask(this)).start();
    }
}
