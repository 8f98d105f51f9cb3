package com.brilezo.model;

import android.text.TextUtils;

import com.brilezo.render.BoundingBox;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class MeshPart
{
  String basePath = "";
  short[] indices;
  ShortBuffer indexBuffer;
  int indexCount;
  short[] normalIndices;
  float[] positions;
  short[] positionIndices;
  boolean ready = false;
  
  private ArrayList<Short> normalIndexList = new ArrayList(1);
  private ArrayList<Short> positionIndexList = new ArrayList(1);
  private ArrayList<Short> indexList = new ArrayList(1);
  private ArrayList<Float> positionList = new ArrayList(1);
  String label = "";
  String materialName = "";
  FloatBuffer texCoordBuffer;
  short[] texIndices;
  private ArrayList<Short> texIndexList = new ArrayList(1);
  
  private static short parseShort(String paramString)
  {
    try
    {
      int i = Short.parseShort(paramString);
      return (short)i;
    }
    catch (NumberFormatException localNumberFormatException)
    {
      localNumberFormatException.printStackTrace();
    }
    return -1;
  }
  
  /**
   * Gathers one normal per face corner. Each normal index picks three floats at index*3, so index
   * 2 reads elements 6 to 8. Returns null when either the normals or the normal indices are
   * missing or empty.
   */
  public final FloatBuffer buildNormalBuffer(float[] paramArrayOfFloat)
  {
    if ((paramArrayOfFloat == null) || (paramArrayOfFloat.length <= 0) || (this.normalIndices == null) || (this.normalIndices.length <= 0)) {
      return null;
    }
    int m = this.normalIndices.length;
    float[] arrayOfFloat1 = new float[3];
    float[] arrayOfFloat2 = new float[m * 3];
    int j = 0;
    int i = 0;
    while (i < m)
    {
      // Every normal index must be below normals.length / 3, or arraycopy throws.
      System.arraycopy(paramArrayOfFloat, this.normalIndices[i] * 3, arrayOfFloat1, 0, 3);
      System.arraycopy(arrayOfFloat1, 0, arrayOfFloat2, j, 3);
      i += 1;
      j += 3;
    }
    // Direct, native-order storage is what GLES20 attribute pointers read. Four bytes per float.
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(arrayOfFloat2.length << 2);
    localByteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer localFloatBuffer = localByteBuffer.asFloatBuffer();
    localFloatBuffer.put(arrayOfFloat2);
    ((Buffer)localFloatBuffer).position(0);
    return localFloatBuffer;
  }
  
  /**
   * Builds one transformed position per face corner and grows the bounding box with each result.
   * Scaling comes before translation, so (1, 2, 3) with scale 2 and offset (10, 0, 0) becomes (12,
   * 4, 6).
   */
  public final FloatBuffer buildTransformedBuffer(float[] paramArrayOfFloat, BoundingBox paramBoundingBox, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    int k;
    if (this.positionIndices == null) {
      k = 0;
    } else {
      k = this.positionIndices.length;
    }
    // No position indices means nothing to draw, and the bounding box is left untouched.
    if (k == 0) {
      return null;
    }
    float[] arrayOfFloat1 = new float[k * 3];
    float[] arrayOfFloat2 = new float[3];
    int i = 0;
    int j = 0;
    while (i < k)
    {
      System.arraycopy(paramArrayOfFloat, this.positionIndices[i] * 3, arrayOfFloat2, 0, 3);
      // scale first, then translate
      if (1.0F != paramFloat1)
      {
        arrayOfFloat2[0] *= paramFloat1;
        arrayOfFloat2[1] *= paramFloat1;
        arrayOfFloat2[2] *= paramFloat1;
      }
      arrayOfFloat2[0] += paramFloat2;
      arrayOfFloat2[1] += paramFloat3;
      arrayOfFloat2[2] += paramFloat4;
      // The box sees transformed coordinates, not the raw file values.
      if (paramBoundingBox != null) {
        paramBoundingBox.extend(arrayOfFloat2[0], arrayOfFloat2[1], arrayOfFloat2[2]);
      }
      System.arraycopy(arrayOfFloat2, 0, arrayOfFloat1, j, 3);
      i += 1;
      j += 3;
    }
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(arrayOfFloat1.length << 2);
    localByteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer localFloatBuffer = localByteBuffer.asFloatBuffer();
    localFloatBuffer.put(arrayOfFloat1);
    ((Buffer)localFloatBuffer).position(0);
    return localFloatBuffer;
  }
  
  /**
   * Moves the parsed lists into primitive arrays and drops each list that had data. An empty list
   * leaves its array null and keeps the list. Once a list is dropped, addFace can no longer append
   * to it.
   */
  final void toArrays()
  {
    int i = 0;
    Iterator localIterator;
    if (this.positionList.size() > 0)
    {
      this.positions = new float[this.positionList.size()];
      i = 0;
      localIterator = this.positionList.iterator();
      while (localIterator.hasNext())
      {
        Float localFloat = (Float)localIterator.next();
        this.positions[i] = localFloat.floatValue();
        i += 1;
      }
      this.positionList.clear();
      this.positionList = null;
    }
    if (this.texIndexList.size() > 0)
    {
      this.texIndices = new short[this.texIndexList.size()];
      i = 0;
      localIterator = this.texIndexList.iterator();
      while (localIterator.hasNext())
      {
        Short localShort1 = (Short)localIterator.next();
        this.texIndices[i] = localShort1.shortValue();
        i += 1;
      }
      this.texIndexList.clear();
      this.texIndexList = null;
    }
    if (this.indexList.size() > 0)
    {
      this.indices = new short[this.indexList.size()];
      i = 0;
      localIterator = this.indexList.iterator();
      while (localIterator.hasNext())
      {
        Short localShort2 = (Short)localIterator.next();
        this.indices[i] = localShort2.shortValue();
        i += 1;
      }
      this.indexList.clear();
      this.indexList = null;
    }
    if (this.positionIndexList.size() > 0)
    {
      this.positionIndices = new short[this.positionIndexList.size()];
      i = 0;
      localIterator = this.positionIndexList.iterator();
      while (localIterator.hasNext())
      {
        Short localShort3 = (Short)localIterator.next();
        this.positionIndices[i] = localShort3.shortValue();
        i += 1;
      }
      this.positionIndexList.clear();
      this.positionIndexList = null;
    }
    if (this.normalIndexList.size() > 0)
    {
      this.normalIndices = new short[this.normalIndexList.size()];
      i = 0;
      localIterator = this.normalIndexList.iterator();
      while (localIterator.hasNext())
      {
        Short localShort4 = (Short)localIterator.next();
        this.normalIndices[i] = localShort4.shortValue();
        i += 1;
      }
      this.normalIndexList.clear();
      this.normalIndexList = null;
    }
  }
  
  /**
   * Adds one face. Each corner becomes its own entry in positionIndexList, and the triangle
   * indices point at those entries rather than at shared positions. k is the entry count before
   * this face.
   */
  final void addFace(String paramString)
  {
    String[] arrayOfString1 = paramString.trim().split("\\s+");
    int k = this.positionIndexList.size();
    int[] arrayOfInt = new int[arrayOfString1.length];
    int i = 0;
    for (String str : arrayOfString1)
    {
      // each vertex is "v", "v/vt" or "v/vt/vn" with 1-based indices
      String[] arrayOfString2 = str.split("/");
      // Stays -1 for a corner with more than three slash-separated fields. Only the first three
      // forms append to the lists.
      short s1 = -1;
      if (arrayOfString2.length == 1)
      {
        // A failed parse gives -1, so the stored index becomes -2.
        s1 = (short)(parseShort(arrayOfString2[0]) - 1);
        this.positionIndexList.add(Short.valueOf(s1));
      }
      else if (arrayOfString2.length == 2)
      {
        s1 = (short)(parseShort(arrayOfString2[0]) - 1);
        short s2 = (short)(parseShort(arrayOfString2[1]) - 1);
        this.positionIndexList.add(Short.valueOf(s1));
        this.texIndexList.add(Short.valueOf(s2));
      }
      else if (arrayOfString2.length == 3)
      {
        s1 = (short)(parseShort(arrayOfString2[0]) - 1);
        this.positionIndexList.add(Short.valueOf(s1));
        // The "v//vn" form has an empty middle field and adds no texture index. texIndexList can
        // then be shorter than positionIndexList.
        if (!TextUtils.isEmpty(arrayOfString2[1]))
        {
          short s2 = (short)(parseShort(arrayOfString2[1]) - 1);
          this.texIndexList.add(Short.valueOf(s2));
        }
        short s3 = (short)(parseShort(arrayOfString2[2]) - 1);
        this.normalIndexList.add(Short.valueOf(s3));
      }
      arrayOfInt[i] = s1;
      i += 1;
    }
    int n = arrayOfString1.length;
    // Corner numbers are cast to short, so they wrap once a part passes 32767 corners.
    if (n == 3)
    {
      this.indexList.add(Short.valueOf((short)k));
      this.indexList.add(Short.valueOf((short)(k + 1)));
      this.indexList.add(Short.valueOf((short)(k + 2)));
      return;
    }
    // A quad becomes (k, k+1, k+2) and (k, k+2, k+3).
    if (n == 4)
    {
      this.indexList.add(Short.valueOf((short)k));
      this.indexList.add(Short.valueOf((short)(k + 1)));
      this.indexList.add(Short.valueOf((short)(k + 2)));
      this.indexList.add(Short.valueOf((short)k));
      this.indexList.add(Short.valueOf((short)(k + 2)));
      this.indexList.add(Short.valueOf((short)(k + 3)));
      return;
    }
    // larger polygons are split into a triangle fan around the first vertex
    int m = 0;
    // Gives n - 2 triangles. For n = 5 and k = 0 that is (0,1,2), (0,2,3), (0,3,4). Faces with
    // fewer than three corners add no triangles.
    while (m < n - 2)
    {
      this.indexList.add(Short.valueOf((short)k));
      this.indexList.add(Short.valueOf((short)(k + m + 1)));
      this.indexList.add(Short.valueOf((short)(k + m + 2)));
      m += 1;
    }
  }
  
  /**
   * Copies the stored positions into a direct buffer. Length must be a multiple of 3, or the last
   * arraycopy throws. Null or empty positions give null.
   */
  public final FloatBuffer buildPositionBuffer()
  {
    if ((this.positions == null) || (this.positions.length <= 0)) {
      return null;
    }
    int k = this.positions.length;
    float[] arrayOfFloat = new float[k];
    int i = 0;
    while (i < k)
    {
      System.arraycopy(this.positions, i, arrayOfFloat, i, 3);
      i += 3;
    }
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(k << 2);
    localByteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer localFloatBuffer = localByteBuffer.asFloatBuffer();
    localFloatBuffer.put(arrayOfFloat);
    ((Buffer)localFloatBuffer).position(0);
    return localFloatBuffer;
  }
  
  /**
   * Builds the texture-coordinate and index buffers only if they don't exist yet, so repeat calls
   * keep the first result. Each texture index picks two floats at index*2.
   */
  final void prepareBuffers(float[] paramArrayOfFloat)
  {
    if ((this.texCoordBuffer == null) && (paramArrayOfFloat != null) && (paramArrayOfFloat.length > 0) && (this.texIndices != null) && (this.texIndices.length > 0))
    {
      int m = this.texIndices.length;
      float[] arrayOfFloat = new float[m << 1];
      int i = 0;
      int j = 0;
      while (i < m)
      {
        System.arraycopy(paramArrayOfFloat, this.texIndices[i] << 1, arrayOfFloat, j, 2);
        i += 1;
        j += 2;
      }
      ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(arrayOfFloat.length << 2);
      localByteBuffer.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = localByteBuffer.asFloatBuffer();
      this.texCoordBuffer.put(arrayOfFloat);
      ((Buffer)this.texCoordBuffer).position(0);
    }
    if (this.indexBuffer == null)
    {
      // indexCount is recomputed here from indices, replacing any value read from a binary model.
      // indices must be non-null at this point.
      this.indexCount = this.indices.length;
      ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(this.indexCount << 1);
      localByteBuffer.order(ByteOrder.nativeOrder());
      this.indexBuffer = localByteBuffer.asShortBuffer();
      this.indexBuffer.put(this.indices);
      ((Buffer)this.indexBuffer).position(0);
    }
  }
  
  /**
   * Drops all arrays, lists and buffers. Buffer.clear() only resets position and limit.
   */
  public final void release()
  {
    this.positions = null;
    this.indices = null;
    this.positionIndices = null;
    this.normalIndices = null;
    this.texIndices = null;
    if (this.indexList != null)
    {
      this.indexList.clear();
      this.indexList = null;
    }
    if (this.texIndexList != null)
    {
      this.texIndexList.clear();
      this.texIndexList = null;
    }
    if (this.normalIndexList != null)
    {
      this.normalIndexList.clear();
      this.normalIndexList = null;
    }
    if (this.positionIndexList != null)
    {
      this.positionIndexList.clear();
      this.positionIndexList = null;
    }
    if (this.positionList != null)
    {
      this.positionList.clear();
      this.positionList = null;
    }
    if (this.texCoordBuffer != null)
    {
      ((Buffer)this.texCoordBuffer).clear();
      this.texCoordBuffer = null;
    }
    if (this.indexBuffer != null)
    {
      ((Buffer)this.indexBuffer).clear();
      this.indexBuffer = null;
    }
  }
}
