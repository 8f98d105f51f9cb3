/*
 * Draws a flat textured quad as a 4-vertex triangle strip, optionally lit using normals.
 * initDefault or initWithScale must run first to build the direct buffers. setPosition then moves
 * the quad inside the vertex data itself, and setProgram looks up attribute and uniform locations.
 * draw uploads its TextureResource on first use and binds either that texture's GL name or
 * textureId.
 */
package com.brilezo.render;

import android.opengl.GLES20;

import com.brilezo.cache2.TextureResource;
import com.brilezo.c.render.MatrixState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class SceneSprite extends RenderObject
{
	/**
	 * Corners in strip order: top-right, top-left, bottom-right, bottom-left, all at z=0.
	 */
	float[] vertices =
	{
			1, 1, 0,
			-1, 1, 0,
			1, -1, 0,
			-1, -1, 0,
	};
	FloatBuffer normalBuffer;
	int normalLocation, modelMatrixLocation, lightLocation, ambientLocation, diffuseLocation,
			specularLocation, cameraLocation;
	private TextureResource texture;
	float[] transformedVertices = new float[vertices.length];

	public final void initDefault()
	{
		initWithScale(1, 1);
	}

	public final void initWithScale(float scaleX, float scaleY)
	{
		// Scales the vertices in place, so a second call multiplies again: calling
		// initWithScale(2,1) twice leaves x at plus or minus 4.
		for (int i = 0, l = vertices.length; i < l; i += 3)
		{
			vertices[i] *= scaleX;
			vertices[i + 1] *= scaleY;
		}
		vertexCount = vertices.length / 3;
		bounds = new BoundingBox(vertices);
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// 32 bytes hold 8 floats, one u,v pair per vertex; the 48 bytes below hold the 12 normal
		// floats.
		ByteBuffer tb = ByteBuffer.allocateDirect(32);
		tb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tb.asFloatBuffer();
		float[] texCoord =
		{
				1, 0, 0, 0, 1, 1, 0, 1
		};
		texCoordBuffer.put(texCoord);
		texCoordBuffer.position(0);

		ByteBuffer nbuffer = ByteBuffer.allocateDirect(48);
		nbuffer.order(ByteOrder.nativeOrder());
		normalBuffer = nbuffer.asFloatBuffer();
		float[] normals =
		{
				0, 0, 1,
				0, 0, 1,
				0, 0, 1,
				0, 0, 1
		};
		normalBuffer.put(normals);
		normalBuffer.position(0);
	}

	public final void setPosition(float worldX, float worldY, float worldZ)
	{
		System.arraycopy(vertices, 0, transformedVertices, 0, transformedVertices.length);
		// Offset that puts vertex 1, the top-left corner, exactly on the given point. With scale
		// 1, setPosition(5,5,0) gives offset (6,4,0), so the corners become (7,5), (5,5), (7,3)
		// and (5,3).
		float x = worldX - (transformedVertices[3]);
		float y = worldY - (transformedVertices[4]);
		float z = worldZ - (transformedVertices[5]);
		System.arraycopy(vertices, 0, transformedVertices, 0, transformedVertices.length);
		for (int i = 0; i < transformedVertices.length; i += 3)
		{
			transformedVertices[i] += x;
			transformedVertices[i + 1] += y;
			transformedVertices[i + 2] += z;
		}

		// Overwrites the buffer from position 0, so the moved copy is drawn while vertices keeps
		// the unmoved shape for later calls.
		vertexBuffer.put(transformedVertices);
		vertexBuffer.position(0);
	}

	public final void setTexture(TextureResource texture)
	{
		this.texture = texture;
	}

	public final void updateBounds()
	{
		// Uses the moved vertices; before any setPosition they are all zeros and the box collapses
		// to the origin.
		bounds = new BoundingBox(transformedVertices);
	}

	@Override
	public final void setProgram(int programHandle)
	{
		super.setProgram(programHandle);
		positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
		texCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTexCoor");
		mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
		// enableNormals must be called before this, or the lighting locations stay 0.
		if (hasNormals)
		{
			normalLocation = GLES20.glGetAttribLocation(programHandle, "aNormal");
			modelMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uMMatrix");
			lightLocation = GLES20.glGetUniformLocation(programHandle, "uLightLocation");
			cameraLocation = GLES20.glGetUniformLocation(programHandle, "uCamera");
			ambientLocation = GLES20.glGetUniformLocation(programHandle, "aambient");
			diffuseLocation = GLES20.glGetUniformLocation(programHandle, "adiffuse");
			specularLocation = GLES20.glGetUniformLocation(programHandle, "aspecular");
		}
	}

	@Override
	public final void draw()
	{
		updateMatrix();
		GLES20.glUseProgram(programHandle);
		float[] mv = MatrixState.computeMvp();
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mv, 0);

		if (hasNormals)
		{
			GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, MatrixState.getModelMatrix(), 0);

			GLES20.glUniform3fv(lightLocation, 1, MatrixState.lightPosBuffer);

			GLES20.glUniform4fv(ambientLocation, 1, MatrixState.ambientBuffer);

			GLES20.glUniform4fv(diffuseLocation, 1, MatrixState.diffuseBuffer);

			GLES20.glUniform4fv(specularLocation, 1, MatrixState.specularBuffer);

			GLES20.glUniform3fv(cameraLocation, 1, MatrixState.eyePosBuffer);
		}

		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
		if (hasNormals)
		{
			GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, normalBuffer);
		}

		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(positionLocation);
		if (hasNormals)
		{
			GLES20.glEnableVertexAttribArray(normalLocation);
		}

		GLES20.glEnableVertexAttribArray(texCoordLocation);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Uploads lazily during drawing; a failed texture is not tried again, and its load result
		// of 0 is bound.
		if (texture != null && !texture.isLoaded() && !texture.isFailed())
		{
			texture.load();
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture == null ? textureId : texture
				.getLoadResult());
		// vertexCount is 4 after initialization, which covers both triangles of the strip.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
		GLES20.glDisableVertexAttribArray(positionLocation);
		if (hasNormals)
		{
			GLES20.glDisableVertexAttribArray(normalLocation);
		}
	}
}
