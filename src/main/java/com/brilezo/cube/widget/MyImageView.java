/*
 * Shows a bitmap that the user can pinch to zoom and drag, and hands touches back to its parent at
 * the fitted scale or when a drag keeps pushing against an image edge. onLayout fits the bitmap
 * into the view as baseMatrix, while gestures change only suppMatrix; the displayed matrix is
 * always base followed by supp. Zoom changes run through ZoomAnimation, which the handler reposts
 * until the duration has passed. Each frame calls zoomToPoint to scale about a pivot and then
 * re-center or re-align the image. Fitting happens in onLayout, so a bitmap set later takes effect
 * at the next layout.
 */
package com.brilezo.cube.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * <p/>
 * 支持缩放的图像视图
 */
@SuppressLint("NewApi")
public class MyImageView extends ImageView {
    /**
     * The matrix scale type makes the view draw with whatever matrix is passed to setImageMatrix.
     */
    public MyImageView(Context context) {
        super(context);
        this.setScaleType(ScaleType.MATRIX);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.MATRIX);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setScaleType(ScaleType.MATRIX);
    }

    /**
     * 基础矩阵
     */
    protected Matrix baseMatrix = new Matrix();

    /**
     * 用户缩放/平移矩阵
     */
    protected Matrix suppMatrix = new Matrix();

    /**
     * 显示矩阵
     */
    private final Matrix displayMatrix = new Matrix();

    /**
     * 矩阵数值
     */
    private final float[] matrixValues = new float[9];

    /**
     * 正在显示的图像位图
     */
    protected Bitmap bitmap = null;

    /**
     * 动画执行句柄
     */
    protected Handler handler = new Handler();

    /**
     * 基础缩放率
     */
    float baseScale;

    /**
     * 最小缩放率
     */
    float minScale;

    /**
     * 最大缩放率
     */
    float maxScale;

    /**
     * 视图宽度
     */
    int viewWidth = -1;

    /**
     * 视图高度
     */
    int viewHeight = -1;

    /**
     * 触屏模式:无效
     */
    private static final int TOUCH_MODE_NONE = 0;
    /**
     * 拖动模式
     */
    private static final int TOUCH_MODE_DRAG = 1;
    /**
     * 缩放模式
     */
    private static final int TOUCH_MODE_ZOOM = 2;

    /**
     * 触屏模式,初始化
     */
    private int touchMode = TOUCH_MODE_NONE;

    /**
     * Finger spacing when the zoom gesture began; pinch targets scale by the ratio of the current
     * spacing to this value.
     */
    private float oldDistance;

    /**
     * Scale at the start of the current gesture; pinch targets are computed from it rather than
     * from the scale that changes during the gesture.
     */
    private float oldScale;

    /**
     * 上一次触屏位置
     */
    private PointF lastTouch = new PointF();

    /**
     * 缩放操作的中心位置
     */
    private PointF midPoint = new PointF();

    /**
     * 缩放动画进行中
     */
    boolean animating;

    float scrollX = 0;
    float scrollY = 0;

    /**
     * 图像的原始尺寸
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * 两点距离
     *
     * @param event 当前事件
     * @return 两次触点距离
     */
    private static float spacing(MotionEvent event) {
        // Distance between the first two pointers; every caller has already made sure a second
        // pointer exists.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 平移矩阵
     *
     * @param x 水平位移
     * @param y 垂直位移
     */
    private void translateBy(float x, float y) {
        // Adds to the user translation and applies the recombined matrix right away.
        suppMatrix.postTranslate(x, y);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * 启动缩放动画
     *
     * @param scale     缩放率
     * @param centerX   中心坐标X
     * @param centerY   中心坐标Y
     * @param stepCount 缩放时长(毫秒)
     */
    private void animateZoom(float scale, float centerX, float centerY, float stepCount) {
        // Per-millisecond scale change: ZoomAnimation adds it times elapsed milliseconds, so the
        // target is reached exactly when stepCount ms have passed. E.g. going from 1.0 to 2.5 over
        // 200 gives 0.0075, so after 100 ms the scale is 1.75.
        float incrementalScale = (scale - getScale()) / stepCount;
        float startScale = getScale();
        long startTime = System.currentTimeMillis();

        // Set before posting so that pinch moves skip starting new animations until ZoomAnimation
        // clears the flag at its end.
        animating = true;
        handler.post(new ZoomAnimation(this, stepCount, startTime, startScale, incrementalScale, centerX, centerY));
    }

    /**
     * 获取两点的中心位置
     *
     * @param point 存放计算结果点
     * @param event 两点点事件
     */
    private static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    //****************基本动作********************

    /**
     * 获取视图矩阵
     *
     * @return 动画变换后的视图矩阵
     */
    private Matrix getDisplayMatrix() {
        // Reuses one matrix instance, so the returned object changes on the next call; callers
        // apply it at once.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * 获取缩放
     *
     * @return 当前缩放率
     */
    public final float getScale() {
        // Only the x scale is read, since zooms here always scale x and y by the same factor. E.g.
        // baseScale 0.5 and a supp scale of 2 give 1.0.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X] * baseScale;
    }

    /**
     * 缩放到指定的缩放率
     *
     * @param newScale 指定的缩放率
     */
    public final void zoomTo(float newScale) {
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;

        // Zooms about the view center. Targets above maxScale are capped, and targets below
        // minScale fall back to baseScale rather than minScale. E.g. with baseScale 1: 3.0 becomes
        // 2.5, 0.5 becomes 1.0, and 0.8 stays 0.8.
        newScale = newScale > maxScale ? maxScale : newScale;
        newScale = newScale < minScale ? baseScale : newScale;
        animateZoom(newScale, centerX, centerY, 200F);
    }

    /**
     * 缩放图像
     *
     * @param scale 缩放率
     * @param x     横坐标
     * @param y     纵坐标
     */
    protected final void zoomToPoint(float scale, float x, float y) {
        float oldScale = getScale();
        // Turns the absolute target into a factor relative to the current scale. E.g. a current
        // scale of 2.0 and a target of 1.0 give a postScale of 0.5 about (x, y).
        float deltaScale = scale / oldScale;

        suppMatrix.postScale(deltaScale, deltaScale, x, y);
        setImageMatrix(getDisplayMatrix());

        if (bitmap == null) {
            return;
        }

        // Maps the bitmap bounds through the new matrix to find where the image now lies in the
        // view.
        Matrix m = getDisplayMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;
        int viewHeight = getHeight();
        // Vertically, an image shorter than the view is centered, and a taller one is shifted so
        // no gap shows above or below. E.g. view 800 and image height 600 at top 50: deltaY = 100
        // - 50 = 50, leaving the top at 100.
        if (height < viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = getHeight() - rect.bottom;
        }

        int viewWidth = getWidth();

        // Same rule horizontally: center if narrower, otherwise close a gap at the left or right.
        if (width < viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        translateBy(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * 获取基础缩放率
     *
     * @return 基础缩放率
     */
    public final float getBaseScale() {
        return baseScale;
    }

    /**
     * 获取最大缩放率
     *
     * @return 最大缩放率
     */
    public final float getMaxScale() {
        return maxScale;
    }

    /**
     * 复位缩放
     */
    public final void resetZoom() {
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;

        // Clears the drag-edge tracking; the animation back to the fitted scale runs over 120 ms
        // and only when the scale differs from it.
        scrollDirection = 0;
        scrollCount = 0;

        if (getScale() != baseScale) {
            animateZoom(baseScale, centerX, centerY, 120F);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        System.out.println("---> onDraw");
        super.onDraw(canvas);
    }

    /**
     * 按键处理
     *
     * @param keyCode 返回键
     * @param event   按键事件
     * @return 是否处理?
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Tracking the first back press lets onKeyUp see isTracking and decide whether back
            // resets the zoom.
            event.startTracking();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 按键处理
     *
     * @param keyCode 返回键
     * @param event   按键事件
     * @return 是否处理?
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;

        // Back resets the zoom at once, without animation, only while zoomed above the fitted
        // baseScale; otherwise back goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()
                && getScale() > baseScale) {
            zoomToPoint(baseScale, getWidth() / 2F, getHeight() / 2F);
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        viewWidth = r - l;
        viewHeight = b - t;

        if (bitmap == null) {
            return;
        }

        Bitmap bitmap = this.bitmap;
        Matrix m = baseMatrix;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        // Rebuilds only the base fit; suppMatrix keeps any user zoom and pan across layouts.
        m.reset();
        float widthScale = viewWidth / bitmapWidth;
        float heightScale = viewHeight / bitmapHeight;
        // The smaller ratio fits the whole bitmap inside the view. E.g. a 1000x500 bitmap in a
        // 500x800 view: ratios 0.5 and 1.6 give baseScale 0.5, minScale 0.375 and maxScale 1.25.
        baseScale = Math.min(widthScale, heightScale);
        minScale = baseScale * 0.75f;
        maxScale = baseScale * 2.5f;
        m.postScale(baseScale, baseScale);

        // Centers the fitted image; in that example it is 500x250, so the offsets are 0 and (800 -
        // 250) / 2 = 275.
        float width = (viewWidth - bitmapWidth * baseScale) / 2;
        float height = (viewHeight - bitmapHeight * baseScale) / 2;
        m.postTranslate(width, height);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * 触屏操作: 支持缩放&拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // The pointer-index bits are masked off, so a second finger matches the pointer cases.
        int motion = event.getAction() & MotionEvent.ACTION_MASK;
        switch (motion) {
            case MotionEvent.ACTION_DOWN:
                // A first finger starts a drag and records the scale for the gesture.
                touchMode = TOUCH_MODE_DRAG;
                oldScale = getScale();
                // If an earlier drag reached an edge, the count is pushed past the threshold of
                // 20, so the next move still pushing at that edge goes straight to the parent.
                if (scrollDirection != 0) {
                    scrollCount = 100;// 干掉拖动
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // A second finger enters zoom mode only when it is more than 10 px from the first.
                // The midpoint fixes the zoom pivot for the whole gesture, and edge tracking
                // restarts.
                if (oldDistance > 10f) {
                    midPoint(midPoint, event);
                    touchMode = TOUCH_MODE_ZOOM;
                    oldScale = getScale();
                    // 重新计算拖动过程
                    scrollDirection = 0;
                    scrollCount = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Only the last finger lifting snaps the scale back into range, animating around
                // the last pinch midpoint. While fingers are down, a pinch may go above maxScale
                // or below baseScale.
                if (MotionEvent.ACTION_UP == motion) {
                    float scale = getScale();
                    if (getScale() > maxScale) {
                        // 超过最大缩放率
                        animateZoom(maxScale, midPoint.x, midPoint.y, 200F);
                    } else if (scale < baseScale) {
                        // 缩小到了基础缩放率
                        animateZoom(baseScale, midPoint.x, midPoint.y, 200F);
                    }
                }
                // Any finger lifting ends the current mode, so moves do nothing until the next
                // down.
                touchMode = TOUCH_MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动
                if (touchMode == TOUCH_MODE_DRAG) {
                    // With a pointer count other than two, the drag continues. With two pointers
                    // the mode switches to zoom once they are more than 10 px apart, and this
                    // event never pans.
                    if (event.getPointerCount() != 2) {
                        touchMode = TOUCH_MODE_DRAG;
                    } else {
                        // 两点距离足够时变成缩放
                        oldDistance = spacing(event);
                        if (oldDistance > 10f) {
                            // 重新计算中心位置
                            midPoint(midPoint, event);
                            touchMode = TOUCH_MODE_ZOOM;
                            // 重新计算拖动过程
                            scrollDirection = 0;
                            scrollCount = 0;
                            ret = true;
                        }
                        break;
                    }

                    // 1:拖动模式
                    float scale = getScale();
                    // At the fitted scale the drag is left unhandled, so PicViewPager pages
                    // instead.
                    if (Math.abs(scale - baseScale) < 0.001F) {
                        ret = false; // 父类处理动作
                        break;
                    }

                    float deltaX = event.getX() - lastTouch.x;
                    float deltaY = event.getY() - lastTouch.y;

                    // 横向拖动遭遇尽头：父类处理动作
                    if (scrollDirection != 0 && scrollCount > 20
                            && ((scrollDirection == 1 && deltaX > 0)
                            || (scrollDirection == -1 && deltaX < 0)
                            || (deltaX == 0))) {
                        ret = false;
                        break;
                    }

                    // 纵向
                    float scaledWidth = getScale() * imageWidth;
                    float scaledHeight = getScale() * imageHeight;

                    float[] f = new float[9];
                    // Reads the applied translation: index 2 is the x offset and index 5 the y
                    // offset, i.e. the image's left and top in the view.
                    getImageMatrix().getValues(f);
                    float top = f[5];
                    float bottom = top + scaledHeight;
                    // The image edges are in view coordinates, so the bounds are too.
                    float topBound = 0;
                    float bottomBound = getHeight();

                    // On each axis, moves of 1 px or less are ignored. Moving down is allowed
                    // while part of the image is above the view or a gap shows below, clamped so
                    // the top does not pass 0; e.g. top -30 with deltaY 50 becomes deltaY 30.
                    if (deltaY > 1) {
                        // 要往下动
                        if (bottom < bottomBound || top < topBound) {
                            // 可以动
                            deltaY = top + deltaY > topBound ? topBound - top : deltaY;
                            translateBy(0, deltaY);
                        }
                    } else if (deltaY < -1) {
                        // 要往上动
                        if (bottom > bottomBound || top > topBound) {
                            // 可以动
                            deltaY = bottom + deltaY < bottomBound ? bottomBound - bottom : deltaY;
                            translateBy(0, deltaY);
                        }
                    }

                    // 横向
                    float left = f[2];
                    float right = left + scaledWidth;
                    float rightBound = getWidth();
                    float leftBound = 0;

                    // Dragging right: once the left edge has been reached (direction 1), further
                    // right moves are only counted and consumed without moving. A recorded
                    // opposite direction is cleared.
                    if (deltaX > 1) {
                        if (scrollDirection == 1) {
                            // 继续原来的方向拖动
                            scrollCount++;
                            ret = true;
                            break;
                        }
                        if (scrollDirection != 0) {
                            scrollDirection = 0;
                            scrollCount = 0;
                        }

                        // 往右动
                        if (right < rightBound || left < leftBound) {
                            // 可以拖动,到达左边界时记录方向
                            if (left + deltaX > leftBound) {
                                // Clamps so the left edge lands exactly on the view's left, and
                                // records direction 1 to start counting toward the hand-off. E.g.
                                // left -40 with deltaX 60 gives deltaX 40.
                                deltaX = leftBound - left;
                                scrollDirection = 1;
                            }
                            translateBy(deltaX, 0);
                            ret = true;
                        } else {
                            // Nothing is left to reveal on the left, so the parent may take the
                            // move.
                            ret = false;
                        }
                    } else if (deltaX < -1) {
                        // 往左动
                        if (scrollDirection == -1) {
                            // 继续原来的方向拖动
                            scrollCount++;
                            ret = true;
                            break;
                        }
                        if (scrollDirection != 0) {
                            scrollDirection = 0;
                            scrollCount = 0;
                        }

                        // Mirror case for dragging left: clamped at the right edge, recording
                        // direction -1.
                        if (left > leftBound || right > rightBound) {
                            // 可以移动,到达右边界时记录方向
                            if (right + deltaX < rightBound) {
                                deltaX = rightBound - right;
                                scrollDirection = -1;
                            }
                            translateBy(deltaX, 0);
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } else {
                        // Horizontal moves of 1 px or less are consumed without panning.
                        ret = true;
                    }

                } else if (touchMode == TOUCH_MODE_ZOOM) { // 缩放模式
                    ret = true;
                    // Zoom mode consumes every move but only rescales with exactly two pointers.
                    if (event.getPointerCount() != 2) {
                        break; // 点数太小
                    }

                    float distance = spacing(event);

                    // While an animation runs, moves are skipped rather than queued. The target is
                    // the gesture's start scale times the spacing ratio, not yet clamped: e.g.
                    // oldScale 1.0, start spacing 200 and now 300 give 1.5.
                    if (distance > 10f && !animating) {
                        animateZoom(oldScale * (distance / oldDistance), midPoint.x, midPoint.y, 200F);
                        break;
                    }
                }
                break;
        }
        // Stores the first pointer's position after every event, so drag deltas are measured from
        // the previous event.
        lastTouch.set(event.getX(), event.getY());
        return ret;
    }

    //***************背景设置*****************

    @Override
    public void setBackground(Drawable background) {
        // A bitmap background also becomes the image whose size drives fitting, re-centering and
        // drag bounds. Dithering is turned on for the foreground drawable if there is one.
        super.setBackground(background);
        if (background instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) background;
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null) {
                this.bitmap = bitmap;
                this.imageHeight = bitmap.getHeight();
                this.imageWidth = bitmap.getWidth();

                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable.setDither(true);
                }
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Same handling through the older background setter.
        super.setBackgroundDrawable(background);
        if (background instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) background;
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null) {
                this.bitmap = bitmap;
                this.imageHeight = bitmap.getHeight();
                this.imageWidth = bitmap.getWidth();

                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable.setDither(true);
                }
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        // The field is set even to null, so layout and zoom then skip their bitmap-dependent
        // steps.
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.imageHeight = bitmap.getHeight();
            this.imageWidth = bitmap.getWidth();

            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setDither(true);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // Only a BitmapDrawable holding a bitmap updates the fields; any other drawable leaves the
        // previous bitmap and size in place. No dithering is set here.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null) {
                this.bitmap = bitmap;
                this.imageHeight = bitmap.getHeight();
                this.imageWidth = bitmap.getWidth();
            }
        }
    }

    //*****************拖动控制**********************

    /**
     * 记录当前的拖动方向
     */
    private byte scrollDirection;

    /**
     * 同一方向到达边界后的拖动次数
     */
    private byte scrollCount;
}
