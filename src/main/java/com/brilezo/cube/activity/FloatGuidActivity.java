package com.brilezo.cube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

public class FloatGuidActivity extends Activity
{
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(2130903046);
    ImageView localImageView = (ImageView)findViewById(2131296291);
    // A value of 0 keeps the image set by the layout.
    int i = getIntent().getIntExtra("src", 0);
    if (i != 0)
      localImageView.setImageResource(i);
    // Tapping the image closes the guide.
    localImageView.setOnClickListener(new FloatGuideCloseListener(this));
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
}
