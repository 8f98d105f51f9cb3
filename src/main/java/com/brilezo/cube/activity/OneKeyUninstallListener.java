/*
 * On the positive button, starts the uninstall screen of the separate dockonelock package by
 * explicit component; any button then dismisses the dialog and finishes the activity.
 */
package com.brilezo.cube.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

final class OneKeyUninstallListener implements DialogInterface.OnClickListener {
	final OneKeyCheckActivity activity;

	OneKeyUninstallListener(OneKeyCheckActivity checkActivity) {
		this.activity = checkActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == -1) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			// CLEAR_TASK with NEW_TASK clears the target task first, so the uninstall screen
			// becomes its only activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setComponent(new ComponentName("com.brilezo.dockonelock", "com.brilezo.dockonelock.UnInstallActivity"));
			this.activity.startActivity(intent);
		}
		dialog.dismiss();
		this.activity.finish();
	}
}
