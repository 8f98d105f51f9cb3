/*
 * A callback that receives a touch event and returns whether it was consumed.
 */
package com.brilezo.cube;

import android.view.MotionEvent;

public abstract interface TouchListener
{
  public abstract boolean onTouch(MotionEvent event);
}
