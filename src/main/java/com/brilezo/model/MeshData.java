/*
 * Holds one parsed model. A parser fills the lists and parts, and build() turns them into flat
 * float arrays, passing texture coordinates to every part, after which the source lists are set to
 * null. getOrCreatePart finds parts by label, and findMaterial finds a material library by the
 * current name. Because build() sets vertexList and uvList to null, it is meant to run once per
 * instance.
 */
package com.brilezo.model;

import com.brilezo.c.render.Vector2;
import com.brilezo.c.render.Vector3;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析后的网格数据容器：子网格部分、顶点位置、纹理坐标、法线及材质列表。
 */
public final class MeshData {
    /** 当前使用的材质名，findMaterial()按此查找 */
    String            name;

    /**
     * 模型的可渲染子网格列表。
     */
    List<MeshPart>    parts;

    /**
     * 解析的顶点位置（每项: {x,y,z}）。
     */
    List<Vector3>      vertexList;

    /**
     * 解析的纹理坐标（每项: {u,v}）。build()时转为扁平数组后移除。
     */
    List<Vector2>      uvList;

    /**
     * 解析的顶点法线（每项: {nx,ny,nz}）。
     */
    List<Vector3>      normalList;

    /**
     * 为1时表示含法线数据，build()时转换法线数组。
     */
    byte               hasNormals;

    /**
     * 材质库列表。
     */
    ArrayList<MaterialLibrary> materials;

    /** 扁平化顶点位置数组(x,y,z交替) */
    float[]  positions;

    /** 扁平化纹理坐标数组(u,v交替)，传给各部分后置为null */
    float[]  texCoords;

    /** 扁平化法线数组(nx,ny,nz交替) */
    float[]  normals;

    /**
     * 构造一个空MeshData，子列表和标记初始化为默认值。
     */
    public MeshData() {
        name = null;

        // 0 means build() skips normals unless the parser sets this to 1.
        hasNormals     = 0;

        parts        = new ArrayList<MeshPart>(1);
        vertexList   = new ArrayList<Vector3>(1);
        uvList       = new ArrayList<Vector2>(1);
        normalList   = new ArrayList<Vector3>(1);
        materials    = new ArrayList<MaterialLibrary>(2);
    }

    /**
     * 按标签查找或创建MeshPart。
     *
     * @param baseName 部分标签
     * @return 已存在的或新建的MeshPart（不为null）
     */
    public final MeshPart getOrCreatePart(String baseName) {
        // Linear search by label; baseName must not be null, because equals is called on it.
        int mCount = parts.size();
        for (int mIdx = 0; mIdx < mCount; mIdx++) {
            if (baseName.equals(parts.get(mIdx).label))
                return parts.get(mIdx);
        }

        MeshPart newPart = new MeshPart();
        newPart.label = baseName;
        parts.add(newPart);

        return newPart;
    }

    /**
     * 将解析得到的列表转换为扁平化数组。
     *
     * 纹理坐标转换后交给各MeshPart构建缓冲区，随后释放；
     * 顶点位置和法线（若有）转换为扁平数组后清空原列表。
     */
    public final void build() {
        // 遍历所有分区，触发数组压缩
        if (parts != null) {
            MeshPart curr;
            for (MeshPart mp : parts) {
                curr = mp;
                // Each part converts its own data before texture coordinates are handed to it
                // below.
                curr.toArrays();
            }
        }

        // 处理纹理坐标：转换为扁平化数组并传递到各分区构建缓冲区
        if (uvList.size() > 0) {
            // Two floats per coordinate; for example, 3 entries give an array of 6.
            texCoords = new float[uvList.size() << 1];
            int uvIdx = 0;
            for (Vector2 v : uvList) {
                texCoords[uvIdx++] = v.x;
                texCoords[uvIdx++] = v.y;
            }
            uvList.clear();
            uvList = null;
            for (MeshPart mp : parts)
                mp.prepareBuffers(texCoords);
            // Every part received the same array; the field is cleared once all parts have used
            // it.
            texCoords = null;
        }

        // 处理顶点位置：转换为扁平化数组，每个顶点3个float（x,y,z）
        positions = new float[vertexList.size() * 3];
        int pIdx = 0;
        for (Vector3 v : vertexList) {
            positions[pIdx++] = v.x;
            positions[pIdx++] = v.y;
            positions[pIdx++] = v.z;
        }
        vertexList.clear();
        vertexList = null;

        // 处理法线：仅在有法线时创建扁平化数组
        if (hasNormals == 1) {
            normals = new float[normalList.size()*3];
            int mZ = 0;
            for (Vector3 v : normalList) {
                normals[mZ++] = v.x;
                normals[mZ++] = v.y;
                normals[mZ++] = v.z;
            }
            normalList.clear();
            normalList = null;
        }
    }

    /**
     * 按name查找材质库。
     *
     * @return 找到的材质库；未找到或name未设置时为null
     */
    public final MaterialLibrary findMaterial()
    {
        // Without a name, this returns null without scanning the list.
        if (name != null)
        {
            int matCount = materials.size();
            for (int mi = 0; mi < matCount; mi++)
            {
                if (name.equals(materials.get(mi).mtlName))
                    return materials.get(mi);
            }
            return null;
        }

        return null;
    }

    /**
     * 将纹理路径应用到所有子网格部分并准备缓冲区。
     *
     * @param texPath 纹理文件路径
     */
    public final void applyTexture(String texPath) {
        // 遍历所有部件，应用纹理并准备缓冲区，随后释放临时纹理坐标数组
        if (parts != null) {
            for (MeshPart mp : parts) {
                // Sets each part's texture path, then prepares its buffers with the current
                // texCoords field.
                mp.basePath = texPath;
                mp.prepareBuffers(texCoords);
            }
            texCoords = null;
        }
    }
}
