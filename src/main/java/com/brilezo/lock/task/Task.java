/*
 * Holds the shared scheduling state of a task: a numeric state, start and fire times in epoch
 * milliseconds, an interval, an offset and a repeat count. Subclasses define execute, update and
 * finish, while TaskEntry moves the state forward by comparing the times with the clock through
 * isStartDue and isFireDue.
 */
package com.brilezo.lock.task;

import android.text.format.Time;

/**
 * 定时任务类声明
 */
public abstract class Task 
{
    /**
     * State codes used by TaskEntry: 0 idle, 1 ready, 2 ended, 3 cancelled.
     */
    private int state = 0;     // 任务状态
    private long interval;     // 间隔时间
    private long startTime;    // 开始时间
    /**
     * The default 1 means a single run, because NamedTask ends the task once this is 1 or less.
     */
    private int repeatCount = 1;   // 执行次数
    private long fireTime;         // 触发时间
    /**
     * Incremented by NamedTask.update each time it sets the fire time, and reset to 0 first if
     * negative.
     */
    protected int count = 0;
    private long offset = 0;
    /**
     * Package-private so TaskQueue.findTask can match it directly.
     */
    String name = "";

    private boolean done = false;  // 完成标志
    private boolean ignoreDst = false; // 计算开始时间时是否忽略夏令时
    protected Time time = new Time();

    public Task()
    {
        this.state = 0;
    }

    public Task(String name)
    {
        this();
        this.name = name;
    }

    /** 获取任务当前状态  */
    public final int getState()
    {
        return state;
    }

    /** 设置任务当前状态  */
    public final void setState(int state)
    {
        this.state = state;
    }

    /** 设置任务执行间隔  */
    public final void setInterval(long interval)
    {
        this.interval = interval;
    }

    /** 获取任务执行间隔  */
    public final long getInterval()
    {
        return interval;
    }

    /** 设置任务循环次数  */
    public final void setRepeatCount(int repeatCount)
    {
        this.repeatCount = repeatCount;
    }

    /** 设置任务开始时间 */
    public final void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    /** 返回任务开始时间 */
    public final long getStartTime()
    {
        return startTime;
    }

    /** 设置任务间隔 （单位：秒） */
    public final void setIntervalSeconds(int intervalSeconds)
    {
        // The product is taken in int before widening, so values above 2147483 seconds wrap.
        interval = intervalSeconds * 1000;
    }

    /** 设置任务触发时间  */
    public final void setFireTime(long fireTime)
    {
        this.fireTime = fireTime;
    }

    /** 获取任务触发时间  */
    public final long getFireTime()
    {
        return fireTime;
    }

    /**
     * 任务在指定的秒数过后开始执行
     * @param afterSeconds 不少于该秒数后开始
     */
    public final void startAfterSeconds(int afterSeconds)
    {
    	time.setToNow();
    	// With ignoreDst true, toMillis disregards the daylight-saving flag of the current time,
    	// and afterSeconds * 1000 is also an int product.
    	startTime = time.toMillis(ignoreDst) + afterSeconds * 1000;
    }

    /**
     * @return 返回任务的偏移值  
     */
    public final long getOffset()
    {
        return offset;
    }

    /**
     * @return 返回任务循环次数
     */
    public final int getRepeatCount()
    {
        return repeatCount;
    }

    /**
     * 任务执行体
     */
    public abstract void execute();
    
    /**
     * 更新任务触发时间
     */
    public abstract void update();
    
    /**
     * 任务结束处理
     */
    public abstract void finish();
    
    
    /**
     * @return 是否能开始任务
     */
    public final boolean isStartDue()
    {
        return System.currentTimeMillis() >= startTime;
    }

    /**
     * @return 是否触发任务执行体
     */
    public final boolean isFireDue()
    {
        return System.currentTimeMillis() >= fireTime;
    }

    /** @return 是否执行完毕 */
    public final boolean isDone()
    {
        return done;
    }
    
    /** 任务执行完毕标记  */
    public final void markDone()
    {
        done = true;
    }

    /** 计算开始时间时忽略夏令时 */
    public final void markPersistent()
    {
        ignoreDst = true;
    }

    /** 设置任务间隔为一天 */
    public final void setIntervalDay() 
    {
        // 86400 * 1000 = 86,400,000 ms, which fits in an int.
        this.interval = 86400*1000;
    }
}
