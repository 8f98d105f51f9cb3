/*
 * Holds one ObjModel part's NIO vertex, normal, index and texture-coordinate buffers, its vertex
 * count, and its texture. release() drops every buffer reference and releases the texture.
 */
package com.brilezo.model;

import com.brilezo.cache2.TextureResource;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 单个渲染部分的缓冲区容器，存放顶点、法线、纹理坐标、索引数据及纹理引用。
 */
final class RenderBuffers
{
    /**
     * 所属模型
     */
    final ObjModel renderer;

    /**
     * 纹理引用，null表示未绑定任何纹理。
     */
    TextureResource texture;

    /** 顶点位置缓冲区 */
    FloatBuffer vertexBuffer;

    /** 顶点法线缓冲区 */
    FloatBuffer normalBuffer;

    /** 顶点索引缓冲区 */
    ShortBuffer indexBuffer;

    /** 顶点纹理坐标缓冲区 */
    FloatBuffer uvBuffer;

    /** 顶点数量 */
    int vertexCount;

    /**
     * 标识字符串，默认为空字符串。
     */
    String label;

    /**
     * 构造一个属于指定模型的缓冲区容器。
     *
     * @param model 所属模型
     */
    RenderBuffers(ObjModel model)
    {
        renderer = model;
        // Starts as an empty string, not null.
        label = "";
    }

    /**
     * 释放缓冲区和纹理引用
     */
    final void release()
    {
        if (indexBuffer != null)
            indexBuffer = null;
        if (uvBuffer != null) {
            uvBuffer = null;
        }
        if (vertexBuffer != null) {
            // clear() only resets the buffer's position and limit; dropping the reference is what
            // lets the buffer be freed.
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (normalBuffer != null) {
            normalBuffer.clear();
            normalBuffer = null;
        }

        // 释放纹理引用
        if (texture != null) {
            // The texture is released before the reference is dropped, so a second release() call
            // skips it.
            texture.release();
            texture = null;
        }
    }
}
