package com.brilezo.cube.render;

import android.graphics.Matrix;
import android.opengl.GLES20;

import com.brilezo.c.render.MatrixState;
import com.brilezo.cache2.TextureResource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 使用本类绘制前，请先调用bindProgram绑定program
 *
 */
public final class SpriteRenderer {
    
	/**
	 * All state is static and shared by every draw. The locations belong only to the program last
	 * given to bindProgram. GL calls here need the thread that holds the current GL context.
	 */
	private static int program;
	private static int posLoc;
	private static int texCoordLoc;
	private static int colorLoc;
	private static int useTexCoordLoc;
	private static int useLightLoc;
	private static int useLightFLoc;
	private static int useColorLoc;
	private static int mvpMatrixLoc;
	private static int normalLoc;
	private static int modelMatrixLoc;
	private static int lightPosLoc;
	private static int cameraLoc;
	private static int ambientLoc;
	private static int diffuseLoc;
	private static int specularLoc;
	private static boolean lightingEnabled;
	private static float waveOffset = 0.0f;
	private static boolean waveEnabled;
	
	//顶点坐标数组
	protected static float vertexValues[]=new float[3*4];
	//纹理坐标数组
    protected static float texCoordValues[]=new float[2*4];
    //颜色数组
    protected static float colorData[]=new float[1*4];
    //矩阵变换数组
    private static float matrixValues[]=new float[3*3];
    protected static float colorValues[]=new float[4];
	/**
	 * GL client-side attribute pointers need direct buffers in native byte order. vertexBuffer
	 * holds 4 vertices of x, y, z and texCoordBuffer holds 4 u, v pairs.
	 */
	protected static FloatBuffer vertexBuffer;
	protected static FloatBuffer colorBuffer;
	protected static FloatBuffer texCoordBuffer;
	protected static FloatBuffer normalBuffer;
	/**
	 * The u, v pairs line up one to one with the strip vertices (0,h), (w,h), (0,0), (w,0). This
	 * zigzag order lets GL_TRIANGLE_STRIP cover the quad with two triangles.
	 */
	private static float[] unitTexCoords = new float[]{0.0f, 1.0f,1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,};
	
