/*
 * Implemented by whatever ObserverHolder.observer holds; the saved thumbnail arrives as a
 * TextureResource.
 */
package com.brilezo.c.cache;

import com.brilezo.cache2.TextureResource;

/**
 * Told about the camera face's photos: a burst tick and a newly saved thumbnail.
 */
public interface UsageListener {
    void onTick();

    void onPictureSaved(TextureResource texture);
}
