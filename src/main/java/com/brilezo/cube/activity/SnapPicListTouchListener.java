/*
 * Consumes every touch on the view it is attached to by returning true, without acting on it.
 */
package com.brilezo.cube.activity;

import android.view.MotionEvent;
import android.view.View;

final class SnapPicListTouchListener implements View.OnTouchListener {
	final SnapPicListActvity mSnappic;

	SnapPicListTouchListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}

}
