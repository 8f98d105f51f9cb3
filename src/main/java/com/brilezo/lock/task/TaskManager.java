/*
 * Single shared manager that owns the task queue; add, find, run and cancel synchronize on it, so
 * a pass and a queue change never interleave. runTasks steps every entry in order, then removes
 * the deactivated ones.
 */
package com.brilezo.lock.task;

import com.brilezo.app.AppState;

/**
 * 任务管理器类
 */
 public final class TaskManager
{
    private static TaskManager instance; // 单键
    private TaskQueue queue = new TaskQueue(); // 任务队列

    /**
     * 单键管理器
     */
    public static TaskManager getInstance()
    {
		if (instance == null)
		{
			instance = new TaskManager();
		}
		return instance;
    }

	/**
	 * 根据名称查找任务
	 */
	public final synchronized Task findTask(String name)
	{
		return queue.findTask(name);
	}

    /**
     * 添加任务
     * @param task 任务
     */
    public final synchronized void addTask(Task task, TaskCallback callback)
    {
        TaskEntry entry = new TaskEntry(task, callback);
        // update runs before queuing, so the fire time already trails the start time when the
        // first step checks it.
        entry.getTask().update();
        // 添加任务
        queue.add(entry);
    }

	/**
	 * 运行自定义任务
	 */
	public final synchronized void runTasks()
	{
        try
        {
            // 任务执行
            queue.resetCursor();
            while (queue.hasNext())
            {
                // 执行步骤
                queue.next().step();
            }
            // Removal waits until the pass ends so the cursor indices stay valid while stepping.
            queue.removeFinished();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 取消所有任务并停止任务循环
     */
    public final void shutdown()
    {
        cancelAll();
        AppState.taskLoop.stop();
    }

    /**
     * 取消所有任务
     */
    public final synchronized void cancelAll()
    {
        try
        {
            queue.resetCursor();
            while (queue.hasNext())
            {
                TaskEntry entry = queue.next();
                // finish marks a NamedTask cancelled, but its entry turns removable only when a
                // later step sees that state, so it leaves the queue on a following runTasks pass.
                entry.getTask().finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            queue.removeFinished();
        }
    }

}
