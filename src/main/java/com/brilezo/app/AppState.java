/*
 * Holds process-wide static state that the float service, the GL renderers and the cube share.
 * init stores the application context and the two screen sides, derives scale from the shorter
 * side, and then starts FloatService. The frame period switches between 30 ms idle and 15 ms busy
 * through resetFrameRate and setHighFrameRate, and setLocked freezes it at its current value. The
 * pick-ray vectors are final and shared, so callers overwrite their components instead of
 * replacing them.
 */
package com.brilezo.app;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import com.brilezo.c.render.Vector3;
import com.brilezo.cleaner.panel.CubeRotator;
import com.brilezo.floating.view.FloatService;
import com.brilezo.lock.task.TaskLoop;

/**
 * 全局状态: screen sizes and scale, render timing, shader sources and program ids, the pick rays,
 * the cube and the task loop.
 */
public final class AppState
{
	/** Idle frame period in ms. */
	private static final int IDLE_FRAME_PERIOD = 30;
	/** Busy frame period in ms, while touching or animating. */
	private static final int BUSY_FRAME_PERIOD = 15;

	/**
	 * This is the application context, not the caller's, so keeping it in a static field holds no
	 * activity. It stays null until init runs.
	 */
	public static Context appContext;
	/**
	 * The shorter and longer display sides in pixels, whatever the orientation: a 1080x1920 screen
	 * gives 1080 and 1920.
	 */
	public static int minScreenSide;
	public static int maxScreenSide;
	/**
	 * The shorter side divided by 480, set by updateScale: a 720-pixel side gives 1.5 and a
	 * 480-pixel side gives 1.0.
	 */
	public static float scale;
	/** Float icon window width in px. */
	public static int floatViewWidth;
	/** Float icon window height in px. */
	public static int floatViewHeight;
	/** Frame period in ms. */
	public static int framePeriod = IDLE_FRAME_PERIOD;
	/** Duration of the last drawn frame in ms. */
	public static int lastFrameTime;
	public static CubeRotator cubeRotator;
	public static WeakReference<Camera> cameraRef;
	/** 0 until the native helper is started in this process. */
	public static int helperState;
	/** True while the cleaner kills background processes. */
	public static boolean cleaning;
	public static Bitmap previewBitmap;
	// Frustum: right, left, bottom, top, near, far; left and bottom are kept as positive sizes.
	public static float frustumRight;
	public static float frustumLeft;
	public static float frustumBottom;
	public static float frustumTop;
	public static float frustumNear;
	public static float frustumFar;
	// Shader sources: vertex_light, frag_light, vertex_tex, frag_tex.
	public static String lightVertexShader;
	public static String lightFragmentShader;
	public static String textureVertexShader;
	public static String textureFragmentShader;
	/** Lit program id. */
	public static int lightProgram;
	/** Texture program id. */
	public static int textureProgram;
	// Pick ray at touch-down: near, far, direction.
	public static final Vector3 downRayNear = new Vector3();
	public static final Vector3 downRayFar = new Vector3();
	public static final Vector3 downRayDirection = new Vector3();
	// Pick ray at move/release: near, far, direction.
	public static final Vector3 moveRayNear = new Vector3();
	public static final Vector3 moveRayFar = new Vector3();
	public static final Vector3 moveRayDirection = new Vector3();
	/** The loop that runs the scheduled tasks. */
	public static final TaskLoop taskLoop = new TaskLoop();

	/**
	 * While true, both frame-rate setters leave framePeriod unchanged.
	 */
	private static boolean locked;

	public static void updateScale()
	{
		// Float division. Before init sets minScreenSide, this gives 0.
		scale = minScreenSide / 480f;
	}

	/** While locked, the frame rate stays as it is. */
	public static void setLocked(boolean lock)
	{
		locked = lock;
	}

	public static void resetFrameRate()
	{
		if (!locked)
		{
			framePeriod = IDLE_FRAME_PERIOD;
		}
	}

	public static void setHighFrameRate()
	{
		if (!locked)
		{
			framePeriod = BUSY_FRAME_PERIOD;
		}
	}

	/**
	 * 开机后按设置初始化
	 */
	public static void init(Context context)
	{
		// Keeping the application context means the Service or Activity passed in is not retained.
		appContext = context.getApplicationContext();
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		minScreenSide = Math.min(dm.widthPixels, dm.heightPixels);
		maxScreenSide = Math.max(dm.widthPixels, dm.heightPixels);
		// Must come after the two side assignments, because the scale is derived from
		// minScreenSide.
		updateScale();
		// The float service starts last, once the context, sizes and scale are set.
		appContext.startService(new Intent(appContext, FloatService.class));
	}
}
