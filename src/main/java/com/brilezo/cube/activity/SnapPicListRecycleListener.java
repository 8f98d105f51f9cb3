/*
 * When the list moves a row to its scrap heap, clears the row's image content and restores the
 * placeholder background. This keeps a reused row from showing a stale thumbnail until a new one
 * is decoded.
 */
package com.brilezo.cube.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilezo.cube.R;

final class SnapPicListRecycleListener implements AbsListView.RecyclerListener {
	final SnapPicListActvity mSnappic;

	SnapPicListRecycleListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onMovedToScrapHeap(View view) {
		try {
			ImageView imageView = (ImageView) view.findViewById(R.id.snapicon);

			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			// Thumbnails are drawn as backgrounds by message 30003, so the background is what has
			// to be reset.
			imageView.setBackgroundDrawable(mSnappic.placeholderDrawable);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
