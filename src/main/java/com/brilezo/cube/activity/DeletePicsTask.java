/*
 * Deletes the selected pictures on a background thread, reading and writing the list activity's
 * fields directly. Each pass moves the head of selectedItems to allowedItems, deletes its file,
 * lowers the counters, updates the progress dialog and posts message 30005 so the main thread can
 * drop the item from the list. The loop stops early once the cancel listener clears the deleting
 * flag. The finally block posts message 30004 whether the loop ended normally or by an exception.
 */
package com.brilezo.cube.activity;

import android.os.AsyncTask;
import android.os.Message;

import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.util.ToastUtil;

final class DeletePicsTask extends AsyncTask<Object, Void, Object> {
	final SnapPicListActvity mSnappic;

	DeletePicsTask(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	private String deleteSelected() {
		// The flag is raised before the loop, so a cancel that lands later still sees it and can
		// stop the loop.
		mSnappic.deleting = true;

		try {
			int needDeletedCount = mSnappic.selectedCount;
			mSnappic.deletedCount = 0;
			while (mSnappic.deleting && mSnappic.selectedCount > 0) {
				IconInfo icon = mSnappic.selectedItems.remove(0);
				mSnappic.allowedItems.add(icon);
	
				icon.iconFile.delete();
	
				mSnappic.deletedCount++;
				mSnappic.selectedCount--;
				mSnappic.totalCount--;

				// Progress is the percentage of the starting count already removed. With 4
				// selected and 1 left, (4 - 1) * 100 / 4 = 75. The loop only runs while the count
				// is above zero, so the divisor is never 0 here.
				mSnappic.progressDialog.setProgress((needDeletedCount - mSnappic.selectedCount) * 100
						/ needDeletedCount);

				Message msg = new Message();
				msg.obj = icon;
				msg.what = 30005;
				mSnappic.handler.sendMessage(msg);

			}
			
			// After a cancel, this counts only the items removed before the loop stopped.
			int count = needDeletedCount - mSnappic.selectedCount;
			ToastUtil.showToast(mSnappic, String.format(
					mSnappic.getString(R.string.snap_pic_deleting_end_tip), count));
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSnappic.handler.sendEmptyMessage(30004);
		}

		mSnappic.deleting = false;

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] paramaters) {
		return deleteSelected();
	}

}
