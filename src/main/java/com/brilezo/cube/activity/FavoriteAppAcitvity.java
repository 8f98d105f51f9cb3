package com.brilezo.cube.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.model.FavoriteItem;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(16)
public class FavoriteAppAcitvity extends Activity
  implements Handler.Callback
{
  FavoriteAppAdapter appAdapter;
  CompoundButton.OnCheckedChangeListener checkedListener;
  TextView countText;
  boolean dirty;
  Runnable initialLoad;
  View.OnClickListener itemClickListener;
  HashMap<String, Drawable> iconCache = new HashMap();
  Handler handler;
  SelectedAppAdapter gridAdapter;
  boolean pendingReload;
  Runnable refreshTask;
  Runnable reloadTask;

  public FavoriteAppAcitvity()
  {
    this.initialLoad = new FavoriteRefreshTask(this);
    this.itemClickListener = new FavoriteRemoveClickListener(this);
    this.refreshTask = new FavoriteDisableTask(this);
    this.reloadTask = new FavoriteEnableTask(this);
    this.checkedListener = new FavoriteCheckedListener(this);
  }

  // Adds a checked item to the favorites or removes an unchecked one, then updates the count
  static void toggleFavorite(FavoriteAppAcitvity paramFavoriteAppAcitvity, FavoriteItem paramFavoriteItem)
  {
    if (paramFavoriteItem.isEnabled())
    {
      paramFavoriteItem.setTime(System.currentTimeMillis());
      if (RecentApps.add(paramFavoriteItem))
      {
        paramFavoriteAppAcitvity.dirty = true;
        paramFavoriteAppAcitvity.gridAdapter.addApp(paramFavoriteItem);
        RecentApps.notifyChanged();
      }
      // Posted 100 ms later even when this add was rejected, as long as the list is full.
      if (RecentApps.isFull())
        paramFavoriteAppAcitvity.handler.postDelayed(paramFavoriteAppAcitvity.refreshTask, 100L);
    }
    else if (RecentApps.remove(paramFavoriteItem))
    {
      RecentApps.notifyChanged();
      paramFavoriteAppAcitvity.gridAdapter.removeApp(paramFavoriteItem);
      paramFavoriteAppAcitvity.dirty = true;
      // The reload runs only if pendingReload was set earlier.
      if (paramFavoriteAppAcitvity.pendingReload)
        paramFavoriteAppAcitvity.handler.postDelayed(paramFavoriteAppAcitvity.reloadTask, 100L);
    }
    // The maximum of 4 shown here is also hard-coded in onCreate, so keep both in step.
    paramFavoriteAppAcitvity.countText.setText(String.format(paramFavoriteAppAcitvity.getString(2131427346), Integer.valueOf(RecentApps.favorites.size()), Integer.valueOf(4)));
  }

  public boolean handleMessage(Message paramMessage)
  {
    boolean bool;
    switch (paramMessage.what)
    {
    case 20001:
      this.appAdapter.addApp((FavoriteItem)paramMessage.obj);
      this.appAdapter.notifyDataSetChanged();
      bool = true;
      break;
    case 20002:
      this.appAdapter.addApp((FavoriteItem)paramMessage.obj);
      bool = true;
      break;
    case 20003:
      this.appAdapter.notifyDataSetChanged();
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
    setContentView(2130903043);
    ListView localListView = (ListView)findViewById(2131296287);
    if (AppState.appContext == null)
      AppState.appContext = getApplicationContext();
    this.handler = new Handler(getMainLooper(), this);
    // Favorites load once per process before the count is read.
    if (!RecentApps.initialized)
      RecentApps.load();
    ArrayList localArrayList = new ArrayList();
    this.countText = ((TextView)findViewById(2131296284));
    TextView localTextView = this.countText;
    Object[] arrayOfObject = new Object[2];
    Integer localInteger1 = Integer.valueOf(RecentApps.favorites.size());
    arrayOfObject[0] = localInteger1;
    Integer localInteger2 = Integer.valueOf(4);
    arrayOfObject[1] = localInteger2;
    localTextView.setText(String.format(getString(2131427346), arrayOfObject));
    this.appAdapter = new FavoriteAppAdapter(this);
    localListView.setAdapter(this.appAdapter);
    this.appAdapter.setApps(localArrayList);
    localListView.setOnItemClickListener(new FavoriteItemClickListener(this));
    localListView.setRecyclerListener(new AppIconRecycler(this));
    // The loader posts 20001 to 20003 messages, which handleMessage applies to appAdapter.
    new Thread(new LoadAppsTask(this)).start();
    this.gridAdapter = new SelectedAppAdapter(this);
    GridView localGridView = (GridView)findViewById(2131296286);
    localGridView.setAdapter(this.gridAdapter);
    localGridView.setRecyclerListener(new ImageRecycler(this));
    // The first refresh runs 50 ms after setup, once both adapters exist.
    this.handler.postDelayed(this.initialLoad, 50L);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // onPause clears dirty after saving, so changes already saved there are not saved again here.
    if (this.dirty)
    {
      this.dirty = false;
      RecentApps.saveAsync();
    }
    if (this.gridAdapter != null)
    {
      this.gridAdapter.notifyDataSetInvalidated();
      this.gridAdapter.release();
      this.gridAdapter = null;
    }
    if (this.appAdapter != null)
    {
      this.appAdapter.notifyDataSetInvalidated();
      this.appAdapter.release();
      this.appAdapter = null;
    }
    if (this.iconCache != null)
    {
      for (Drawable localDrawable : this.iconCache.values())
        localDrawable.setCallback(null);
      this.iconCache.clear();
      this.iconCache = null;
    }
    // Pending delayed tasks are dropped before their fields are set to null below.
    this.handler.removeCallbacksAndMessages(null);
    this.handler = null;
    this.reloadTask = null;
    this.refreshTask = null;
    this.checkedListener = null;
    this.itemClickListener = null;
    this.countText = null;
    this.initialLoad = null;
    System.gc();
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is consumed on down, and the activity finishes on its up event.
    if (paramInt == 4)
      return true;
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    if (paramInt == 4)
    {
      finish();
      bool = true;
    }
    else
    {
      bool = super.onKeyUp(paramInt, paramKeyEvent);
    }
    return bool;
  }

  protected void onPause()
  {
    super.onPause();
    if (this.dirty)
    {
      this.dirty = false;
      RecentApps.saveAsync();
      // Other components are told to reload only when favorites changed.
      Intent localIntent = new Intent("com.brilezo.cube.reload_favoriteapptable");
      sendBroadcast(localIntent);
    }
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
