/*
 * Completes a send that waited for activation: once an id arrives, the content and contact saved
 * in token[0] go out through the same task.
 */
package com.brilezo.cube.activity;

import com.brilezo.cube.activate.ActivateListener;

final class FeedbackTokenCallback
  implements ActivateListener
{
  final FeedbackSendTask task;
  final String[][] token;

  FeedbackTokenCallback(FeedbackSendTask task, String[][] token)
  {
    this.task = task;
    this.token = token;
  }

  @Override
  public final void onActivated(String userId)
  {
    String content = this.token[0][0];
    String contact = this.token[0][1];
    this.task.sendFeedback(userId, content, contact);
  }
}
