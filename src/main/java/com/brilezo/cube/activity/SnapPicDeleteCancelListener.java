/*
 * Handles cancelling the deletion progress dialog. Clearing the deleting flag makes the running
 * DeletePicsTask stop after its current item. If files were already removed, item positions are
 * renumbered and a toast reports how many. The dialog is then dismissed and the field is cleared.
 */
package com.brilezo.cube.activity;

import android.content.DialogInterface;

import com.brilezo.cube.R;
import com.brilezo.cube.util.ToastUtil;

final class SnapPicDeleteCancelListener implements DialogInterface.OnCancelListener {
	final SnapPicListActvity mSnappic;

	SnapPicDeleteCancelListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		mSnappic.deleting = false;
		if (mSnappic.deletedCount > 0) {
			mSnappic.updateItemPositions();
			ToastUtil.showToast(mSnappic.getApplicationContext(), String.format(
					mSnappic.getString(R.string.snap_pic_deleting_cancel_tip), mSnappic.deletedCount));
		}

		mSnappic.progressDialog.dismiss();
		// Message 30004 dismisses the dialog only while this field is non-null, so clearing it
		// here prevents a second dismiss.
		mSnappic.progressDialog = null;
	}

}
