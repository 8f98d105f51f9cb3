/*
 * Shows a list of apps that fills in gradually. onCreate starts AppInfoLoader on a new thread.
 * handleMessage runs on the main looper and receives the results. Code 20001 adds an AppInfo and
 * refreshes the list, 20002 adds one without refreshing, and 20003 only refreshes. onDestroy
 * clears the adapter, detaches the cached icons and drops pending handler messages.
 */
package com.brilezo.cube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.cube.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"NewApi"})
public class AppManagerActivity extends Activity
  implements Handler.Callback
{
  static final String[] conflictPackages = { "com.qihoo360.mobilesafe", "com.tencent.qqpimsecure", "com.cleanmaster.mguard_cn", "com.lbe.security" };
  static final String[] articleUrls = { "http://help.example/s?mid=1&idx=1#rd ", "http://help.example/s?mid=2&idx=1#rd ", "http://help.example/s?mid=3&idx=1#rd ", "http://help.example/s?mid=4&idx=1#rd " };
  AppListAdapter adapter;
  // Icons keyed by string; each icon's callback is cleared in onDestroy.
  HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
  Handler uiHandler;

  public boolean handleMessage(Message msg)
  {
    boolean bool;
    switch (msg.what)
    {
    case 20001:
      // The adapter is set by the time this runs: messages wait on the main looper until onCreate,
      // which also runs on that looper, has returned.
      this.adapter.add((AppInfo)msg.obj);
      this.adapter.notifyDataSetChanged();
      bool = true;
      break;
    // Adding without a refresh lets a run of items share the single refresh that a later 20003
    // triggers.
    case 20002:
      this.adapter.add((AppInfo)msg.obj);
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

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    boolean bool = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.manager_app_listview);
    if (bool)
    {
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.prefernce_head);
      TextView titleView = (TextView)getWindow().findViewById(16842752);
      titleView.setText(R.string.set_show_app_manager_title);
      if (titleView.getTextSize() < 5.0F)
        titleView.setTextSize(18.0F * AppState.scale);
      ImageButton backButton = (ImageButton)getWindow().findViewById(R.id.btnback);
      backButton.setVisibility(View.VISIBLE);
      backButton.setOnClickListener(new FinishClickListener(this));
    }
    if (AppState.appContext == null)
      AppState.appContext = getApplicationContext();
    ListView listView = (ListView)findViewById(R.id.favoriteapplistview);
    // This handler delivers messages to handleMessage on the main thread.
    this.uiHandler = new Handler(getMainLooper(), this);
    new Thread(new AppInfoLoader(this)).start();
    ArrayList<AppInfo> items = new ArrayList<AppInfo>();
    this.adapter = new AppListAdapter(this);
    listView.setAdapter(this.adapter);
    this.adapter.setItems(items);
    listView.setOnItemClickListener(new AppItemClickListener(this));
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
      // Clearing each callback detaches the drawable from the view it last drew into.
      for (Drawable icon : this.iconCache.values())
        icon.setCallback(null);
      this.iconCache.clear();
      this.iconCache = null;
    }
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
