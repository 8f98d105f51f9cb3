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

  public ThreadPool(int workerCount)
  {
    // Pending tasks are limited to 12.
    this(workerCount, 12);
  }

  private ThreadPool(int workerCount, int maxPending)
  {
    this.maxPending = maxPending;
    // a bounded pending list keeps at least three tasks; a negative limit leaves it unbounded
    if ((this.maxPending < 3) && (this.maxPending >= 0))
      this.maxPending = 3;
    // Initial capacities are twice the worker count and twice the pending limit.
    this.workers = new ArrayList<WorkerThread>(workerCount << 1);
    if (this.maxPending > 0)
      this.pending = new ArrayList<PoolTask>(this.maxPending << 1);
    else
      this.pending = new ArrayList<PoolTask>();
    addWorkers(workerCount);
  }

  private void addWorkers(int count)
  {
    for (int i = 0; i < count; i++)
      this.workers.add(new WorkerThread(this));
  }

  /**
   * Runs a plain Runnable as a task.
   */
  public final PoolTask addTask(final Runnable runnable)
  {
    return execute(null, new TaskHandler()
    {
      public void handle(TaskRequest request)
      {
        runnable.run();
      }
    });
  }

  public final PoolTask execute(TaskRequest request, TaskHandler handler)
  {
    PoolTask task;
    try
    {
      task = new PoolTask();
      task.handler = handler;
      task.request = request;
      task.name = null;
      synchronized (this.pending)
      {
        int count = this.workers.size();
        for (int i = 0; i < count; i++)
        {
          WorkerThread worker = this.workers.get(i);
          // An idle worker gets the task directly. Otherwise it waits in pending until a busy
          // worker drains it through next().
          if (worker.isIdle() && worker.postTask(task))
          {
            return task;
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
          ArrayList<PoolTask> dropped = new ArrayList<PoolTask>();
          for (PoolTask queued : this.pending)
          {
            if ((queued.state != 1) && (queued.state != 2))
              dropped.add(queued);
          }
          if (dropped.size() > 0)
            this.pending.removeAll(dropped);
        }
        this.pending.add(task);
        // A worker that turned idle since the check above takes the oldest pending task.
        for (WorkerThread worker : this.workers)
        {
          if (worker.isIdle() && (this.pending.size() > 0) && worker.postTask(this.pending.get(0)))
            this.pending.remove(0);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure returns null, including calls after shutdown has set pending to null.
      task = null;
    }
    return task;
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
    ArrayList<PoolTask> pending = this.pending;
    if (pending != null)
      synchronized (pending)
      {
        if (pending.size() > 0)
          return pending.remove(0);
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
          this.workers.get(i).shutdown();
        }
        catch (Exception e)
        {
        }
      }
      this.workers.clear();
    }
    this.workers = null;
  }
}
