/*
 * Draws a square bitmap turned 45 degrees, docked half off a screen edge in its own WindowManager
 * window, and drives it from touch: a vertical drag moves it along the edge, and a horizontal pull
 * stretches it outward. Letting go retracts the pull, but a pull past a threshold slides the icon
 * to the centre and plays a frame animation. onTouchEvent and the mode field form a state machine,
 * and onDraw reads the mode, advances the per-frame state (alpha, dragOffset, slideOffset,
 * frameIndex) and calls postInvalidate while a motion runs. Window position and size live in
 * windowParams and reach the WindowManager through updateLayout. A main-looper Handler applies the
 * orientation check and position messages.
 */
package com.brilezo.floating.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.brilezo.app.AppState;
import com.brilezo.cube.animation.RmsSettings;

public final class FloatView extends View implements Handler.Callback {

	/**
	 * Fourteen rows of nine values, each loaded with Matrix.setValues as one 3x3 matrix per mode 7
	 * frame; the table length sets the frame count, the fade and the frame at which onNearEnd
	 * fires.
	 */
	private static final float FRAME_MATRICES[][];

	static {
		FRAME_MATRICES = new float[][] {
				new float[] { 1.0F, 0.0F, 0.0F, 0.13419F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 27.4F, -0.00111F, 1.92815F, -0.9F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 56.0F, -0.14314F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 38.25F, -0.05067F, 1.92519F, -0.35F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 20.8F, 0.04027F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 27.7F, 0.00168F, 1.92345F, -0.05F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 32.8F, -0.02686F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 29.75F, -0.00966F, 1.92319F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 28.0F, 0.0F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 28.0F, 0.0F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 28.0F, 0.0F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 28.0F, 0.0F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 28.0F, 0.0F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F },
				new float[] { 1.0F, 0.0F, 28.0F, 0.0F, 1.92313F, 0.0F, 0.0F, 0.0F, 1.0F }
		};
	}

	private WindowManager.LayoutParams windowParams;
	/**
	 * Flags 3 combine Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG, so the rotated, scaled
	 * bitmap is drawn smoothed.
	 */
	private Paint paint = new Paint(3);
	/**
	 * Reset to identity at the start of every onDraw, so transforms never carry over between
	 * frames.
	 */
	private Matrix matrix= new Matrix();
	/**
	 * Raw x of the previous touch event, rewritten at the end of every onTouchEvent; mode 2 drags
	 * by the difference from it.
	 */
	private float lastX;
	/**
	 * Raw pointer position at ACTION_DOWN; modes 0 and 1 measure total movement from here.
	 */
	private float downX, downY;
	/**
	 * Window y at ACTION_DOWN; a vertical drag sets y to this plus the finger's total vertical
	 * movement.
	 */
	private int startY;
	/**
	 * Paint alpha from 0 to 255. It starts at 0, so nothing shows until setAlphaLevel or showFloat
	 * sets it, and onDraw fades it in steps of 10 per frame.
	 */
	private int alpha;
	private Bitmap bitmap;
	/**
	 * 0:正常模式,拖动后恢复该模式
	 * 1:垂直拖动模式
	 * 2:拖出模式
	 * 3:收回模式
	 * 6:已变成方格
	 * 7:播放动画
	 */
	private byte mode;
	/**
	 * Pixels the icon has been pulled out from its edge. It is reset to 0 on entering modes 0 and
	 * 2, kept at 5 or more while dragging, and counted down by stepSize in mode 3.
	 */
	private int dragOffset = 0;

