/*
 * Pager adapter for the full-size gallery, backed by the gallery activity's pictures, totalCount,
 * viewsByPosition map and activeViews pool. instantiateItem takes a pooled page view or inflates a
 * new one and records it by position. It then shows the picture's bitmap or, if none is decoded
 * yet, queues a decode on bitmapCache. destroyItem reverses this: it detaches the page, returns it
 * to the pool, clears its image and calls recycle on the picture.
 */
package com.brilezo.cube.activity;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.TaskRequest;
import com.brilezo.cube.util.LogUtil;

final class SnapPicGalleryAdapter extends PagerAdapter {
	final SnapPicGalleryActivity mSnappic;

	SnapPicGalleryAdapter(SnapPicGalleryActivity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		LogUtil.flush();

		// Only pages recorded in viewsByPosition are torn down; a position with no recorded view
		// is ignored.
		View v = mSnappic.viewsByPosition.get(position);
		if (v != null) {
			container.removeView(v);
			mSnappic.viewsByPosition.remove(position);
			// The check keeps a view from entering the pool twice, which would hand the same view
			// to two pages.
			if (!mSnappic.activeViews.contains(v)) {
				mSnappic.activeViews.add(v);
			}

			ImageView imageView = (ImageView) v.findViewById(R.id.icon_viewpage);
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}

			// recycle is called only after the page's image view has let go of the bitmap.
			IconInfo ii = (IconInfo) mSnappic.pictures.get(position);
			ii.recycle();
		}
	}

	@Override
	public final int getCount() {
		return mSnappic.totalCount;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		LogUtil.flush();

		View v = null;
		// A page released by destroyItem is reused before a new layout is inflated.
		if (mSnappic.activeViews.size() > 0) {
			v = (View) mSnappic.activeViews.remove(0);
		}
		if (v == null) {
			v = LayoutInflater.from(
					mSnappic.getApplicationContext()).inflate(
					R.layout.snap_pic_gallery_item, null);
		}
		// The view is recorded before it is returned, so the page change listener and destroyItem
		// can find it by position.
		mSnappic.viewsByPosition.put(position, v);
		container.addView(v);

		IconInfo icon = (IconInfo) mSnappic.pictures.get(position);

		v.setTag(position);
		v.setId(position);
		ImageView imageView = (ImageView) v
				.findViewById(R.id.icon_viewpage);
		imageView.setTag(position);

		if (icon.iconDrawable == null) {
			// decode the picture in the background
			TaskRequest request = new TaskRequest();
			request.data = icon;
			request.extra = icon.iconFile;
			request.code = position;
			// SnapPicGalleryLoadCallback decodes on the pool's thread and posts message 40003 to
			// the activity when it is done.
			mSnappic.bitmapCache.execute(request,
					new SnapPicGalleryLoadCallback(mSnappic));
		} else {
			if (imageView != null) {
				imageView.setImageBitmap(icon.iconDrawable.getBitmap());
			}
		}
		return v;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

}
