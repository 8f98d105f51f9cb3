/*
 * Keeps one process-wide table of TextureResource objects keyed by path and drives their GL upload
 * and deletion. addTexture takes a reference on each texture it stores. copyTexturesToList
 * snapshots the table into pendingLoad, and repeated loadNextBatch calls upload from that list
 * until it is empty. scheduleDelete and evictAll move textures out of the table into toDelete, and
 * deleteQueuedTextures or deleteAllTextures free their GL names with glDeleteTextures, so those
 * two need the GL context current on the calling thread.
 */
package com.brilezo.cache2;

import android.opengl.GLES20;

import com.brilezo.cube.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 纹理缓存的缓存管理类，主要用于对单张纹理进行缓存 使用
 */
public final class TextureCache
{

	/**
	 * 此Map用来存放已经缓存过的纹理，键值对为：纹理路径：该纹理数据的Model.
	 */
	private static HashMap<String, TextureResource> textureMap = new HashMap<String, TextureResource>();

	/**
	 * Set only while evictAll copies the table; addTexture and scheduleDelete check it and do
	 * nothing while it is set.
	 */
	private static boolean locked = false;
	/**
	 * 正在加载纹理
	 */
	private static boolean loading = false;
	/**
	 * Counts incrementLoadCount calls; startLoading, and a loadNextBatch that empties pendingLoad,
	 * reset it to 0.
	 */
	private static int loadCount;
	/**
	 * 等待加载的纹理集合
	 */
	private static List<TextureResource> pendingLoad = new ArrayList<TextureResource>();
	/**
	 * 将要删除的纹理
	 */
	public static List<TextureResource> toDelete = new ArrayList<TextureResource>();

	public static synchronized void incrementLoadCount()
	{
		loadCount++;
	}

	public static final void addTexture(String key, TextureResource texture)
	{
		if (key != null && texture != null && textureMap != null && !locked)
		{
			// The table holds its own reference, so a texture built with a count of 1 has 2 once
			// added; replacing an existing key does not release the old texture.
			texture.acquire();
			synchronized (textureMap)
			{
				textureMap.put(key, texture);
			}
		}
	}

	public static final boolean containsTexture(String path)
	{
		if (textureMap == null)
		{
			return false;
		}
		synchronized (textureMap)
		{
			return textureMap.containsKey(path);
		}
	}

	public static synchronized int getLoadCount()
	{
		return loadCount;
	}

	public final static TextureResource getTexture(String path)
	{
		if (textureMap == null)
		{
			return null;
		}
		synchronized (textureMap)
		{
			return textureMap.get(path);
		}
	}

	public static synchronized void copyTexturesToList()
	{
		pendingLoad.clear();
		if (textureMap != null)
		{
			boolean loop = true;
			int tryTimes = 0;
			while (loop)
			{
				tryTimes++;
				// Allows at most two copies, with tryTimes 1 and 2; if both throw, pendingLoad
				// keeps whatever the second one added before it failed.
				if (tryTimes >= 3)
				{
					break;
				}
				try
				{
					pendingLoad.clear();
					Iterator<Map.Entry<String, TextureResource>> it = textureMap.entrySet().iterator();
					while (it.hasNext())
					{
						Map.Entry<String, TextureResource> entry = it.next();
						TextureResource texture = entry.getValue();
						pendingLoad.add(texture);
					}
					loop = false;
				}
				catch (Exception e)
				{
					LogUtil.logError("copyGLTextureToTmpAry error: try times " + tryTimes);
					LogUtil.logThrowable(e);
					e.printStackTrace();
				}
			}
		}
	}

	public static final void scheduleDelete(String path)
	{
		if (!locked)
		{
			// remove returns null for a path not in the table, so toDelete can hold nulls;
			// deleteQueuedTextures skips them.
			toDelete.add(textureMap.remove(path));
		}
	}

	public static synchronized boolean isLoading()
	{
		return loading;
	}

	public static synchronized void loadNextBatch()
	{
		try
		{
			if (pendingLoad.size() > 0)
			{
				// Takes textures from the end of pendingLoad, at most 30 per call, so a long list
				// is uploaded over several calls.
				for (int i = 0; i < 30 && i < pendingLoad.size(); i++)
				{
					TextureResource texture = pendingLoad.remove(pendingLoad.size() - 1);
					texture.load();
				}
			}
			// loading stays true until a call leaves the list empty, which is also when loadCount
			// goes back to 0.
			loading = pendingLoad.size() != 0;
			if (!loading)
			{
				loadCount = 0;
			}
		}
		catch (Exception e)
		{
			LogUtil.logError("loadNextGLTexture error,num 30");
			LogUtil.logThrowable(e);
			e.printStackTrace();
		}
	}

	public static synchronized void stopLoading()
	{
		loading = false;
		if (pendingLoad.size() > 0)
		{
			pendingLoad.clear();
		}
	}

	public static void startLoading()
	{
		if (!loading)
		{
			loading = true;
			loadCount = 0;
		}
	}

	public static void deleteAllTextures()
	{
		if (textureMap != null)
		{
			toDelete.clear();
			Iterator<Map.Entry<String, TextureResource>> it = textureMap.entrySet().iterator();
			int[] ids = new int[1];
			while (it.hasNext())
			{
				TextureResource texture = it.next().getValue();
				int result = texture.getLoadResult();
				// Only a nonzero result is a GL name; resetting it to 0 makes isLoaded false, so a
				// SceneSprite drawing this texture uploads it again. Entries stay in the table.
				if (result != 0)
				{
					texture.resetLoadResult();
					ids[0] = result;
					GLES20.glDeleteTextures(1, ids, 0);
				}
			}
		}
	}

	public static void deleteQueuedTextures()
	{
		if (toDelete.size() > 0)
		{
			synchronized (toDelete)
			{
				try
				{
					int[] ids = new int[1];
					for (TextureResource texture : toDelete)
					{
						if (texture != null)
						{
							int result = texture.getLoadResult();
							if (result != 0)
							{
								ids[0] = result;
								GLES20.glDeleteTextures(1, ids, 0);
							}
						}
					}
					// Reached only when every queued texture was handled; if a delete throws, the
					// list keeps all its entries for a later call.
					toDelete.clear();
				}
				catch (Exception e)
				{
					LogUtil.logError("deleteWaitDeletedTexture error:");
					LogUtil.logThrowable(e);
					e.printStackTrace();
				}
			}
		}
	}

	public final static void evictAll()
	{
		if (textureMap != null)
		{
			locked = true;
			try
			{
				Iterator<Map.Entry<String, TextureResource>> it = textureMap.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<String, TextureResource> entry = it.next();
					TextureResource texture = entry.getValue();
					// Each texture is queued with its GL name intact; the name is freed only when
					// deleteQueuedTextures runs later.
					toDelete.add(texture);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			locked = false;
			textureMap.clear();
		}
	}
}
