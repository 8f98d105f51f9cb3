/*
 * Wraps one texture, given as a path or as a Bitmap, and turns it into a GL texture name through
 * TextureLoader when load is called. Each constructor starts the reference count at 1. acquire and
 * release adjust it, and when release takes it to 0 or below, the object is marked released and
 * dispose asks TextureCache to take its path out of the table and queue it for GL deletion. After
 * that, acquire and release do nothing.
 */
package com.brilezo.cache2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brilezo.cube.util.BitmapLoader;
import com.brilezo.c.render.TextureLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TextureResource
{
	private int refCount;
	private String path;
	private int loadResult;
	private boolean ownsBitmap = true;

	/**
	 * 不管怎样都保留bitmap
	 */
	private boolean retainBitmap;
	private boolean released;

	private boolean flipped;
	private boolean mipmap;
	private Bitmap bitmap;
	/** Set when a load was tried and gave no GL texture name. */
	private boolean failed;
	/**
	 * Shared by every instance: loadTextureFromFile writes width and height into it, and load
	 * copies them into the fields right after the call.
	 */
	private static int[] dimensions = new int[2];
	private int width;
	private int height;

	private boolean alphaFlag;

	private int sampleSize;

	public TextureResource()
	{
		refCount++;
	}

	public TextureResource(String path)
	{
		refCount++;
		this.path = path;
	}

	/**
	 * Reads the whole stream in 512-byte chunks into one array; returns null for a null path, a
	 * null stream, or any exception while opening or reading.
	 */
	private byte[] readBytes(String path)
	{

		if (path != null)
		{
			try
			{
				InputStream is = BitmapLoader.openStream(path, mipmap);
				if (is != null)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					byte[] buf = new byte[512];
					int size = 0;
					while ((size = is.read(buf, 0, buf.length)) > 0)
					{
						bos.write(buf, 0, size);
					}
					byte[] data = bos.toByteArray();
					bos.close();
					is.close();
					return data;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final void setAlphaFlag(boolean alphaFlag)
	{
		this.alphaFlag = alphaFlag;
	}

	private static Object lock = new Object();

	public final void load()
	{
		// Three routes: an existing unrecycled bitmap is uploaded directly; otherwise a .sp path
		// with flipped set is read, reversed and decoded; any other nonempty path goes to
		// loadTextureFromFile. An empty path with no bitmap changes nothing.
		if (bitmap == null || bitmap.isRecycled())
		{
			if (!TextUtils.isEmpty(path))
			{
				if (path.endsWith(".sp") && flipped)
				{
					// .sp files hold the image bytes in reverse order
					byte[] buffer = readBytes(path);
					// A missing or unreadable file fails the load, as a file that gives no texture
					// does.
					if (buffer == null)
					{
						failed = true;
						return;
					}
					int len = buffer.length;
					int len2 = len >> 1;
					// Swaps byte i with byte len-1-i over the first half; with 5 bytes, 0 swaps
					// with 4 and 1 with 3, and byte 2 stays.
					for (int i = 0; i < len2; i++)
					{
						byte temp = buffer[i];
						buffer[i] = buffer[len - i - 1];
						buffer[len - i - 1] = temp;
					}
					bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, null);
					loadResult = TextureLoader
							.loadTexture(bitmap, alphaFlag);
					if (!retainBitmap)
					{
						if (ownsBitmap && !bitmap.isRecycled())
						{
							bitmap.recycle();
						}
						bitmap = null;
					}
					// A nonzero loadResult is a GL texture name: isLoaded is true then, and isFailed
					// after a load that gave none. Elsewhere it is bound and deleted as that name.
					failed = loadResult == 0;
				}
				else
				{
					loadResult = TextureLoader.loadTextureFromFile(path, dimensions, alphaFlag, mipmap,
							sampleSize);
					failed = loadResult == 0;
					if (!failed)
					{
						width = dimensions[0];
						height = dimensions[1];
					}
				}
			}
		}
		else
		{
			// Unless retainBitmap is set, an owned bitmap is recycled and dropped once uploaded,
			// so a later load has to come from the path.
			loadResult = TextureLoader.loadTexture(bitmap, alphaFlag);
			if (!retainBitmap)
			{
				if (ownsBitmap && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
				bitmap = null;
			}
			failed = loadResult == 0;
		}
	}

	public final void setFlipped(boolean flipped)
	{
		this.flipped = flipped;
	}

	public final void setMipmap(boolean mipmap)
	{
		this.mipmap = mipmap;
	}

	public final void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		if (bitmap != null)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	public final boolean isFailed()
	{
		return failed;
	}

	public final boolean isReleased()
	{
		return released;
	}

	public final boolean isLoaded()
	{
		return loadResult != 0;
	}

	public final void setSampleSize(int sampleSize)
	{
		this.sampleSize = sampleSize;
	}

	public final int getLoadResult()
	{
		return loadResult;
	}

	public final void resetLoadResult()
	{
		this.loadResult = 0;
	}

	public final String getPath()
	{
		return path;
	}

	public final void setPath(String path)
	{
		this.path = path;
	}

	public final void setRetainBitmap(boolean retainBitmap)
	{
		this.retainBitmap = retainBitmap;
	}

	/**
	 * 该映射引用加1
	 */
	public final TextureResource acquire()
	{
		// Once released, the count no longer changes, so a released object cannot be brought back
		// by acquire.
		if (!released)
		{
			synchronized (this)
			{
				refCount++;
			}
		}
		return this;
	}

	/**
	 * 将该映射引用减1
	 */
	public final void release()
	{
		if (!released)
		{
			synchronized (this)
			{
				refCount--;
				// The constructor gives 1 and addTexture adds 1, so a cached texture needs two
				// releases before dispose runs.
				if (refCount <= 0)
				{
					released = true;
					dispose();
				}
			}
		}
	}

	/**
	 * 摧毁该映射
	 */
	public final void dispose()
	{
		// Removes whatever the table holds under this path, not necessarily this object, and
		// queues it for GL deletion; a direct call to dispose does not set released.
		TextureCache.scheduleDelete(path);
		if (ownsBitmap)
		{
			if (bitmap != null)
			{
				if (!bitmap.isRecycled())
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
	}
}
