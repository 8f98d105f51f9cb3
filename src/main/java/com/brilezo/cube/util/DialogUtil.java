/*
 * Builds and shows a non-cancelable alert dialog with up to two buttons, centered in its window,
 * with a width equal to AppState's shorter screen side minus a dimension resource.
 */
package com.brilezo.cube.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brilezo.app.AppState;
import com.brilezo.cube.R;

public final class DialogUtil {
	/**
	 * Returns the shown dialog, or null when activity is null. A button is added only when its
	 * label is non-empty, and both buttons share clickListener, which tells them apart by its
	 * which argument.
	 */
	public static Dialog showDialog(Activity activity, String title, String message, String positiveString, String negativeString,
			DialogInterface.OnClickListener clickListener) {
		AlertDialog ad = null;

		if (activity != null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle(title);
			adb.setMessage(message);
			adb.setIcon(null);

			if (! android.text.TextUtils.isEmpty(positiveString)) {
				adb.setPositiveButton(positiveString, clickListener);
			}

			if (! android.text.TextUtils.isEmpty(negativeString)) {
				adb.setNegativeButton(negativeString, clickListener);
			}

			if (! android.text.TextUtils.isEmpty(null)) {
				adb.setNeutralButton(null, clickListener);
			}

			ad = adb.create();
			Window window = ad.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog width is the shorter screen side minus dialog_cut_width in pixels, e.g.
			// 1080 minus 60 gives 1020; the window exists only after create, which is why this
			// comes after it.
			lp.width = (int) (AppState.minScreenSide - activity.getResources().getDimension(R.dimen.dialog_cut_width));
			window.setGravity(Gravity.CENTER);
			window.setAttributes(lp);
			// Back presses and outside touches do not dismiss the dialog, so a button or code must
			// close it.
			ad.setCancelable(false);
			ad.show();
		}

		return ad;
	}
}
