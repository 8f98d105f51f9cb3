/*
 * Uploads Android bitmaps as 2D textures with linear filtering and edge clamping, optionally
 * scaling them first to power-of-two sizes capped at 1024. Each loader creates and binds a
 * texture, uploads the bitmap into that bound texture, and returns its id. A return of 0 means the
 * file bitmap could not be loaded, and -1 means scaling ran out of memory. Scaling recycles the
 * input bitmap and returns a new one.
 */
package com.brilezo.c.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 纹理加载器
 */

public final class TextureLoader {
    //反走样画笔设置
    private static final Paint paint = new Paint(3);

    /**
     * Leaves the new texture bound, which the texImage2D upload that follows relies on to target
     * it.
     */
    private static int createTexture() {
        //用于保存创建后的纹理id
        int textures[] = new int[1];
        //生成唯一的纹理id 并设置为textures
        GLES20.glGenTextures(1, textures, 0);
        //令opengl绑定这个id
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        //设置缩小过滤方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        //设置放大过滤模式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置s方向 就是x方向的环绕模式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置t方向 就是y方向的环绕模式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Returns the smallest power of two from 2 up that is at least n, capped at 1024: 300 gives
     * 512, 1 gives 2, and 1500 gives 1024.
     */
    private static int nextPowerOfTwo(int n) {
        int result;
        for (result = 2; result < n; result <<= 1) {
        }
        //最大就是1024
        return result <= 1024 ? result : 1024;
    }

    public static int loadTexture( android.graphics.Bitmap bitmap,  boolean setPowerOfTwo) {
        //生成纹理id
        int tex = createTexture();
        if (setPowerOfTwo) {
            //宽高都调整为2的幂
            int nw = nextPowerOfTwo(bitmap.getWidth());
            int nh = nextPowerOfTwo(bitmap.getHeight());
            try {
                //只有原来和新的不相同的情况下才会缩放 缩放出的副本在上传后回收
                if (nw != bitmap.getWidth() || nh != bitmap.getHeight()) {
                    bitmap = scaleBitmap(bitmap, nw, nh);
                } else {
                    // Cleared so that the caller's unscaled bitmap is not recycled after upload;
                    // when scaled, setPowerOfTwo stays true and the copy is recycled instead.
                    setPowerOfTwo = false;
                }
            } catch (OutOfMemoryError e) {
                return -1;
            }
        }
        //GL_TEXTURE_2D 代表2D纹理目标，
        //0 表示没有边界
        android.opengl.GLUtils.texImage2D(3553, 0, bitmap, 0);
        if (setPowerOfTwo) {
            bitmap.recycle();
        }
        return tex;
    }

    /**
     * 纹理是一个抽象概念，可以代表真正的图片数据，也可以抽象代表其他的内容
     **/
    public static int loadTextureFromFile( String loadFileName, int[] resultSize,
                                           boolean setPowerOfTwo, boolean isAsset, int resourceId) {
        int textureId = 0;

        Bitmap bitmap = com.brilezo.cube.util.BitmapLoader.loadBitmapWithRes(loadFileName, isAsset, resourceId);/*加载位图*/
        if (bitmap == null) {
            return textureId;
        }
        // resultSize needs at least two slots and gets the original size before any scaling, e.g.
        // 300 by 200 even when 512 by 256 is uploaded.
        resultSize[0] = bitmap.getWidth();
        resultSize[1] = bitmap.getHeight();
        //需要重新设置为2的幂大小的位图
        if (setPowerOfTwo) {
            int nw = nextPowerOfTwo(bitmap.getWidth());
            int nh = nextPowerOfTwo(bitmap.getHeight());
            try {
                if (nw != bitmap.getWidth() || nh != bitmap.getHeight()) {
                    bitmap = scaleBitmap(bitmap, nw, nh);
                }
            } catch (OutOfMemoryError e) {
                //内存不足就直接返回-1
                return -1;
            }
        }
        textureId = createTexture();
        android.opengl.GLUtils.texImage2D(3553, 0, bitmap, 0);
        // Recycled on every path after upload, whether it is the loaded bitmap or the scaled copy.
        bitmap.recycle();
        return textureId;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        //创建一个画板 在上面作画
        Canvas c = new Canvas();
        //创建一个新的缩放图片
        Bitmap mWorkingBitMap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); // ARGB每一个通道8位
        c.setBitmap(mWorkingBitMap);
        Matrix migMatrix = new Matrix();
        migMatrix.reset();
        // Per-axis factors stretch the source to fill w by h exactly, so aspect ratio is not kept;
        // e.g. 300 to 512 gives about 1.707.
        float scaleX = (float) w / (float) bitmap.getWidth();
        float scaleY = (float) h / (float) bitmap.getHeight();
        //设置矩阵位缩放比例值
        migMatrix.postScale(scaleX, scaleY);
        c.save();
        c.drawBitmap(bitmap, migMatrix, paint);
        c.restore();
        // The source is recycled here, so callers must use only the returned bitmap afterwards.
        bitmap.recycle();
        return mWorkingBitMap;
    }
}
