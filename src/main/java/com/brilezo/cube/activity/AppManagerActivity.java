package com.brilezo.cube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.app.AppState;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"NewApi"})
public class AppManagerActivity extends Activity
  implements Handler.Callback
{
  static final String[] conflictPackages = { "com.qihoo360.mobilesafe", "com.tencent.qqpimsecure", "com.cleanmaster.mguard_cn", "com.lbe.security" };
  static final String[] articleUrls = { "http://help.example/s?mid=1&idx=1#rd ", "http://help.example/s?mid=2&idx=1#rd ", "http://help.example/s?mid=3&idx=1#rd ", "http://help.example/s?mid=4&idx=1#rd " };
  AppListAdapter adapter;
  HashMap<String, Drawable> iconCache = new HashMap();
  Handler uiHandler;

  // 20001 adds an item and refreshes, 20002 only adds so items can be batched, and 20003 only
  // refreshes.
  public boolean handleMessage(Message paramMessage)
  {
    boolean bool;
    switch (paramMessage.what)
    {
    case 20001:
      this.adapter.add((AppInfo)paramMessage.obj);
      this.adapter.notifyDataSetChanged();
      bool = true;
      break;
    case 20002:
      this.adapter.add((AppInfo)paramMessage.obj);
      bool = true;
      break;
    case 20003:
      this.adapter.notifyDataSetChanged();
      bool = true;
      break;
    default:
      bool = false;
      break;
    }
    return bool;
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    boolean bool = requestWindowFeature(7);
    setContentView(2130903048);
    if (bool)
    {
      getWindow().setFeatureInt(7, 2130903050);
      TextView localTextView = (TextView)getWindow().findViewById(16842752);
      localTextView.setText(2131427371);
      if (localTextView.getTextSize() < 5.0F)
        localTextView.setTextSize(18.0F * AppState.scale);
      ImageButton localImageButton = (ImageButton)getWindow().findViewById(2131296296);
      localImageButton.setVisibility(0);
      localImageButton.setOnClickListener(new FinishClickListener(this));
    }
    if (AppState.appContext == null)
      AppState.appContext = getApplicationContext();
    ListView localListView = (ListView)findViewById(2131296287);
    // Messages go to the main looper, so none are handled before onCreate finishes assigning
    // adapter below.
    this.uiHandler = new Handler(getMainLooper(), this);
    new Thread(new AppInfoLoader(this)).start();
    ArrayList localArrayList = new ArrayList();
    this.adapter = new AppListAdapter(this);
    localListView.setAdapter(this.adapter);
    this.adapter.setItems(localArrayList);
    localListView.setOnItemClickListener(new AppItemClickListener(this));
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.adapter != null)
    {
      this.adapter.notifyDataSetInvalidated();
      this.adapter.clear();
      this.adapter = null;
    }
    if (this.iconCache != null)
    {
      for (Drawable localDrawable : this.iconCache.values())
        localDrawable.setCallback(null);
      this.iconCache.clear();
      this.iconCache = null;
    }
    // Queued messages are removed so none reach the adapter that was set to null above.
    this.uiHandler.removeCallbacksAndMessages(null);
    this.uiHandler = null;
    System.gc();
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
  }
}
