package com.brilezo.cube.threadpool;

import java.util.ArrayList;

public final class ThreadPool
  implements TaskSource
{
  private int maxPending = 12;
  private ArrayList<PoolTask> pending;
  private ArrayList<WorkerThread> workers;

  public ThreadPool()
  {
    // Two workers and a negative limit, so the pending list is unbounded.
    this(2, -1);
  }

  public ThreadPool(int paramInt)
  {
    // Pending tasks are limited to 12.
    this(paramInt, 12);
  }

  private ThreadPool(int paramInt1, int paramInt2)
  {
    this.maxPending = paramInt2;
    // a bounded pending list keeps at least three tasks; a negative limit leaves it unbounded
    if ((this.maxPending < 3) && (this.maxPending >= 0))
      this.maxPending = 3;
    // Initial capacities are twice the worker count and twice the pending limit.
    this.workers = new ArrayList(paramInt1 << 1);
    if (this.maxPending > 0)
      this.pending = new ArrayList(this.maxPending << 1);
    else
      this.pending = new ArrayList();
    addWorkers(paramInt1);
  }

  private void addWorkers(int paramInt)
  {
    for (int i = 0; i < paramInt; i++)
      this.workers.add(new WorkerThread(this));
  }

  /**
   * Runs a plain Runnable as a task.
   */
  public final PoolTask addTask(final Runnable paramRunnable)
  {
    return execute(null, new TaskHandler()
    {
      public void handle(TaskRequest paramTaskRequest)
      {
        paramRunnable.run();
      }
    });
  }

  public final PoolTask execute(TaskRequest paramTaskRequest, TaskHandler paramTaskHandler)
  {
    PoolTask localPoolTask;
    try
    {
      localPoolTask = new PoolTask();
      localPoolTask.handler = paramTaskHandler;
      localPoolTask.request = paramTaskRequest;
      localPoolTask.name = null;
      synchronized (this.pending)
      {
        int j = this.workers.size();
        for (int k = 0; k < j; k++)
        {
          WorkerThread localWorkerThread = (WorkerThread)this.workers.get(k);
          // An idle worker gets the task directly. Otherwise it waits in pending until a busy
          // worker drains it through next().
          if (localWorkerThread.isIdle() && localWorkerThread.postTask(localPoolTask))
          {
            return localPoolTask;
          }
        }
      }
      // no idle worker: queue the task, dropping tasks not yet started once the limit is reached
      synchronized (this.pending)
      {
        // Eviction removes every entry in state 0 or 3. With a limit of 12 and 12 unposted tasks
        // queued, all 12 are dropped and the list holds only the new one.
        if ((this.maxPending > 0) && (this.pending.size() >= this.maxPending))
        {
          ArrayList<PoolTask> localArrayList = new ArrayList<PoolTask>();
          for (PoolTask localPoolTask2 : this.pending)
          {
            if ((localPoolTask2.state != 1) && (localPoolTask2.state != 2))
              localArrayList.add(localPoolTask2);
          }
          if (localArrayList.size() > 0)
            this.pending.removeAll(localArrayList);
        }
        this.pending.add(localPoolTask);
        // A worker that turned idle since the check above takes the oldest pending task.
        for (WorkerThread localWorkerThread : this.workers)
        {
          if (localWorkerThread.isIdle() && (this.pending.size() > 0) && localWorkerThread.postTask(this.pending.get(0)))
            this.pending.remove(0);
        }
      }
    }
    catch (Exception localException)
    {
      // Any failure returns null, including calls after shutdown has set pending to null.
      localPoolTask = null;
    }
    return localPoolTask;
  }

  public final ArrayList<PoolTask> getPendingTasks()
  {
    // This returns the live list, so callers should lock on it as execute does.
    return this.pending;
  }

  public final PoolTask next()
  {
    // Null is also returned after shutdown, which ends a worker's draining loop. The list is
    // locked as execute locks it.
    ArrayList<PoolTask> localArrayList = this.pending;
    if (localArrayList != null)
      synchronized (localArrayList)
      {
        if (localArrayList.size() > 0)
          return (PoolTask)localArrayList.remove(0);
      }
    return null;
  }

  public final void shutdown()
  {
    synchronized (this.pending)
    {
      this.pending.clear();
    }
    this.pending = null;
    synchronized (this.workers)
    {
      for (int i = 0; i < this.workers.size(); i++)
      {
        try
        {
          ((WorkerThread)this.workers.get(i)).shutdown();
        }
        catch (Exception localException)
        {
        }
      }
      this.workers.clear();
    }
    this.workers = null;
  }
}
