/*
 * TaskCallback that starts a new thread running InitTask on each run.
 */
package com.brilezo.c.cache;

import com.brilezo.lock.task.TaskCallback;

final class ThreadStarter implements TaskCallback {
    //在新线程中加载数据
    @Override
    public final void run() {
        new Thread(new InitTask(this)).start();
    }

}
