/*
 * Runs as a sticky service that puts two handle windows on the left and right screen edges and
 * shows or hides them depending on the foreground app. Everything runs on a main-looper handler.
 * ShowFloatRunnable builds the windows, RelayoutRunnable moves them when the orientation changes,
 * TaskCheckRunnable polls the top task and ScreenReceiver reacts to screen and app broadcasts. The
 * static flags sideMode, collapsed, suspended and checkingForeground are shared by all these
 * helpers. handleMessage runs the repeating loops: 20010 re-polls the foreground, 20020 waits out
 * the lock screen, and 20030 rebuilds the handles if one never drew a frame.
 */
package com.brilezo.floating.view;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.brilezo.cache.ResourceCache;
import com.brilezo.app.AppState;
import com.brilezo.c.cache.AppUsageTracker;
import com.brilezo.cube.activate.ActivateManager;
import com.brilezo.cube.activate.StatisticsHelper;
import com.brilezo.cube.animation.RmsSettings;
import com.brilezo.cube.animation.RmsStore;
import com.brilezo.cube.util.LogUtil;
import com.brilezo.cube.util.NumberUtil;
import com.brilezo.cache2.TextureCache;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.cube.R;
import com.telmerex.statistics.TelmerexAgent;

import java.util.ArrayList;
import java.util.List;

public class FloatService extends Service implements Handler.Callback, OrientationListener, FloatCallback {
	Handler handler;//主线程handler
	static int sideMode = 1;//屏幕方向，1为竖屏
	static boolean collapsed;//左右浮标已浮出标志
	static boolean suspended;//左右浮标是否挂起标志
    public FloatView leftView, rightView;//左右浮标视图
    private static boolean viewsAdded;//左右浮标是否已show标志
    public WindowManager.LayoutParams leftParams;//左浮标视图布局参数
    public WindowManager.LayoutParams rightParams;//右浮标视图布局参数
    /**
     * TaskCheckRunnable fills this only while lockActive, with up to 10 distinct package names.
     * Message 20020 keeps waiting while it holds fewer than 9.
     */
    List<String> recentPackages = new ArrayList<String>(4);//最近前台应用包名
    static boolean checkingForeground;//是否正在检查前台消息标志
    int showMode;//前台浮标是只显示左浮标还是只显示右浮标还是双浮标显示
    float lastTouchX;//最后一次触摸的x坐标
    int leftDragCount, rightDragCount;//左浮标右浮标拖动计数器
    /**
     * Each show path sets both counts to 0, onFrameDrawn increments them, and message 20030 reads
     * them 300 ms later.
     */
    int leftShowCount, rightShowCount;//左浮标右浮标的绘制完成数，也用来检测浮标是否可能出现故障需要重建
    static Bitmap floatBitmap;//创建浮标时用的bitmap
    boolean lockWaiting, lockActive;//是否需要检查任务管理器判断锁屏是否消失
	
	private View.OnTouchListener touchListener = new DragTouchListener(this);
	
	private Runnable showRunnable = new ShowFloatRunnable(this);
	
	private Runnable relayoutRunnable = new RelayoutRunnable(this);
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command queues one foreground poll 100 ms later. The returned value comes
		// from the superclass.
		handler.postDelayed(taskCheckRunnable, 100);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Passing this as the callback sends every message to handleMessage. Because the looper is
		// the main one, posted runnables can touch the views.
		handler = new Handler(getMainLooper(), this);
		
		// viewsAdded is static and removeFloatViews clears it in onDestroy, so a service that is
		// created again builds fresh handles.
		if (!viewsAdded) {
			handler.post(showRunnable);// 服务启动时创建左右浮标
		}
		
		// Screen events and the app's own actions share one receiver, which onDestroy unregisters.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction("com.brilezo.cube.hide_floatview");
	    filter.addAction("com.brilezo.cube.show_floatview");
	    filter.addAction("com.brilezo.cube.stop_cube_run");
	    filter.addAction("com.brilezo.cube.float_view_show_mode_change");
	    filter.addAction("com.brilezo.cube.reload_favoriteapptable");
		filter.addAction("com.brilezo.cube.add_right_view");
	    registerReceiver(screenReceiver, filter);
	    
	    handler.postDelayed(taskCheckRunnable, 100);
	    
