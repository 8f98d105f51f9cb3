/*
 * Runnable that shows a prepared view as a long toast, offset AppState.maxScreenSide/4 pixels
 * below the vertical center.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brilezo.app.AppState;

final class ToastTask implements Runnable {
	final Context context;
	final View view;

	ToastTask(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	@Override
	public final void run() {
		Toast toast = new Toast(this.context);
		// E.g. a longer screen side of 1920 gives an offset of 480.
		int showCenterY = AppState.maxScreenSide / 4;
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, showCenterY);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
}
