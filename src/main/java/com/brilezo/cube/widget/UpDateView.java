/*
 * Draws an update indicator from a pair of bitmaps chosen by state. While rotating, a ring is
 * revealed as a growing sector; while downloading, a bar fills left to right; while loading,
 * waiting or ready, a base shows with an aspect-fitted overlay. setState recycles the previous
 * pair and decodes the new one, and setProgress and startRotation set targets. onDraw advances the
 * shown angle or progress one step per frame and reposts invalidation until the target is reached.
 */
package com.brilezo.cube.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilezo.cube.R;

public class UpDateView extends ImageView {
	private final static int STATE_STOP = 0;
	private final static int STATE_ROTATING = 1;
	private final static int STATE_LOADING = 2;
	private final static int STATE_DOWNLOADING = 3;
	private final static int STATE_WAITING = 4;
	private final static int STATE_READY = 5;

	/**
	 * -1 matches no state, so nothing is drawn until setState is called.
	 */
	private int state = -1;
	private Bitmap baseBitmap;
	private Bitmap overlayBitmap;
	private Paint paint;

	private Rect srcRect;
	private RectF bounds;

	private int currentAngle = 0;// 当前旋转角度
	private int targetAngle;// 目标旋转角度
	/**
	 * Degrees per frame; negative because the sweep runs toward negative targets. startRotation
	 * replaces it.
	 */
	private int angleStep = -4;

	private long progress;// 当前显示的进度
	private long progressStep;// 每帧进度步长
	private long targetProgress;// 目标进度
	private long totalProgress;// 总进度

	public UpDateView(Context context) {
		super(context);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		srcRect = new Rect();
		bounds = new RectF();
	}

