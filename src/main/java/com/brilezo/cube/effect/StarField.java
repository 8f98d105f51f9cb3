/*
 * Builds and draws the star background: 25 twinkling Particles plus one moving StarSprite, all
 * rendered through one shared FlashSprite2. drawAll does nothing until loadRenderer has produced a
 * sprite, and init fills both lists for a given width and height. The fields are static, so every
 * caller shares the same stars.
 */
package com.brilezo.cube.effect;

import android.content.Context;

import com.brilezo.cache.FlashSprite2;
import com.brilezo.cache.ResourceCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>The effect of star</p>
 */
public final class StarField {

	/**
	 * star sprite
	 */
	public static FlashSprite2 renderer;

	/**
	 * List of all stars
	 */
	public static List<Particle> stars = new ArrayList<Particle>();

	/**
	 * List of stellar effects
	 */
	public static List<StarSprite> effects = new ArrayList<StarSprite>();

	/**
	 * drawing effect
	 */
	public static void drawAll() {
		if (renderer != null) {
			for (Particle star : stars) {
				star.draw(renderer);
			}
			for (StarSprite effect : effects) {
				effect.draw(renderer);
			}
		}
	}

	/**
	 * initialize
	 */
	public static void init(int width, int height) {
		Random random = new Random();
		stars.clear();

		for (int index = 0; index < 25; index++) {
			final Particle particle = new Particle();
			stars.add(particle); // set the initial position
			// Gives a value in [0, width) in steps of width/1000, before the half-width shift
			// below.
			particle.posX = Math.abs(random.nextInt()) % 1000 * width / 1000f;
			particle.posY = Math.abs(random.nextInt()) % 1000 * height / 1000f;

			// ((0..999) * 7) / 1000f is 0 to 6.993, so posZ lies between -9.993 and -3.
			particle.posZ = -1 - Math.abs(random.nextInt()) % 1000 * 7 / 1000f
					- 2;

			// Shifting by half the size either way places stars in [-width/2, 3*width/2) across
			// and likewise vertically.
			if (Math.abs(random.nextInt()) % 2 == 0) {
				particle.posX -= width >> 1;
			} else {
				particle.posX += width >> 1;
			}
			if (Math.abs(random.nextInt()) % 2 == 0) {
				particle.posY -= height >> 1;
			} else {
				particle.posY += height >> 1;
			}

			// scale = 1.35 - |posZ| / 9, so depth -3 gives about 1.02 and -9.99 about 0.24:
			// farther stars get a smaller scale.
			particle.scale = 1f * 1.35f - Math.abs(particle.posZ) / (2 * 5 - 1);
			// Each star gets its own delay below 5000 ms, so they do not twinkle in step.
			particle.restart();
		}

		effects.clear();
		// The loop runs once, so effects holds a single StarSprite ranging over the full width and
		// height.
		for (int i = 0; i <= 0; i++) {
			StarSprite star = new StarSprite();
			star.setRange(width, height);
			effects.add(star);
		}
	}

	/**
	 * <p>Loading star background</p>
	 */
	public static void loadRenderer(Context context) {
		// If obtain returns null, drawAll draws nothing; additive blending is set only on a loaded
		// sprite.
		renderer = ResourceCache.obtain(context, "sprite/star/",
				"mf_xingxing.bin");
		if (renderer != null) {
			renderer.setAdditiveBlend();
		}
	}
}
