/*
 * Runs one TaskManager pass every 2000 ms on its own thread until stop clears the flag; a failing
 * pass or an interrupted sleep is printed and the loop goes on.
 */
package com.brilezo.lock.task;

public final class TaskLoop implements Runnable
{
	private volatile boolean running = false;
	private int interval;

	/**
	 * 启动循环
	 * @note 请勿递多次递归调用
	 */
	public final void start()
	{
		interval = 2000;
		if (running == false)
		{
			running = true;
			new Thread(this).start();
		}
	}

	/**
	 * 停止循环
	 */
	public final void stop()
	{
		// The loop exits only after its current pass and sleep.
		running = false;
	}

	/**
	 * 重载启动
	 */
	public final void run()
	{
		running = true;
		while (running == true)
		{
			try
			{
				TaskManager.getInstance().runTasks();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
