/*
 * Handles gallery decode requests on the pool thread. It waits until the activity's scrollState is
 * back to 0, decodes the requested picture through SnapPicGalleryActivity.decodeIcon, and then
 * posts message 40003 to the activity's handler.
 */
package com.brilezo.cube.activity;

import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskHandler;
import com.brilezo.cube.threadpool.TaskRequest;

final class SnapPicGalleryLoadCallback implements TaskHandler {
	final SnapPicGalleryActivity mSnappic;

	SnapPicGalleryLoadCallback(SnapPicGalleryActivity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void handle(TaskRequest request) {
		try {
			IconInfo icon = (IconInfo) request.data;
			// wait until the pager stops scrolling
			while (mSnappic.scrollState != 0) {
				// This is a busy wait: the worker thread stays occupied and queued decodes wait
				// until the pager settles.
				Thread.yield();
			}
			SnapPicGalleryActivity.decodeIcon(icon);
			mSnappic.handler.sendEmptyMessage(40003);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
