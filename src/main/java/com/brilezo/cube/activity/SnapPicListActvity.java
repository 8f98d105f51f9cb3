/*
 * Lists the snapped pictures and lets the user select and delete them. Its package-private fields
 * hold the state shared with the helper classes around it. SnapPicLoader is queued on a single
 * pool that also decodes thumbnails, the scroll listener sets the window of rows worth decoding,
 * and the delete task and its dialogs update the counters. Item additions and removals during
 * loading and deletion arrive as message codes 30001 to 30005 and are applied in handleMessage on
 * the main looper.
 */
package com.brilezo.cube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskRequest;
import com.brilezo.cube.threadpool.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SnapPicListActvity extends Activity implements Handler.Callback {
	/**
	 * Items in list order. After updateItemPositions, each item's position equals its index, which
	 * the decode callbacks and row tags rely on.
	 */
	List<IconInfo> allItems = new ArrayList<IconInfo>();
	/**
	 * Picture count. The delete task lowers it per file, and select-all copies it into
	 * selectedCount.
	 */
	int totalCount;
	BitmapDrawable placeholderDrawable;
	/**
	 * Items the delete task has already removed. They stay here until releaseDeletedItems resets
	 * and clears them.
	 */
	List<IconInfo> allowedItems = new ArrayList<IconInfo>(1);
	/**
	 * Items marked for deletion. The delete task consumes them from the head.
	 */
	List<IconInfo> selectedItems = new ArrayList<IconInfo>(1);
	/**
	 * The click listeners keep this equal to the size of selectedItems, and the delete task lowers
	 * it per deletion.
	 */
	int selectedCount;
	SnapPicAdapter adapter;
	Bitmap emptyBitmap;
	boolean editMode;
	boolean selectAll;
	/**
	 * Deletions done in the current run, reported in the cancel toast.
	 */
	int deletedCount;
	/**
	 * True while the delete task loops; clearing it from the cancel listener stops the loop.
	 */
	boolean deleting;
	ThreadPool bitmapLoader;
	Handler handler;
	/**
	 * The decode window runs from recycleStartPos to recycleEndPos inclusive. The scroll listener
	 * moves it, and thumbnails outside it are not decoded.
	 */
	int recycleStartPos;
	int recycleEndPos;
	/**
	 * Last scroll state reported by the list. Decode callbacks spin while it is not idle.
	 */
	int scrollState;
	ProgressDialog progressDialog;

	int screenWidth;
	private int screenHeight;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s");

	private View.OnClickListener clickListener = new SnapPicListClickListener(this);

	@SuppressLint("NewApi")
	final void updateTitle() {
		TextView textView = (TextView) findViewById(R.id.txtinfo);
		if (editMode) {
			if (selectedCount > 0) {
				textView.setText(String.format(
						getString(R.string.snap_pic_title_select_num),
						selectedCount));
			} else {
				textView.setText(R.string.snap_pic_title_select);
			}

			textView.setGravity(Gravity.CENTER);

		} else {
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setText(String.format(
					getString(R.string.snap_pic_title_select_path),
					"/AndroidCube/SnapPic/"));
		}
	}

	/**
	 * Only the per-item flags change here; callers keep selectedItems and selectedCount in step.
	 */
	final void setItemsSelected(boolean isSelected) {
		for (IconInfo icon : allItems) {
			icon.checked = isSelected;
		}
	}

	/**
	 * Swaps the delete bar back to the edit bar and clears the selection list, count, item flags
	 * and title.
	 */
	final void exitEditMode() {
		findViewById(R.id.snap_frame_del).setVisibility(View.GONE);
		findViewById(R.id.snap_frame_edit)
				.setVisibility(View.VISIBLE);
		editMode = false;
		selectAll = false;
		selectedItems.clear();
		// selectAll was just set to false, so this always yields 0.
		selectedCount = selectAll ? totalCount : 0;
		setItemsSelected(selectAll);

		adapter.notifyDataSetChanged();

		updateTitle();
	}

	/**
	 * Queues the thumbnail decode of one item on the worker.
	 */
	final void updateIconCache(IconInfo info) {
		TaskRequest request = new TaskRequest();
		request.data = info;
		bitmapLoader.execute(request, new SnapPicIconLoadCallback(this));
	}

	/**
	 * Renumbers each item to its current index. It is needed after removals so the window check in
	 * SnapPicIconLoadCallback compares against real positions.
	 */
	final void updateItemPositions() {
		for (int i = 0; i < allItems.size(); i++) {
			allItems.get(i).position = i;
		}
	}

	/**
	 * Runs when deletion ends and during teardown, after the deleted items have left allItems.
	 */
	final void releaseDeletedItems() {
		for (IconInfo icon : allowedItems) {
			icon.reset();
		}
		allowedItems.clear();
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 30001: // add item
				// Items are added without notifying the adapter; the list is refreshed once, on
				// 30002.
				if (adapter != null) {
					IconInfo icon = (IconInfo) msg.obj;
					allItems.add(icon);
				}
				return true;
			case 30002: // all items loaded
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return true;
			case 30003: // an icon was decoded, refresh the visible rows
				if (adapter != null) {
					ListView lv = (ListView) findViewById(R.id.snaplistview);
					int childCount = lv.getChildCount();
					// Only rows on screen are touched. Each row's image tag holds the index of its
					// item in allItems.
					for (int i = 0; i < childCount; i++) {
						View itemView = lv.getChildAt(i);
						ImageView imageView = (ImageView) itemView
								.findViewById(R.id.snapicon);
						Integer pos = (Integer) imageView.getTag();
						IconInfo icon = allItems.get(pos);
						if (icon.iconDrawable != null) {
							// The thumbnail is set as the view's background, matching the
							// placeholder background set in the recycle listener.
							imageView.setBackgroundDrawable(icon.iconDrawable);
						}
					}
				}
				return true;
			case 30004: // deletion finished
				// Positions are renumbered before exitEditMode redraws the list.
				updateItemPositions();
				exitEditMode();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// 30004 is posted after every 30005 on the same handler, so each deleted item has
				// already left allItems when it is reset here.
				releaseDeletedItems();
				return true;
			case 30005: // one item deleted
				if (adapter != null) {
					IconInfo icon = (IconInfo) msg.obj;
					// Removal is by object, not index, because positions shift while the deletion
					// runs.
					allItems.remove(icon);
					adapter.notifyDataSetChanged();
				}
				return true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_pic_listview);
		// The initial window covers rows 0 to 30 until the first onScroll call replaces it.
		recycleStartPos = 0;
		recycleEndPos = 30;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// The handler runs on the main looper with this activity as its callback, so posts from
		// worker threads land in handleMessage.
		handler = new Handler(getMainLooper(), this);

		bitmapLoader = new ThreadPool(1);
		// handleMessage drops 30001 and 30002 until the adapter below is set.
		bitmapLoader.execute(null, new SnapPicLoader(this));

		updateTitle();

		ListView listView = (ListView) findViewById(R.id.snaplistview);
		adapter = new SnapPicAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SnapPicListItemClickListener(this));

		listView.setOnScrollListener(new SnapPicListScrollListener(this));

		listView.setRecyclerListener(new SnapPicListRecycleListener(this));

		((ImageButton) findViewById(R.id.snap_btn_edit))
				.setOnClickListener(clickListener);
		((ImageButton) findViewById(R.id.snap_btn_allselect))
				.setOnClickListener(clickListener);
		((ImageButton) findViewById(R.id.snap_btn_back))
				.setOnClickListener(clickListener);
		((ImageButton) findViewById(R.id.snap_btn_delete))
				.setOnClickListener(clickListener);
		((FrameLayout) findViewById(R.id.snap_frame_layout))
				.setOnTouchListener(new SnapPicListTouchListener(this));
	}

	@Override
	protected void onDestroy() {
		// Forcing the idle state releases any decode callback that is spinning on scrollState.
		scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		super.onDestroy();

		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
			adapter = null;
		}

		if (emptyBitmap != null) {
			emptyBitmap.recycle();
			emptyBitmap = null;
		}
		placeholderDrawable = null;

		if (bitmapLoader != null) {
			// Cleanup runs as a pool task, which clears the item lists and shuts the pool down
			// from its own thread.
			bitmapLoader.execute(null, new SnapPicListClearCallback(this));
		}

		// Removes every queued message and callback before the handler is released.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		dateFormat = null;
		clickListener = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down so it is acted on once, in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back leaves edit mode first and closes the activity only when edit mode is off.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editMode) {
				exitEditMode();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// Forcing the idle state here keeps decode callbacks from spinning while the activity is
		// paused.
		scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
