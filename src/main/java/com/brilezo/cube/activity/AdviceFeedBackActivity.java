package com.brilezo.cube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.cube.util.NetworkUtil;
import com.brilezo.cube.util.ToastUtil;

public class AdviceFeedBackActivity extends Activity
{
  // Sends the entered advice and contact text, or shows a notice when offline
  static void submitFeedback(AdviceFeedBackActivity paramAdviceFeedBackActivity)
  {
    if (NetworkUtil.isNetworkAvailable(paramAdviceFeedBackActivity.getApplicationContext()))
    {
      String str1 = ((EditText)paramAdviceFeedBackActivity.findViewById(2131296274)).getText().toString();
      // An empty advice field sends nothing and shows no notice.
      if (!TextUtils.isEmpty(str1))
      {
        String str2 = ((EditText)paramAdviceFeedBackActivity.findViewById(2131296275)).getText().toString();
        new FeedbackSendTask(paramAdviceFeedBackActivity, (byte)0).execute(new String[][] { { str1, str2 } });
      }
    }
    else
    {
      ToastUtil.showToast(paramAdviceFeedBackActivity.getApplicationContext(), 2131427349);
    }
  }

  static void postResult(AdviceFeedBackActivity paramAdviceFeedBackActivity, boolean paramBoolean)
  {
    paramAdviceFeedBackActivity.runOnUiThread(new ButtonEnableRunnable(paramAdviceFeedBackActivity, paramBoolean));
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    boolean bool = requestWindowFeature(7);
    setContentView(2130903040);
    // The custom title bar is set up only when the window feature was granted.
    if (bool)
    {
      getWindow().setFeatureInt(7, 2130903050);
      TextView localTextView = (TextView)getWindow().findViewById(16842752);
      localTextView.setText(2131427361);
      // Below 5 the title text is treated as unsized and set to 18 scaled by AppState.scale.
      if (localTextView.getTextSize() < 5.0F)
        localTextView.setTextSize(18.0F * AppState.scale);
      ImageButton localImageButton = (ImageButton)getWindow().findViewById(2131296296);
      localImageButton.setVisibility(0);
      localImageButton.setOnClickListener(new AdviceFeedBackCloseListener(this));
    }
    if (AppState.appContext == null)
      AppState.appContext = getApplicationContext();
    EditText localEditText = (EditText)findViewById(2131296274);
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = getString(2131427330);
    // The hint is a format string filled with one other string resource.
    localEditText.setHint(String.format(getString(2131427360), arrayOfObject));
    ((Button)findViewById(2131296276)).setOnClickListener(new FeedbackSubmitClickListener(this));
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    return super.onKeyUp(paramInt, paramKeyEvent);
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
