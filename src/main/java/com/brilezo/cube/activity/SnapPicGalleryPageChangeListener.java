/*
 * Keeps the gallery in step with the page being shown. On each selection it updates the counter
 * text, resets the zoom of the previously current image view, and makes the new page's image view
 * the pager's current view with its zoom reset too. The scroll callbacks only flush the log.
 */
package com.brilezo.cube.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilezo.cube.R;
import com.brilezo.cube.util.LogUtil;
import com.brilezo.cube.widget.MyImageView;
import com.brilezo.cube.widget.PicViewPager;

final class SnapPicGalleryPageChangeListener implements ViewPager.OnPageChangeListener {
	final SnapPicGalleryActivity mSnappic;

	SnapPicGalleryPageChangeListener(SnapPicGalleryActivity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		LogUtil.flush();
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogUtil.flush();
	}

	@Override
	public final void onPageSelected(int pos) {
		LogUtil.flush();

		// Pages are zero-based and the counter is one-based, so page 0 shows as 1.
		mSnappic.updateCountText(pos + 1);

		PicViewPager vp = (PicViewPager) mSnappic.findViewById(R.id.viewpager);
		View v = mSnappic.viewsByPosition.get(pos);
		// If the page has no recorded view yet, the pager keeps its previous current view.
		if (v != null) {

			View iv = v.findViewById(R.id.icon_viewpage);

			View cv = vp.getCurrentView();
			// Only a different view is reset here, because the newly selected view is reset below
			// anyway.
			if (cv != null && cv != iv) {
				if (cv instanceof MyImageView) {
					((MyImageView) cv).resetZoom();
				}
			}

			vp.setCurrentView(iv);

			if (iv instanceof MyImageView) {
				((MyImageView) iv).resetZoom();
			}
		}
	}

}