	static {
        // These fields have no initializer, so each check allocates once at class load, at 4 bytes
        // per float.
        if(vertexBuffer==null){
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexValues.length*4);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer=vbb.asFloatBuffer();
        }
        if(colorBuffer==null){
            ByteBuffer vbb = ByteBuffer.allocateDirect(colorData.length*4);
            vbb.order(ByteOrder.nativeOrder());
            colorBuffer=vbb.asFloatBuffer();
        }
        if(texCoordBuffer==null){
            ByteBuffer vbb = ByteBuffer.allocateDirect(unitTexCoords.length * 4);
            vbb.order(ByteOrder.nativeOrder());
            texCoordBuffer=vbb.asFloatBuffer();
            texCoordBuffer.put(unitTexCoords);
            texCoordBuffer.position(0);
        }
		//init light
		ByteBuffer nbb = ByteBuffer.allocateDirect(48);
		nbb.order(ByteOrder.nativeOrder());
		normalBuffer = nbb.asFloatBuffer();
	    // 48 bytes = 4 vertices x 3 floats x 4 bytes. Every normal points along +z, since all four
	    // vertices of a quad share one z.
	    normalBuffer.put(new float[] {
	            0.0f, 0.0f, 1.0f,
	            0.0f, 0.0f, 1.0f,
	            0.0f, 0.0f, 1.0f,
	            0.0f, 0.0f, 1.0f
	    });
	    normalBuffer.position(0);
	}
	
	/**
	 * 启用光照效果
	 * 
	 */
	public static void enableLighting() {
		// Stays on once set; nothing in this class turns it off.
		lightingEnabled = true;
	}
	
	/**
	 * 绑定绘制需要的program
	 * 
	 * Bind the program (shader) required for rendering, the shader variable names are hard-coded
	 *
	 */
	public static void bindProgram(int prog) {
		// Call after the program is linked and before any draw. A name the shader lacks yields -1
		// from these lookups.
		program = prog;
		//默认通过名称获取属性等标识对象
		//Default way to get attributes and identification objects by name
		posLoc = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoor");
		colorLoc = GLES20.glGetUniformLocation(program, "uColor");
		useColorLoc = GLES20.glGetUniformLocation(program, "uUseColor");
		useLightLoc = GLES20.glGetUniformLocation(program, "uUseLight");
		useLightFLoc = GLES20.glGetUniformLocation(program, "uUseLightF");
		useTexCoordLoc = GLES20.glGetUniformLocation(program, "uUseTextCoor");
		mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		normalLoc = GLES20.glGetAttribLocation(program, "aNormal");
		modelMatrixLoc = GLES20.glGetUniformLocation(program, "uMMatrix");
		lightPosLoc = GLES20.glGetUniformLocation(program, "uLightLocation");
		cameraLoc = GLES20.glGetUniformLocation(program, "uCamera");
	    ambientLoc = GLES20.glGetUniformLocation(program, "aambient");
	    diffuseLoc = GLES20.glGetUniformLocation(program, "adiffuse");
	    specularLoc = GLES20.glGetUniformLocation(program, "aspecular");
	}
	
	/**
	 * 根据指定矩阵变换，把纹理中的指定区域渲染到指定位置
	 * 
	 * Render a region of the texture to the specified position using the given matrix transform
	 *
	 * @param textureId 纹理id，为0时不绘制
	 *                  Texture id, nothing is drawn when it is 0
	 * @param matrix 矩阵变换
	 * @param texLeft 纹理区域的左边界
	 * @param texTop 纹理区域的上边界
	 * @param texWidth 纹理区域的宽度
	 * @param texHeight 纹理区域的高度
	 * @param x 要绘制到的x位置
	 * @param y 要绘制到的y位置
	 * @param zDepth 绘制图片在z轴上的值
	 * @param width 实际要绘制的宽度
	 * @param height 实际要绘制的高度
	 * @param alpha 要绘制图片的alpha值
	 * @param colorMode 透明时传入uUseColor的值，小于等于0时使用2
	 */
	public static void drawTextureRegion(int textureId, final Matrix matrix,
			float texLeft, float texTop, float texWidth, float texHeight,
			final float x, final float y, final float zDepth,
			float width, float height, final float alpha, int colorMode) {
		// A zero id means no texture. Nothing is drawn and the wave offset does not advance.
		if (textureId == 0) {
			return;
		}
		// Matrix.getValues fills the 3x3 matrix row by row, so indices 0 to 5 are the affine part.
		// Entries 6 to 8 are ignored below.
		matrix.getValues(matrixValues);
		// advanceWave grows this offset after each draw, so later quads sit slightly apart in
		// depth from earlier ones.
		final float z = waveOffset + zDepth;
		vertexValues[0] = 0.0f;
		vertexValues[1] = 0.0f + height;
		vertexValues[2] = z;
		vertexValues[3] = 0.0f + width;
		vertexValues[4] = 0.0f + height;
		vertexValues[5] = z;
		vertexValues[6] = 0.0f;
		vertexValues[7] = 0.0f;
		vertexValues[8] = z;
		vertexValues[9] = 0.0f + width;
		vertexValues[10] = 0.0f;
		vertexValues[11] = z;
		
		// 按矩阵的缩放、倾斜与平移变换每个顶点的x、y
		final float mScaleX = matrixValues[0];
		final float mSkewX = matrixValues[1];
		final float mTransX = matrixValues[2];
		final float mSkewY = matrixValues[3];
		final float mScaleY = matrixValues[4];
		final float mTransY = matrixValues[5];
		// Example: scale 2, no skew and translate 10 turn the corner x = 50 into 110.
		for (int i = 0; i < 12; i += 3) {
			final float vx = vertexValues[i];
			final float vy = vertexValues[i + 1];
			vertexValues[i] = vx * mScaleX + vy * mSkewX + mTransX;
			vertexValues[i + 1] = vx * mSkewY + vy * mScaleY + mTransY;
		}
		// Order matters: the shift by (x, y) happens in screen pixels, before normalizeVertices
		// maps them to view units around the screen centre.
		ScreenMapper.offsetVertices(vertexValues, -x, -y);
		ScreenMapper.normalizeVertices(vertexValues);
		vertexBuffer.put(vertexValues);
		vertexBuffer.position(0);
		
		// 按上下翻转计算的纹理坐标，随后被下面的赋值覆盖
		texCoordValues[0] = texLeft + texWidth;
		texCoordValues[1] = 1.0f - texTop - texHeight;
		texCoordValues[2] = texCoordValues[0];
		texCoordValues[3] = 1.0f - texTop;
		texCoordValues[4] = texLeft;
		texCoordValues[5] = texCoordValues[1];
		texCoordValues[6] = texCoordValues[4];
		texCoordValues[7] = texCoordValues[3];
		// 实际使用的纹理坐标
		texCoordValues[0] = texLeft;
		// The vertex at y = height takes v = texTop + texHeight and the one at y = 0 takes v =
		// texTop. Example: top 0.25 and height 0.5 span v from 0.25 to 0.75.
		texCoordValues[1] = texTop + texHeight;
		texCoordValues[2] = texLeft + texWidth;
		texCoordValues[3] = texCoordValues[1];
		texCoordValues[4] = texCoordValues[0];
		texCoordValues[5] = texTop;
		texCoordValues[6] = texCoordValues[2];
		texCoordValues[7] = texCoordValues[5];
		texCoordBuffer.put(texCoordValues);
		texCoordBuffer.position(0);
		
		// The program is made current first, so that uColor goes to it.
		GLES20.glUseProgram(program);
		// uColor is sent only for translucent draws. At alpha 1 it keeps the last translucent
		// value, and uUseColor 0 is sent below.
		if (alpha != 1.0f) {
			colorValues[0] = alpha;
			colorValues[1] = alpha;
			colorValues[2] = alpha;
			colorValues[3] = alpha;
			colorBuffer.put(colorValues);
			colorBuffer.position(0);
			GLES20.glUniform4fv(colorLoc, 1, colorBuffer);
		}
		GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, MatrixState.computeMvp(), 0);
		GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 3*4, vertexBuffer);
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2*4, texCoordBuffer);
		applyLightUniforms();
		GLES20.glUniform1i(useTexCoordLoc, 1);
		// uUseColor is 0 when opaque. When translucent it is the caller's colorMode, with 2 used
		// for zero or negative values.
		if (alpha != 1.0f) {
			if (colorMode <= 0) {
				colorMode = 2;
			}
		} else {
			colorMode = 0;
		}
		GLES20.glUniform1i(useColorLoc, colorMode);
		GLES20.glEnableVertexAttribArray(posLoc);
		GLES20.glEnableVertexAttribArray(texCoordLoc);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(posLoc);
		GLES20.glDisableVertexAttribArray(texCoordLoc);
		// Turns off the normal attribute that applyLightUniforms enabled.
		if (lightingEnabled) {
			GLES20.glDisableVertexAttribArray(normalLoc);
		}
		// Advances only after a completed draw, so skipped draws leave z unchanged.
		if (waveEnabled) {
			advanceWave();
		}
	}
	
	/**
	 * 根据矩阵值数组变换并绘制整个纹理
	 * 
	 * Transform with the matrix values and draw the whole texture
	 *
	 * @param textResId 纹理id，为0时不绘制
	 * @param values 矩阵值数组
	 * @param x 要绘制到的x位置
	 * @param y 要绘制到的y位置
	 * @param zDepth 绘制图片在z轴上的值
	 * @param width 实际要绘制的宽度
	 * @param height 实际要绘制的高度
	 * @param alpha 要绘制图片的alpha值
	 * @param colorMode 透明时传入uUseColor的值，小于等于0时使用2
	 */
	private static void drawQuadWithValues(int textResId, float[] values,
			final float x, final float y, final float zDepth,
			float width, float height, final float alpha, int colorMode) {
		// Same path as drawTextureRegion but always samples the whole texture. values needs at
		// least 6 entries in Matrix.getValues order.
		if (textResId == 0) {
			return;
		}
		final float z = waveOffset + zDepth;
		vertexValues[0] = 0.0f;
		vertexValues[1] = 0.0f + height;
		vertexValues[2] = z;
		vertexValues[3] = 0.0f + width;
		vertexValues[4] = 0.0f + height;
		vertexValues[5] = z;
		vertexValues[6] = 0.0f;
		vertexValues[7] = 0.0f;
		vertexValues[8] = z;
		vertexValues[9] = 0.0f + width;
		vertexValues[10] = 0.0f;
		vertexValues[11] = z;
		
		// 按矩阵的缩放、倾斜与平移变换每个顶点的x、y
		final float mScaleX = values[0];
		final float mSkewX = values[1];
		final float mTransX = values[2];
		final float mSkewY = values[3];
		final float mScaleY = values[4];
		final float mTransY = values[5];
		for (int i = 0; i < 12; i += 3) {
			final float vx = vertexValues[i];
			final float vy = vertexValues[i + 1];
			vertexValues[i] = vx * mScaleX + vy * mSkewX + mTransX;
			vertexValues[i + 1] = vx * mSkewY + vy * mScaleY + mTransY;
		}
		ScreenMapper.offsetVertices(vertexValues, -x, -y);
		ScreenMapper.normalizeVertices(vertexValues);
		vertexBuffer.put(vertexValues);
		vertexBuffer.position(0);
		
		GLES20.glUseProgram(program);
		if (alpha != 1.0f) {
			colorValues[0] = alpha;
			colorValues[1] = alpha;
			colorValues[2] = alpha;
			colorValues[3] = alpha;
			colorBuffer.put(colorValues);
			colorBuffer.position(0);
			GLES20.glUniform4fv(colorLoc, 1, colorBuffer);
		}
		// Rewritten on every call because drawTextureRegion overwrites the shared texture
		// coordinate buffer.
		texCoordBuffer.put(unitTexCoords);
		texCoordBuffer.position(0);
		GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, MatrixState.computeMvp(), 0);
		GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 3*4, vertexBuffer);
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2*4, texCoordBuffer);
		applyLightUniforms();
		GLES20.glUniform1i(useTexCoordLoc, 1);
		if (alpha != 1.0f) {
			if (colorMode <= 0) {
				colorMode = 2;
			}
		} else {
			colorMode = 0;
		}
		GLES20.glUniform1i(useColorLoc, colorMode);
		GLES20.glEnableVertexAttribArray(posLoc);
		GLES20.glEnableVertexAttribArray(texCoordLoc);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textResId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(posLoc);
		GLES20.glDisableVertexAttribArray(texCoordLoc);
		if (waveEnabled) {
			advanceWave();
		}
	}
	
	/**
	 * 根据指定矩阵变换来渲染纹理到指定位置，下层实现是采用的顶点坐标序列及纹理坐标序列来描述和绘制的
	 * 
	 * @param textureResource 要绘制纹理资源
	 *                        The texture resource to be drawn
	 * @param matrix 矩阵变换
	 * @param x 要绘制到的x位置
	 *          X position to be drawn to
	 * @param y 要绘制到的y位置
	 *          The y position to draw to
	 * @param zDepth 绘制图片在z轴上的值
	 *               Draws the value of the picture on the z-axis
	 * @param renderWidth 实际要绘制的宽度
	 *                    The actual width to be drawn
	 * @param renderHeight 实际要绘制的高度
	 *                     Actual drawing height
	 * @param alpha 要绘制图片的alpha值
	 *              Alpha value of the drawn picture
	 * @param index 透明时传入uUseColor的值，小于等于0时使用2
	 *              Value passed to uUseColor when translucent, 2 is used when it is not positive
	 */
	public static void drawSpriteWithMatrix(TextureResource textureResource, final Matrix matrix,
			final float x, final float y,final float zDepth,
			float renderWidth, float renderHeight, final float alpha,final int index) {
		if (textureResource == null) {
			return;
		}
		
		// Loads lazily on first draw. A resource that failed is never retried here.
		if (!textureResource.isLoaded() && !textureResource.isFailed()) {
			textureResource.load();
		}
		
		matrix.getValues(matrixValues);
		/*
		 * 变换矩阵值的含义! Transform matrix value meaning
		 * 
		 * SCALE_X = 0(X 轴缩放)
		 * 
		 * SKEW_X = 1(X 轴倾斜)
		 * 
		 * SKEW_Y = 3(Y 轴倾斜)
		 * 
		 * SCALE_Y = 4(Y 轴缩放)
		 * 
		 * TRANS_X = 2(在 X 轴平移)
		 * 
		 * TRANS_Y = 5(在 Y 轴平移)
		 */
		
		final int textResId = textureResource.getLoadResult();
		// The load result is used as the texture id, so a 0 result draws nothing.
		drawQuadWithValues(textResId, matrixValues, x, y,zDepth, renderWidth,renderHeight, alpha,index);
	}
	
	/**
	 * 根据指定矩阵变换来渲染纹理到指定位置，绘制尺寸取纹理资源的宽高
	 * 
	 * @param textureResource 要绘制的纹理资源
	 *                        Texture resource to draw
	 * @param matrix 矩阵变换
	 * @param x 要绘制到的x位置
	 *          X position to be drawn to
	 * @param y 要绘制到的y位置
	 *          The y position to draw to
	 * @param zDepth 绘制图片在z轴上的值
	 *               Draws the value of the picture on the z-axis
	 * @param alpha 要绘制图片的alpha值
	 *              Alpha value of the drawn picture
	 * @param index 透明时传入uUseColor的值，小于等于0时使用2
	 *              Value passed to uUseColor when translucent, 2 is used when it is not positive
	 */
	public static void drawSpriteWithMatrixSized(TextureResource textureResource, final Matrix matrix,
			final float x, final float y,final float zDepth,
			final float alpha,final int index) {
		if (textureResource == null) {
			return;
		}
		
		if (!textureResource.isLoaded() && !textureResource.isFailed()) {
			textureResource.load();
		}
		
		final int textResId = textureResource.getLoadResult();
		// The quad takes the resource's own width and height before the matrix is applied.
		final float w=textureResource.getWidth();
		final float h=textureResource.getHeight();
		
		matrix.getValues(matrixValues);
		/*
		 * 变换矩阵值的含义! Transform matrix value meaning
		 * 
		 * SCALE_X = 0(X 轴缩放)
		 * 
		 * SKEW_X = 1(X 轴倾斜)
		 * 
		 * SKEW_Y = 3(Y 轴倾斜)
		 * 
		 * SCALE_Y = 4(Y 轴缩放)
		 * 
		 * TRANS_X = 2(在 X 轴平移)
		 * 
		 * TRANS_Y = 5(在 Y 轴平移)
		 */
		
		drawQuadWithValues(textResId, matrixValues,
				x, y,zDepth, w, h,
				alpha,index);
	}
	
	/**
	 * 在坐标原点绘制纹理，并按缩放系数缩放
	 * 
	 * Draw the texture at the coordinate origin, scaled by the scaling factor
	 *
	 * @param textureResource 要绘制的纹理资源
	 *                        Texture resource to draw
	 * @param z 绘制图片在z轴上的值
	 *          Value of the picture on the z-axis
	 * @param width 绘制元素的宽
	 *              Rendered element width
	 * @param height 绘制元素的高
	 *               Rendered element height
	 * @param scaleFactor 缩放系数
	 *                    Scaling factor
	 * @param alpha 透明度
	 *              transparency
	 */
	public static void drawSpriteScaled(TextureResource textureResource,
			float z, float width, float height, final float scaleFactor,final float alpha) {
		if (textureResource == null) {
			return;
		}
		
		// Taken before loading. Any alpha other than exactly 1.0 counts as translucent.
		boolean alphaBlending = !(alpha == 1.0f);
		if (!textureResource.isLoaded() && !textureResource.isFailed()) {
			textureResource.load();
		}
		
		if (!textureResource.isLoaded()) {
			return;
		}
		final int textResId = textureResource.getLoadResult();
		
        final float zDepth = z + waveOffset;
        vertexValues[0] = 0.0f;
        vertexValues[1] = 0.0f + height;
        vertexValues[2] = zDepth;
        vertexValues[3] = 0.0f + width;
        vertexValues[4] = 0.0f + height;
        vertexValues[5] = zDepth;
        vertexValues[6] = 0.0f;
        vertexValues[7] = 0.0f;
        vertexValues[8] = zDepth;
        vertexValues[9] = 0.0f + width;
        vertexValues[10] = 0.0f;
        vertexValues[11] = zDepth;
        // Normalised first and scaled after, so scaleFactor scales about the screen centre rather
        // than about the quad's corner.
        ScreenMapper.normalizeVertices(vertexValues);
        
        if (scaleFactor != 1) {
            for(int i=0;i<12;i+=3){
                vertexValues[i+0]*=scaleFactor;
                vertexValues[i+1]*=scaleFactor;
            }
        }
        
        vertexBuffer.put(vertexValues);
        vertexBuffer.position(0);

        texCoordBuffer.put(unitTexCoords);
        texCoordBuffer.position(0);

        // 使用指定的program
        GLES20.glUseProgram(program);
        // 将最终变换矩阵传入shader程序
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, MatrixState.computeMvp(), 0);
        
        // 为画笔指定顶点坐标位置数据
        GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 3*4,vertexBuffer);
        
        // 为画笔指定纹理坐标位置数据
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 2*4,
                texCoordBuffer);
        
        //启用alpha混合
        if (alphaBlending) {
        	colorValues[0] = alpha;
        	colorValues[1] = alpha;
        	colorValues[2] = alpha;
        	colorValues[3] = alpha;
        	colorBuffer.put(colorValues);
        	colorBuffer.position(0);
            GLES20.glUniform4fv(colorLoc, 1, colorBuffer);
        }
        applyLightUniforms();
        GLES20.glUniform4fv(colorLoc, 1, colorBuffer);
        // 设置采用纹理贴图，而不是顶点着色
        GLES20.glUniform1i(useTexCoordLoc, 1);
        // 透明时使用颜色模式2，否则关闭颜色
        GLES20.glUniform1i(useColorLoc, alphaBlending ? 2 : 0);
        // 启用对顶点位置和纹理坐标的控制
        GLES20.glEnableVertexAttribArray(posLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        
        // 加载被选定的纹理（即将展示的图片）
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textResId);
        // 绘制矩形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        
        // 绘制完成后禁用对顶点位置和纹理坐标的控制
        GLES20.glDisableVertexAttribArray(posLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        
        if (waveEnabled) {
        	advanceWave();
        }
	}
	
	/**
	 * 绘制纹理到指定位置
	 * 
	 * Draw the texture to the specified position
	 * 
	 * @param textureResource 要绘制的纹理资源
	 *                        Texture resource to draw
	 * @param x 绘制位置
	 *          Drawing position
	 * @param y 绘制位置
	 *          Drawing position
	 * @param width 绘制元素的宽
	 *              Rendered element width
	 * @param height 绘制元素的高
	 *               Rendered element height
	 */
	public static void drawSpriteAt(TextureResource textureResource,
			float x, float y, float width, float height) {
		
		if (textureResource == null) {
			return;
		}
		
		if (!textureResource.isLoaded() && !textureResource.isFailed()) {
			textureResource.load();
		}
			if (!textureResource.isLoaded()) {
				return;
			}
			final int textResId = textureResource.getLoadResult();
			
			// Fixed base depth 0.025 plus the wave offset. x and y go through no matrix or
			// ScreenMapper conversion, so they must already be in view coordinates.
			final float zDepth = 0.025f + waveOffset;
	        vertexValues[0] = x;
	        // y is the top edge; the quad spans from y - height up to y.
	        vertexValues[1] = y - height;
	        vertexValues[2] = zDepth;
	        vertexValues[3] = x + width;
	        vertexValues[4] = y - height;
	        vertexValues[5] = zDepth;
	        vertexValues[6] = x;
	        vertexValues[7] = y;
	        vertexValues[8] = zDepth;
	        vertexValues[9] = x + width;
	        vertexValues[10] = y;
	        vertexValues[11] = zDepth;
	        
	        vertexBuffer.put(vertexValues);
	        vertexBuffer.position(0);
	        
	        texCoordBuffer.put(unitTexCoords);
	        texCoordBuffer.position(0);
	        
	        GLES20.glUseProgram(program);
	        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, MatrixState.computeMvp(), 0);
	        GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 4*3,
	                vertexBuffer);
	        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 4*2,
	                texCoordBuffer);
	        applyLightUniforms();
	        GLES20.glUniform4fv(colorLoc, 1, colorBuffer);
	        GLES20.glUniform1i(useTexCoordLoc, 1);
	        GLES20.glUniform1i(useColorLoc, 0);
	        GLES20.glEnableVertexAttribArray(posLoc);
	        GLES20.glEnableVertexAttribArray(texCoordLoc);
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textResId);
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	        GLES20.glDisableVertexAttribArray(posLoc);
	        GLES20.glDisableVertexAttribArray(texCoordLoc);
			if (waveEnabled) {
				advanceWave();
			}

	}
	
	/**
	 * 使能波...
	 * 
	 */
	/**
	 * Enable wave...
	 *
	 */
	public static void enableWave() {
		// Stays on once set; only the offset is ever reset.
		waveEnabled = true;
	}
	
	/**
	 * 重置波...
	 * 
	 */
	/**
	 * Reset the wave...
	 *
	 */
	public static void resetWave() {
		// The only reset of the depth built up by advanceWave. Without it, z keeps growing with
		// every draw.
		waveOffset = 0.0f;
	}
	
	/**
	 * 向指定program传入有关光的参数
	 * 
	 * 
	 */
	/**
	 * Passing the light parameters to the specified program
	 *
	 */
	private static void applyLightUniforms() {
		// Every draw calls this after glUseProgram, so these uniforms land in the bound program.
		if (lightingEnabled) {
	        // 为画笔指定法线向量数据(定点光照)
	        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 3*4,
	        		normalBuffer);
	        // 设置使用光照效果
	        GLES20.glUniform1i(useLightLoc, 1);
	        // 设置使用光照效果(逐片元光照)
	        GLES20.glUniform1i(useLightFLoc, 1);
	        // 将模型变换矩阵传入shader程序
            GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, MatrixState.getModelMatrix(), 0);	
			// 将灯光位置传入着色器
			GLES20.glUniform3fv(lightPosLoc, 1, MatrixState.lightPosBuffer);
			// 将环境光照传入着色器
			GLES20.glUniform4fv(ambientLoc, 1, MatrixState.ambientBuffer);
			// 将散射光传入着色器
			GLES20.glUniform4fv(diffuseLoc, 1, MatrixState.diffuseBuffer);
			// 将镜面光传入着色器
			GLES20.glUniform4fv(specularLoc, 1, MatrixState.specularBuffer);
			// 将视位置传入着色器
			GLES20.glUniform3fv(cameraLoc, 1, MatrixState.eyePosBuffer);
			// 启用顶点法向量数据
			GLES20.glEnableVertexAttribArray(normalLoc);
		} else {
			//关闭使用光照效果
			GLES20.glUniform1i(useLightLoc, 0);
			//关闭使用光照效果
			GLES20.glUniform1i(useLightFLoc, 0);
		}
	}
	
	/**
	 * 波偏移，每次绘制后增加z偏移，避免叠加图片前后出现问题！Wave offset, increases the z offset after each draw to avoid problems with overlapping pictures
	 * 
	 */
	public static void advanceWave() {
		// Example: 100 draws add 0.02325 to z, nearly the 0.025 base depth used by drawSpriteAt.
		waveOffset += 0.0002325f;
	}
}
