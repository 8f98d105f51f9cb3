/*
 * Hook that TaskEntry.step runs when its task turns from idle to ready.
 */
package com.brilezo.lock.task;

public interface TaskCallback
{

	public abstract void run();

}
