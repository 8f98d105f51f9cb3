/*
 * Base for drawable objects: holds GL program locations, vertex and texture coordinate buffers, a
 * visibility flag, a local BoundingBox and a copy of the model matrix taken by updateMatrix.
 * Subclasses implement draw, and computeWorldBounds combines bounds with modelMatrix into a box in
 * transformed space.
 */
package com.brilezo.render;

import android.opengl.Matrix;

import com.brilezo.c.render.MatrixState;
import com.brilezo.c.render.Vector3;

import java.nio.FloatBuffer;

public abstract class RenderObject
{
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;

	int textureId;

	public String label;
	public String description;
	public int programHandle;
	public int positionLocation;
	public int texCoordLocation;
	public int mvpLocation;
	boolean visible = true;
	float scale = 1.0f;
	public BoundingBox bounds;
	float[] modelMatrix = new float[16];
	boolean hasNormals;
	int vertexCount = 0;

	public void setProgram(int programHandle)
	{
		this.programHandle = programHandle;
	}

	public abstract void draw();

	public void dispose()
	{
		modelMatrix = null;
		if (bounds != null)
		{
			bounds = null;
		}
		label = null;
		description = null;
		if (vertexBuffer != null)
		{
			vertexBuffer.clear();
			vertexBuffer = null;
		}
		if (texCoordBuffer != null)
		{
			texCoordBuffer.clear();
			texCoordBuffer = null;
		}
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Builds the 8 corners from the bits of i: bit 0 picks x, bit 1 picks y and bit 2 picks z,
	 * with 0 choosing max, so corner 5 is (minX, maxY, minZ). Each corner is transformed by
	 * modelMatrix with w=1, and a new axis-aligned box is fitted around the results. Returns null
	 * when bounds is null.
	 */
	public final BoundingBox computeWorldBounds()
	{
		BoundingBox bounds = this.bounds != null ? this.bounds : null;
		if (bounds != null)
		{
			float[] matrix = modelMatrix;
			float minX = bounds.min.x;
			float minY = bounds.min.y;
			float minZ = bounds.min.z;
			float maxX = bounds.max.x;
			float maxY = bounds.max.y;
			float maxZ = bounds.max.z;
			Vector3[] vertices = new Vector3[8];
			for (int i = 0; i < vertices.length; i++)
			{
				vertices[i] = i >= 0 && i <= 7 ? new Vector3((i & 1) == 0 ? maxX : minX, (i & 2) == 0
						? maxY
						: minY, (i & 4) == 0 ? maxZ : minZ) : null;
			}
			float[] vertices1 = new float[vertices.length * 3];
			float[] result = new float[4];
			int i = 0;
			int i1 = 0;
			while (i < vertices.length)
			{
				Matrix.multiplyMV(result, 0, matrix, 0, new float[]
				{
						vertices[i].x, vertices[i].y, vertices[i].z, 1
				}, 0);
				vertices1[i1++] = result[0];
				vertices1[i1++] = result[1];
				vertices1[i1++] = result[2];
				i++;
			}
			return new BoundingBox(vertices1);
		}
		return null;
	}

	/**
	 * Copies the current MatrixState model matrix, so computeWorldBounds uses the transform from
	 * the last call.
	 */
	public final void updateMatrix()
	{
		float[] matrix = MatrixState.getModelMatrix();
		System.arraycopy(matrix, 0, modelMatrix, 0, 16);
	}

	public final boolean hasNormalData()
	{
		return hasNormals;
	}

	public final void enableNormals()
	{
		hasNormals = true;
	}

	public final int getTextureId()
	{
		return textureId;
	}
}
