/*
 * Decodes thumbnails for the list screen on the pool thread. It waits for the list to stop
 * scrolling and drops the request if the item's position is outside the window set by the scroll
 * listener. Otherwise it decodes the file twice, first for its bounds only and then subsampled.
 * The bitmap is stored on the IconInfo, and message 30003 tells the main thread to refresh the
 * visible rows.
 */
package com.brilezo.cube.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.AbsListView;

import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskHandler;
import com.brilezo.cube.threadpool.TaskRequest;

import java.io.File;

final class SnapPicIconLoadCallback implements TaskHandler {
	final SnapPicListActvity mSnappic;

	SnapPicIconLoadCallback(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void handle(TaskRequest request) {
		try {
			IconInfo icon = (IconInfo) request.data;

			// wait until the list stops scrolling
			while (mSnappic.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Thread.yield();
			}

			// Rows that scrolled out of the window are skipped, so only rows on or near the screen
			// get bitmaps.
			if (icon.position < mSnappic.recycleStartPos || icon.position > mSnappic.recycleEndPos) {
				Log.d("Cube.SnapActivity", "onScroll  mRecycleStartpos " + mSnappic.recycleStartPos
						+ ", mRecycleEndpos " + mSnappic.recycleEndPos + ",pos " + icon.position);
				return;
			}

			File f = icon.iconFile;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			BitmapFactory.decodeFile(f.getAbsolutePath(), options);

			// thumbnail edge scaled to the screen width, at most 72 px
			int size = Math.round(48f * mSnappic.screenWidth / 480f);
			// Example: a 720 px wide screen gives round(48 * 720 / 480) = 72, and a 1080 px screen
			// gives 108, which is capped to 72.
			if (size > 72) {
				size = 72;
			}
			int width = options.outWidth;
			int height = options.outHeight;
			// The sample size is the smaller edge ratio: a 1920 x 1080 image with size 72 gives
			// min(26, 15) = 15. BitmapFactory treats any value below 1 as 1.
			size = Math.min(width / size, height / size);

			options = new BitmapFactory.Options();
			options.inSampleSize = size;
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap bs = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			icon.setBitmap(bs);

			// The bitmap is set before the message is posted, so the refresh finds it on the
			// IconInfo.
			mSnappic.handler.sendEmptyMessage(30003);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