	/** 滑动时的偏移量 */
	private int slideOffset;
	/**
	 * Frames left in the mode 6 slide; set to 10 when the pull reaches its threshold.
	 */
	private byte countdown;
	/**
	 * Pixels per frame: mode 3 subtracts it from dragOffset, and mode 6 adds it to slideOffset,
	 * where it can be negative.
	 */
	private int stepSize;
	/**
	 * Index into FRAME_MATRICES during mode 7, advanced once per redraw.
	 */
	private byte frameIndex = 0;
	private byte pendingState = 0;
	/** 是否处于最左端 */
	private boolean atLeft;
	/**
	 * Counts mode 0 MOVE events that pass the vertical test; the third such event switches to mode
	 * 1.
	 */
	private int verticalMoves;
	/**
	 * Counts mode 0 MOVE events that fail the vertical test but move over 2 px sideways; the
	 * fourth such event starts the pull-out.
	 */
	private int slideCount;
	/**
	 * Redraws counted after the animation ends in mode -1; see the default branch of onDraw.
	 */
	private byte idleFrames;

	/**
	 * While false, mode 7 still advances its frames but draws none of them; hide() clears it
	 * outside mode 0.
	 */
	private boolean shown;
	/**
	 * Last seen Configuration orientation. 1 is Configuration.ORIENTATION_PORTRAIT, where
	 * AppState.minScreenSide serves as the screen width for edge positions; any other value uses
	 * AppState.maxScreenSide.
	 */
	int orientation = 1;

	/**
	 * Runs handleMessage and RedrawTask on the main thread, whatever thread posts to it.
	 */
	Handler handler = new Handler(Looper.getMainLooper(), this);
	private Runnable refreshTask = new RedrawTask(this);

	/**
	 * Must be set within about 200 ms of construction, because message 1001 calls it when the
	 * orientation differs.
	 */
	OrientationListener orientationListener;
	/**
	 * Optional; notified after every onDraw and once near the end of the animation.
	 */
	FloatCallback callback;

	public FloatView(Context context) {
		super(context);
		// Schedules one orientation check; see case 1001.
		handler.sendEmptyMessageDelayed(1001, 200);
	}

