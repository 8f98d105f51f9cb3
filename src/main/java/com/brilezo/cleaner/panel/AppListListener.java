/*
 * Reconciles the panel's icon models with a fresh list of usage records. Held textures whose path
 * matches no record's package are released and dropped first. Then, for each slot up to the
 * smaller of the record count and the drawable count, the record's texture is taken from
 * TextureCache or built from the app icon. Drawables past the record count are hidden and have
 * their textures cleared. The listener rewrites the panel's iconTextures and drawables lists, and
 * errors are printed rather than thrown.
 */
package com.brilezo.cleaner.panel;

import com.brilezo.c.cache.AppUsageTracker;
import com.brilezo.c.cache.ItemsListener;
import com.brilezo.c.cache.UsageRecord;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.model.ObjModel;
import com.brilezo.render.RenderObject;
import com.brilezo.cube.util.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to updates to the app list.
 */
final class AppListListener implements ItemsListener {
    /**
     * Panel.
     */
    final AppShortcutPanel panel;

    /**
     * Creates a list listener.
     *
     * @param panel panel.
     */
    AppListListener(AppShortcutPanel panel) {
        this.panel = panel;
    }

    /**
     * Record i drives drawable i. For example, 6 records and 4 drawables fill all 4 slots, and the
     * hide loop starts at 6 and does nothing; 2 records fill slots 0 and 1 and hide slots 2 and 3.
     * An empty list skips the texture pass, so every drawable is hidden and held textures stay
     * listed.
     */
    @Override
    public final void onItemsChanged(List<UsageRecord> infos) {
        // An exception here abandons the remaining slots, which keep their previous texture and
        // visibility.
        try {
            int count = infos.size();
            if (count > 0) {
                try {
                    // Removals are gathered in a separate list because removing from iconTextures
                    // inside its own for-each would throw ConcurrentModificationException.
                    List<TextureResource> toRemove = new ArrayList<>(4);
                    for (TextureResource t : panel.iconTextures) {
                        // Texture paths are package names, as set for newly built textures below,
                        // so a null lookup means no record still uses this texture.
                        if (AppUsageTracker.findByPackage(t.getPath(), infos) == null) {
                            toRemove.add(t);
                            t.release();
                        }
                    }
                    if (toRemove.size() > 0) {
                        panel.iconTextures.removeAll(toRemove);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Bounded by both sizes, so records beyond the available models are ignored.
                for (int i = 0; (i < count) && (i < panel.drawables.size()); i++) {
                    UsageRecord record = infos.get(i);
                    ObjModel entity =
                            (ObjModel) panel.drawables.get(i);
                    TextureResource newTexture =
                            TextureCache.getTexture(record.getPackageName());
                    TextureResource oldTexture = entity.getTexture();
                    // The model already shows this package's texture, so only visibility changes
                    // and the reference handling below is skipped.
                    if (newTexture != null && newTexture == oldTexture) {
                        entity.setVisible(true);
                        continue;
                    }
                    if (newTexture != null) {
                        // The contains check keeps iconTextures free of duplicates, so a cached
                        // texture is acquired once per panel rather than once per slot.
                        if (panel.iconTextures.contains(newTexture) == false) {
                            newTexture.acquire();
                            panel.iconTextures.add(newTexture);
                        }
                    } else {
                        // Nothing is cached for this package, so a texture is built from the
                        // composited app icon and registered in TextureCache under the package
                        // name.
                        newTexture = new TextureResource();
                        newTexture.setPath(record.getPackageName());
                        newTexture.setBitmap(BitmapLoader.compositeBitmap(
                                BitmapLoader.getAppIconBitmap(
                                        record.getPackageName())));
                        newTexture.setRetainBitmap(true);
                        TextureCache.addTexture(record.getPackageName(), newTexture);
                        newTexture.release();
                        panel.iconTextures.add(newTexture);
                    }
                    if (oldTexture != null) {
                        if (panel.iconTextures.contains(oldTexture)) {
                            oldTexture.acquire();
                        }
                    }
                    entity.setTexture(newTexture);
                    entity.setVisible(true);
                }
            }
            // Starts at count, so only slots with no record are hidden.
            for (int i = count; i < panel.drawables.size(); i++) {
                RenderObject o = panel.drawables.get(i);
                o.setVisible(false);
                if (o instanceof ObjModel) {
                    ObjModel e = (ObjModel) o;
                    e.clearTexture();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
