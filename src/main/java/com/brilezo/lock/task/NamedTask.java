/*
 * Concrete task whose execute ends the task on its last run, or else counts down repeats, returns
 * it to idle and schedules the next start one interval after the fire time, with the fire time 50
 * ms past it.
 */
package com.brilezo.lock.task;

public final class NamedTask extends Task 
{
	/** 构造器  */
	public NamedTask() { }

	/** 构造带名称的任务  */
	public NamedTask(String name)
	{
		super(name);
	}

	/**
	 * 任务执行体
	 */
	public final synchronized void execute() 
	{
		int repeatCount = getRepeatCount();

		// 未标记完成且是最后一次执行
		if (!isDone() && repeatCount <= 1) 
		{
			setRepeatCount(0);
			setState(2); // 结束
		}
		else
		{
			// 循环任务，执行次数减1
			if (!isDone() && repeatCount > 0)
			{
				setRepeatCount(--repeatCount);
			}

			// 设置任务状态为空闲
			setState(0);

			// 下次执行间隔：偏移值加执行间隔
			long successiveInterval = getOffset() + getInterval();
			if (successiveInterval <= 0)
			{
				setState(2); // 结束
				return;
			}
			// 设置任务下次执行时间
			if (getFireTime() < System.currentTimeMillis())
			{
				setFireTime(System.currentTimeMillis());
			}
			setInterval(successiveInterval);
			// With offset 0, interval 2000 and a past fire time reset to now T, the start becomes
			// T+2000 and update puts the fire time at T+2050.
			setStartTime(successiveInterval + getFireTime());
			update();
		}
	}

	/**
	 *  将触发时间设为开始时间后 50 毫秒，并累加计数
	 */
	public final synchronized void update()
	{
		setFireTime(getStartTime() + 50);

		if (count < 0)
		{
			count = 0;
		}
		count++;
	}

	/**
	 * 任务结束处理
	 */
	public final void finish() 
	{
		setState(3); // 已取消
	}
}
