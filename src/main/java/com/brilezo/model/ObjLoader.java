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
   * paramString1 is joined to the file name with no separator, so it must end with one. An
   * IOException is printed and the possibly partial MeshData is still returned.
   */
  public static MeshData loadModel(String paramString1, String paramString2)
  {
    MeshData localMeshData = new MeshData();
    try
    {
      if (paramString2.endsWith(".obj"))
      {
        InputStream localInputStream = AppState.appContext.getAssets().open(paramString1 + paramString2);
        localMeshData.hasNormals = 1;
        readObjModel(localMeshData, localInputStream, paramString1);
      }
      else
      {
        readBinaryModel(localMeshData, AppState.appContext.getAssets().open(paramString1 + paramString2));
        // the binary material file has the same name with the last two letters replaced by "mt"
        String str = paramString2.substring(0, paramString2.length() - 2) + "mt";
        readBinaryMaterials(localMeshData, AppState.appContext.getAssets().open(paramString1 + str));
        localMeshData.applyTexture(paramString1);
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return localMeshData;
  }
  
  /**
   * Reads fields in a fixed order that must match the writer. The order is an int (skipped), a
   * normals flag byte, the name, the positions, normals and texture coordinates, a part count,
   * then the fields of each part.
   */
  private static void readBinaryModel(MeshData paramMeshData, InputStream paramInputStream)
    throws IOException
  {
    DataInputStream localDataInputStream = new DataInputStream(paramInputStream);
    localDataInputStream.readInt();
    int j = localDataInputStream.readByte();
    paramMeshData.name = localDataInputStream.readUTF();
    paramMeshData.positions = readFloatArray(localDataInputStream);
    paramMeshData.normals = readFloatArray(localDataInputStream);
    paramMeshData.texCoords = readFloatArray(localDataInputStream);
    // A flag of 2 sets hasNormals to 2. Any other flag sets it to 1.
    if (j == 2) {
      paramMeshData.hasNormals = 2;
    } else {
      paramMeshData.hasNormals = 1;
    }
    int k = localDataInputStream.readShort();
    int i = 0;
    while (i < k)
    {
      MeshPart localMeshPart = new MeshPart();
      paramMeshData.parts.add(localMeshPart);
      localMeshPart.materialName = localDataInputStream.readUTF();
      localMeshPart.label = localDataInputStream.readUTF();
      localMeshPart.indexCount = localDataInputStream.readShort();
      localMeshPart.positionIndices = readShortArray(localDataInputStream);
      localMeshPart.indices = readShortArray(localDataInputStream);
      localMeshPart.positions = readFloatArray(localDataInputStream);
      localMeshPart.normalIndices = readShortArray(localDataInputStream);
      localMeshPart.texIndices = readShortArray(localDataInputStream);
      // The counter is cast to short, the same width as the part count.
      i = (short)(i + 1);
    }
    paramInputStream.close();
    localDataInputStream.close();
  }
  
  /**
   * i marks whether the current group already has its part. A "g " line resets it. Faces then go
   * to localMeshPart until the next group or usemtl switches it. If anything throws, build() is
   * skipped.
   */
  private static void readObjModel(MeshData paramMeshData, InputStream paramInputStream, String paramString)
  {
    MeshPart localMeshPart = null;
    try
    {
      InputStreamReader localInputStreamReader = new InputStreamReader(paramInputStream);
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
      float[] arrayOfFloat = new float[3];
      int i = 0;
      String groupName = null;
      // Faces go to one part for each group and material, named "group:material".
      String materialName = null;
      for (;;)
      {
        String str = localBufferedReader.readLine();
        if (str == null) {
          break;
        }
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
          continue;
        }
        if (str.startsWith("mtllib "))
        {
          paramMeshData.name = stripPrefix(str, "mtllib ");
          readMtl(paramMeshData, AppState.appContext.getAssets().open(paramString + paramMeshData.name));
        }
        else if (str.startsWith("usemtl "))
        {
          materialName = stripPrefix(str, "usemtl ");
          i = 0;
        }
        else if (str.startsWith("g "))
        {
          groupName = stripPrefix(str, "g ");
          i = 0;
        }
        else if (str.startsWith("vn "))
        {
          parseFloats(stripPrefix(str, "vn "), arrayOfFloat);
          paramMeshData.normalList.add(new Vector3(arrayOfFloat[0], arrayOfFloat[1], arrayOfFloat[2]));
        }
        else if (str.startsWith("vt "))
        {
          parseFloats(stripPrefix(str, "vt "), arrayOfFloat);
          // texture rows are flipped vertically
          paramMeshData.uvList.add(new Vector2(arrayOfFloat[0], 1.0F - arrayOfFloat[1]));
        }
        else if (str.startsWith("v "))
        {
          parseFloats(stripPrefix(str, "v "), arrayOfFloat);
          paramMeshData.vertexList.add(new Vector3(arrayOfFloat[0], arrayOfFloat[1], arrayOfFloat[2]));
        }
        else if (str.startsWith("f "))
        {
          if (i != 0)
          {
            localMeshPart.addFace(stripPrefix(str, "f "));
          }
          else
          {
            localMeshPart = paramMeshData.getOrCreatePart(groupName + ":" + materialName);
            if (materialName != null)
            {
              localMeshPart.materialName = materialName;
              localMeshPart.basePath = paramString;
            }
            localMeshPart.addFace(stripPrefix(str, "f "));
            i = 1;
          }
        }
      }
      paramMeshData.build();
      paramInputStream.close();
      localInputStreamReader.close();
      localBufferedReader.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (paramInputStream != null) {
        try
        {
          paramInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Writes one float per space-separated token. Fewer than three tokens leave the previous line's
   * values in the shared array. More than the array length throws. Repeated spaces yield empty
   * tokens, and parsing those throws.
   */
  private static void parseFloats(String paramString, float[] paramArrayOfFloat)
  {
    String[] arrayOfString = paramString.trim().split(" ");
    int i = 0;
    while (i < arrayOfString.length)
    {
      paramArrayOfFloat[i] = Float.parseFloat(arrayOfString[i]);
      i += 1;
    }
  }
  
  /**
   * Length is a signed short. Zero or negative gives null, not an empty array, so at most 32767
   * floats are read.
   */
  private static float[] readFloatArray(DataInputStream paramDataInputStream)
    throws IOException
  {
    int k = paramDataInputStream.readShort();
    float[] arrayOfFloat = null;
    if (k > 0)
    {
      arrayOfFloat = new float[k];
      int i = 0;
      while (i < k)
      {
        arrayOfFloat[i] = paramDataInputStream.readFloat();
        i = (short)(i + 1);
      }
    }
    return arrayOfFloat;
  }
  
  /**
   * Assumes paramString1 starts with paramString2. Only the length is used.
   */
  private static String stripPrefix(String paramString1, String paramString2)
  {
    return paramString1.substring(paramString2.length());
  }
  
  /**
   * Layout: an int (skipped), a library count, then per library a name, a material count, and for
   * each material its name and diffuse map.
   */
  private static void readBinaryMaterials(MeshData paramMeshData, InputStream paramInputStream)
    throws IOException
  {
    DataInputStream localDataInputStream = new DataInputStream(paramInputStream);
    localDataInputStream.readInt();
    int j = localDataInputStream.readShort();
    short s1 = 0;
    while (s1 < j)
    {
      MaterialLibrary localMaterialLibrary = new MaterialLibrary();
      paramMeshData.materials.add(localMaterialLibrary);
      localMaterialLibrary.mtlName = localDataInputStream.readUTF();
      int k = localDataInputStream.readShort();
      int i = 0;
      while (i < k)
      {
        Material localMaterial = new Material();
        localMaterial.name = localDataInputStream.readUTF();
        localMaterial.diffuseMap = localDataInputStream.readUTF();
        localMaterialLibrary.materials.add(localMaterial);
        i = (short)(i + 1);
      }
      s1 = (short)(s1 + 1);
    }
    paramInputStream.close();
    localDataInputStream.close();
  }
  
  private static short[] readShortArray(DataInputStream paramDataInputStream)
    throws IOException
  {
    int k = paramDataInputStream.readShort();
    short[] arrayOfShort = null;
    if (k > 0)
    {
      arrayOfShort = new short[k];
      int i = 0;
      while (i < k)
      {
        arrayOfShort[i] = paramDataInputStream.readShort();
        i = (short)(i + 1);
      }
    }
    return arrayOfShort;
  }
  
  /**
   * Collects every material into one library named after the mtllib entry. The library is added
   * only after the whole file parses, so any exception loses it all. Property lines before the
   * first "newmtl" have no current material and throw.
   */
  private static void readMtl(MeshData paramMeshData, InputStream paramInputStream)
  {
    try
    {
      InputStreamReader localInputStreamReader = new InputStreamReader(paramInputStream);
      BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
      float[] arrayOfFloat = new float[3];
      MaterialLibrary localMaterialLibrary = new MaterialLibrary();
      localMaterialLibrary.mtlName = paramMeshData.name;
      for (;;)
      {
        String str = localBufferedReader.readLine();
        if (str == null) {
          break;
        }
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
          continue;
        }
        if (str.startsWith("newmtl "))
        {
          localMaterialLibrary.currentMaterial = new Material();
          localMaterialLibrary.currentMaterial.name = stripPrefix(str, "newmtl ");
          localMaterialLibrary.materials.add(localMaterialLibrary.currentMaterial);
        }
        else if (str.startsWith("Ka "))
        {
          parseFloats(stripPrefix(str, "Ka "), arrayOfFloat);
          // Only RGB is copied. The fourth element of the 4-float color keeps its default.
          System.arraycopy(arrayOfFloat, 0, localMaterialLibrary.currentMaterial.ambientColor, 0, 3);
        }
        else if (str.startsWith("Kd "))
        {
          parseFloats(stripPrefix(str, "Kd "), arrayOfFloat);
          System.arraycopy(arrayOfFloat, 0, localMaterialLibrary.currentMaterial.diffuseColor, 0, 3);
        }
        else if (str.startsWith("Ks "))
        {
          parseFloats(stripPrefix(str, "Ks "), arrayOfFloat);
          System.arraycopy(arrayOfFloat, 0, localMaterialLibrary.currentMaterial.specularColor, 0, 3);
        }
        else if (str.startsWith("map_Kd "))
        {
          localMaterialLibrary.currentMaterial.diffuseMap = stripPrefix(str, "map_Kd ");
        }
        else if (str.startsWith("map_Ks "))
        {
          localMaterialLibrary.currentMaterial.specularMap = stripPrefix(str, "map_Ks ");
        }
        else if (str.startsWith("map_bump "))
        {
          localMaterialLibrary.currentMaterial.bumpMap = stripPrefix(str, "map_bump ");
        }
        else if (str.startsWith("Ns "))
        {
          parseFloats(stripPrefix(str, "Ns "), arrayOfFloat);
          localMaterialLibrary.currentMaterial.shininess = arrayOfFloat[0];
        }
      }
      paramMeshData.materials.add(localMaterialLibrary);
      paramInputStream.close();
      localInputStreamReader.close();
      localBufferedReader.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (paramInputStream != null) {
        try
        {
          paramInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
  }
}