	/**
	 * Widens the window to AppState.minScreenSide, flush with the current edge, so the icon has
	 * room to be pulled out, then enters mode 2 with no offset. On the right in portrait, x
	 * becomes 0 because the width equals the screen width.
	 */
	private void switchToDragMode() {
		int i = AppState.minScreenSide;
		if (!atLeft) {
			windowParams.x = (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - i;
		} else {
			windowParams.x = 0;
		}
		windowParams.width = i;
		updateLayout();
		dragOffset = 0;
		mode = 2;
		postInvalidate();
	}

	/**
	 * Pushes windowParams to the WindowManager. windowParams must already be set, and the view
	 * must already be added, or updateViewLayout throws.
	 */
	private void updateLayout() {
		WindowManager manager = (WindowManager) getContext().getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
		manager.updateViewLayout(this, windowParams);
		postInvalidate();
	}

	/**
	 * Snaps back to a window AppState.floatViewWidth wide at the current edge. Through showFloat this also
	 * sets mode 0 and restores alpha 200 if it was 0.
	 */
	public final void resetToEdge() {
		int i = AppState.floatViewWidth;
		if (!atLeft) {
			windowParams.x = (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - i;
		} else {
			windowParams.x = 0;
		}
		windowParams.width = i;
		showFloat(windowParams);
	}

	public final void setAlphaLevel(int alphaLevel) {
		alpha = alphaLevel;
	}

	/**
	 * While the bitmap is null onDraw draws nothing, but the frame callback still runs.
	 */
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Stores the given params as the window layout, applies them and returns to mode 0. The redraw
	 * queued by updateLayout runs later, so it already sees mode 0.
	 */
	public final void showFloat(WindowManager.LayoutParams params) {
		windowParams = params;
		updateLayout();
		dragOffset = 0;
		mode = 0;
		if (alpha == 0) {
			alpha = 200;
		}
	}

	/**
	 * @param atLeft 是否在左边显示
	 */
	public final void setAtLeft(boolean atLeft) {
		this.atLeft = atLeft;
	}

	public final int getAlphaLevel() {
		return alpha;
	}

	/**
	 * Stores params without applying them; the next updateLayout or showFloat pushes them to the
	 * window.
	 */
	public final void setWindowParams(WindowManager.LayoutParams params) {
		windowParams = params;
	}

	/** 显示浮标 */
	public final void show() {
		if (mode != 0) {
			resetToEdge();
		}
		updateLayout();
		shown = true;
		// RedrawTask then queues nine more redraws, 10 ms apart.
		handler.postDelayed(refreshTask, 5);
	}

	/**
	 * Outside mode 0 the view stays visible, but clearing shown stops mode 7 frames from being
	 * drawn; in mode 0 the view just turns invisible.
	 */
	public final void hide() {
		if (mode != 0) {
			shown = false;
		} else {
			setVisibility(INVISIBLE);
			shown = true;
		}
	}

	/**
	 * Makes the view visible and, if a drag or animation was in progress, snaps the window back to
	 * the edge in mode 0. Unlike resetToEdge, it leaves alpha unchanged.
	 */
	public final void restore() {
		setVisibility(VISIBLE);
		if (mode != 0) {
			windowParams.width = AppState.floatViewWidth;
			if (!atLeft) {
				windowParams.x = (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - windowParams.width;
			} else if (windowParams.x != 0) {
				windowParams.x = 0;
			}
			mode = 0;
			updateLayout();
		}
		shown = true;
		postInvalidate();
	}

	/**
	 * Handles three message codes and returns false for any other, so the Handler falls back to
	 * its own handleMessage.
	 */
	@Override
	public final boolean handleMessage(Message msgParam) {
		boolean result = true;
		Message message = msgParam;
		switch (message.what) {
		case 1001:
			Configuration configuration = getResources().getConfiguration();
			if (configuration.orientation != orientation) {
				orientation = configuration.orientation;
				// A true return from the listener skips the repositioning below.
				if (orientationListener.handleOrientation(orientation)) {
					break;
				}

				// Keeps the window on its side. For example, on the right a 40 px wide window on a
				// 1920 px wide landscape screen gets x = 1880.
				windowParams.x = atLeft ? 0 : (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - windowParams.width;

				updateLayout();
				postInvalidate();
				break;
			}
			break;

		// Docks a window AppState.floatViewWidth wide at the current edge and returns to mode 0
		// without touching alpha.
		case 2030:
			int i = AppState.floatViewWidth;
			if (!atLeft) {
				pendingState = 2;
				// On the right the window is first shrunk to 1 px at the edge, then widened below
				// to AppState.floatViewWidth while x stays at screen width minus 1.
				windowParams.x = (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - 1;
				i = 1;
			} else {
				windowParams.x = 0;
			}
			windowParams.width = i;
			WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			windowManager.updateViewLayout(this, windowParams);
			postInvalidate();
			mode = 0;
			postInvalidate();
			if (!atLeft) {
				windowParams.width = AppState.floatViewWidth;
				windowParams.x = (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - i;
				windowManager.updateViewLayout(this, windowParams);
			}
			break;

		// Moves the window to the x and y carried in arg1 and arg2.
		case 10001:
			windowParams.x = message.arg1;
			windowParams.y = message.arg2;
			updateLayout();
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Passes a new orientation to the listener but, unlike case 1001, ignores its answer and
	 * leaves the window where it is.
	 */
	@Override
	protected final void onConfigurationChanged(Configuration newConfig) {
		if (orientationListener != null && newConfig.orientation != orientation) {
			int i = newConfig.orientation;
			orientation = i;
			orientationListener.handleOrientation(orientation);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Modes 0, 1, 2, 3 and 6 turn the bitmap 45 degrees about its centre and centre it in a box
	 * drawWidth wide and as tall as the view. They then scale it so the rotated square fills that
	 * box. Branches that animate call postInvalidate, so onDraw runs again on the next frame.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		int fadedAlpha;
		int drawAlpha;
		try {
			if (bitmap != null) {
				matrix.reset();
				switch (mode) {
				case 0: // 正常模式，拖动后恢复该模式
					// Shift binds weaker than subtraction, so the translate below is (drawWidth - bitmap
					// width) / 2, which centres the bitmap; e.g. drawWidth 80 and width 40 give 20.
					int drawWidth = AppState.floatViewWidth << 1;						/* 图标绘制宽度 */
					int viewHeight = getHeight();								/* 浮标高度 */

					matrix.postRotate(45.0f, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
					matrix.postTranslate(drawWidth - bitmap.getWidth() >> 1, viewHeight - bitmap.getHeight() >> 1);

					// 1.414 is about √2: a square rotated 45° needs a box √2 times its side, so
					// the scale fits the rotated icon into drawWidth by the view height.
					float rotatedWidth = bitmap.getWidth() * 1.414F;
					float rotatedHeight = bitmap.getHeight() * 1.414F;

					matrix.postScale(drawWidth / rotatedWidth, viewHeight / rotatedHeight, drawWidth >> 1, viewHeight >> 1);
					// On the right the icon is drawn from x 0, so in a window
					// AppState.floatViewWidth wide only its left half shows.
					if (!atLeft) {
						// This changes only the stored params; the new x takes effect at the next
						// updateLayout.
						if (windowParams.x == 0) {
							windowParams.x = (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - windowParams.width;
						}
						int viewWidth = getWidth();
						// A window still wider than the icon, as after a drag, gets the icon moved
						// so that half of it shows at the right edge. The view keeps redrawing
						// while that lasts.
						if (viewWidth > drawWidth) {
							matrix.postTranslate(viewWidth - AppState.floatViewWidth, 0.0F);
							postInvalidate();
						}
					} else {
						// On the left the icon moves left by AppState.floatViewWidth, half the drawn
						// width, leaving half the diamond off-screen.
						matrix.postTranslate(-(drawWidth) >> 1, 0.0F);
					}
					// Settles to a dimmer resting alpha; starting from 200, it takes 12 frames to
					// reach 80.
					if (alpha > 80) {
						alpha -= 10;
						if (alpha < 80) {
							alpha = 80;
						}
						postInvalidate();
					}

					paint.setAlpha(alpha);

					canvas.drawBitmap(bitmap, matrix, paint);
					break;

				case 1: // 垂直拖动模式
					drawWidth = AppState.floatViewWidth << 1;
					viewHeight = getHeight();

					matrix.postRotate(45.0f, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
					matrix.postTranslate(drawWidth - bitmap.getWidth() >> 1, viewHeight - bitmap.getHeight() >> 1);

					rotatedWidth = bitmap.getWidth() * 1.414F;
					rotatedHeight = bitmap.getHeight() * 1.414F;

					matrix.postScale(drawWidth / rotatedWidth, viewHeight / rotatedHeight, drawWidth >> 1, viewHeight >> 1);
					if (atLeft) {
						matrix.postTranslate(-drawWidth >> 1, 0.0F);
					}
					// 淡入效果
					if (alpha < 200) {
						alpha += 10;
						if (alpha > 255) {
							alpha = 255;
						}
						postInvalidate();
					}

					paint.setAlpha(alpha);

					canvas.drawBitmap(bitmap, matrix, paint);
					break;

				case 2: // 拖出模式
					drawWidth = AppState.floatViewWidth << 1;
					viewHeight = getHeight();

					matrix.postRotate(45.0f, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);

					rotatedWidth = bitmap.getWidth() * 1.414F;			// 旋转后的宽度
					rotatedHeight = bitmap.getHeight() * 1.414F;			// 旋转后的高度

					int shift = 0;
					// Once the drag passes AppState.floatViewWidth, the drawn width grows to dragOffset +
					// AppState.floatViewWidth.
					if (dragOffset > AppState.floatViewWidth) {
						drawWidth = dragOffset + AppState.floatViewWidth;
					}

					matrix.postTranslate(drawWidth - bitmap.getWidth() >> 1, viewHeight - bitmap.getHeight() >> 1);

					matrix.postScale(drawWidth / rotatedWidth, viewHeight / rotatedHeight, drawWidth >> 1, viewHeight >> 1);

					// On the left the icon starts half hidden and moves right as dragOffset grows,
					// stopping at x 0. For example, width 40 and offset 20 give a shift of -20.
					if (atLeft) {
						shift = -AppState.floatViewWidth + dragOffset;
						if (shift > 0) {
							shift = 0;
						}
						matrix.postTranslate(shift, 0.0F);
					} else {
						shift = dragOffset + AppState.floatViewWidth;
						matrix.postTranslate(getWidth() - shift, 0.0F);
					}
					paint.setAlpha(alpha);
					canvas.drawBitmap(bitmap, matrix, paint);
					// 淡入
					if (alpha < 200) {
						alpha += 10;
						if (alpha > 255) {
							alpha = 255;
						}
					}
					// Redraws without pause for as long as the drag lasts.
					postInvalidate();
					break;

				case 3: // 收回模式
					drawWidth = AppState.floatViewWidth << 1;
					viewHeight = getHeight();
					matrix.postRotate(45.0f, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
					rotatedWidth = bitmap.getWidth() * 1.414F;
					rotatedHeight = bitmap.getHeight() * 1.414F;
					int drawnWidth = dragOffset > AppState.floatViewWidth ? (dragOffset + AppState.floatViewWidth) : drawWidth;
					matrix.postTranslate(drawnWidth - bitmap.getWidth() >> 1, viewHeight - bitmap.getHeight() >> 1);
					matrix.postScale(drawnWidth / rotatedWidth, viewHeight / rotatedHeight, drawnWidth >> 1, viewHeight >> 1);
					shift = 0;
					if (atLeft) {
						shift = -AppState.floatViewWidth + dragOffset;
						if (shift > 0) {
							shift = 0;
						}
						matrix.postTranslate(shift, 0.0F);
					} else {
						shift = dragOffset + AppState.floatViewWidth;
						matrix.postTranslate(getWidth() - shift, 0.0F);
					}
					paint.setAlpha(alpha);
					canvas.drawBitmap(bitmap, matrix, paint);
					if (dragOffset > 0) { // 收回刚开始时，dragOffset != 0
						// stepSize set at ACTION_UP is dragOffset / 10 + 1, so the offset reaches
						// zero or below within ten frames; for example, 95 with a step of 10 takes
						// ten.
						dragOffset -= stepSize;
						postInvalidate();
					} else {
						// Once retracted, the right side hands over through FloatService, while
						// the left side docks itself.
						if (!atLeft) {
							FloatService.sendAddRightViewBroadcast();
						} else {
							resetToEdge();
						}
					}
					break;

				case 6: // 拖出并变成方格
					drawWidth = AppState.floatViewWidth << 1;
					viewHeight = getHeight();
					matrix.postRotate(45.0f, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
					rotatedWidth = bitmap.getWidth() * 1.414F;
					rotatedHeight = bitmap.getHeight() * 1.414F;
					drawnWidth = dragOffset > AppState.floatViewWidth ? dragOffset + AppState.floatViewWidth : drawWidth;
					matrix.postTranslate(drawnWidth - bitmap.getWidth() >> 1, viewHeight - bitmap.getHeight() >> 1);
					matrix.postScale(drawnWidth / rotatedWidth, viewHeight / rotatedHeight, drawnWidth >> 1, viewHeight >> 1);

					// Moves the icon by stepSize on each of the ten countdown frames toward the
					// targetX from onTouchEvent. Integer division in stepSize can leave it up to
					// nine pixels short.
					if (countdown > 0) {
						countdown--;
						slideOffset += stepSize;
					}

					shift = 0;
					if (atLeft) { // 显示在左边
						shift = -AppState.floatViewWidth + dragOffset;
						if (shift > 0) {
							shift = 0;
						}
						matrix.postTranslate(shift + slideOffset, 0.0F);
					} else {
						shift = dragOffset + AppState.floatViewWidth;
						matrix.postTranslate(getWidth() - shift + slideOffset, 0.0F);
					}
					paint.setAlpha(alpha);
					canvas.drawBitmap(bitmap, matrix, paint);

					if (alpha < 255) {// 淡入效果
						alpha += 10;
						if (alpha > 255) {
							alpha = 255;
						}
					}

					// Checked after the decrement, so the tenth slide frame is also the last one
					// in mode 6.
					if (countdown == 0) {// 开始播放动画
						frameIndex = 0;
						mode = 7;
					}
					postInvalidate();
					break;

				case 7: // 播放动画
					// The matrix is still identity here, so each frame maps the bitmap by its
					// table row alone. Frames 0 and 1 are skipped, so rows 2 to 13 are drawn.
					if (shown && frameIndex > 1) {
						int alphaSteps = FRAME_MATRICES.length;
						int stepsLeft = alphaSteps - frameIndex;
						// Fades out across the table: with 14 rows, frame 7 gives 240 * 7 / 14 =
						// 120, capped at the current alpha.
						fadedAlpha = 240 * stepsLeft / alphaSteps;
						drawAlpha = Math.min(fadedAlpha, alpha);
						paint.setAlpha(drawAlpha);
						Matrix matrix = new Matrix();
						matrix.setValues(FRAME_MATRICES[frameIndex]);
						this.matrix.postConcat(matrix);
						int offset = (windowParams.width - windowParams.height) >> 1;
						this.matrix.postTranslate(-18.0F * AppState.scale + offset, 0.0F);

						canvas.drawBitmap(bitmap, this.matrix, paint);
					}

					// With 14 rows, onNearEnd fires as frameIndex becomes 11. After row 13 is
					// drawn the mode becomes -1, which the default branch handles.
					if (frameIndex < FRAME_MATRICES.length - 1) {
						frameIndex++;
						if (frameIndex == FRAME_MATRICES.length - 3 && callback != null) { // 只回调一次
							callback.onNearEnd(atLeft);
						}
					} else {
						mode = -1;
						idleFrames = 0;
					}
					postInvalidate();
					break;

				default:
					// After the animation, two redraws size the window to AppState.floatViewWidth by
					// AppState.floatViewHeight at the edge. The third snaps back to mode 0 and hides the
					// view.
					if (++idleFrames < 3) {
						windowParams.width = AppState.floatViewWidth;
						windowParams.height = AppState.floatViewHeight;
						windowParams.x = atLeft ? 0 : (orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - windowParams.width;
						updateLayout();
						postInvalidate();
					} else {
						resetToEdge();
						// 4 is View.INVISIBLE. resetToEdge has already returned the view to mode
						// 0, with alpha restored if it was zero.
						setVisibility(4);
						shown = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			// Drawing errors are printed and swallowed, so the frame callback below still runs.
			e.printStackTrace();
		}

		// Runs after every draw, including frames without a bitmap.
		if (callback != null) {
			callback.onFrameDrawn(this);
		}
	}

	/**
	 * Always returns true, so the view keeps receiving the MOVE and UP events of each gesture.
	 * Every event ends by recording its raw x in lastX.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {			// 按下
			downX = event.getRawX();
			downY = event.getRawY();
			startY = windowParams.y;

			slideCount = 0;
			verticalMoves = 0;
			// A touch during a drag, retract or animation snaps the icon back to the edge.
			if (mode != 0) {
				resetToEdge();
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {			// 移动
				if (mode == 0) {
					// 开始滑动状态
					float dx = event.getRawX() - downX;
					float dy = event.getRawY() - downY;
					// These flips give the absolute values of the total movement since
					// ACTION_DOWN.
					if (!(dy > 0.0F)) {
						dy = -dy;
					}
					if (!(dx > 0.0F)) {
						dx = -dx;
					}
					// Because of short-circuiting, verticalMoves counts only events that are
					// mostly vertical; a dx below 30 times AppState.scale allows some sideways
					// wobble.
					if ((dx < 30.0F * AppState.scale) && (dy > 5F) && ++verticalMoves > 2) {	// 垂直移动
						mode = 1;
						postInvalidate();
					} else if (dx > 2F && ++slideCount > 3) {					// 将要拖出
						switchToDragMode();
					}
				} else if (mode == 1) { 					// 垂直拖动模式
					float dy = event.getRawY() - downY;
					float dx = event.getRawX() - downX;
					// Moving sideways more than twice the view width turns a vertical drag into a
					// pull-out.
					if (Math.abs(dx) > 2F * getWidth()) {
						switchToDragMode();
					} else {
						windowParams.y = startY + (int) dy;
						RmsSettings rmssetings = new RmsSettings(AppState.appContext);
						// Saves the position for the current side as a whole percent of the screen
						// height; for example, y 540 on a 1920 px portrait height gives 28. A new
						// RmsSettings is opened and released on every such move.
						rmssetings.setOffset(windowParams.y * 100 / (orientation == 1 ? (AppState.maxScreenSide) : AppState.minScreenSide),
											 atLeft);
						rmssetings.release();
						updateLayout();
					}
				} else if (mode == 2) {					// 拖出滑动状态
					// Movement since the previous event, not since ACTION_DOWN, because lastX is
					// rewritten each time.
					int dx = (int) (event.getRawX() - lastX);			// 与上次事件之间的水平移动距离
					if (dx != 0) {
						// Moving away from the edge adds to the offset: rightward on the left
						// side, leftward on the right.
						dragOffset += (atLeft ? dx : -dx);
						if (dragOffset < 5) {			// 最小值
							dragOffset = 5;
						}

						float ratio = (AppState.floatViewWidth + dragOffset) * 1.0F / (AppState.floatViewWidth << 1);
						// The ratio reaches 2 when dragOffset is 3 * AppState.floatViewWidth; e.g.
						// width 40 and offset 120 give 160 / 80.
						if (ratio >= 2.0F) {				// 当拖出的距离等于两个图标的时候
							mode = 6;					// 转变成方形状态
							countdown = 10;
							slideOffset = 0;
							// Computes a per-frame step that brings the icon's left edge from
							// where mode 2 drew it to the horizontal centre in countdown frames.
							// For example, a 1080 px portrait width, floatViewWidth 40 and offset
							// 120 on the left give a target of 460, a current x of 0 and a step of
							// 46.
							int targetX = 0;
							int drawnWidth = dragOffset + AppState.floatViewWidth;
							targetX = ((orientation == 1 ? AppState.minScreenSide : AppState.maxScreenSide) - drawnWidth) >> 1;

							int currentX;
							if (atLeft) {
								currentX = -AppState.floatViewWidth + dragOffset;
								if (currentX > 0) {
									currentX = 0;
								}
							} else {
								currentX = getWidth() - (dragOffset + AppState.floatViewWidth);
							}
							stepSize = (targetX - currentX) / countdown;
						}
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) { 		// 松手
				// Other modes, such as the mode 6 slide or the animation, carry on after release.
				if (mode == 1) { // 垂直拖动模式
					resetToEdge();
				} else if (mode == 2) { 				// 拖出滑动状态
					mode = 3;							// 收回
					// The added 1 keeps the step at 1 or more, so the retract also ends for
					// offsets under 10.
					stepSize = (dragOffset / 10) + 1;
				}
				postInvalidate();
			}
		}
		lastX = event.getRawX();
		return true;
	}

}
