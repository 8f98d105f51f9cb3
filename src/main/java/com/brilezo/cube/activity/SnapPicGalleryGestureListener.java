/*
 * Handles gestures on the gallery pager. A double tap toggles the zoom of the pager's active view
 * when that view is a MyImageView. Confirmed single taps are consumed with no action.
 */
package com.brilezo.cube.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.cube.R;
import com.brilezo.cube.widget.MyImageView;
import com.brilezo.cube.widget.PicViewPager;

final class SnapPicGalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SnapPicGalleryActivity mSnappic;

	SnapPicGalleryGestureListener(SnapPicGalleryActivity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		PicViewPager vp = (PicViewPager) mSnappic.findViewById(R.id.viewpager);
		View cv = vp.findActiveView();
		if (cv != null && cv instanceof MyImageView) {
			MyImageView iv = (MyImageView) cv;
			// toggle between the base zoom and the maximum zoom
			if (iv.getScale() > iv.getBaseScale()) {
				// Any scale above base, however slight, counts as zoomed in, so the double tap
				// returns to base.
				iv.zoomTo(iv.getBaseScale());
			} else {
				iv.zoomTo(iv.getMaxScale());
			}
		}
		// Returns true for every double tap, even when no image view is active, so the event
		// counts as handled.
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}

}
