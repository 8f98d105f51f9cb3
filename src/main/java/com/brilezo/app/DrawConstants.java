package com.brilezo.app;

/**
 * Light position and colours of the GL scenes.
 */
public final class DrawConstants
{
	/** Light position x. */
	public static float offsetX = 0f;
	/** Light position y. */
	public static float originX = 0f;
	/** Light position z, in front of the cube like the camera. */
	public static float offsetY = 6f;
	/** Ambient RGBA. */
	public static float[] darkColor = {0.15f, 0.15f, 0.15f, 1f};
	/** Diffuse RGBA. */
	public static float[] lightColor = {0.9f, 0.9f, 0.9f, 1f};
	/** Specular RGBA. */
	public static float[] mediumColor = {0.4f, 0.4f, 0.4f, 1f};
}
