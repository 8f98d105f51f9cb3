/*
 * Pairs a task with an optional callback and moves the task one state per step call. An idle task
 * turns ready once its start time passes, and a ready task executes once its fire time passes. An
 * ended or cancelled task deactivates the entry, so TaskQueue.removeFinished drops it.
 */
package com.brilezo.lock.task;

public final class TaskEntry 
{
    private Task task = null;
    private TaskCallback callback = null;
    private boolean active = true;

    /** 构造任务节点  */
    public TaskEntry(Task task, TaskCallback callback) 
    {
        this.task = task;
        this.callback = callback;
        this.active = true;
    }

    /**
     * 获取任务实体
     */
    public final Task getTask()
    {
        return task;
    }

    /**
     * @return 是否能删除
     */
    public final boolean isRemovable() {
        return !active;
    }

    /**
     * 任务的步骤处理
     */
    public final synchronized void step() 
    {
        // 未处理完则不能进入
        synchronized (task) 
        {
            // Locking on the task shares the monitor used by NamedTask's synchronized execute and
            // update.
            switch (task.getState())
            {
	            case 0: // 空闲
	                if (task.isStartDue() == true)
	                {
	                    // 设置状态为已准备好
	                    task.setState(1);
	                    
	                    // run invoked after task ready 
	                    if (callback != null)
	                    {
	                        callback.run();
	                    }
	                }
	                break;
	
	            case 1: // 已准备好
	                if ( task.isFireDue() == true)
	                {
	                    task.execute();
	                }
	                break;
	
	            case 2: // 结束
	            case 3: // 已取消
	                active = false;
	                // 执行结束时调用结束处理
	                if (2 == task.getState()) 
	                {
	                    task.finish();
	                }
	        }
        }
    }
}
