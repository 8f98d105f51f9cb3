package com.brilezo.cube.threadpool;

import com.brilezo.cube.util.LogUtil;

final class WorkerRunner extends Thread
{
  final WorkerThread owner;

  WorkerRunner(WorkerThread paramWorkerThread)
  {
    this.owner = paramWorkerThread;
  }

  public final void run()
  {
    while (!this.owner.quit)
    {
      PoolTask localPoolTask = this.owner.nextTask();
      // A null task comes from an empty wait or a quit. Both loop back to recheck quit.
      if ((localPoolTask == null) || (localPoolTask.handler == null))
        continue;
      // Tasks are run only when a TaskSource is set.
      if ((!this.owner.quit) && (this.owner.taskSource != null))
      {
        try
        {
          // While busy is 1, ThreadPool sends new tasks to the pending list instead of this
          // worker.
          this.owner.busy = ((byte)1);
          // after the posted task, keep draining tasks from the shared source
          do
          {
            try
            {
              localPoolTask.state = 2;
              localPoolTask.handler.handle(localPoolTask.request);
              // If the handler throws, state stays at 2.
              localPoolTask.state = 3;
            }
            catch (Throwable localThrowable)
            {
              localThrowable.printStackTrace();
              LogUtil.logError("DaemoThread run has a serious exc:");
              LogUtil.logError("DaemoThread run.name:" + localPoolTask.name);
              LogUtil.logThrowable(localThrowable);
            }
            if (this.owner.quit)
              break;
            localPoolTask = this.owner.taskSource.next();
          }
          while (localPoolTask != null);
        }
        catch (Exception localException)
        {
        }
      }
      this.owner.busy = ((byte)0);
      if (this.owner.quit)
        break;
      // A task that execute queued while this worker still looked busy is taken up now.
      TaskSource localTaskSource = this.owner.taskSource;
      PoolTask localPoolTask3 = (localTaskSource != null) ? localTaskSource.next() : null;
      if (localPoolTask3 != null)
        this.owner.postTask(localPoolTask3);
    }
    // Tasks posted but never run are discarded when the thread exits.
    if (this.owner.queue != null)
      this.owner.queue.clear();
  }
}
