/*
 * Callback with one no-argument method for responding to an action.
 */
package com.brilezo.cube.widget;

public interface ActionListener {
  /**
   * 响应事件
   */
  void onAction();
}
