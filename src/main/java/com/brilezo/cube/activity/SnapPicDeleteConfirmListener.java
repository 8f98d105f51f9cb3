/*
 * Answers the delete confirmation dialog. On the positive button it resets the deleted counter,
 * shows a cancelable horizontal progress dialog running from 0 to 100, and starts a DeletePicsTask
 * that advances it. The dialog is stored on the list activity because the task, the cancel
 * listener and message 30004 all reach it there.
 */
package com.brilezo.cube.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brilezo.cube.R;

final class SnapPicDeleteConfirmListener implements DialogInterface.OnClickListener {
	final SnapPicListActvity mSnappic;

	SnapPicDeleteConfirmListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// Any other button only dismisses the dialog and leaves the selection as it is.
		if (which == DialogInterface.BUTTON_POSITIVE) {

			try {
				mSnappic.deletedCount = 0;
				mSnappic.progressDialog = new ProgressDialog(mSnappic);
				mSnappic.progressDialog.setTitle(R.string.snap_pic_deleting_title);
				mSnappic.progressDialog.setMessage(mSnappic.getString(R.string.snap_pic_deleting_content));
				mSnappic.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mSnappic.progressDialog.setProgress(0);
				mSnappic.progressDialog.setMax(100);
				mSnappic.progressDialog.setCancelable(true);
				mSnappic.progressDialog.setOnCancelListener(new SnapPicDeleteCancelListener(mSnappic));

				mSnappic.progressDialog.show();

				// The task sets progress on progressDialog for each deletion, so the dialog is
				// built and shown before execute.
				DeletePicsTask task = new DeletePicsTask(mSnappic);
				task.execute("");

			} catch (Exception e) {
				// If setup throws, edit mode is left so the screen drops its selection and returns
				// to normal.
				mSnappic.exitEditMode();
				e.printStackTrace();
			}
		}
	}

}
