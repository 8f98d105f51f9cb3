/*
 * Builds a toast view from brilezo_toast_layout with the given text at size 18, then posts a
 * ToastTask to the main looper so the toast is shown on the main thread whichever thread calls it.
 */
package com.brilezo.cube.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilezo.cube.R;

public final class ToastUtil {
	/**
	 * Resolves the string resource with the given context and delegates to the String overload.
	 */
	public static void showToast(Context aContext, int resId) {
		showToast(aContext, aContext.getString(resId));
	}

	public static void showToast(Context aContext, String aMsg) {
		// Nothing is shown for an empty message or a null context.
		if (! TextUtils.isEmpty(aMsg) && aContext != null) {
			LayoutInflater inflater = LayoutInflater.from(aContext);
			View view = inflater.inflate(R.layout.brilezo_toast_layout, null);
			TextView mDateText = (TextView) view.findViewById(R.id.ToastText);
			mDateText.setText(aMsg);
			mDateText.setTextSize(18);

			ToastTask toastTask = new ToastTask(aContext, view);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(toastTask);
		}
	}
}
