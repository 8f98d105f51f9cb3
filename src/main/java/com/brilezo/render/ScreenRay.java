/*
 * Turns a screen pixel into near and far points on the eye ray, returned as six floats after
 * MatrixState.toModelSpace.
 */
package com.brilezo.render;

import com.brilezo.c.render.MatrixState;

public final class ScreenRay
{
	public static float[] computeRay(float screenX, float screenY, float screenWidth,
			float screenHeight, float vertH, float vertV, float nearFrustumSize,
			float farFrustumSize)
	{
		float xSS = 2.0f * (screenX - screenWidth / 2.0f) * vertH / screenWidth;
		// Screen y grows downward, so it is flipped; the far point scales both by far/near so it
		// stays on the same line through the eye.
		float ySS = 2.0f * (screenHeight / 2.0f - screenY) * vertV / screenHeight;

		float[] ray1 = MatrixState.toModelSpace(new float[]
		{
				xSS, ySS, -nearFrustumSize
		});
		float[] ray2 = MatrixState.toModelSpace(new float[]
		{
				xSS * (farFrustumSize / nearFrustumSize), ySS
						* (farFrustumSize / nearFrustumSize), -farFrustumSize
		});

		return new float[]
		{
				ray1[0], ray1[1], ray1[2], ray2[0], ray2[1], ray2[2]
		};
	}
}
