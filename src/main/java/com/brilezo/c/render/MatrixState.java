/*
 * Holds shared static rendering state: a model matrix with a 24-deep push/pop stack, a fixed
 * camera view, a perspective projection, and lighting values mirrored into direct native-order
 * float buffers for shader uploads. resetModel must run before any model operation because
 * modelMatrix starts null. setCamera and frustum must run before computeMvp because the view and
 * projection start as all zeros. computeMvp multiplies projection by view by model into one shared
 * array.
 */
package com.brilezo.c.render;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class MatrixState {

    //基础矩阵
    private static float[] modelMatrix;
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];


    public static FloatBuffer eyePosBuffer;
    public static float[] lightPosition = new float[]{0.0F, 0.0F, 0.0F};
    public static FloatBuffer lightPosBuffer;
    //环境光基础
    public static float[] ambientColor = new float[]{0.15F, 0.15F, 0.15F, 1.0F};
    public static FloatBuffer ambientBuffer;
    //漫反射基础
    public static float[] diffuseColor = new float[]{0.9F, 0.9F, 0.9F, 1.0F};
    public static FloatBuffer diffuseBuffer;
    //镜面光
    public static float[] specularColor = new float[]{0.4F, 0.4F, 0.4F, 1.0F};
    public static FloatBuffer specularBuffer;

    /**
     * Saved model matrices; stackDepth is the index of the top copy, -1 when empty. More than 24
     * unpopped pushes, or a pop on an empty stack, goes out of bounds.
     */
    static float[][] matrixStack = new float[24][16];
    static int stackDepth = -1;


    /**
     * Three floats at four bytes each gives 12 bytes.
     */
    static ByteBuffer eyePosByteBuffer = ByteBuffer.allocateDirect(3 * (Float.SIZE / 8));
    static float[] eyePos = new float[3];
    static float[] mvpMatrix = new float[16];
    /** View × model, kept apart from mvpMatrix so that no product overlaps its operands. */
    static float[] viewModelMatrix = new float[16];
    static ByteBuffer lightPosByteBuffer;
    static ByteBuffer ambientByteBuffer;
    static ByteBuffer diffuseByteBuffer;
    static ByteBuffer specularByteBuffer;

    public static float[] getModelMatrix() {
        return modelMatrix;
    }

    public static void resetModel() {
        // A fresh array replaces the old one, so arrays returned earlier by getModelMatrix no
        // longer follow it; a zero-degree rotation yields the identity.
        modelMatrix = new float[16];
        Matrix.setRotateM(modelMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
    }

    public static void translate(float x, float y) {
        Matrix.translateM(modelMatrix, 0, 0.0F, x, y);
    }

    public static void setLightPosition(float x, float y, float z) {
        // clear resets the position to zero so put refills from the start; the float view is
        // rebuilt after setting native order and rewound so GL reads all three values.
        lightPosByteBuffer.clear();
        lightPosition[0] = x;
        lightPosition[1] = y;
        lightPosition[2] = z;
        lightPosByteBuffer.order(ByteOrder.nativeOrder());
        lightPosBuffer = lightPosByteBuffer.asFloatBuffer();
        lightPosBuffer.put(lightPosition);
        lightPosBuffer.position(0);
    }

    public static void rotate(float a, float x, float y, float z) {
        Matrix.rotateM(modelMatrix, 0, a, x, y, z);
    }


    public static void frustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public static void loadModelMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, modelMatrix, 0, 16);
    }

    public static void pushMatrix() {
        // Increments before copying, so the first push fills slot 0.
        stackDepth++;
        System.arraycopy(modelMatrix, 0, matrixStack[stackDepth], 0, 16);
    }

    /**
     * Applies only the inverse view matrix, not the model matrix, to the point taken with w = 1.
     * With the camera at z = 6, the origin maps to (0, 0, 6).
     */
    public static float[] toModelSpace(float[] worldPos) {
        float[] inVM = new float[16];
        Matrix.invertM(inVM, 0, viewMatrix, 0);
        float[] resVec = new float[4];
        Matrix.multiplyMV(resVec, 0, inVM, 0, new float[]{worldPos[0], worldPos[1], worldPos[2], 1.0F}, 0);
        return new float[]{resVec[0], resVec[1], resVec[2]};
    }


    public static void popMatrix() {
        // Restores from the top slot, then drops it; each pop must match an earlier pushMatrix.
        System.arraycopy(matrixStack[stackDepth], 0, modelMatrix, 0, 16);
        stackDepth--;
    }

    /**
     * color needs at least four entries; the values are copied into ambientColor, so later edits
     * to the argument have no effect.
     */
    public static void setAmbientColor(float[] color) {
        float red = color[0];
        float green = color[1];
        float blue = color[2];
        float alpha = color[3];
        ambientByteBuffer.clear();
        ambientColor[0] = red;
        ambientColor[1] = green;
        ambientColor[2] = blue;
        ambientColor[3] = alpha;
        ambientByteBuffer.order(ByteOrder.nativeOrder());
        ambientBuffer = ambientByteBuffer.asFloatBuffer();
        ambientBuffer.put(ambientColor);
        ambientBuffer.position(0);
    }

    public static void setCamera() {

        // View matrix for an eye at (0, 0, 6) looking at the origin with +Y up; eyePos below must
        // stay in step with these numbers.
        Matrix.setLookAtM(viewMatrix, 0,
                //eyex,eyey,eyez  	观察者眼睛所在的位置
                0,
                0,
                6,
                //targetx,targety,targetz 	被观察点在世界坐标系中的位置。
                0,
                0,
                0,
                //upx,upy,upz 	观察者头顶朝向。
                0,
                1,  //垂直屏幕向上
                0);

        eyePos[0] = 0;
        eyePos[1] = 0;
        eyePos[2] = 6;

        eyePosByteBuffer.clear();
        eyePosByteBuffer.order(ByteOrder.nativeOrder());
        eyePosBuffer = eyePosByteBuffer.asFloatBuffer();
        eyePosBuffer.put(eyePos);
        eyePosBuffer.position(0);
    }

    public static void setDiffuseColor(float[] color) {
        float red = color[0];
        float green = color[1];
        float blue = color[2];
        float alpha = color[3];
        diffuseByteBuffer.clear();
        diffuseColor[0] = red;
        diffuseColor[1] = green;
        diffuseColor[2] = blue;
        diffuseColor[3] = alpha;
        diffuseByteBuffer.order(ByteOrder.nativeOrder());
        diffuseBuffer = diffuseByteBuffer.asFloatBuffer();
        diffuseBuffer.put(diffuseColor);
        diffuseBuffer.position(0);
    }

    public static void setSpecularColor(float[] color) {
        float red = color[0];
        float green = color[1];
        float blue = color[2];
        float alpha = color[3];
        specularByteBuffer.clear();
        specularColor[0] = red;
        specularColor[1] = green;
        specularColor[2] = blue;
        specularColor[3] = alpha;
        specularByteBuffer.order(ByteOrder.nativeOrder());
        specularBuffer = specularByteBuffer.asFloatBuffer();
        specularBuffer.put(specularColor);
        specularBuffer.position(0);
    }

    public static float[] computeMvp() {
        // The returned array is shared, so a caller that keeps it past the next call sees the new
        // values.
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
        return mvpMatrix;
    }

    static {
        // Shifting the length left by two multiplies by four bytes per float: 12 bytes for the
        // light and 16 for each color.
        lightPosByteBuffer = ByteBuffer.allocateDirect(lightPosition.length << 2);
        ambientByteBuffer = ByteBuffer.allocateDirect(ambientColor.length << 2);
        diffuseByteBuffer = ByteBuffer.allocateDirect(ambientColor.length << 2);
        specularByteBuffer = ByteBuffer.allocateDirect(ambientColor.length << 2);
    }
}
