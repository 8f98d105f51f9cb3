/*
 * Closes the app manager activity when the view it is attached to is clicked.
 */
package com.brilezo.cube.activity;

import android.view.View;

final class FinishClickListener
  implements View.OnClickListener
{
  final AppManagerActivity activity;

  FinishClickListener(AppManagerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.finish();
  }
}
