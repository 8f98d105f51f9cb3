package com.brilezo.app;

/**
 * Light position and colours of the GL scenes.
 */
public final class DrawConstants
{
	/** Light position x. */
	public static float lightX = 0f;
	/** Light position y. */
	public static float lightY = 0f;
	/** Light position z, in front of the cube like the camera. */
	public static float lightZ = 6f;
	/** Ambient RGBA. */
	public static float[] ambientColor = {0.15f, 0.15f, 0.15f, 1f};
	/** Diffuse RGBA. */
	public static float[] diffuseColor = {0.9f, 0.9f, 0.9f, 1f};
	/** Specular RGBA. */
	public static float[] specularColor = {0.4f, 0.4f, 0.4f, 1f};
}
