/*
 * Teardown task that runs on the thumbnail pool after the list activity is destroyed. It resets
 * and drops the deleted items and all listed items, sets allItems to null, then shuts the pool
 * down and clears the activity's reference to it. An exception is printed and skips the remaining
 * steps.
 */
package com.brilezo.cube.activity;

import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskHandler;
import com.brilezo.cube.threadpool.TaskRequest;

final class SnapPicListClearCallback implements TaskHandler {
	final SnapPicListActvity mSnappic;

	SnapPicListClearCallback(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void handle(TaskRequest request) {
		try {
			mSnappic.releaseDeletedItems();

			if (mSnappic.allItems != null) {
				for (IconInfo icon : mSnappic.allItems) {
					icon.reset();
				}
				mSnappic.allItems.clear();
				mSnappic.allItems = null;
			}
			mSnappic.bitmapLoader.shutdown();
			mSnappic.bitmapLoader = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
