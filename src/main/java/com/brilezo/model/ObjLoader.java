/*
 * Loads a model from app assets either as a text OBJ file with its MTL libraries or as a pair of
 * binary model and material files. loadModel picks the path by the file name ending and returns
 * the MeshData it filled, even if reading stopped partway. The text path reads line by line,
 * adding vertices, texture coordinates and normals to meshData, sending faces to parts keyed by
 * group and material, and reading each mtllib file when its line appears; meshData.build() runs
 * once every line is read. The binary path reads arrays and parts in a fixed order that must match
 * the file's layout, then a material file holding only names and diffuse maps.
 */
package com.brilezo.model;

import android.text.TextUtils;

import com.brilezo.app.AppState;
import com.brilezo.c.render.Vector2;
import com.brilezo.c.render.Vector3;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ObjLoader
{
  /**
   * dir is joined to the file name with no separator, so it must end with one. An
   * IOException is printed and the possibly partial MeshData is still returned.
   */
  public static MeshData loadModel(String dir, String fileName)
  {
    MeshData meshData = new MeshData();
    try
    {
      // Only a lowercase ".obj" ending selects the text format; any other name is read as binary.
      if (fileName.endsWith(".obj"))
      {
        InputStream in = AppState.appContext.getAssets().open(dir + fileName);
        // Text models use hasNormals 1, the gathered-normals mode, set before parsing starts.
        meshData.hasNormals = 1;
        readObjModel(meshData, in, dir);
      }
      else
      {
        readBinaryModel(meshData, AppState.appContext.getAssets().open(dir + fileName));
        // the binary material file has the same name with the last two letters replaced by "mt"
        String materialFile = fileName.substring(0, fileName.length() - 2) + "mt";
        // For "chair.xyz" this opens "chair.xmt" in the same dir.
        readBinaryMaterials(meshData, AppState.appContext.getAssets().open(dir + materialFile));
        meshData.applyTexture(dir);
      }
    }
    catch (IOException e)
    {
      // A missing asset or a short file ends loading here; whatever was read stays in meshData.
      e.printStackTrace();
    }
    return meshData;
  }
  
  /**
   * Reads in this order: a skipped int, a flag byte, the UTF name, the position, normal and
   * texture-coordinate arrays, a short part count, then for each part its material name, label,
   * index count, positionIndices, indices, positions, normalIndices and texIndices. Each array is
   * a short length followed by its values.
   */
  private static void readBinaryModel(MeshData meshData, InputStream in)
    throws IOException
  {
    DataInputStream dis = new DataInputStream(in);
    dis.readInt();
    int normalsFlag = dis.readByte();
    meshData.name = dis.readUTF();
    meshData.positions = readFloatArray(dis);
    meshData.normals = readFloatArray(dis);
    meshData.texCoords = readFloatArray(dis);
    // Flag 2 makes ObjModel use each part's own positions array as normal data; any other value
    // gives 1.
    if (normalsFlag == 2) {
      meshData.hasNormals = 2;
    } else {
      meshData.hasNormals = 1;
    }
    int partCount = dis.readShort();
    int i = 0;
    while (i < partCount)
    {
      MeshPart part = new MeshPart();
      meshData.parts.add(part);
      part.materialName = dis.readUTF();
      part.label = dis.readUTF();
      // prepareBuffers later replaces this with indices.length when it builds the index buffer.
      part.indexCount = dis.readShort();
      part.positionIndices = readShortArray(dis);
      part.indices = readShortArray(dis);
      part.positions = readFloatArray(dis);
      part.normalIndices = readShortArray(dis);
      part.texIndices = readShortArray(dis);
      // A negative count from readShort reads no parts at all.
      i = (short)(i + 1);
    }
    in.close();
    dis.close();
  }
  
  /**
   * hasPart marks whether the current group already has its part. A "g " line resets it. Faces then
   * go to part until the next group or usemtl switches it. If anything throws, build() is
   * skipped.
   */
  private static void readObjModel(MeshData meshData, InputStream in, String dir)
  {
    MeshPart part = null;
    try
    {
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader lines = new BufferedReader(reader);
      // Reused for every v, vt and vn line; parseFloats fills only as many entries as the line
      // has, so later entries may keep values from an earlier line.
      float[] values = new float[3];
      int hasPart = 0;
      // Null until the first g line, and then "null" in part keys, as in "null:wood".
      String groupName = null;
      // Faces go to one part for each group and material, named "group:material".
      String materialName = null;
      for (;;)
      {
        String line = lines.readLine();
        if (line == null) {
          break;
        }
        line = line.trim();
        if (TextUtils.isEmpty(line)) {
          continue;
        }
        if (line.startsWith("mtllib "))
        {
          // meshData.name takes the library file name, which is opened relative to dir and copied
          // into the library's mtlName.
          meshData.name = stripPrefix(line, "mtllib ");
          // readMtl handles its own parse errors, but a missing file makes open throw and ends the
          // OBJ parse in the catch below.
          readMtl(meshData, AppState.appContext.getAssets().open(dir + meshData.name));
        }
        else if (line.startsWith("usemtl "))
        {
          materialName = stripPrefix(line, "usemtl ");
          // Clearing hasPart makes the next face look up or create the part for the new group and
          // material pair.
          hasPart = 0;
        }
        else if (line.startsWith("g "))
        {
          groupName = stripPrefix(line, "g ");
          hasPart = 0;
        }
        else if (line.startsWith("vn "))
        {
          parseFloats(stripPrefix(line, "vn "), values);
          meshData.normalList.add(new Vector3(values[0], values[1], values[2]));
        }
        else if (line.startsWith("vt "))
        {
          // A vt of 0.3 0.25 is stored below as (0.3, 0.75).
          parseFloats(stripPrefix(line, "vt "), values);
          // texture rows are flipped vertically
          meshData.uvList.add(new Vector2(values[0], 1.0F - values[1]));
        }
        else if (line.startsWith("v "))
        {
          parseFloats(stripPrefix(line, "v "), values);
          meshData.vertexList.add(new Vector3(values[0], values[1], values[2]));
        }
        else if (line.startsWith("f "))
        {
          // part is non-null here because hasPart is set only after part is assigned.
          if (hasPart != 0)
          {
            part.addFace(stripPrefix(line, "f "));
          }
          else
          {
            // A group "body" with no usemtl yet gives the key "body:null".
            part = meshData.getOrCreatePart(groupName + ":" + materialName);
            // Without a usemtl the part keeps its empty materialName and basePath.
            if (materialName != null)
            {
              part.materialName = materialName;
              part.basePath = dir;
            }
            part.addFace(stripPrefix(line, "f "));
            hasPart = 1;
          }
        }
      }
      // Runs only if every line parsed without throwing.
      meshData.build();
      in.close();
      reader.close();
      lines.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Closes in again on every path, including after an exception.
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Splits on single spaces and fills values from index 0. More than three numbers overflow
   * values, and two spaces in a row give an empty token that Float.parseFloat rejects; either
   * exception ends the whole OBJ or MTL parse in the caller's catch.
   */
  private static void parseFloats(String text, float[] values)
  {
    String[] tokens = text.trim().split(" ");
    int i = 0;
    while (i < tokens.length)
    {
      values[i] = Float.parseFloat(tokens[i]);
      i += 1;
    }
  }
  
  /**
   * Reads a signed short length, then that many big-endian floats. A length of zero or less yields
   * null rather than an empty array, which MeshPart's build methods check for.
   */
  private static float[] readFloatArray(DataInputStream dis)
    throws IOException
  {
    int length = dis.readShort();
    float[] values = null;
    if (length > 0)
    {
      values = new float[length];
      int i = 0;
      while (i < length)
      {
        values[i] = dis.readFloat();
        i = (short)(i + 1);
      }
    }
    return values;
  }
  
  /**
   * Assumes line starts with prefix. Only the length is used.
   */
  private static String stripPrefix(String line, String prefix)
  {
    return line.substring(prefix.length());
  }
  
  /**
   * Reads a skipped int and a short library count, then for each library its UTF name, a short
   * material count and each material's UTF name and diffuse map. Every other Material field keeps
   * its default, such as diffuse color 0.9.
   */
  private static void readBinaryMaterials(MeshData meshData, InputStream in)
    throws IOException
  {
    DataInputStream dis = new DataInputStream(in);
    dis.readInt();
    int libraryCount = dis.readShort();
    short library = 0;
    while (library < libraryCount)
    {
      MaterialLibrary materialLibrary = new MaterialLibrary();
      meshData.materials.add(materialLibrary);
      materialLibrary.mtlName = dis.readUTF();
      int materialCount = dis.readShort();
      int i = 0;
      while (i < materialCount)
      {
        Material material = new Material();
        material.name = dis.readUTF();
        material.diffuseMap = dis.readUTF();
        materialLibrary.materials.add(material);
        i = (short)(i + 1);
      }
      library = (short)(library + 1);
    }
    in.close();
    dis.close();
  }
  
  /**
   * Same layout and null rule as readFloatArray, with shorts as the values.
   */
  private static short[] readShortArray(DataInputStream dis)
    throws IOException
  {
    int length = dis.readShort();
    short[] values = null;
    if (length > 0)
    {
      values = new short[length];
      int i = 0;
      while (i < length)
      {
        values[i] = dis.readShort();
        i = (short)(i + 1);
      }
    }
    return values;
  }
  
  /**
   * Parses one MTL file into a single new MaterialLibrary named after meshData.name and adds it to
   * meshData only after the whole file is read. Property lines change the latest newmtl material;
   * such a line before any newmtl dereferences a null currentMaterial, and the catch then drops
   * the whole library.
   */
  private static void readMtl(MeshData meshData, InputStream in)
  {
    try
    {
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader lines = new BufferedReader(reader);
      float[] values = new float[3];
      MaterialLibrary library = new MaterialLibrary();
      library.mtlName = meshData.name;
      for (;;)
      {
        String line = lines.readLine();
        if (line == null) {
          break;
        }
        line = line.trim();
        if (TextUtils.isEmpty(line)) {
          continue;
        }
        if (line.startsWith("newmtl "))
        {
          library.currentMaterial = new Material();
          library.currentMaterial.name = stripPrefix(line, "newmtl ");
          library.materials.add(library.currentMaterial);
        }
        else if (line.startsWith("Ka "))
        {
          parseFloats(stripPrefix(line, "Ka "), values);
          // Only red, green and blue are copied, so alpha keeps its default 1.0.
          System.arraycopy(values, 0, library.currentMaterial.ambientColor, 0, 3);
        }
        else if (line.startsWith("Kd "))
        {
          parseFloats(stripPrefix(line, "Kd "), values);
          System.arraycopy(values, 0, library.currentMaterial.diffuseColor, 0, 3);
        }
        else if (line.startsWith("Ks "))
        {
          parseFloats(stripPrefix(line, "Ks "), values);
          System.arraycopy(values, 0, library.currentMaterial.specularColor, 0, 3);
        }
        else if (line.startsWith("map_Kd "))
        {
          // The map name is the rest of the line, inner spaces included.
          library.currentMaterial.diffuseMap = stripPrefix(line, "map_Kd ");
        }
        else if (line.startsWith("map_Ks "))
        {
          library.currentMaterial.specularMap = stripPrefix(line, "map_Ks ");
        }
        else if (line.startsWith("map_bump "))
        {
          library.currentMaterial.bumpMap = stripPrefix(line, "map_bump ");
        }
        else if (line.startsWith("Ns "))
        {
          parseFloats(stripPrefix(line, "Ns "), values);
          // Only the first number of an Ns line is used.
          library.currentMaterial.shininess = values[0];
        }
      }
      meshData.materials.add(library);
      in.close();
      reader.close();
      lines.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
