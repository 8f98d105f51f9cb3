/*
 * Compiles a vertex shader and a fragment shader from source, links them into a GL program, and
 * reads shader source from assets. compileShader and createProgram report failure by returning 0
 * and delete the GL object that failed, while attach errors throw through checkGlError. These
 * calls need a current GL context on the calling thread.
 */
package com.brilezo.c.render;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ShaderUtils {//着色器工具类
    private static int compileShader(int shaderType, String source) {//编译对应类型的着色器
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);//设置脚本源代码
            GLES20.glCompileShader(shader);//编译
            //查看编译情况
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);//查询结果
            if (compiled[0] == 0) {
                GLES20.glDeleteShader(shader);//编译失败则删除着色器
                shader = 0;//标记0为失败
            }
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {//创建着色器程序的方法
        //编译顶点着色器
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        //编译片元着色器
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            // The vertex shader that already compiled is deleted so it is not left behind when the
            // fragment source fails.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();//创建着色器程序

        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);//加入顶点着色器
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);//加入片元着色器
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);//链接程序
            //查看链接情况
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // Any link status other than GL_TRUE deletes the program and returns 0, the same value
            // the caller sees for a compile failure.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Reads the asset one byte at a time into memory and decodes it as UTF-8. Returns null when
     * the asset cannot be opened or read, after printing the stack trace.
     */
    public static String readAsset( String fileName,  Resources r) {//从脚本文件中加载脚本内容的方法
        String code = null;
        try {
            InputStream is = r.getAssets().open(fileName);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            while (true) {
                int readByte = is.read();
                if (readByte == -1) {
                    break;
                }
                byteStream.write(readByte);
            }
            byte[] buff = byteStream.toByteArray();
            byteStream.close();
            is.close();
            code = new String(buff, "UTF-8");
            // Turns CRLF line endings into LF; lone CR characters stay.
            code = code.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    private static void checkGlError(String op) {
        int error = GLES20.glGetError();
        // Any nonzero glGetError result aborts with the operation name and the numeric code in the
        // message.
        if (error != 0) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
