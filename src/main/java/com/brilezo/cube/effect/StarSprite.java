/*
 * Extends Particle with a flight. After each random delay it jumps to a random start point, then
 * moves in a straight line to a random end point over 40 draw calls while its scale shrinks.
 * setRange must come first: a range below 4 makes rangeX >> 2 or rangeY >> 2 zero, and the % then
 * throws ArithmeticException.
 */
package com.brilezo.cube.effect;

import android.annotation.SuppressLint;

import com.brilezo.cache.FlashSprite2;

import java.util.Random;

/**
 * 星粒子类<br>
 * 随机选择初始位置，再在40帧内渐变移动到一个随机目标位置
 * 
 */
public final class StarSprite extends Particle {

	/**
	 * 每帧位移增量
	 */
	public float stepX, stepY, stepZ;

	/**
	 * 剩余过渡帧数
	 */
	private int framesLeft;

	/**
	 * 最大水平偏移
	 */
	private int rangeX;
	/**
	 * 最大竖直偏移
	 */
	private int rangeY;

	/**
	 * Depth span, set to 9 by setRange.
	 */
	private int depthRange;

	/**
	 * 设置最大偏移范围，基于原点坐标
	 * 
	 * @param rx
	 *            水平偏移
	 * @param ry
	 *            竖直偏移
	 */
	public final void setRange(int rx, int ry) {
		rangeX = rx;
		rangeY = ry;
		depthRange = 5 * 2 - 1;
	}

	@SuppressLint("WrongCall")
	@Override
	public final void draw(FlashSprite2 sprite) {
		if (sprite == null) {
			return;
		}
		sprite.setOffset(posX, posY);
		sprite.setOpacity(scale);
		sprite.setAlpha(posZ);
		sprite.setFrame(frameIndex);
		sprite.draw();
		if (System.currentTimeMillis() - startTime > delay) {
			if (framesLeft > 0) {
				framesLeft--;
				posX += stepX;
				posY += stepY;
				posZ += stepZ;
				// scale falls from 0.25 + 39/40 = 1.225 on the first step to 0.25 once framesLeft
				// is 0.
				scale = 0.25f + framesLeft * 1.f / 40;
			} else { // 在一个随机区间内产生随机动画终点
				final Random random = new Random();
				posX = Math.abs(random.nextInt()) % 1000 * rangeX / 1000f;
				posY = Math.abs(random.nextInt()) % 1000 * rangeY / 1000f;

				// nextInt() % 2 is -1, 0 or 1, so the == 0 test splits about evenly; the start
				// lands in [-rangeX, 0) or [rangeX, 2*rangeX).
				if (random.nextInt() % 2 == 0) {
					posX += rangeX;
				} else {
					posX -= rangeX;
				}
				if (random.nextInt() % 2 == 0) {
					posY -= rangeY;
				} else {
					posY += rangeY;
				}

				// Start depth is in [-0.99, 0], nearer than the background stars.
				posZ = -(Math.abs(random.nextInt()) % 100) / 100f;

				// -nextInt() % (rangeX >> 2) adds up to a quarter of the range either way to a
				// point in [0, rangeX).
				float nX = -random.nextInt() % (rangeX >> 2)
						+ Math.abs(random.nextInt()) % 1000 * rangeX / 1000f;
				float nY = -random.nextInt() % (rangeY >> 2)
						+ Math.abs(random.nextInt()) % 1000 * rangeY / 1000f;
				// Unary minus binds first: (-0.999..0) * 9 / 2 - 1 - 4 (integer 9 / 2) puts the
				// end depth between about -9.5 and -5.
				float nZ = -Math.abs(random.nextInt()) % 1000 / 1000f
						* depthRange / 2f - 1 - depthRange / 2;

				// A start with posY below rangeY/2 lowers nY by half the range, otherwise raises
				// it; a start with posX above rangeX/2 lowers nX by a quarter, otherwise raises
				// it.
				if (posY < rangeY / 2) {
					nY -= rangeY >> 1;
				} else {
					nY += rangeY >> 1;
				}
				if (posX > rangeX / 2) {
					nX -= rangeX >> 2;
				} else {
					nX += rangeX >> 2;
				}
				scale = 1;
				framesLeft = 40;
				// framesLeft is already 40, so 40 steps land exactly on (nX, nY, nZ); e.g. posX 0
				// and nX 200 give stepX 5.
				stepX = (nX - posX) / framesLeft;
				stepY = (nY - posY) / framesLeft;
				stepZ = (nZ - posZ) / framesLeft;
				// The sprite keeps drawing at the new start point until this delay (below 10000
				// ms) passes; only then does the flight begin.
				startDelay(10000);
			}
		}
	}
}
