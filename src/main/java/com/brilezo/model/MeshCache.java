/*
 * A static, lock-guarded map from model file name to parsed mesh. load() parses through ObjLoader
 * and stores the result, get() looks it up, and unload() removes the entry and empties the mesh.
 * Callers use get() first and load() on a miss; loading a name that is already cached replaces its
 * entry.
 */
package com.brilezo.model;

import java.util.HashMap;

/**
 * 静态网格数据缓存，按模型文件名索引已加载的MeshData实例。
 */
public final class MeshCache {
    /**
     * 模型文件名到已解析MeshData的映射表。
     */
    private static HashMap<String, MeshData> cache = new HashMap<String, MeshData>(2);

    /**
     * 加载网格数据，并以文件名为键存入缓存。
     *
     * @param basePath 文件存放目录（如"objres2/"）
     * @param fileName 不含路径的文件名（如"cube_body.ob"）
     * @return 已解析的MeshData
     */
    public static MeshData load(String basePath, String fileName) {
        // Parsing happens outside the lock, so two threads loading the same name both parse the
        // file, and the later put wins.
        MeshData meshData = ObjLoader.loadModel(basePath, fileName);

        // 同步存入缓存
        synchronized (cache) {
            cache.put(fileName, meshData);
        }
        return meshData;
    }

    /**
     * 从缓存中移除模型数据，并释放其关联的缓冲区资源和数组引用。
     *
     * @param fileName 待移除模型的文件名
     */
    public static void unload(String fileName) {
        MeshData meshData;
        synchronized (cache) {
            // Only the removal is locked; the emptying below runs outside the lock and affects any
            // caller still holding this MeshData.
            meshData = cache.remove(fileName);
        }
        if (meshData != null) {
            // 清理MeshPart列表及子网格缓冲区数据
            if (meshData.parts != null) {
                MeshPart mp;
                for (MeshPart part : meshData.parts) {
                    mp = part;
                    // Each part releases its own data before the list is cleared and dropped.
                    mp.release();
                }
                meshData.parts.clear();
                meshData.parts = null;
            }

            // 清理解析时的中间顶点数据
            if (meshData.vertexList != null) {
                meshData.vertexList.clear();
                meshData.vertexList = null;
            }
            if (meshData.uvList != null) {
                meshData.uvList.clear();
                meshData.uvList = null;
            }
            if (meshData.normalList != null) {
                meshData.normalList.clear();
                meshData.normalList = null;
            }
            if (meshData.materials != null) {
                meshData.materials.clear();
                meshData.materials = null;
            }
            meshData.positions = null;
            meshData.normals = null;
        }
    }

    /**
     * 获取缓存中的网格数据
     *
     * @param fileName 网格文件名
     * @return 缓存的MeshData，未找到返回null
     */
    public static MeshData get(String fileName) {
        // Returns null for a name that was never loaded or has been unloaded.
        synchronized (cache) {
            return cache.get(fileName);
        }
    }
}
