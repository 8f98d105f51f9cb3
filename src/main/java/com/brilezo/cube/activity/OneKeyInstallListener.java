/*
 * Handles the install dialog. On the positive button, it makes sure the bundled lock apk exists in
 * a download folder on the SD card and starts its install. Any button then dismisses the dialog
 * and finishes the activity.
 */
package com.brilezo.cube.activity;

import android.content.DialogInterface;

import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.ToastUtil;
import com.brilezo.cube.R;

import java.io.File;

final class OneKeyInstallListener implements DialogInterface.OnClickListener {
	final OneKeyCheckActivity activity;

	OneKeyInstallListener(OneKeyCheckActivity checkActivity) {
		this.activity = checkActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// -1 is DialogInterface.BUTTON_POSITIVE; other buttons go straight to dismissal.
		if (which == -1) {
			if (AppUtil.isSdCardMounted()) {
				File downloadDir = AppUtil.getOrCreateDir("/AndroidCube/Down/");
				if (!downloadDir.exists())
					downloadDir.mkdirs();
				File apkFile = new File(downloadDir, "onelock.apk");
				// copy the bundled apk out of the assets if it is not there yet
				if (!apkFile.exists() && !AppUtil.copyAssetToSdCard("apk/DockOneLock.apk", apkFile.getAbsolutePath(), this.activity.getApplicationContext())) {
					ToastUtil.showToast(this.activity, R.string.onelockcopyfail);
				}
				// Checked again so the install starts only when a file exists, either from before
				// or from a successful copy.
				if (apkFile.exists())
					AppUtil.installApk(apkFile, this.activity.getApplicationContext());
			} else {
				ToastUtil.showToast(this.activity, R.string.sdcardinvalid);
			}
		}
		dialog.dismiss();
		this.activity.finish();
	}
}
