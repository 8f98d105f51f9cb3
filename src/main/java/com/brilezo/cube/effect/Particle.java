/*
 * Holds the position, depth and scale of one sprite instance and steps its frame index over time.
 * draw loads these values into a shared FlashSprite2, draws it, then, once a random start delay
 * has passed, advances one frame per frameInterval ms; after the last frame it wraps to 0 and
 * draws a new delay below 5000 ms.
 */
package com.brilezo.cube.effect;

import android.annotation.SuppressLint;

import com.brilezo.cache.FlashSprite2;

import java.util.Random;

/**
 * 一个基本的粒子类，承载了一个动画实体需要的具体要素<br>
 * <br>
 * 包括 <b>位置(相对原点坐标)</b> <b>Scale</b> <b>延迟要素</b>
 * <b>播放过程中的帧</b><br>
 * <br>
 * 更复杂的功能则由<b>StarSprite</b>等继承类来实现。
 * 
 */
public class Particle {

	/**
	 * 位置参数，相对于坐标原点而言
	 */
	public float posX, posY;

	/**
	 * z轴坐标
	 */
	public float posZ;

	/**
	 * 当前Scale
	 */
	public float scale;

	/**
	 * 帧刷频,20帧/s
	 */
	protected long frameInterval = 50;

	/**
	 * 上次绘帧时间
	 */
	protected long lastFrameTime = 0;

	/**
	 * 当前帧索引
	 */
	protected int frameIndex;

	/**
	 * 延迟时间
	 */
	protected long delay;

	/**
	 * 开始时间(用于计算延迟播放)
	 */
	protected long startTime;

	/**
	 * 重新开始(用于结束之后的初始化)
	 */
	public final void restart() {
		startDelay(5000);
	}

	/**
	 * 启动延迟显示功能
	 * 
	 * @param maxDelay
	 */
	public final void startDelay(int maxDelay) {
		// For maxDelay 5000 the delay stays below 5000 ms; startTime marks when it starts
		// counting.
		delay = Math.abs(new Random().nextInt()) % maxDelay;
		startTime = System.currentTimeMillis();
	}

	/**
	 * 每帧调用Draw，延迟结束后按帧刷频推进到下一帧
	 * 
	 * @param sprite
	 */
	@SuppressLint("WrongCall")
	public void draw(FlashSprite2 sprite) {
		if (sprite == null) {
			return;
		}
		sprite.setOffset(posX, posY);
		// scale is passed to setOpacity and posZ to setAlpha, so a change to either field shows up
		// through those sprite setters.
		sprite.setOpacity(scale);
		sprite.setAlpha(posZ);
		sprite.setFrame(frameIndex);
		sprite.draw();
		if (System.currentTimeMillis() - startTime > delay) {
			if (System.currentTimeMillis() - lastFrameTime >= frameInterval) {
				// The first step anchors to now; later steps add exactly 50 ms, keeping a fixed
				// cadence. lastFrameTime is not reset after a restart delay, so afterwards it lags
				// behind and each draw advances one frame until it catches up.
				if (lastFrameTime == 0) {
					lastFrameTime = System.currentTimeMillis();
				} else {
					lastFrameTime += frameInterval;
				}
				if (frameIndex < sprite.getFrameCount() - 1) {
					frameIndex++;
				} else {
					frameIndex = 0;
					startDelay(5000);
				}
			}
		}
	}
}
