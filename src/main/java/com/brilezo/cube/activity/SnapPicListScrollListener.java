/*
 * Passes scroll data to the list activity. It records the current scroll state, which decode
 * callbacks wait on, and the window of positions worth decoding.
 */
package com.brilezo.cube.activity;

import android.util.Log;
import android.widget.AbsListView;

final class SnapPicListScrollListener implements AbsListView.OnScrollListener {
	final SnapPicListActvity mSnappic;

	SnapPicListScrollListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		Log.d("Cube.SnapActivity", "onScroll  scrollState " + firstVisibleItem + ",visible count " + visibleItemCount
				+ ", total count " + totalItemCount);
		// When no rows are visible, the previous window is kept.
		if (visibleItemCount > 0) {
			// keep a quarter of the visible count as margin on both sides
			mSnappic.recycleStartPos = firstVisibleItem - (visibleItemCount >> 2);
			mSnappic.recycleEndPos = firstVisibleItem + visibleItemCount + (visibleItemCount >> 2);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		mSnappic.scrollState = scrollState;
		Log.d("Cube.SnapActivity", "onScrollStateChanged  scrollState " + scrollState);
	}

}
