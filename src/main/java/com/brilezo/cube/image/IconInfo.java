/*
 * Serializable record for an app or photo entry, holding its names, file, list position and
 * checked state. It also holds a BitmapDrawable and the ImageView showing it. recycle frees that
 * bitmap and detaches the view, and reset also clears the app identity fields.
 */
package com.brilezo.cube.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;

public final class IconInfo implements Serializable {
	private static final long serialVersionUID = 3401279134326316952L;
	public String className;
	public File iconFile;
	public BitmapDrawable iconDrawable;
	public ImageView iconView;
	public String packageName;
	public String label;
	public int position;
	public boolean checked;
	/** File name, date and size shown in the photo list. */
	public String name;
	public String date;
	public String size;

	public final void recycle() {
		if (this.iconDrawable != null) {
			// The isRecycled check keeps a repeated recycle call from recycling the same bitmap
			// twice.
			if (!this.iconDrawable.getBitmap().isRecycled()) {
				this.iconDrawable.getBitmap().recycle();
			}
		}
		if (this.iconView != null) {
			try {
				// All three image slots are cleared so the view holds no reference to the freed
				// bitmap; any exception here is ignored, and the view reference is dropped
				// afterwards.
				this.iconView.setImageBitmap(null);
				this.iconView.setImageDrawable(null);
				this.iconView.setBackgroundDrawable(null);
			} catch (Exception e) {
			}
			this.iconView = null;
		}
		this.iconDrawable = null;
	}

	/**
	 * Sets the drawable only once, until recycle() clears it. Null or recycled bitmaps are
	 * ignored.
	 */
	public final void setBitmap(Bitmap bitmap) {
		if (this.iconDrawable == null) {
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				this.iconDrawable = new BitmapDrawable(bitmap);
			}
		}
	}

	public final void reset() {
		recycle();
		// position, checked, name, date and size keep their values.
		this.iconFile = null;
		this.packageName = null;
		this.label = null;
		this.className = null;
	}
}