	public UpDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		srcRect = new Rect();
		bounds = new RectF();
	}

	public UpDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		srcRect = new Rect();
		bounds = new RectF();
	}

	/**
	 * Stretches the whole bitmap over the view and leaves bounds set to the view rectangle, which
	 * the rotating state uses for its center and radius.
	 */
	private void drawFitBitmap(Canvas canvas, Bitmap bitmap) {
		if (bitmap != null) {
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			bounds.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmap, srcRect, bounds, paint);
		}
	}

	/**
	 * Builds a sector path from the center to the rim at degreeStart, on to the rim at degreeEnd,
	 * plus the arc between, then clips the canvas to it. Angles follow the canvas convention: 0
	 * points right and -90 straight up, so a negative sweep turns counterclockwise on screen.
	 */
	private static void clipSector(Canvas canvas, Path path, float x, float y,
			float r, float degreeStart, float degreeEnd) {
		path.moveTo(x, y);
		path.lineTo((float) (x + r * Math.cos(degreeStart * Math.PI / 180)),
				(float) (y + r * Math.sin(degreeStart * Math.PI / 180)));
		path.lineTo((float) (x + r * Math.cos(degreeEnd * Math.PI / 180)),
				(float) (y + r * Math.sin(degreeEnd * Math.PI / 180)));
		path.close();
		RectF oval = new RectF(x - r, y - r, x + r, y + r); // 用于定义的圆弧的形状和大小的界限
		path.addArc(oval, degreeStart, degreeEnd - degreeStart);
		canvas.clipPath(path);
	}

	/**
	 * 释放由状态定义的内容
	 */
	private void recycleBitmaps() {
		if (baseBitmap != null) {
			baseBitmap.recycle();
			baseBitmap = null;
		}
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}

		if (clipPath != null) {
			clipPath.reset();
			clipPath = null;
		}
	}

	/**
	 * 开始旋转动画
	 */
	public final void startRotation() {
		// E.g. called at angle -300, the step becomes (-360 - -300) / 10 = -6, finishing the
		// circle in 10 frames. Integer division truncates the step.
		targetAngle = -360;
		angleStep = (targetAngle - currentAngle) / 10;
		postInvalidate();
	}

	/**
	 * 设置显示的状态
	 * 
	 * @param state 新状态
	 */
	public final synchronized void setState(final int state) {
		// Every branch except STOP acts only on a change of state, so repeated calls keep the
		// decoded bitmaps; STOP frees them each time.
		if (state == STATE_ROTATING && this.state != state) {
			recycleBitmaps();
			// 画加载对象
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_base);
			overlayBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_ring_red);
			// 开启旋转
			currentAngle = 0;
			// The first sweep stops at -300 degrees, leaving part of the ring open until
			// startRotation extends the target; at a step of -4 that sweep takes 75 frames.
			targetAngle = -300;

		} else if (state == STATE_LOADING && this.state != state) {
			// 加载中
			recycleBitmaps();

			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressbar_bg);
			overlayBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressbar_style);
		} else if (state == STATE_STOP) {
			recycleBitmaps();
		} else if (state == STATE_DOWNLOADING && this.state != state) {
			// 下载中
			recycleBitmaps();

			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressbar_bg);
			overlayBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_ring_white);
		} else if (state == STATE_WAITING && this.state != state) {
			recycleBitmaps();

			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressbar_bg);
			overlayBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressbar_style);

		} else if (state == STATE_READY && this.state != state) {
			// 准备好了
			recycleBitmaps();

			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_ring_white);
			overlayBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_ring_border);
		}

		// Any value is stored; unknown ones keep the current bitmaps and draw nothing.
		this.state = state;
		this.postInvalidate();
	}

	/**
	 * 设置进度
	 * 
	 * @param progress 目标进度
	 * @param total 总进度
	 */
	public final void setProgress(long progress, long total) {
		// The shown progress is not reset, so it climbs from its last value toward the new target.
		this.targetProgress = progress;
		this.totalProgress = total;
		// Integer division spreads the gap over about 10 frames, e.g. 0 to 95 moves 9 per frame;
		// a gap under 10 moves 1 per frame.
		this.progressStep = Math.max(1, (targetProgress - this.progress) / 10);
		this.postInvalidate();
	}

	private Path clipPath; // 裁剪的区域

	@Override
	protected void onDraw(Canvas canvas) {
		// 前景的更新
		switch (state) {
		case STATE_LOADING:
		case STATE_WAITING:
		case STATE_READY: {
			drawFitBitmap(canvas, baseBitmap);
			Bitmap bitmap = overlayBitmap;
			if (bitmap != null) {
				canvas.save();
				srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// The overlay keeps its aspect ratio: a tall one fills the height and is centered
				// across, a wide one fills the width and is centered down. E.g. 50x100 in a
				// 200x200 view gives aspect 2, width 100, left 50.
				float aspect = bitmap.getHeight() * 1F / bitmap.getWidth();
				if (aspect > 1) {
					float width = getHeight() / aspect;
					float left = (getWidth() - width) / 2;
					bounds.set(left, 0, left + width, getHeight());
				} else if (aspect < 1) {
					float height = getWidth() * aspect;
					float top = (getHeight() - height) / 2;
					bounds.set(0, top, getWidth(), top + height);
				} else {
					bounds.set(0, 0, getWidth(), getHeight());
				}
				canvas.drawBitmap(bitmap, srcRect, bounds, paint);
				canvas.restore();
			}
			break;
		}

		case STATE_DOWNLOADING: {
			drawFitBitmap(canvas, baseBitmap);
			// Nothing is filled until a positive target has arrived.
			if (targetProgress > 0) {
				canvas.save();
				// Filled width is the view width times progress over total, multiplied before
				// dividing in long arithmetic. E.g. width 200, progress 30 and total 120 give 50
				// px.
				canvas.clipRect(0, 0, (int) (getWidth() * progress
						/ totalProgress), getHeight());
				drawFitBitmap(canvas, overlayBitmap);
				canvas.restore();

				// Advances one step per frame, capped at the target, and repaints until the target
				// is reached.
				if (progress < targetProgress) {
					progress += progressStep;
					progress = progress > targetProgress ? targetProgress
							: progress;
					this.postInvalidate();
				}
			}
			break;
		}

		case STATE_ROTATING: {
			drawFitBitmap(canvas, baseBitmap);
			// One path is kept across frames and rebuilt on each draw.
			if (clipPath == null) {
				clipPath = new Path();
			} else {
				clipPath.reset();
			}

			canvas.save();

			// 裁剪部分
			if (currentAngle >= -180) {
				// Up to -180 degrees, a single sector from the top covers the sweep; beyond that,
				// this first sector is fixed at the left half, from -90 to -270.
				clipSector(canvas, clipPath, bounds.centerX(),
						bounds.centerY(), bounds.width() / 2, -90, currentAngle - 90);
			} else {
				clipSector(canvas, clipPath, bounds.centerX(),
						bounds.centerY(), bounds.width() / 2, -90, -270);
			}
			canvas.clipPath(clipPath);

			// 绘制裁剪后的前景
			drawFitBitmap(canvas, overlayBitmap);
			canvas.restore();

			// Past half a turn, a second sector starts at the bottom (90) and runs to currentAngle
			// + 270. E.g. at -300 it ends at -30, so 180 + 120 = 300 degrees show.
			if (currentAngle <= -180) {
				// 裁剪剩余区域
				canvas.save();
				clipPath.reset();
				clipSector(canvas, clipPath, bounds.centerX(),
						bounds.centerY(), bounds.width() / 2, 90,
						currentAngle + 180 + 90);
				canvas.clipPath(clipPath);

				// 绘制裁剪后的前景
				drawFitBitmap(canvas, overlayBitmap);
				canvas.restore();
			}

			// 改变旋转角度
			if (currentAngle > targetAngle) {
				currentAngle += angleStep;
				this.postInvalidate();
				if (currentAngle < targetAngle) {
					currentAngle = targetAngle;
				}
			}

			canvas.clipPath(clipPath);
			drawFitBitmap(canvas, overlayBitmap);

			break;
		}
		// 其它状态不做任何处理
		default:
			break;
		}
	}
}
