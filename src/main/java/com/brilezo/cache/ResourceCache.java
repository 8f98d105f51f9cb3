/*
 * Keeps one parsed sprite per file, built on the first obtain. obtain hands out fresh copies that
 * point at that master's frame data, and releaseAll destroys the masters. obtainPersistent
 * bypasses the map, so each call parses the file again.
 */
package com.brilezo.cache;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * Sprite cache. Each sprite file is read once into a master; callers get their own copy, which
 * shares the master's frame textures, and release it when done.
 */
public final class ResourceCache
{
    private static final Map<String, FlashSprite2> masters = new HashMap<String, FlashSprite2>();

    /** A copy of the cached sprite, or null when the file can't be read. */
    public static synchronized FlashSprite2 obtain(Context ctx, String rootPath, String fileName)
    {
        // The key is a plain concatenation, so a root ending in a separator and the same root
        // without one give different keys.
        String key = rootPath + fileName;
        FlashSprite2 master = masters.get(key);
        if (master == null)
        {
            master = new FlashSprite2(ctx, rootPath, fileName, false);
            // A failed read is destroyed and not cached, so the next obtain reads the file again.
            if (!master.isLoaded())
            {
                master.destroy();
                return null;
            }
            masters.put(key, master);
        }
        FlashSprite2 copy = new FlashSprite2();
        copy.copyFrom(master);
        return copy;
    }

    /**
     * A sprite read anew from its file, so that a new GL surface gets textures of its own.
     */
    public static FlashSprite2 obtainPersistent(Context ctx, String rootPath, String fileName)
    {
        // Not put in the map, so releaseAll never destroys it; the caller passes it to release
        // when done.
        FlashSprite2 sprite = new FlashSprite2(ctx, rootPath, fileName, false);
        return sprite.isLoaded() ? sprite : null;
    }

    public static void release(FlashSprite2 sprite)
    {
        if (sprite != null)
        {
            sprite.destroy();
        }
    }

    public static synchronized void releaseAll()
    {
        // Destroys every master and empties the map, so the next obtain parses each file again.
        for (FlashSprite2 master : masters.values())
        {
            master.destroy();
        }
        masters.clear();
    }
}
