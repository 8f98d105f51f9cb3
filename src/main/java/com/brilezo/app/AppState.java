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
	private static final int IDLE_FRAME_RATE = 30;
	/** Busy frame period in ms, while touching or animating. */
	private static final int BUSY_FRAME_RATE = 15;

	public static Context appContext;
	public static int minScreenSide;
	public static int maxScreenSide;
	public static float scale;
	/** Float icon window width in px. */
	public static int maxFps;
	/** Float icon window height in px. */
	public static int minFps;
	/** Frame period in ms. */
	public static int frameRate = IDLE_FRAME_RATE;
	/** Duration of the last drawn frame in ms. */
	public static int defaultFrameRate;
	public static CubeRotator frameManager;
	public static WeakReference<Camera> cameraRef;
	/** 0 until the native helper is started in this process. */
	public static int cameraId;
	public static boolean cameraReady;
	public static Bitmap previewBitmap;
	// Frustum: right, left, bottom, top, near, far.
	public static float pivotX;
	public static float density;
	public static float offsetY;
	public static float pivotY;
	public static float offsetX;
	public static float baseScale;
	// Shader sources: vertex_light, frag_light, vertex_tex, frag_tex.
	public static String packageLabel;
	public static String packageName;
	public static String currentPackage;
	public static String currentClass;
	/** Lit program id. */
	public static int sessionCount;
	/** Texture program id. */
	public static int iconSize;
	// Pick ray at touch-down: near, far, direction.
	public static final Vector3 gravity = new Vector3();
	public static final Vector3 velocity = new Vector3();
	public static final Vector3 acceleration = new Vector3();
	// Pick ray at move/release: near, far, direction.
	public static final Vector3 lastPosition = new Vector3();
	public static final Vector3 targetPosition = new Vector3();
	public static final Vector3 tiltVector = new Vector3();
	/** The loop that runs the scheduled tasks. */
	public static final TaskLoop touchState = new TaskLoop();
	public static final TaskLoop GameEngine = touchState;

	private static boolean locked;

	public static void updateScale()
	{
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
			frameRate = IDLE_FRAME_RATE;
		}
	}

	public static void setLowFrameRate()
	{
		if (!locked)
		{
			frameRate = BUSY_FRAME_RATE;
		}
	}

	/**
	 * 开机后按设置初始化
	 */
	public static void init(Context context)
	{
		appContext = context.getApplicationContext();
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		minScreenSide = Math.min(dm.widthPixels, dm.heightPixels);
		maxScreenSide = Math.max(dm.widthPixels, dm.heightPixels);
		updateScale();
		appContext.startService(new Intent(appContext, FloatService.class));
	}
}
