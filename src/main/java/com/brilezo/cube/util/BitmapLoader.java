package com.brilezo.cube.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;

import com.brilezo.app.AppState;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Bitmap loading utility class, where
 * </p>
 * <ol>
 * <li>2D drawing interface
 *            {@linkplain android.graphics.drawable.Drawable}and file loading
 *            methods</li>
 * <li>resource loading {@linkplain android.graphics.Bitmap}utility method</li>
 * </ol>
 * 
 */
final public class BitmapLoader {

	/**
	 * paint of bitmap
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	/**
	 * Calculating the smallest power of 2 not below the image length
	 *              
	 * @param x original number
	 * @return the power of 2, at most 1024
	 */
	private static int nextPowerOfTwo(int x) {
		int value;
		// Doubles from 1 until reaching x, capped at 1024: 100 gives 128, 128 stays 128, 3000
		// gives 1024, and 0 or less gives 1.
		for (value = 1; value < x; value *= 2) {
			;
		}
		return (value > 1024) ? 1024 : value;
	}

	/**
	 * Open the APK file package in the assets directory PNG files as a data
	 * flow format and generates a Bitmap resources
	 * 
	 * @param context
	 *              UI context
	 * @param mName
	 *              resource name
	 * @return Resource name corresponding BitmapBitmap resources, return
	 *         {@code null} if not found
	 */
	private static Bitmap openAssetStreamBitmap(Context context, String mName) {
		Bitmap bitmap = null;
		DataInputStream dataInputStream = openAssetStream(context, mName);
		if (dataInputStream != null) {
			// null when the asset is missing or cannot be decoded; the stream is closed either
			// way.
			bitmap = BitmapFactory.decodeStream(dataInputStream);
			try {
				dataInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Bitmap into compositing the long and width of power of 2 image,
	 * limited to at most 128x128
	 * 
	 * @param boo
	 *              initial bitmap
	 * @return long and wide power of the new Bitmap composite
	 */
	public static Bitmap compositeBitmap(final Bitmap boo) {
		final int widthSource = boo.getWidth();
		final int heightSource = boo.getHeight();
		Bitmap bmpFinal;
		Canvas canvas;
		Matrix yMatrix;
		Paint paintLocal = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		// Each side becomes the next power of two, capped at 128: 60x20 gives 64x32, and 300x90
		// gives 128x128.
		final int widthProper = nextPowerOfTwo(widthSource);
		final int heightProper = nextPowerOfTwo(heightSource);
		final int MAX_OPENGL_TEXTURE_SIZE = 128;
		final int width = widthProper <= MAX_OPENGL_TEXTURE_SIZE ? widthProper
				: MAX_OPENGL_TEXTURE_SIZE;
		final int height = heightProper <= MAX_OPENGL_TEXTURE_SIZE ? heightProper
				: MAX_OPENGL_TEXTURE_SIZE;

		canvas = new Canvas(); 
		bmpFinal = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bmpFinal); 
		yMatrix = new Matrix(); 
		yMatrix.reset(); 

		// The source is stretched to fill the whole target, so its aspect ratio is not kept. boo
		// is not recycled and stays with the caller.
		yMatrix.postScale((width + 0) / (float) boo.getWidth(),
				(height + 0) / (float) boo.getHeight());
		canvas.drawBitmap(boo, yMatrix, paintLocal);

		// When a preview bitmap is set, it is stretched over the full canvas after the source,
		// covering it wherever the preview is opaque.
		if (AppState.previewBitmap != null) {
			final int previewWidth = width + (int) 0;
			final int previewHeight = height + (int) 0;
			final float scaleX = (float) previewWidth
					/ AppState.previewBitmap.getWidth();
			final float scaleY = (float) previewHeight
					/ AppState.previewBitmap.getHeight();
			yMatrix.reset();
			yMatrix.postScale(scaleX, scaleY);
			canvas.drawBitmap(AppState.previewBitmap, yMatrix, paintLocal);

		}

		return bmpFinal;
	}

	/**
	 * Load a bitmap from the assets directory
	 * 
	 * @param ZPath
	 *              path of the picture inside the assets directory
	 * @return Resource name corresponding BitmapBitmap resources, return
	 *         {@code null} if not found
	 */
	public static Bitmap loadBitmap(String ZPath) {
		return openAssetStreamBitmap(AppState.appContext, ZPath);
	}

	/**
	 * Load graphics from the resource bundle
	 * 
	 * @param name
	 *              If you load the Res format ... /, then the substring of
	 *              the '/' symbol.
	 * @param useRes 
	 *              If true, loading from the resource bundle,then load files in the
	 *              assets directory
	 * @param type 1 Drawable resources, resources in addition to Raw
	 * @return Resource name corresponding BitmapBitmap resources, return
	 *         {@code null} if not found
	 */
	public static Bitmap loadBitmapWithRes(String name, boolean useRes,
			int type) {
		Bitmap bitmap = null;
		if (useRes) {
			// The resource name is the last path segment without its extension:
			// "sprite/star/a.png" gives "a".
			int pos = name.lastIndexOf("/");
			String key;
			if (pos >= 0) {
				key = name.substring(pos + 1);
			} else {
				key = name;
			}
			pos = key.lastIndexOf(".");
			// The segment must contain a dot, or substring throws StringIndexOutOfBoundsException
			// here.
			key = key.substring(0, pos);
			int resId = 0;
			if (type == 1) {
				resId = AppUtil.getDrawableId(AppState.appContext, key);
			} else {
				resId = AppUtil.getRawResId(AppState.appContext, key);
			}
			// An id of 0 or a failed decode falls through to the asset or file lookup below.
			if (resId != 0) {
				try {
					bitmap = BitmapFactory.decodeResource(
							AppState.appContext.getResources(), resId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		// Paths containing "/AndroidCube/" are read from external storage; all others are read
		// from assets.
		if (name.indexOf("/AndroidCube/") < 0) {
			bitmap = openAssetStreamBitmap(AppState.appContext, name);
		} else {
			bitmap = loadBitmapFile(name);
		}
		return bitmap;
	}

	/**
	 * Open a data stream name
	 * 
	 * @param mName
	 *              name of the resource
	 * @param useRes
	 *              If true, loading from the resource bundle,then load files in the
	 *              assets directory
	 * @return Resource name corresponding InputStream stream, return
	 *         {@code null} if not found
	 */
	public static InputStream openStream(final String mName,
			final boolean useRes) {
		try {
			if (useRes) {
				int pos = mName.lastIndexOf("/");
				String key;
				if (pos >= 0) {
					key = mName.substring(pos + 1);
				} else {
					key = mName;
				}
				pos = key.lastIndexOf(".");
				// Here a name without a dot throws inside the outer try, so the method returns
				// null without trying assets or files.
				key = key.substring(0, pos);
				int resId = AppUtil.getRawResId(AppState.appContext, key);
				if (resId != 0) {
					try {
						return AppState.appContext.getResources()
								.openRawResource(resId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (mName.indexOf("/AndroidCube/") < 0) {
				return AppState.appContext.getAssets().open(mName);
			} else {
				// A path not already under external storage gets the storage root prefixed:
				// "/AndroidCube/x.png" becomes root plus "/AndroidCube/x.png".
				String tname = mName;
				if (!tname.startsWith(Environment
						.getExternalStorageDirectory() + "")) {
					tname = Environment.getExternalStorageDirectory() + tname;
				}
				File file = new File(tname);
				// The caller must close the returned stream.
				return new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Crop the bitmap to a height of 0.72 times its width, recycling the source
	 * 
	 * @param bitmapSource
	 * @return Cropped bitmap
	 */
	public static Bitmap cropBitmap(Bitmap bitmapSource) {
		final float scale = (float) 0.72;
		final int width = bitmapSource.getWidth();
		// Height is the width times 0.72, rounded: 480 wide gives 346.
		final int height = Math.round(width * scale);
		Bitmap bitmap;
		Canvas canvas;
		Paint paintLocal = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		canvas = new Canvas(); 
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap); 
		// Copies the top part at original scale; a source shorter than the target leaves the
		// bottom transparent.
		canvas.drawBitmap(bitmapSource, 0f, 0f, paintLocal);
		// The source is recycled, so the caller must not draw it afterwards.
		bitmapSource.recycle();
		return bitmap;
	}

	/**
	 * Acquiring the specified program Drawable type corresponding to the
	 * desired Icon
	 * 
	 * @param packageName
	 *              the name of the program
	 * @return the name of the program icon Drawable type, return {@code null}
	 *         if it does not exist.
	 */
	public static Drawable getAppIcon(String packageName) {
		Drawable bitmap = null;
		PackageManager pManger;
		PackageInfo pInfo;
		try {
			pManger = AppState.appContext.getPackageManager();
			pInfo = pManger.getPackageInfo(packageName, 0);
			bitmap = pInfo.applicationInfo.loadIcon(pManger);
		} catch (NameNotFoundException e) {
			// null when the package is not installed.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Open the APK file package in the assets directory PNG files as a data
	 * flow format, which used in tandem with a BitmapBitmap resources generated
	 * with
	 * 
	 * @param context
	 *              UI context
	 * @param resName
	 *              resource name
	 * @return Resource name corresponding InputStream stream, return
	 *         {@code null} if not found
	 * @see #loadBitmap(String)
	 */
	private static DataInputStream openAssetStream(Context context,
			String resName) {
		DataInputStream dataInputStream = null;
		AssetManager assetManager;
		// null for a null name or context, or when the asset cannot be opened.
		if (resName != null && context != null) {
			try {
				assetManager = context.getAssets();
				dataInputStream = new DataInputStream(assetManager.open(resName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dataInputStream;
	}

	/**
	 * To get the specified program type corresponding to the desired icon of
	 * the picture form
	 * 
	 * @param packageName
	 *              the name of the program
	 * @return the name of the program icon bitmap type, return {@code null}
	 *         if it does not exist
	 */
	public static Bitmap getAppIconBitmap(String packageName) {
		final PackageManager pManger;
		final Drawable drawable;
		Bitmap mBitmap;
		PackageInfo pInfo;
		mBitmap = null;
		try {
			pManger = AppState.appContext.getPackageManager();
			pInfo = pManger.getPackageInfo(packageName, 0);
			drawable = pInfo.applicationInfo.loadIcon(pManger);
			if (drawable == null) {
				return null;
			}

			if (drawable instanceof BitmapDrawable) {
				mBitmap = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable instanceof NinePatchDrawable) {
				// Opaque icons use RGB_565; anything with transparency keeps alpha with ARGB_8888.
				final Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				mBitmap = Bitmap.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),config);
				Canvas canvas = new Canvas(mBitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				drawable.draw(canvas);
			} else {
				// Drawables that are neither bitmap nor nine-patch give null.
				return null;
			}
		} catch (NameNotFoundException e) {
			// Also null when the package is not installed.
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Loading on the disk bitmap resources, stored in the path from loading files
	 * into bitmap
	 * 
	 * @param ZPath
	 *            Saving a directory relative address full path of the
	 *            PNG file
	 * @return Resource name corresponding BitmapBitmap resources, return
	 *         {@code null} if not found
	 */
	private static Bitmap loadBitmapFile(String ZPath) {
		Bitmap bitmap = null;
		DataInputStream dataInputStream = openFileStream(ZPath);
		if (dataInputStream != null) {
			bitmap = BitmapFactory.decodeStream(dataInputStream);
			try {
				dataInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Open a data stream file is stored in the path from the file
	 * @param zPath
	 *              Saving a directory relative address full path of the
	 *              file
	 * @return Resource name corresponding DataInputStream format of the
	 *         stream, the return value is {@code null} if it is not found
	 */
	private static DataInputStream openFileStream(String zPath) {
		DataInputStream dataInputStream = null;
		if (zPath != null) {
			try {
				if (!zPath.startsWith(Environment.getExternalStorageDirectory()
						+ "")) {
					zPath = Environment.getExternalStorageDirectory() + zPath;
				}
				final File file = new File(zPath);
				// A missing file gives null rather than an exception.
				if(file.exists()) {
					dataInputStream = new DataInputStream(new FileInputStream(
							file));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dataInputStream;
	}
}
