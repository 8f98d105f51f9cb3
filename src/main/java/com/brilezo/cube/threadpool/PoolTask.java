/*
 * Holds a pool task's handler, request and state: 0 new, 1 posted, 2 running, 3 finished.
 */
package com.brilezo.cube.threadpool;

public final class PoolTask
{
  protected TaskHandler handler;
  protected String name;
  protected TaskRequest request;
  protected byte state = 0;

  public final TaskHandler getHandler()
  {
    return this.handler;
  }
}
