/*
 * Sets the advice button's clickable and enabled state together to the value given at
 * construction, so one flag both blocks taps and shows the button as off.
 */
package com.brilezo.cube.activity;

import android.widget.Button;

import com.brilezo.cube.R;

final class ButtonEnableRunnable
  implements Runnable
{
  final AdviceFeedBackActivity activity;
  final boolean enabled;

  ButtonEnableRunnable(AdviceFeedBackActivity activity, boolean enabled)
  {
    this.activity = activity;
    this.enabled = enabled;
  }

  @Override
  public final void run()
  {
    Button button = (Button)this.activity.findViewById(R.id.advice_btn);
    button.setClickable(this.enabled);
    button.setEnabled(this.enabled);
  }
}