	    // Only on API 17 and lower does the service go to the foreground, with an empty
	    // Notification.
	    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
	    	startForeground(1193556, notification);
	    }

	    // Screen sides are stored once per process as min and max, not as width and height. Layout
	    // code then picks by sideMode whichever side lies along the current axis.
	    if (AppState.appContext == null) {
			Context context = getApplicationContext();
	    	AppState.appContext = context;
			WindowManager wm = (WindowManager) AppState.appContext.getSystemService(WINDOW_SERVICE);
			int screenX = wm.getDefaultDisplay().getWidth();
			int screenY = wm.getDefaultDisplay().getHeight();
			AppState.minScreenSide = Math.min(screenX, screenY);
			AppState.maxScreenSide = Math.max(screenX, screenY);

			AppState.updateScale();
	    }

		ActivateManager.scheduleActivateRetry();
		ActivateManager.checkActivation();
		// onDestroy cancels every task and stops the loop, so a service created again starts them.
		AppUsageTracker.startObserving();
		LogUtil.scheduleLogCleanup();
		AppState.taskLoop.start();
	    
	    StatisticsHelper.initStatistics(getApplicationContext());
	}

	@Override
	public void onDestroy() {
	    // Teardown steps sit in separate try blocks, so a failure in one group does not skip the
	    // receiver unregistering or the analytics shutdown.
	    if (viewsAdded) {
	    	removeFloatViews();
	    }
	    
	    stopForeground(true);
	    
	    try {
	    	unregisterReceiver(screenReceiver);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    try {
	    	// A null token removes every queued runnable and message, which ends the 20010 and
	    	// 20020 loops before the bitmap they use is recycled.
	    	handler.removeCallbacksAndMessages(null);
	    	if (floatBitmap != null && !floatBitmap.isRecycled()) {
	    		floatBitmap.recycle();
				floatBitmap = null;
	    	}
	    	if (AppState.cubeRotator != null) {
	    		AppState.cubeRotator.release();
	    	}
	    	AppState.cubeRotator = null;
	    	TextureCache.evictAll();
	    	ResourceCache.releaseAll();
	    	if (AppState.previewBitmap != null) {
				AppState.previewBitmap.recycle();
	    		AppState.previewBitmap = null;
	    	}
	    	AppState.taskLoop.stop();
	    	TaskManager.getInstance().shutdown();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }

	    try {
			TelmerexAgent.getInstance().onDestroy();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Builds both handle windows for the given side mode (1 for portrait) and shows or hides each
	 * one by showMode. All errors are caught and printed, so a failure partway leaves viewsAdded
	 * false.
	 */
	final void createFloatViews(int side) {
		try {
			if (floatBitmap == null) {
				floatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.floating);
			}
			
			leftView = new FloatView(getApplicationContext());
		    rightView = new FloatView(getApplicationContext());
		    leftView.setBitmap(floatBitmap);
		    rightView.setBitmap(floatBitmap);
		    leftView.setAtLeft(true);
		    rightView.setAtLeft(false);
		    
		    String defaultShowMode = getResources().getString(R.string.set_float_view_default_value);
		    RmsStore prefer = new RmsStore(getApplicationContext(), "cube@set_prefernce");
	        String showModeStr = prefer.getString("cube_float_show_mode", defaultShowMode);
	        prefer.clear();
	        // In the show/hide logic below, 2 hides the left handle, 1 hides the right one, and
	        // any other value shows both. Message 20030 expects 3 for both.
	        showMode = NumberUtil.parseInt(showModeStr);
		    
		    // Example: scale 2 gives w 96 and h 192. Scale 10 gives 480, which is capped to 384,
		    // so h is 768.
		    float w = AppState.scale * 48;
		    if (w > 384) {
		    	w = 384;
		    }
		    float h = w * 2;//高应为宽的2倍
		    AppState.floatViewWidth = (int)w;
		    AppState.floatViewHeight = (int)h;
		    
		    RmsSettings settings = new RmsSettings(getApplicationContext());
		    int leftY = settings.getOffset(true);// leftY in percent
		    int rightY = settings.getOffset(false);// rightY in percent
		    settings.release();
		    
		    // Stored offsets are percents of the screen's vertical extent. Example: side 1,
		    // maxScreenSide 1920 and offset 25 give 25*1920/100 = 480. Multiplying before dividing
		    // keeps integer precision.
		    leftY = leftY * (side == 1 ? AppState.maxScreenSide : AppState.minScreenSide) / 100;
		    leftView.orientationListener = this;
		    leftView.callback = this;
		    leftParams = addFloatView(leftView, 0f, leftY, w, h);
		    leftView.setWindowParams(leftParams);
		    leftView.resetToEdge();
		    
			if (showMode == 2) {
				leftView.hide();
			} else {
				leftView.show();
			}
		    
			rightY = rightY * (side == 1 ? AppState.maxScreenSide : AppState.minScreenSide) / 100;
		    // Puts the right handle flush with the right edge. Example: portrait, minScreenSide
		    // 1080 and w 96 give x = 984.
		    float rightX = side == 1 ? AppState.minScreenSide - w : AppState.maxScreenSide - w;
		    rightView.orientationListener = this;
		    rightView.callback = this;
		    rightParams = addFloatView(rightView, rightX, rightY, w + 0f, h);
		    rightView.setWindowParams(rightParams);
		    rightView.resetToEdge();
		    
		    if (showMode == 1) {
		    	rightView.hide();
		    } else {
		    	rightView.show();
		    }
		    // This is reached only after both addView calls succeed.
		    viewsAdded = true;
		    leftShowCount = 0;
			rightShowCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the first removeView throws, the rest is skipped and the fields keep their old views.
	 */
	private void removeFloatViews() {
		try {
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		    wm.removeView(leftView);
		    wm.removeView(rightView);
		    leftView = null;
		    rightView = null;
		    leftParams = null;
		    rightParams = null;
		    viewsAdded = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a view as a non-focusable TYPE_PHONE overlay anchored at the top-left corner, so x and
	 * y are absolute screen pixels and key input still goes to the app below. The caller keeps the
	 * returned params for later updateViewLayout calls.
	 */
	final WindowManager.LayoutParams addFloatView(View view, float x, float y, float width, float height) {
	    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    wmParams.format = 1;
	    wmParams.alpha = 1.0f;
	    wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = (int) x;
		wmParams.y = (int) y;
		wmParams.width = (int)width;
		wmParams.height = (int)height;
	    wm.addView(view, wmParams);
	    return wmParams;
	}
	
	/**
	 * Does nothing until onCreate has set AppState.appContext.
	 */
	public static void hideFloatView() {
		if (AppState.appContext != null) {
			sendHideBroadcast(AppState.appContext);
		}
	}
	
	public static void sendHideBroadcast(Context context) {
		if (context != null) {
			Intent intent = new Intent("com.brilezo.cube.hide_floatview");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Needs AppState.appContext to be set already; onCreate sets it.
	 */
	public static void sendAddRightViewBroadcast() {
		Intent intent = new Intent("com.brilezo.cube.add_right_view");
		AppState.appContext.sendBroadcast(intent);
	}

	@Override
	public final void onFrameDrawn(View view) {
		if (view == leftView) {
			leftShowCount++;
		} else if (view == rightView) {
			rightShowCount++;
		}
	}
	
	@Override
	public final void onNearEnd(boolean isLeft) {
		Runnable runnable = new OpenCubeRunnable(this, isLeft);
		// Opening the activity is posted rather than run inline, so it happens after the view's
		// own callback returns.
		handler.post(runnable);
	}

	@Override
	public final boolean handleOrientation(int orientation) {
		boolean success = false;
		if (!viewsAdded) {
			sideMode = orientation;
			handler.post(showRunnable);
		} else if (sideMode != orientation) {
			sideMode = orientation;
			handler.post(relayoutRunnable);
			success = true;
		}
		return success;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// Together with TaskCheckRunnable, which sends 20010 after 1 s, this gives a poll about
		// every 1.05 s. It stops once something clears checkingForeground.
		case 20010:
			if (checkingForeground) {
				handler.postDelayed(taskCheckRunnable, 50);
			}
			return true;
		case 20020:
			// Repeats every second while fewer than 9 recent packages are recorded. When the
			// threshold is reached, lockActive is cleared. A poll is forced only if the 20010 loop
			// is not already running.
			if (lockWaiting) {
				lockWaiting = (recentPackages != null && recentPackages.size() < 9);
				if (!checkingForeground) {
					handler.postDelayed(taskCheckRunnable, 50);
				}
				if (lockWaiting) {
					handler.sendEmptyMessageDelayed(20020, 1000);
				} else {
					lockActive = false;
				}
			}
			return true;
		// 20030 falls through to return false after the check, unlike the other two codes.
		case 20030:
			//三种显示模式通用
			if ((showMode == 3 && leftShowCount > 0 && rightShowCount > 0)
				|| (showMode == 1 && leftShowCount > 0)
				|| (showMode == 2 && rightShowCount > 0)) {
				//符合这三种条件就认为浮标显示正常
			} else {
				// 浮标可能出现故障需要重建浮标(removeFloatViews再createFloatViews)
				this.removeFloatViews();
				this.createFloatViews(sideMode);
			}
			break;
		}
		return false;
	}
	
	/**
	 * One shared instance is posted from several places. Each post queues its own run.
	 */
	Runnable taskCheckRunnable = new TaskCheckRunnable(this);
	
	// 广播接收器
	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
}
