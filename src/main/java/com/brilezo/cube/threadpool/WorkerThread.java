package com.brilezo.cube.threadpool;

import com.brilezo.cube.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class WorkerThread
{
  /**
   * Fair queue of capacity 10. offer refuses a task while it is full.
   */
  final BlockingQueue<PoolTask> queue = new ArrayBlockingQueue<PoolTask>(10, true);
  boolean quit = false;
  volatile byte busy = 0;
  private String threadName;
  private Thread thread;
  TaskSource taskSource;

  public WorkerThread()
  {
    this.thread = new WorkerRunner(this);
    // Names use the creation time in milliseconds, so workers made in the same millisecond share a
    // name.
    this.thread.setName("DaemonThread-" + System.currentTimeMillis());
    this.thread.setDaemon(true);
    this.thread.start();
    this.threadName = this.thread.getName();
  }

  public WorkerThread(TaskSource taskSource)
  {
    this();
    this.taskSource = taskSource;
  }

  /**
   * Returns at most one task. It returns null after an empty wait or once quit is set, and the
   * runner loops on null.
   */
  final PoolTask nextTask()
  {
    PoolTask result = null;
    synchronized (this.queue)
    {
      PoolTask task = null;
      try
      {
        if (!this.quit)
        {
          if (this.queue.size() != 0)
            task = this.queue.poll();
          // nothing queued: wait until a task is posted or the worker shuts down
          if (task == null)
            this.queue.wait();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        LogUtil.logError("DaemoThread has a serious Exception in nextRunner()");
        LogUtil.logThrowable(e);
      }
      if (!this.quit)
        result = task;
    }
    return result;
  }

  protected final boolean isIdle()
  {
    return this.busy == 0;
  }

  protected final boolean postTask(PoolTask task)
  {
    try
    {
      synchronized (this.queue)
      {
        // offer does not block, so a full queue never holds this monitor from the worker.
        if (!this.quit && this.queue.offer(task))
        {
          // Marks the task as posted, which keeps it out of ThreadPool eviction.
          task.state = 1;
          this.queue.notifyAll();
          return true;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      LogUtil.logError("DaemoThread has a serious Exception in postRunner()");
      LogUtil.logError("DaemoThread run.name:" + task.name);
      LogUtil.logThrowable(e);
    }
    // False once the worker has quit or its queue is full.
    return false;
  }

  protected final synchronized void shutdown()
  {
    this.taskSource = null;
    // quit is set before the wake-up so a waiting nextTask sees it and returns null.
    this.quit = true;
    synchronized (this.queue)
    {
      this.queue.notifyAll();
    }
    if (this.thread != null)
    {
      try
      {
        // Waits at most 100 ms, and the thread may still be finishing a task afterwards.
        this.thread.join(100L);
      }
      catch (InterruptedException e)
      {
      }
      this.thread = null;
    }
  }
}
