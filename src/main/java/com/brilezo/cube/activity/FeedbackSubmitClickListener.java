/*
 * Passes a tap on the submit view to AdviceFeedBackActivity.submitFeedback for the activity given
 * at construction.
 */
package com.brilezo.cube.activity;

import android.view.View;

final class FeedbackSubmitClickListener
  implements View.OnClickListener
{
  final AdviceFeedBackActivity activity;

  FeedbackSubmitClickListener(AdviceFeedBackActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    AdviceFeedBackActivity.submitFeedback(this.activity);
  }
}
