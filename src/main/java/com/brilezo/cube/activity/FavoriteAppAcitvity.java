/*
 * A screen for choosing favorite apps. It has a list of all apps, filled by LoadAppsTask on a
 * background thread through handleMessage, and a grid of the chosen apps. A counter shows how many
 * are chosen out of 4. toggleFavorite adds a checked item to RecentApps and the grid, or removes
 * an unchecked one, and sets dirty. onPause saves when dirty and broadcasts a reload action;
 * onDestroy saves again only if dirty was set after that. Delayed runnables are posted through the
 * handler, and onDestroy removes them along with all pending messages before nulling the fields.
 */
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
import com.brilezo.cube.R;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(16)
public class FavoriteAppAcitvity extends Activity
  implements Handler.Callback
{
  FavoriteAppAdapter appAdapter;
  CompoundButton.OnCheckedChangeListener checkedListener;
  TextView countText;
  /**
   * Set by each successful add or remove and cleared when a save starts, so one batch of changes
   * is saved once.
   */
  boolean dirty;
  Runnable initialLoad;
  View.OnClickListener itemClickListener;
  HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
  Handler handler;
  SelectedAppAdapter gridAdapter;
  /**
   * When true, a successful removal posts reloadTask after 100 ms.
   */
  boolean pendingReload;
  Runnable refreshTask;
  Runnable reloadTask;

  /**
   * The runnables and listeners are built once per activity, each holding this activity; onDestroy
   * nulls them.
   */
  public FavoriteAppAcitvity()
  {
    this.initialLoad = new FavoriteRefreshTask(this);
    this.itemClickListener = new FavoriteRemoveClickListener(this);
    this.refreshTask = new FavoriteDisableTask(this);
    this.reloadTask = new FavoriteEnableTask(this);
    this.checkedListener = new FavoriteCheckedListener(this);
  }

  // Adds a checked item to the favorites or removes an unchecked one, then updates the count
  static void toggleFavorite(FavoriteAppAcitvity activity, FavoriteItem item)
  {
    if (item.isEnabled())
    {
      // The item is time-stamped before RecentApps receives it.
      item.setTime(System.currentTimeMillis());
      // Only a successful add marks the activity dirty and updates the grid.
      if (RecentApps.add(item))
      {
        activity.dirty = true;
        activity.gridAdapter.addApp(item);
        RecentApps.notifyChanged();
      }
      // This fires whenever the list is full, even if this add failed, and posts refreshTask after
      // 100 ms.
      if (RecentApps.isFull())
        activity.handler.postDelayed(activity.refreshTask, 100L);
    }
    else if (RecentApps.remove(item))
    {
      RecentApps.notifyChanged();
      activity.gridAdapter.removeApp(item);
      activity.dirty = true;
      if (activity.pendingReload)
        activity.handler.postDelayed(activity.reloadTask, 100L);
    }
    // Example: with three favorites, the format gets 3 and the fixed maximum 4.
    activity.countText.setText(String.format(activity.getString(R.string.favorite_app_select_num), RecentApps.favorites.size(), 4));
  }

  public boolean handleMessage(Message msg)
  {
    boolean bool;
    switch (msg.what)
    {
    case 20001:
      // Same codes as in the app manager: 20001 adds and refreshes, 20002 only adds, and 20003
      // only refreshes.
      this.appAdapter.addApp((FavoriteItem)msg.obj);
      this.appAdapter.notifyDataSetChanged();
      bool = true;
      break;
    case 20002:
      this.appAdapter.addApp((FavoriteItem)msg.obj);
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

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.favorite_app_listview);
    ListView listView = (ListView)findViewById(R.id.favoriteapplistview);
    if (AppState.appContext == null)
      AppState.appContext = getApplicationContext();
    this.handler = new Handler(getMainLooper(), this);
    // Favorites are loaded before their size is read for the counter below.
    if (!RecentApps.initialized)
      RecentApps.load();
    ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
    this.countText = ((TextView)findViewById(R.id.txtappnum));
    this.countText.setText(String.format(getString(R.string.favorite_app_select_num), RecentApps.favorites.size(), 4));
    this.appAdapter = new FavoriteAppAdapter(this);
    listView.setAdapter(this.appAdapter);
    this.appAdapter.setApps(items);
    listView.setOnItemClickListener(new FavoriteItemClickListener(this));
    listView.setRecyclerListener(new AppIconRecycler(this));
    new Thread(new LoadAppsTask(this)).start();
    this.gridAdapter = new SelectedAppAdapter(this);
    GridView gridView = (GridView)findViewById(R.id.favorite_selected_app_listview);
    gridView.setAdapter(this.gridAdapter);
    gridView.setRecyclerListener(new ImageRecycler(this));
    // initialLoad runs 50 ms after onCreate, once the list and grid adapters are in place.
    this.handler.postDelayed(this.initialLoad, 50L);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // onPause normally saves first and clears dirty, so this save runs only for changes made after
    // that.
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
      for (Drawable icon : this.iconCache.values())
        icon.setCallback(null);
      this.iconCache.clear();
      this.iconCache = null;
    }
    // Removing everything keeps delayed tasks and load messages from running against the fields
    // nulled below.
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

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back is consumed on down, and the activity finishes on its up event.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      return true;
    return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  protected void onPause()
  {
    super.onPause();
    // Listeners for this action are told to reload the favorites table when changes are being
    // saved.
    if (this.dirty)
    {
      this.dirty = false;
      RecentApps.saveAsync();
      sendBroadcast(new Intent("com.brilezo.cube.reload_favoriteapptable"));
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
