/*
 * Collects the faces of one mesh part and turns them into direct, native-order float and short
 * buffers for GLES20 drawing. addFace splits each face corner into position, texture and normal
 * indices and appends triangle indices that point at corner slots, not at the file's vertex
 * numbers. toArrays then moves those lists into arrays, and prepareBuffers builds the
 * texture-coordinate and index buffers if they are not built yet. The build methods gather
 * positions or normals from shared arrays through the per-corner index arrays. release drops every
 * array, list and buffer the part holds.
 */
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
  /**
   * Triangle indices into the corner slots, three per triangle, filled from indexList by toArrays
   * or read from a binary file.
   */
  short[] indices;
  ShortBuffer indexBuffer;
  /**
   * Set to indices.length by prepareBuffers when it builds indexBuffer; the binary loader also
   * reads it from the file.
   */
  int indexCount;
  /**
   * Zero-based normal index for each corner that had one, in the order corners were added.
   */
  short[] normalIndices;
  float[] positions;
  /**
   * Zero-based vertex index for each corner in the order corners were added; a corner's slot
   * number is its position in this array.
   */
  short[] positionIndices;
  boolean ready = false;
  
  /**
   * Staging lists filled by addFace and moved into the matching arrays by toArrays.
   */
  private ArrayList<Short> normalIndexList = new ArrayList<Short>(1);
  private ArrayList<Short> positionIndexList = new ArrayList<Short>(1);
  private ArrayList<Short> indexList = new ArrayList<Short>(1);
  private ArrayList<Float> positionList = new ArrayList<Float>(1);
  String label = "";
  /**
   * Name looked up in the model's MaterialLibrary; stays empty for OBJ faces that came before any
   * usemtl.
   */
  String materialName = "";
  /**
   * Two floats per corner, built once by prepareBuffers and shared with ObjModel's RenderBuffers.
   */
  FloatBuffer texCoordBuffer;
  short[] texIndices;
  private ArrayList<Short> texIndexList = new ArrayList<Short>(1);
  
  /**
   * A bad or out-of-range field prints its stack trace and yields -1, which the 1-based shift in
   * addFace then stores as -2.
   */
  private static short parseShort(String text)
  {
    try
    {
      int value = Short.parseShort(text);
      return (short)value;
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
    }
    return -1;
  }
  
  /**
   * Gathers one normal per corner: the three floats at normalIndices[i] * 3 go to slot i * 3. For
   * normalIndices {2, 0} the result is normals[6..8] followed by normals[0..2]. Returns null when
   * either array is null or empty.
   */
  public final FloatBuffer buildNormalBuffer(float[] normals)
  {
    if ((normals == null) || (normals.length <= 0) || (this.normalIndices == null) || (this.normalIndices.length <= 0)) {
      return null;
    }
    int count = this.normalIndices.length;
    float[] normal = new float[3];
    float[] gathered = new float[count * 3];
    int offset = 0;
    int i = 0;
    while (i < count)
    {
      System.arraycopy(normals, this.normalIndices[i] * 3, normal, 0, 3);
      System.arraycopy(normal, 0, gathered, offset, 3);
      i += 1;
      offset += 3;
    }
    // Four bytes per float, allocated direct and in native byte order so GLES20 can read it as a
    // vertex attribute.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(gathered.length << 2);
    byteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
    floatBuffer.put(gathered);
    ((Buffer)floatBuffer).position(0);
    return floatBuffer;
  }
  
  /**
   * Builds a vertex buffer with one transformed position per corner, read from positions at
   * positionIndices[i] * 3. With scale 2 and offsetX 1, an x of 3 becomes 7. Each result is also
   * passed to bounds.extend when bounds is given. Returns null when there are no position indices.
   */
  public final FloatBuffer buildTransformedBuffer(float[] positions, BoundingBox bounds, float scale, float offsetX, float offsetY, float offsetZ)
  {
    int count;
    if (this.positionIndices == null) {
      count = 0;
    } else {
      count = this.positionIndices.length;
    }
    if (count == 0) {
      return null;
    }
    float[] transformed = new float[count * 3];
    float[] position = new float[3];
    int i = 0;
    int offset = 0;
    while (i < count)
    {
      System.arraycopy(positions, this.positionIndices[i] * 3, position, 0, 3);
      // scale first, then translate
      if (1.0F != scale)
      {
        position[0] *= scale;
        position[1] *= scale;
        position[2] *= scale;
      }
      position[0] += offsetX;
      position[1] += offsetY;
      position[2] += offsetZ;
      // bounds grows around the final, transformed coordinates, not the raw file values.
      if (bounds != null) {
        bounds.extend(position[0], position[1], position[2]);
      }
      System.arraycopy(position, 0, transformed, offset, 3);
      i += 1;
      offset += 3;
    }
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(transformed.length << 2);
    byteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
    floatBuffer.put(transformed);
    ((Buffer)floatBuffer).position(0);
    return floatBuffer;
  }
  
  /**
   * Moves each staging list that has entries into its array and then nulls that list; an empty
   * list is left in place and its array keeps its earlier value. All addFace calls must come
   * before this, since addFace reads these lists.
   */
  final void toArrays()
  {
    int i = 0;
    Iterator iterator;
    if (this.positionList.size() > 0)
    {
      this.positions = new float[this.positionList.size()];
      i = 0;
      iterator = this.positionList.iterator();
      while (iterator.hasNext())
      {
        Float value = (Float)iterator.next();
        this.positions[i] = value.floatValue();
        i += 1;
      }
      // release checks the lists for null, so a list converted here is skipped there.
      this.positionList.clear();
      this.positionList = null;
    }
    if (this.texIndexList.size() > 0)
    {
      this.texIndices = new short[this.texIndexList.size()];
      i = 0;
      iterator = this.texIndexList.iterator();
      while (iterator.hasNext())
      {
        Short value = (Short)iterator.next();
        this.texIndices[i] = value.shortValue();
        i += 1;
      }
      this.texIndexList.clear();
      this.texIndexList = null;
    }
    if (this.indexList.size() > 0)
    {
      this.indices = new short[this.indexList.size()];
      i = 0;
      iterator = this.indexList.iterator();
      while (iterator.hasNext())
      {
        Short value = (Short)iterator.next();
        this.indices[i] = value.shortValue();
        i += 1;
      }
      this.indexList.clear();
      this.indexList = null;
    }
    if (this.positionIndexList.size() > 0)
    {
      this.positionIndices = new short[this.positionIndexList.size()];
      i = 0;
      iterator = this.positionIndexList.iterator();
      while (iterator.hasNext())
      {
        Short value = (Short)iterator.next();
        this.positionIndices[i] = value.shortValue();
        i += 1;
      }
      this.positionIndexList.clear();
      this.positionIndexList = null;
    }
    if (this.normalIndexList.size() > 0)
    {
      this.normalIndices = new short[this.normalIndexList.size()];
      i = 0;
      iterator = this.normalIndexList.iterator();
      while (iterator.hasNext())
      {
        Short value = (Short)iterator.next();
        this.normalIndices[i] = value.shortValue();
        i += 1;
      }
      this.normalIndexList.clear();
      this.normalIndexList = null;
    }
  }
  
  /**
   * Parses the body of one face line. Each corner appends its vertex index, plus texture and
   * normal indices when present, shifted from 1-based to 0-based. k, the number of corners stored
   * before this face, is the slot of this face's first corner, so a triangle added after one at
   * slots 0 to 2 gets 3, 4, 5.
   */
  final void addFace(String face)
  {
    // Splitting on runs of whitespace allows several spaces between corners.
    String[] corners = face.trim().split("\\s+");
    int k = this.positionIndexList.size();
    int[] cornerIndices = new int[corners.length];
    int i = 0;
    for (String corner : corners)
    {
      // each vertex is "v", "v/vt" or "v/vt/vn" with 1-based indices
      String[] fields = corner.split("/");
      // Stays -1 for a corner with more than three fields, which adds nothing to the lists.
      short positionIndex = -1;
      if (fields.length == 1)
      {
        positionIndex = (short)(parseShort(fields[0]) - 1);
        this.positionIndexList.add(Short.valueOf(positionIndex));
      }
      else if (fields.length == 2)
      {
        positionIndex = (short)(parseShort(fields[0]) - 1);
        short texIndex = (short)(parseShort(fields[1]) - 1);
        this.positionIndexList.add(Short.valueOf(positionIndex));
        this.texIndexList.add(Short.valueOf(texIndex));
      }
      else if (fields.length == 3)
      {
        positionIndex = (short)(parseShort(fields[0]) - 1);
        this.positionIndexList.add(Short.valueOf(positionIndex));
        // In "v//vn" the middle field is empty, so that corner adds no texture index.
        if (!TextUtils.isEmpty(fields[1]))
        {
          short texIndex = (short)(parseShort(fields[1]) - 1);
          this.texIndexList.add(Short.valueOf(texIndex));
        }
        short normalIndex = (short)(parseShort(fields[2]) - 1);
        this.normalIndexList.add(Short.valueOf(normalIndex));
      }
      cornerIndices[i] = positionIndex;
      i += 1;
    }
    int cornerCount = corners.length;
    if (cornerCount == 3)
    {
      // A triangle uses its three slots in order.
      this.indexList.add(Short.valueOf((short)k));
      this.indexList.add(Short.valueOf((short)(k + 1)));
      this.indexList.add(Short.valueOf((short)(k + 2)));
      return;
    }
    if (cornerCount == 4)
    {
      // A quad with slots 0 to 3 becomes (0,1,2) and (0,2,3), both with the same winding.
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
    // Gives cornerCount - 2 triangles. For cornerCount = 5 and k = 0 that is (0,1,2), (0,2,3), (0,3,4). Faces with
    // fewer than three corners add no triangles.
    while (m < cornerCount - 2)
    {
      this.indexList.add(Short.valueOf((short)k));
      this.indexList.add(Short.valueOf((short)(k + m + 1)));
      this.indexList.add(Short.valueOf((short)(k + m + 2)));
      m += 1;
    }
  }
  
  /**
   * Wraps this part's own positions array, copied three floats at a time, into a direct
   * native-order buffer with no index gathering or transform. Returns null when the array is null
   * or empty. The array length must be a multiple of three or the last copy runs past its end.
   */
  public final FloatBuffer buildPositionBuffer()
  {
    if ((this.positions == null) || (this.positions.length <= 0)) {
      return null;
    }
    int count = this.positions.length;
    float[] copy = new float[count];
    int i = 0;
    while (i < count)
    {
      System.arraycopy(this.positions, i, copy, i, 3);
      i += 3;
    }
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(count << 2);
    byteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
    floatBuffer.put(copy);
    ((Buffer)floatBuffer).position(0);
    return floatBuffer;
  }
  
  /**
   * Builds texCoordBuffer and indexBuffer only while each is still null, so later calls keep the
   * first buffers. Texture coordinates are gathered two floats per corner from texCoords at
   * texIndices[i] * 2: texIndices {1, 0} gives texCoords[2..3] then texCoords[0..1]. indices must
   * be non-null when indexBuffer has not been built yet.
   */
  final void prepareBuffers(float[] texCoords)
  {
    if ((this.texCoordBuffer == null) && (texCoords != null) && (texCoords.length > 0) && (this.texIndices != null) && (this.texIndices.length > 0))
    {
      int count = this.texIndices.length;
      float[] gathered = new float[count << 1];
      int i = 0;
      int offset = 0;
      while (i < count)
      {
        System.arraycopy(texCoords, this.texIndices[i] << 1, gathered, offset, 2);
        i += 1;
        offset += 2;
      }
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(gathered.length << 2);
      byteBuffer.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = byteBuffer.asFloatBuffer();
      this.texCoordBuffer.put(gathered);
      ((Buffer)this.texCoordBuffer).position(0);
    }
    if (this.indexBuffer == null)
    {
      this.indexCount = this.indices.length;
      // Two bytes per short index: six indices need twelve bytes.
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.indexCount << 1);
      byteBuffer.order(ByteOrder.nativeOrder());
      this.indexBuffer = byteBuffer.asShortBuffer();
      this.indexBuffer.put(this.indices);
      ((Buffer)this.indexBuffer).position(0);
    }
  }
  
  /**
   * Buffer.clear only resets position and limit and leaves the data in place, so other holders of
   * the same buffer objects can still read them after this.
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
