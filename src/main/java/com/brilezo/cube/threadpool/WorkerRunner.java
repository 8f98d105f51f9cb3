/*
 * Runs the loop of one worker thread. It blocks in nextTask until a task is posted, runs it, then
 * keeps taking tasks from the shared source until the source is empty or the worker quits. busy
 * stays 1 while it does this, so the pool does not post to it. Once idle, it checks the source
 * once more and posts any task it finds to its own queue.
 */
package com.brilezo.cube.threadpool;

import com.brilezo.cube.util.LogUtil;

final class WorkerRunner extends Thread
{
  final WorkerThread owner;

  WorkerRunner(WorkerThread owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    while (!this.owner.quit)
    {
      PoolTask task = this.owner.nextTask();
      // A wake-up with no task, or a task without a handler, goes back to check quit.
      if ((task == null) || (task.handler == null))
        continue;
      if ((!this.owner.quit) && (this.owner.taskSource != null))
      {
        try
        {
          this.owner.busy = 1;
          // after the posted task, keep draining tasks from the shared source
          do
          {
            try
            {
              task.state = 2;
              task.handler.handle(task.request);
              // A task that throws keeps state 2; the error is logged and draining continues.
              task.state = 3;
            }
            catch (Throwable t)
            {
              t.printStackTrace();
              LogUtil.logError("DaemoThread run has a serious exc:");
              LogUtil.logError("DaemoThread run.name:" + task.name);
              LogUtil.logThrowable(t);
            }
            if (this.owner.quit)
              break;
            task = this.owner.taskSource.next();
          }
          while (task != null);
        }
        catch (Exception e)
        {
        }
      }
      this.owner.busy = 0;
      if (this.owner.quit)
        break;
      // A task that execute queued while this worker still looked busy is taken up now.
      TaskSource source = this.owner.taskSource;
      PoolTask queued = (source != null) ? source.next() : null;
      if (queued != null)
        this.owner.postTask(queued);
    }
    if (this.owner.queue != null)
      this.owner.queue.clear();
  }
}
