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
  TextureResource texture;
  List<RenderBuffers> parts = new ArrayList<RenderBuffers>();
  
  int modelMatrixLocation;
  int normalLocation;
  int lightLocation;
  int cameraLocation;
  int ambientLocation;
  int diffuseLocation;
  int specularLocation;
  
  /**
   * Drops the reference without calling release(), unlike setTexture.
   */
  public final void clearTexture()
  {
    this.texture = null;
  }
  
  /**
   * The old texture is released only when it is replaced by a different object.
   */
  public final void setTexture(TextureResource paramTextureResource)
  {
    if ((this.texture != null) && (paramTextureResource != this.texture)) {
      this.texture.release();
    }
    this.texture = paramTextureResource;
  }
  
  /**
   * Builds new part buffers first and releases the old ones at the end. The bounding box is
   * rebuilt from the scaled and offset positions. Parts with indexCount 0 are skipped.
   */
  public final void buildFromModel(MeshData paramMeshData, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    if (paramMeshData != null)
    {
      List<RenderBuffers> localList = this.parts;
      if (this.parts != null) {
        this.parts = new ArrayList<RenderBuffers>();
      }
      this.bounds = new BoundingBox();
      MaterialLibrary localMaterialLibrary = paramMeshData.findMaterial();
      for (MeshPart localMeshPart : paramMeshData.parts)
      {
        if (localMeshPart.indexCount > 0)
        {
          RenderBuffers localRenderBuffers = new RenderBuffers(this);
          this.parts.add(localRenderBuffers);
          localRenderBuffers.indexBuffer = localMeshPart.indexBuffer;
          localRenderBuffers.uvBuffer = localMeshPart.texCoordBuffer;
          localRenderBuffers.vertexCount = localMeshPart.indexCount;
          // normalBuffer holds the transformed positions. draw() feeds it to aPosition.
          localRenderBuffers.normalBuffer = localMeshPart.buildTransformedBuffer(paramMeshData.positions, this.bounds, paramFloat1, paramFloat2, paramFloat3, paramFloat4);
          // vertexBuffer feeds aNormal in draw(). With hasNormals 2 it gets this part's stored
          // positions array; otherwise it gets normals gathered through normalIndices.
          if (paramMeshData.hasNormals == 2) {
            localRenderBuffers.vertexBuffer = localMeshPart.buildPositionBuffer();
          } else {
            localRenderBuffers.vertexBuffer = localMeshPart.buildNormalBuffer(paramMeshData.normals);
          }
          if (localMaterialLibrary != null)
          {
            Material localMaterial = localMaterialLibrary.findMaterial(localMeshPart.materialName);
            if (localMaterial != null)
            {
              // The texture path is basePath followed by the diffuse map name. The binary loader
              // never sets basePath, so it stays "".
              localRenderBuffers.label = (localMeshPart.basePath + localMaterial.diffuseMap);
              if (!TextUtils.isEmpty(localRenderBuffers.label))
              {
                String str = localRenderBuffers.label;
                TextureResource localCachedTexture = TextureCache.getTexture(str);
                TextureResource localTextureResource;
                if (localCachedTexture != null)
                {
                  localTextureResource = localCachedTexture.acquire();
                }
                else
                {
                  localTextureResource = new TextureResource();
                  localTextureResource.setPath(str);
                  TextureCache.addTexture(str, localTextureResource);
                  localTextureResource.release();
                }
                localRenderBuffers.texture = localTextureResource;
              }
            }
          }
        }
      }
      if (localList != null)
      {
        for (RenderBuffers localOldBuffers : localList) {
          localOldBuffers.release();
        }
        localList.clear();
      }
    }
  }
  
  public final TextureResource getTexture()
  {
    return this.texture;
  }
  
  @Override
  public final void setProgram(int paramInt)
  {
    this.programHandle = paramInt;
    this.positionLocation = GLES20.glGetAttribLocation(this.programHandle, "aPosition");
    this.texCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "aTexCoor");
    this.mvpLocation = GLES20.glGetUniformLocation(this.programHandle, "uMVPMatrix");
    // Normal and lighting locations are looked up only for programs with normal data. draw()
    // checks the same condition before using them.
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
      for (RenderBuffers localRenderBuffers : this.parts)
      {
        // Parts without a position buffer are skipped entirely.
        if (localRenderBuffers.normalBuffer != null)
        {
          // Stride 12 is three floats of four bytes each. 5126 is GL_FLOAT.
          GLES20.glVertexAttribPointer(localRenderBuffers.renderer.positionLocation, 3, 5126, false, 12, localRenderBuffers.normalBuffer);
          if (localRenderBuffers.vertexBuffer != null) {
            GLES20.glVertexAttribPointer(localRenderBuffers.renderer.normalLocation, 3, 5126, false, 12, localRenderBuffers.vertexBuffer);
          }
          if (localRenderBuffers.uvBuffer != null) {
            // Stride 8 is two floats.
            GLES20.glVertexAttribPointer(localRenderBuffers.renderer.texCoordLocation, 2, 5126, false, 8, localRenderBuffers.uvBuffer);
          }
          GLES20.glEnableVertexAttribArray(localRenderBuffers.renderer.positionLocation);
          if (localRenderBuffers.vertexBuffer != null) {
            GLES20.glEnableVertexAttribArray(localRenderBuffers.renderer.normalLocation);
          }
          if (localRenderBuffers.uvBuffer != null)
          {
            GLES20.glEnableVertexAttribArray(localRenderBuffers.renderer.texCoordLocation);
            // 33984 is GL_TEXTURE0. 3553 below is GL_TEXTURE_2D.
            GLES20.glActiveTexture(33984);
            if ((localRenderBuffers.texture != null) && (!localRenderBuffers.texture.isLoaded()) && (!localRenderBuffers.texture.isFailed())) {
              localRenderBuffers.texture.load();
            }
            if ((localRenderBuffers.texture != null) && (localRenderBuffers.texture.isLoaded()))
            {
              GLES20.glBindTexture(3553, localRenderBuffers.texture.getLoadResult());
            }
            else
            {
              // fall back to the model-wide texture
              if ((localRenderBuffers.renderer.texture != null) && (!localRenderBuffers.renderer.texture.isLoaded()) && (!localRenderBuffers.renderer.texture.isFailed())) {
                localRenderBuffers.renderer.texture.load();
              }
              // Binds only when either the model-wide texture or a texture id is available.
              if ((localRenderBuffers.renderer.texture != null) || (localRenderBuffers.renderer.getTextureId() != 0)) {
                GLES20.glBindTexture(3553, localRenderBuffers.renderer.texture != null ? localRenderBuffers.renderer.texture.getLoadResult() : localRenderBuffers.renderer.getTextureId());
              }
            }
            // 4 is GL_TRIANGLES and 5123 is GL_UNSIGNED_SHORT. vertexCount is the number of
            // indices, not vertices.
            GLES20.glDrawElements(4, localRenderBuffers.vertexCount, 5123, localRenderBuffers.indexBuffer);
            GLES20.glDisableVertexAttribArray(localRenderBuffers.renderer.texCoordLocation);
          }
          else
          {
            // Without texture coordinates, the same indices are drawn as GL_LINES (1).
            GLES20.glDrawElements(1, localRenderBuffers.vertexCount, 5123, localRenderBuffers.indexBuffer);
          }
          // Disabling in the same order keeps attribute state from leaking into the next part or
          // object.
          GLES20.glDisableVertexAttribArray(localRenderBuffers.renderer.positionLocation);
          if (localRenderBuffers.vertexBuffer != null) {
            GLES20.glDisableVertexAttribArray(localRenderBuffers.renderer.normalLocation);
          }
        }
      }
    }
  }
  
  /**
   * Releases every part's buffers and empties the list. The parts list itself stays non-null.
   */
  @Override
  public final void dispose()
  {
    super.dispose();
    if (this.parts != null)
    {
      for (RenderBuffers localRenderBuffers : this.parts) {
        localRenderBuffers.release();
      }
      this.parts.clear();
    }
  }
}
