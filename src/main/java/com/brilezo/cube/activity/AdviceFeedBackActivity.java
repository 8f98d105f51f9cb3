/*
 * A feedback screen where the user types advice and contact details. When the custom title feature
 * is granted, the title bar shows a title and a back button. The static submitFeedback reads both
 * fields and sends them through FeedbackSendTask if the network is available. postResult passes
 * the send outcome to ButtonEnableRunnable on the UI thread. The other lifecycle and key overrides
 * only call the superclass.
 */
package com.brilezo.cube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.cube.util.NetworkUtil;
import com.brilezo.cube.util.ToastUtil;
import com.brilezo.cube.R;

public class AdviceFeedBackActivity extends Activity
{
  // Sends the entered advice and contact text, or shows a notice when offline
  static void submitFeedback(AdviceFeedBackActivity activity)
  {
    if (NetworkUtil.isNetworkAvailable(activity.getApplicationContext()))
    {
      String advice = ((EditText)activity.findViewById(R.id.advice_text)).getText().toString();
      // Empty advice sends nothing and shows no notice; the contact field may be empty.
      if (!TextUtils.isEmpty(advice))
      {
        String contact = ((EditText)activity.findViewById(R.id.advice_contact)).getText().toString();
        // A single two-element array is passed, with advice first and contact second.
        new FeedbackSendTask(activity).execute(new String[][] { { advice, contact } });
      }
    }
    else
    {
      ToastUtil.showToast(activity.getApplicationContext(), R.string.net_unavailabe_tip);
    }
  }

  /**
   * This can be called from any thread, because the runnable always runs on the UI thread.
   */
  static void postResult(AdviceFeedBackActivity activity, boolean sent)
  {
    activity.runOnUiThread(new ButtonEnableRunnable(activity, sent));
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView; its result decides whether the custom
    // title is set up at all.
    boolean bool = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.advicefeedback);
    if (bool)
    {
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.prefernce_head);
      TextView titleView = (TextView)getWindow().findViewById(16842752);
      titleView.setText(R.string.set_advice_title);
      // A text size below 5 is replaced with 18 times AppState.scale, for example 36 at a scale of
      // 2.
      if (titleView.getTextSize() < 5.0F)
        titleView.setTextSize(18.0F * AppState.scale);
      ImageButton backButton = (ImageButton)getWindow().findViewById(R.id.btnback);
      backButton.setVisibility(View.VISIBLE);
      backButton.setOnClickListener(new AdviceFeedBackCloseListener(this));
    }
    // The shared context is filled in only if nothing has set it yet.
    if (AppState.appContext == null)
      AppState.appContext = getApplicationContext();
    EditText adviceText = (EditText)findViewById(R.id.advice_text);
    // The hint is a format string with the app name substituted in.
    adviceText.setHint(String.format(getString(R.string.set_advice_text_hint), getString(R.string.app_name)));
    ((Button)findViewById(R.id.advice_btn)).setOnClickListener(new FeedbackSubmitClickListener(this));
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return super.onKeyUp(keyCode, event);
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }
}
