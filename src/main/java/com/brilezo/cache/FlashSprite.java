/*
 * Holds one clip's frame data and draws its current frame. For each point from
 * frameIndexes[currentFrame] up to the next entry, draw builds a 3x3 matrix from the point's six
 * transform floats and appends the sprite's matrix. It then draws a whole frame texture (before
 * version 32, or without sheet ids) or a rectangle cut from a sheet. copyFrom shares every array
 * with its source, so a write into one array shows in every copy; copies differ only in their
 * frame position.
 */
package com.brilezo.cache;

import android.graphics.Matrix;

import com.brilezo.cache2.TextureResource;
import com.brilezo.cube.render.SpriteRenderer;

/**
 * One clip of a FlashSprite2: its frames, the points of each frame (sprite id, transform, alpha)
 * and each frame's bounds.
 */
public final class FlashSprite
{
    /**
     * Format version. Below 32, a point's sprite id indexes frames directly.
     */
    short version;
    /** Per sprite id: the sheet (frame texture) it sits on; version 32 and up. */
    byte[] sheetIds;
    /** Per sprite id: the rectangle inside its sheet. */
    short[] pointIndexes;
    /** Per sheet: left, top, width, height of each rectangle, as fractions of the texture. */
    float[][] sheetTransforms;
    boolean hasAlpha;
    int[] densityFlags;
    /** Sprite id of each point. */
    short[] spriteIds;
    /** Where each frame's points start; the last entry is the end. */
    int[] frameIndexes;
    /** Alpha of each point, or null when all are 1. */
    float[] alphas;
    /** Six floats per point, in Matrix value order a, c, tx, b, d, ty. */
    float[] transforms;
    /** Per frame: x, y, width, height relative to the clip origin. */
    float[][] frameRects;
    /** Per frame: extra boxes (x, y, width, height), or null. */
    float[][][] frameBoxes;
    /**
     * Index into frameIndexes: draw reads entries currentFrame and currentFrame + 1.
     */
    int currentFrame;
    /**
     * Set by allocate or copyFrom. It bounds setFrame and the wrap in nextFrame.
     */
    private int frameCount;
    /**
     * The scratch matrix and value array are reused for every point, so draw allocates nothing per
     * point.
     */
    private final Matrix pointMatrix = new Matrix();
    private final float[] values = new float[9];

    public FlashSprite()
    {
    }

    /**
     * Sizes the per-frame rect and box arrays and rewinds to frame 0. The point arrays are left as
     * they are.
     */
    final void allocate(int frames)
    {
        frameCount = frames;
        frameRects = new float[frames][];
        frameBoxes = new float[frames][][];
        currentFrame = 0;
    }

    final void setFrameRect(int frame, float[] rect)
    {
        frameRects[frame] = rect;
    }

    final void setFrameBoxes(int frame, float[][] boxes)
    {
        frameBoxes[frame] = boxes;
    }

    /**
     * Drops references only: no texture is released here, and frameCount and currentFrame keep
     * their values.
     */
    final void clear()
    {
        sheetIds = null;
        pointIndexes = null;
        sheetTransforms = null;
        densityFlags = null;
        spriteIds = null;
        frameIndexes = null;
        alphas = null;
        transforms = null;
        frameRects = null;
        frameBoxes = null;
    }

    /**
     * Every array is shared by reference, not copied.
     */
    final void copyFrom(FlashSprite src)
    {
        version = src.version;
        sheetIds = src.sheetIds;
        pointIndexes = src.pointIndexes;
        sheetTransforms = src.sheetTransforms;
        hasAlpha = src.hasAlpha;
        densityFlags = src.densityFlags;
        spriteIds = src.spriteIds;
        frameIndexes = src.frameIndexes;
        alphas = src.alphas;
        transforms = src.transforms;
        frameRects = src.frameRects;
        frameBoxes = src.frameBoxes;
        frameCount = src.frameCount;
        currentFrame = src.currentFrame;
    }

    final void setFrame(int frame)
    {
        // A frame outside 0 to frameCount - 1 is ignored, and the current frame stays.
        if (frame >= 0 && frame < frameCount)
        {
            currentFrame = frame;
        }
    }

    /** Steps one frame on, back to the first after the last. */
    final void nextFrame()
    {
        // With 3 frames, frame 2 goes back to 0. With no frames it stays 0, with no division by
        // zero.
        currentFrame = frameCount > 0 ? (currentFrame + 1) % frameCount : 0;
    }

    final int getFrameCount()
    {
        return frameCount;
    }

    final int getCurrentFrame()
    {
        return currentFrame;
    }

    /**
     * Draws the points of the current frame: each point's transform, then the sprite's matrix.
     */
    final void draw(TextureResource[] frames, Matrix spriteMatrix, float opacity, float offsetX,
            float offsetY, float z, int blendMode)
    {
        if (frames == null || frameIndexes == null || transforms == null)
        {
            return;
        }
        // Frame f's points are the half-open range from frameIndexes[f] to frameIndexes[f + 1].
        // Entries 0, 4 and 9 give frame 1 the points 4 to 8.
        for (int p = frameIndexes[currentFrame]; p < frameIndexes[currentFrame + 1]; p++)
        {
            // Six floats per point, so point 5's transform starts at index 30.
            int t = p * 6;
            values[0] = transforms[t];
            values[1] = transforms[t + 1];
            values[2] = transforms[t + 2];
            values[3] = transforms[t + 3];
            values[4] = transforms[t + 4];
            values[5] = transforms[t + 5];
            // A bottom row of 0, 0, 1 makes the matrix affine.
            values[6] = 0f;
            values[7] = 0f;
            values[8] = 1f;
            pointMatrix.setValues(values);
            // postConcat applies the sprite's matrix after the point's own transform.
            pointMatrix.postConcat(spriteMatrix);
            // The per-point alpha scales the overall opacity: 0.5 times 0.8 gives 0.4.
            float alpha = opacity * (alphas == null ? 1f : alphas[p]);
            int id = spriteIds[p];
            if (version < 32 || sheetIds == null)
            {
                // Ids past the end of the texture array are skipped without drawing.
                if (id < frames.length)
                {
                    SpriteRenderer.drawSpriteWithMatrixSized(frames[id], pointMatrix, offsetX, offsetY, z, alpha, blendMode);
                }
                continue;
            }
            int sheet = sheetIds[id];
            // Four floats per rectangle, so rectangle 3 starts at index 12 of its sheet's array.
            int rect = pointIndexes[id] * 4;
            TextureResource texture = frames[sheet];
            // Sheet textures load on first use, during draw. A texture whose load failed is not
            // loaded again.
            if (!texture.isLoaded() && !texture.isFailed())
            {
                texture.load();
            }
            float[] region = sheetTransforms[sheet];
            // The region fractions pass through unchanged. The drawn size is each fraction times
            // the texture's pixel size: 0.25 of a 512-wide texture draws 128 px wide.
            SpriteRenderer.drawTextureRegion(texture.getLoadResult(), pointMatrix, region[rect],
                    region[rect + 1], region[rect + 2], region[rect + 3], offsetX, offsetY, z,
                    region[rect + 2] * texture.getWidth(), region[rect + 3] * texture.getHeight(),
                    alpha, blendMode);
        }
    }
}
