/*
 * Does a pool task's work on a worker thread, using its request.
 */
package com.brilezo.cube.threadpool;

public abstract interface TaskHandler
{
  public abstract void handle(TaskRequest request);
}
