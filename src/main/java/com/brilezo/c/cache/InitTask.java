/*
 * Runnable that loads AppUsageTracker data on the thread running it.
 */
package com.brilezo.c.cache;

final class InitTask implements Runnable {

    final ThreadStarter owner;

    InitTask(ThreadStarter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AppUsageTracker.loadData();
    }
}
