/*
 * A guide screen that shows the image whose resource id comes from the intent's "src" extra. When
 * there is no extra (0), the layout's own image is kept. Clicking the image runs
 * FloatGuideCloseListener.
 */
package com.brilezo.cube.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import com.brilezo.cube.R;

public class FloatGuidActivity extends Activity
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.guid_screen);
    ImageView guideImage = (ImageView)findViewById(R.id.imgguid);
    int src = getIntent().getIntExtra("src", 0);
    if (src != 0)
      guideImage.setImageResource(src);
    guideImage.setOnClickListener(new FloatGuideCloseListener(this));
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
}
