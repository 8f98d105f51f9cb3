/*
 * A request passed to a handler: an integer code and two untyped objects.
 */
package com.brilezo.cube.threadpool;

public final class TaskRequest
{
  public int code;
  public Object data;
  public Object extra;
}
