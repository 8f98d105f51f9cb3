/*
 * Sends user feedback in the background. doInBackground reads the stored user id and either sends
 * at once or activates the device first, with FeedbackTokenCallback calling sendFeedback once an
 * id arrives. sendFeedback calls postResult with false and hands content, contact, version code,
 * channel and device model to RequestSender, with this task as the listener. Each reply calls
 * postResult with true and shows a toast; only success also closes the activity, and onProgress is
 * handled like an error.
 */
package com.brilezo.cube.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.brilezo.cube.animation.ActivateCache;
import com.brilezo.cube.net.ResponseListener;
import com.brilezo.cube.net.DeviceActivator;
import com.brilezo.cube.activate.RequestSender;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.ToastUtil;
import com.brilezo.cube.R;
import com.telmerex.cube.dtd.result.FeedbackSendResult;

final class FeedbackSendTask extends AsyncTask
  implements ResponseListener
{
  final AdviceFeedBackActivity activity;

  FeedbackSendTask(AdviceFeedBackActivity activity)
  {
    this.activity = activity;
  }

  final void sendFeedback(String userId, String content, String contact)
  {
    AdviceFeedBackActivity.postResult(this.activity, false);
    // Concatenating with an empty string turns the version code into a String.
    String versionCode = "" + AppUtil.getVersionCode(this.activity.getApplicationContext());
    int channelId = Integer.parseInt("2300101XXSPID^^^^VC,00".substring(1, "2300101XXSPID^^^^VC,00".indexOf("X")));
    this.activity.getApplicationContext();
    String deviceModel = AppUtil.getDeviceModel();
    String channel = String.valueOf(channelId);
    AppUtil.getVersionName(this.activity.getApplicationContext());
    // The title comes from resources, so it is the same for every message.
    RequestSender.sendFeedback(this, userId, this.activity.getString(R.string.feedbacktitle), content, contact, versionCode, channel, deviceModel, FeedbackSendResult.class);
  }

  @Override
  public final void onError(Exception exception)
  {
    ToastUtil.showToast(this.activity.getApplicationContext(), R.string.set_advice_send_failed);
    AdviceFeedBackActivity.postResult(this.activity, true);
  }

  @Override
  public final void onSuccess(Object result)
  {
    ToastUtil.showToast(this.activity.getApplicationContext(), R.string.set_advice_send_success);
    AdviceFeedBackActivity.postResult(this.activity, true);
    this.activity.finish();
  }

  @Override
  public final void onProgress(Object result)
  {
    ToastUtil.showToast(this.activity.getApplicationContext(), R.string.set_advice_send_failed);
    AdviceFeedBackActivity.postResult(this.activity, true);
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    // params must be a String[][] at runtime with content at [0][0] and contact at [0][1];
    // anything else throws ClassCastException on the background thread.
    String[][] args = (String[][])params;
    ActivateCache store = new ActivateCache(this.activity.getApplicationContext());
    String userId = store.getCode();
    // The cache is released right after reading, before any network work.
    store.release();
    if (!TextUtils.isEmpty(userId))
    {
      sendFeedback(userId, args[0][0], args[0][1]);
    }
    else
    {
      // No id stored yet: activate first, then send
      DeviceActivator.activate(this.activity.getApplicationContext(), new FeedbackTokenCallback(this, args));
    }
    // The result reaches the activity through the listener methods, not through this return value.
    return null;
  }
}
