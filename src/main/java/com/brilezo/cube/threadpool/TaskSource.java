/*
 * Returns the next pending pool task, or null when none is left.
 */
package com.brilezo.cube.threadpool;

public abstract interface TaskSource
{
  public abstract PoolTask next();
}
