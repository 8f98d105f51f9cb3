/*
 * Turns a loaded MeshData into per-part GL buffers and draws them with a GLES20 program.
 * buildFromModel makes a RenderBuffers for each part that has indices, scaling and offsetting
 * positions, choosing a normal source and resolving a texture from the part's material through
 * TextureCache. setProgram stores the attribute and uniform locations that draw reads, so it must
 * run before draw; the lighting locations are looked up and set only when hasNormalData() is true.
 * draw binds each part's arrays and texture, issues one indexed draw per part and disables the
 * arrays again. A model-wide texture set through setTexture is the fallback for parts without a
 * loaded texture of their own.
 */
package com.brilezo.model;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.brilezo.c.render.MatrixState;
import com.brilezo.render.BoundingBox;
import com.brilezo.render.RenderObject;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;

import java.util.ArrayList;
import java.util.List;

public final class ObjModel
  extends RenderObject
{
  /**
   * Model-wide texture, bound in draw for parts whose own texture is missing or not loaded.
   */
  TextureResource texture;
  /**
   * One RenderBuffers per drawn part, replaced as a whole by buildFromModel.
   */
  List<RenderBuffers> parts = new ArrayList<RenderBuffers>();
  
  /**
   * Lighting locations, filled by setProgram only when hasNormalData() is true.
   */
  int modelMatrixLocation;
  int normalLocation;
  int lightLocation;
  int cameraLocation;
  int ambientLocation;
  int diffuseLocation;
  int specularLocation;
  
  /**
   * Drops the reference without calling release, unlike setTexture.
   */
  public final void clearTexture()
  {
    this.texture = null;
  }
  
  /**
   * Releases the previous texture only when a different object replaces it; setting the same
   * object again releases nothing.
   */
  public final void setTexture(TextureResource texture)
  {
    if ((this.texture != null) && (texture != this.texture)) {
      this.texture.release();
    }
    this.texture = texture;
  }
  
  /**
   * Builds the new part list first and releases the old parts only afterwards, so old buffers stay
   * alive until their replacements exist. A null meshData leaves the model unchanged.
   */
  public final void buildFromModel(MeshData meshData, float scale, float offsetX, float offsetY, float offsetZ)
  {
    if (meshData != null)
    {
      List<RenderBuffers> oldParts = this.parts;
      if (this.parts != null) {
        this.parts = new ArrayList<RenderBuffers>();
      }
      // A fresh box is grown by every transformed position of every part.
      this.bounds = new BoundingBox();
      MaterialLibrary library = meshData.findMaterial();
      for (MeshPart part : meshData.parts)
      {
        // Parts with no indices get no RenderBuffers and are never drawn.
        if (part.indexCount > 0)
        {
          RenderBuffers buffers = new RenderBuffers(this);
          this.parts.add(buffers);
          // Index and texture-coordinate buffers are shared with the part as prepareBuffers left
          // them; the vertex buffer is built anew with this call's scale and offsets.
          buffers.indexBuffer = part.indexBuffer;
          buffers.uvBuffer = part.texCoordBuffer;
          buffers.vertexCount = part.indexCount;
          buffers.vertexBuffer = part.buildTransformedBuffer(meshData.positions, this.bounds, scale, offsetX, offsetY, offsetZ);
          // normalBuffer feeds aNormal in draw(). With hasNormals 2 it gets this part's stored
          // positions array; otherwise it gets normals gathered through normalIndices.
          if (meshData.hasNormals == 2) {
            buffers.normalBuffer = part.buildPositionBuffer();
          } else {
            buffers.normalBuffer = part.buildNormalBuffer(meshData.normals);
          }
          if (library != null)
          {
            Material material = library.findMaterial(part.materialName);
            if (material != null)
            {
              // basePath "models/" and diffuseMap "wood.png" give "models/wood.png"; binary parts
              // have an empty basePath, so only the map name is used.
              buffers.label = (part.basePath + material.diffuseMap);
              // With no map name and no base path the label is empty and the part gets no texture
              // of its own.
              if (!TextUtils.isEmpty(buffers.label))
              {
                String str = buffers.label;
                TextureResource cached = TextureCache.getTexture(str);
                TextureResource partTexture;
                if (cached != null)
                {
                  // A path already in TextureCache is shared through acquire() instead of creating
                  // a second resource.
                  partTexture = cached.acquire();
                }
                else
                {
                  // A new resource only records its path here; draw loads it on first use.
                  partTexture = new TextureResource();
                  partTexture.setPath(str);
                  TextureCache.addTexture(str, partTexture);
                  partTexture.release();
                }
                buffers.texture = partTexture;
              }
            }
          }
        }
      }
      if (oldParts != null)
      {
        for (RenderBuffers oldBuffers : oldParts) {
          oldBuffers.release();
        }
        oldParts.clear();
      }
    }
  }
  
  public final TextureResource getTexture()
  {
    return this.texture;
  }
  
  /**
   * The names must match the shader source; glGetAttribLocation and glGetUniformLocation return -1
   * for a name they do not find.
   */
  @Override
  public final void setProgram(int program)
  {
    this.programHandle = program;
    this.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "aPosition");
    this.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "aTexCoor");
    this.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "uMVPMatrix");
    if (hasNormalData())
    {
      this.normalLocation = GLES20.glGetAttribLocation(this.programHandle, "aNormal");
      this.modelMatrixLocation = GLES20.glGetUniformLocation(this.programHandle, "uMMatrix");
      this.lightLocation = GLES20.glGetUniformLocation(this.programHandle, "uLightLocation");
      this.cameraLocation = GLES20.glGetUniformLocation(this.programHandle, "uCamera");
      this.ambientLocation = GLES20.glGetUniformLocation(this.programHandle, "aambient");
      this.diffuseLocation = GLES20.glGetUniformLocation(this.programHandle, "adiffuse");
      this.specularLocation = GLES20.glGetUniformLocation(this.programHandle, "aspecular");
    }
  }
  
  @Override
  public final void draw()
  {
    updateMatrix();
    GLES20.glUseProgram(this.programHandle);
    GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, MatrixState.computeMvp(), 0);
    if (hasNormalData())
    {
      GLES20.glUniformMatrix4fv(this.modelMatrixLocation, 1, false, MatrixState.getModelMatrix(), 0);
      GLES20.glUniform3fv(this.lightLocation, 1, MatrixState.lightPosBuffer);
      GLES20.glUniform4fv(this.ambientLocation, 1, MatrixState.ambientBuffer);
      GLES20.glUniform4fv(this.diffuseLocation, 1, MatrixState.diffuseBuffer);
      GLES20.glUniform4fv(this.specularLocation, 1, MatrixState.specularBuffer);
      GLES20.glUniform3fv(this.cameraLocation, 1, MatrixState.eyePosBuffer);
    }
    if (this.parts != null)
    {
      for (RenderBuffers buffers : this.parts)
      {
        // Parts whose transformed buffer is null, because they had no position indices, are
        // skipped.
        if (buffers.vertexBuffer != null)
        {
          // Stride 12 is three floats of four bytes each.
          GLES20.glVertexAttribPointer(buffers.renderer.positionLocation, 3, GLES20.GL_FLOAT, false, 12, buffers.vertexBuffer);
          if (buffers.normalBuffer != null) {
            GLES20.glVertexAttribPointer(buffers.renderer.normalLocation, 3, GLES20.GL_FLOAT, false, 12, buffers.normalBuffer);
          }
          if (buffers.uvBuffer != null) {
            // Stride 8 is two floats per texture coordinate.
            GLES20.glVertexAttribPointer(buffers.renderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, buffers.uvBuffer);
          }
          GLES20.glEnableVertexAttribArray(buffers.renderer.positionLocation);
          if (buffers.normalBuffer != null) {
            GLES20.glEnableVertexAttribArray(buffers.renderer.normalLocation);
          }
          if (buffers.uvBuffer != null)
          {
            GLES20.glEnableVertexAttribArray(buffers.renderer.texCoordLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // A texture already marked failed is not loaded again on later frames.
            if ((buffers.texture != null) && (!buffers.texture.isLoaded()) && (!buffers.texture.isFailed())) {
              buffers.texture.load();
            }
            if ((buffers.texture != null) && (buffers.texture.isLoaded()))
            {
              GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buffers.texture.getLoadResult());
            }
            else
            {
              // fall back to the model-wide texture
              if ((buffers.renderer.texture != null) && (!buffers.renderer.texture.isLoaded()) && (!buffers.renderer.texture.isFailed())) {
                buffers.renderer.texture.load();
              }
              // Binds the model-wide texture if set, otherwise a nonzero id from getTextureId();
              // with neither, whatever texture was bound before stays bound.
              if ((buffers.renderer.texture != null) || (buffers.renderer.getTextureId() != 0)) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buffers.renderer.texture != null ? buffers.renderer.texture.getLoadResult() : buffers.renderer.getTextureId());
              }
            }
            // vertexCount is the number of indices, not vertices.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, buffers.vertexCount, GLES20.GL_UNSIGNED_SHORT, buffers.indexBuffer);
            GLES20.glDisableVertexAttribArray(buffers.renderer.texCoordLocation);
          }
          else
          {
            // Without texture coordinates, the same indices are drawn as lines.
            GLES20.glDrawElements(GLES20.GL_LINES, buffers.vertexCount, GLES20.GL_UNSIGNED_SHORT, buffers.indexBuffer);
          }
          // Disabling the arrays after each part keeps a later part without normals or texture
          // coordinates from reading this part's arrays.
          GLES20.glDisableVertexAttribArray(buffers.renderer.positionLocation);
          if (buffers.normalBuffer != null) {
            GLES20.glDisableVertexAttribArray(buffers.renderer.normalLocation);
          }
        }
      }
    }
  }
  
  /**
   * Releases each part's buffers after the base class disposes, then empties the list so draw has
   * nothing left to draw.
   */
  @Override
  public final void dispose()
  {
    super.dispose();
    if (this.parts != null)
    {
      for (RenderBuffers buffers : this.parts) {
        buffers.release();
      }
      this.parts.clear();
    }
  }
}
