/*
 * Quad that takes its size and position from the current clip of a FlashSprite2 and keeps its
 * vertices and bounds in step with that clip. Changing the texture or the frame only sets dirty;
 * draw then rebuilds the four vertices and refits the box.
 */
package com.brilezo.render;

import android.annotation.SuppressLint;

import com.brilezo.cache.FlashSprite2;
import com.brilezo.cube.render.ScreenMapper;

/**
 * 以精灵当前帧为纹理的四边形
 */
@SuppressLint("WrongCall")
public final class SpinnableCube extends RenderObject
{
	private FlashSprite2 texture;
	private int anchor;
	private float left, top;
	private float spriteWidth, spriteHeight;
	private float[] vertices = new float[12];
	private boolean dirty = true;

	public final FlashSprite2 getTexture()
	{
		return texture;
	}

	public final void setFrame(int frameId)
	{
		if (texture != null)
		{
			texture.setClipByKey(frameId);
			dirty = true;
		}
	}

	public final void setTexture(FlashSprite2 texture)
	{
		this.texture = texture;
		dirty = true;
	}

	public final void nextFrame()
	{
		if (texture != null)
		{
			int count = texture.getClipCount();
			if (count > 1)
			{
				int current = texture.getCurrentClip();
				// Wraps to the first clip: with 3 clips, clip 2 becomes 0.
				int newClip = (current + 1) % count;
				texture.setClip(newClip);
				dirty = true;
			}
		}
	}

	public final void markDirty()
	{
		dirty = true;
	}

	@Override
	public final void draw()
	{
		updateMatrix();
		if (texture != null)
		{
			// The sprite is drawn and advanced before the vertices are rebuilt, so a rebuild reads
			// its values after advance.
			texture.draw();
			texture.advance();
		}
		if (dirty)
		{
			dirty = false;
			if (texture != null)
			{
				float x = texture.getOffsetX();
				float y = texture.getOffsetY();
				float z = texture.getAlpha();
				spriteWidth = texture.getWidth();
				spriteHeight = texture.getHeight();
				// anchor bits: 1 h-center, 2 v-center, 4 left, 8 right, 16 top, 32 bottom
				switch (anchor)
				{
					// Anchors not listed, including 0, leave x and y at the offset. Example:
					// anchor 3 with a 100 by 40 clip at (10,20) gives x=-40 and y=0.
					case 3:
						x -= spriteWidth / 2.0f;
						y -= spriteHeight / 2.0f;
						break;
					case 6:
						y -= spriteHeight / 2.0f;
						break;
					case 10:
						x -= spriteWidth;
						y -= spriteHeight / 2.0f;
						break;
					case 17:
						x -= spriteWidth / 2.0f;
						break;
					case 24:
						x -= spriteWidth;
						break;
					case 33:
						x -= spriteWidth / 2.0f;
						y -= spriteHeight;
						break;
					case 36:
						y -= spriteHeight;
						break;
					case 40:
						x -= spriteWidth;
						y -= spriteHeight;
				}
				left = x;
				top = y;
				float spriteRight = x + spriteWidth;
				float spriteBottom = y + spriteHeight;
				// Corners are (x,y), (right,y), (x,bottom) and (right,bottom), all at depth z.
				vertices[0] = x;
				vertices[1] = y;
				vertices[2] = z;
				vertices[3] = spriteRight;
				vertices[4] = y;
				vertices[5] = z;
				vertices[6] = x;
				vertices[7] = spriteBottom;
				vertices[8] = z;
				vertices[9] = spriteRight;
				vertices[10] = spriteBottom;
				vertices[11] = z;
				ScreenMapper.normalizeVertices(vertices);
				if (bounds == null)
				{
					bounds = new BoundingBox(vertices);
				}
				else
				{
					// Refits the existing box in place instead of allocating a new one on each
					// rebuild.
					BoundingBox bounds1 = bounds;
					float[] vertices1 = vertices;

					bounds1.reset();
					for (int i = 0; i < vertices1.length; i += 3)
					{
						bounds1.extend(vertices1[i], vertices1[i + 1], vertices1[i + 2]);
					}
				}
			}
		}
	}

	@Override
	public final void dispose()
	{
		super.dispose();
		if (texture != null)
		{
			texture.destroy();
			texture = null;
		}
	}
}
