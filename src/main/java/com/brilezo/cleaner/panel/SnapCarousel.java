/*
 * Renders a camera panel: a camera model, a touchable shutter model, a photo strip clipped by a
 * stencil sprite, and a thumbnail button that opens the saved-picture list. A release reported
 * through onItemReleased takes one picture. A press held past 800 ms is turned into a burst by
 * update, which PicListener continues on each tick; stopSnap ends either mode and clears the press
 * state. PicListener.onPictureSaved sets incoming and the slide fields, and update then animates
 * the new photo in, keeps only the newest in pics and starts the next queued one. init must run
 * before update, since update draws the stencilMask, picDrawer and button that init creates.
 */
package com.brilezo.cleaner.panel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.ObserverHolder;
import com.brilezo.c.cache.UsageListener;
import com.brilezo.cache2.TextureResource;
import com.brilezo.c.render.MatrixState;
import com.brilezo.model.MeshCache;
import com.brilezo.model.MeshData;
import com.brilezo.model.ObjModel;
import com.brilezo.render.RenderObject;
import com.brilezo.render.SceneSprite;
import com.brilezo.cube.CubeActivity;
import com.brilezo.cube.activate.StatisticsHelper;
import com.brilezo.cube.activity.SnapPicListActvity;
import com.brilezo.cube.util.AppUtil;
import com.brilezo.cube.util.ToastUtil;
import com.brilezo.cube.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照转盘
 */
public final class SnapCarousel extends InteractiveObject {

    /**
     * 按钮抬起高度
     */
    private float liftOffset = 0.014000002f;

    /**
     * 基准Y坐标
     */
    private float baseY = 0.83f;

    /**
     * Field initializers run in order, so itemBaseY and picY take baseY's value at construction;
     * assigning baseY later does not move them.
     */
    private float itemBaseY = baseY;

    // 照片位置y
    private float picY = itemBaseY;

    // 起始偏移
    private float startOffset = 0.13f;

    // 两端额外空间
    private float gap = 0.00f;

    /**
     * Set once in init; minScroll is derived from it in updateScrollBounds, and scrollPos is
     * clamped between the two.
     */
    private float maxScroll;//最大平移
    private float minScroll;//最小平移

    /**
     * texOffset advances by each finished slide distance modulo this length and wraps before
     * reaching it.
     */
    private float cycleLength; // 贴图纹理循环长度

    private float texOffset; // 贴图纹理偏移

    // 相邻照片间距
    float itemGap = 0.025f;

    // 照片
    private float contentLength;
    private SceneSprite picDrawer;
    /**
     * The list of textures drawn left to right, newest at index 0. It is changed on the render
     * thread by update and on the SnapPicLoader thread.
     */
    ArrayList<TextureResource> pics = new ArrayList<TextureResource>();

    // 模板
    private SceneSprite stencilMask;
    // 按钮
    private SceneSprite button;

    /**
     * scrollPos is the strip's current horizontal offset; scrollAtPress records it when the button
     * is pressed.
     */
    private float scrollPos;

    private float scrollAtPress;

    private float touchStartX;

    boolean initialized;

    /**
     * Content length is k photos of width 1.536, with itemGap between neighbours and gap at each
     * end, and never less than 2. With k = 1 it is 1.536, raised to 2, so minScroll equals
     * maxScroll. With k = 2 it is 3.097, so minScroll = maxScroll - 1.097.
     */
    private void updateScrollBounds(int k) {
        if (k > 0) {
            contentLength = gap * 2 + (k - 1) * itemGap + k * 1.536f;
        } else {
            contentLength = 2f;
        }
        if (contentLength < 2 * 1.0f) {
            contentLength = 2 * 1.0f;
        }
        minScroll = maxScroll - (contentLength - 2 * 1.0f);

        // Clamping keeps scrollPos valid after the bounds shrink, for example when pics drops back
        // to one photo.
        if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
        } else if (scrollPos < minScroll) {
            scrollPos = minScroll;
        }
    }

    /**
     * Places the mesh at x 0 with z raised by liftOffset. Touchable models go to touchables and
     * can be pressed; the others are only drawn.
     */
    private void addModel(MeshData meshData, float scale, float y, float z,
                          boolean touchable) {
        ObjModel model = new ObjModel();
        model.enableNormals();
        model.buildFromModel(meshData, scale, 0, y, z + liftOffset);
        if (touchable) {
            addTouchable(model);
        } else {
            addDrawable(model);
        }
        model.setVisible(true);
    }

    // 偏移
    float remaining;
    float targetDistance;

    // 是否正在弹回
    private boolean bouncing;
    /**
     * While bouncing, update adds bounceStep to scrollPos for bounceCount frames, then snaps to
     * maxScroll; the photo slide waits until this finishes.
     */
    private byte bounceCount;
    private float bounceStep;

    public SnapCarousel() {
        pressedPosition = -0.126f;
    }

    @Override
    public void alignToLight() {

    }

    /**
     * 已按下，等待判断是否为长按
     */
    private boolean pressPending;

    /**
     * 按下时间
     */
    private long pressStartTime;

    /**
     * 是否处于长按连拍状态
     */
    boolean longPressed;

    private boolean exiting;

    /**
     * 长按连拍计数
     */
    byte pressCount;

    // 动画帧数
    private byte stepCount = 40;

    // 步进速度
    private float stepSpeed;

    // 加速度
    private float stepAccel;

    // 动画剩余帧数
    byte stepsLeft;

    // 正在进入的照片
    TextureResource incoming;
    List<TextureResource> pendingPics;
    // 是否处于动画中
    boolean sliding;

    // 动画当前偏移量
    float scrollOffset;

    // 是否已停止拍照
    boolean stopped = false;

    /**
     * 开始滚动动画
     */
    final void beginSnapBack() {
        // 计算加速度
        stepAccel = 2 * remaining / (stepCount * stepCount);
        // 初始速度
        stepSpeed = stepAccel * stepCount;
        // The acceleration a = 2d/n² and start speed v = a·n make the speed fall linearly to zero
        // over n frames, and the per-frame steps in update add up to d. For d = 1.561 and n = 40:
        // a ≈ 0.00195 and v ≈ 0.07805.
        stepsLeft = stepCount;
    }

    /**
     * init installs this as ObserverHolder.observer, so ticks and saved pictures reach the
     * carousel only after init.
     */
    private UsageListener listener = new PicListener(this);

    /**
     * 停止拍照
     */
    final void stopSnap() {
        // Setting stopped makes PicListener release pictures that are still arriving, and stops
        // onTick from taking more.
        stopped = true;
        AppState.setLocked(false);
        AppState.resetFrameRate();
        pressPending = false;
        longPressed = false;
        exiting = false;
        deferredSnap = false;
        animating = false;
        pending = false;
        // Clearing selectedItem also ends a burst on the next tick, because onTick stops whenever
        // it is null.
        if (selectedItem != null) {
            selectedItem.setVisible(true);
            selectedItem = null;
        }
        // 长按连拍过，提示拍照结束
        if (pressCount > 0) {
            // pressCount is above zero only after a burst started in update, so the end toast
            // shows once per burst and never for single shots.
            pressCount = 0;
            ToastUtil.showToast(AppState.appContext, R.string.camera_auto_persist_snap_end_tip);
        }
    }

    /**
     * 是否拖动过
     */
    private boolean hasDragged;

    @Override
    public boolean onTouch(int event, MotionEvent ev) {
        // 移动

        if (event == MotionEvent.ACTION_MOVE) {
            // Only drags of the button are tracked. Movement over 15 scaled pixels marks a drag,
            // which cancels a pending or running long press and keeps the release from opening the
            // list.
            if (selectedItem == button) {
                if (!hasDragged) {
                    // Once set, hasDragged stays true until the next ACTION_DOWN resets it.
                    hasDragged = Math.abs(ev.getX() - touchStartX) > AppState.scale * 15;
                }
                // 如果正在长按
                if ((pressPending || longPressed) && hasDragged) {
                    stopSnap();
                }
                return true;
            }
            return false;
        } else if (super.onTouch(event, ev)) {
            if (event == MotionEvent.ACTION_DOWN) {
                hasDragged = false;
                // Pressing the button cancels inherited animation flags and records the start X
                // and scroll, without starting a long-press timer.
                if (selectedItem == button) {
                    selectedItem.setVisible(true);
                    touchStartX = ev.getX();
                    scrollAtPress = scrollPos;
                    animating = false;
                    deferredSnap = false;
                } else {
                    // update polls this time each frame and turns the press into a burst after 800
                    // ms.
                    pressStartTime = System.currentTimeMillis();
                    pressPending = true;
                    // 超过800毫秒后进入长按，因此先恢复
                    stopped = false;
                }
            } else {
                // 按钮抬起且没有拖动，打开照片列表
                if (selectedItem == button) {
                    // On release the button is deselected first, so onTick's null check also ends
                    // any burst.
                    selectedItem.setVisible(true);
                    selectedItem = null;
                    pending = false;
                    // Opening the list needs a new-task flag, because the intent is started from
                    // the application context rather than an activity.
                    if (!hasDragged) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(AppState.appContext, SnapPicListActvity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppState.appContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                // 松放，首先判断长按拍照释放
                if (pressPending) {
                    // Clearing the pending flag before 800 ms have passed keeps update from ever
                    // starting a burst for this press.
                    pressPending = false;
                }
                if (longPressed) {
                    stopSnap();
                }
            }
            return true;
        } else if (event == MotionEvent.ACTION_UP) {
            // Lifted on no item: the press ends without a shot.
            pressPending = false;
        }
        return false;
    }

    @Override
    public void onItemReleased(RenderObject item) {
        if (item != null) {
            // 如果在触摸列表中
            if (touchables.indexOf(item) >= 0) {

                // Releasing during a burst ends it instead of taking another picture. stopped
                // blocks single shots until an ACTION_DOWN on a non-button item clears it.
                if (longPressed) {
                    stopSnap();
                } else if (!stopped) {
                    CubeActivity.current.takePicture();
                    // Outside a burst, PicListener.onPictureSaved unlocks and restores the frame
                    // rate when the picture arrives.
                    AppState.setHighFrameRate();
                    AppState.setLocked(true);
                    StatisticsHelper.logEvent("1");
                }
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * 更新渲染场景
     **/
    @Override
    public void update() {
        // Draws each visible drawable except the selected one. The selected item is drawn shifted
        // by getPosition. Then comes the stencil-clipped photo strip, and last the long-press
        // check.
        super.update();
        RenderObject selected = selectedItem;
        for (RenderObject item : drawables) {
            if (item.isVisible()) {
                if (selected == item) {
                    continue;
                }
                item.draw();
            }
        }
        // The stencil sprite is excluded because it is drawn only into the stencil buffer below.
        if (selected != null && stencilMask != selected) {
            MatrixState.pushMatrix();
            MatrixState.translate(0f, getPosition());
            // 显示释放
            releaseSelected();
            // 向前步进
            animateStep();
            MatrixState.popMatrix();
        }

        // The mask sprite writes stencil value 1 with colour and depth writes off, so it marks its
        // area without showing. Photos are then drawn only where the stencil equals 1, which clips
        // the strip to that area.
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);

        // 绘制模板
        GLES20.glColorMask(false, false, false, false);
        GLES20.glDepthMask(false);
        GLES20.glStencilFunc(
                GLES20.GL_ALWAYS,
                1, 1);
        GLES20.glStencilOp(
                GLES20.GL_REPLACE,
                GLES20.GL_REPLACE, GLES20.GL_REPLACE);
        stencilMask.draw();
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);
        GLES20.glStencilFunc(
                GLES20.GL_EQUAL,
                1, 1);
        GLES20.glStencilOp(
                GLES20.GL_KEEP,
                GLES20.GL_KEEP, GLES20.GL_KEEP);
        try {
            // 计算滚动
            if (bouncing && bounceCount > 0) {
                // Each bounce frame moves scrollPos by one step. The last frame sets it exactly to
                // maxScroll, removing accumulated float error.
                bounceCount--;
                scrollPos += bounceStep;
                if (bounceCount == 0) {
                    bouncing = false;
                    scrollPos = maxScroll;
                }
            }
            // 处理拍照动画
            if (sliding && !bouncing) {
                if (stepsLeft > 0) {
                    // Step k moves v - (2k+1)·a/2, the average speed over that frame. With d =
                    // 1.561 and n = 40, step 0 moves about 0.07707 and step 39 about 0.00098, and
                    // all 40 steps add up to d.
                    int currentStep = stepCount - stepsLeft;
                    float offset = stepSpeed - (2 * currentStep + 1)
                            * stepAccel / 2f;
                    remaining -= offset;
                    scrollOffset += offset;
                    stepsLeft--;
                    if (stepsLeft == 0) {
                        // 没有正常滚动
                        if (Math.round(targetDistance - scrollOffset) != 0) {
                            remaining = targetDistance - scrollOffset;
                            beginSnapBack();
                        } else {
                            // The finished distance shifts the texture phase. For example, 1.561 %
                            // 0.07692308 ≈ 0.02254 is added, and the sum wraps if it comes within
                            // 0.001 of a full cycle.
                            texOffset += scrollOffset % cycleLength;
                            if (texOffset > cycleLength - 0.001f) {
                                texOffset -= cycleLength;
                            }
                        }
                    }
                }
                // 正常结束
                if (stepsLeft == 0) {
                    // The slide is done: the new photo becomes pics[0], and all older photos are
                    // released so only one texture stays in the list.
                    scrollOffset = 0;
                    pics.add(0, incoming);
                    incoming = null;
                    // 仅保持1个
                    while (pics.size() > 1) {
                        TextureResource drawer = pics.remove(1);
                        if(drawer != null){
                            drawer.release();
                        }
                    }
                    // With one photo the content length is 2, so minScroll equals maxScroll and
                    // the strip cannot scroll.
                    updateScrollBounds(pics.size());

                    if (pendingPics != null && pendingPics.size() > 0) {
                        // 开始下一张的动画
                        incoming = pendingPics.remove(0);
                        // Queued photos slide in one after another, each over one photo width plus
                        // gap.
                        targetDistance = itemGap + 1.536f;
                        remaining = targetDistance;
                        beginSnapBack();
                    } else {
                        sliding = false;
                    }
                }
            }

            float offset = scrollPos;
            // 纹理偏移
            float texOffset = this.texOffset;
            // 纹理循环
            float texCycle = cycleLength;
            // 初始偏移画廊起始点加上首尾两端起始空间
            float firstOffset = scrollPos + gap + startOffset;
            // 如果正在动画
            if (sliding && !bouncing) {
                // 新照片位于第一张之前，随动画推进
                float spring = itemGap + 1.536f;
                // The incoming photo starts one spacing left of the first slot and moves right by
                // scrollOffset. Existing photos shift by the same amount, so at the end it sits
                // where pics[0] was.
                picDrawer.setPosition(scrollOffset + firstOffset - spring,
                        picY, 0.07535f);
                picDrawer.setTexture(incoming);
                picDrawer.draw();
                firstOffset += scrollOffset;
            }
            // 绘制已有照片
            for (int i = 0; i < pics.size(); i++) {
                // Each photo sits one spacing, 1.536 + itemGap, right of the one before it.
                picDrawer.setPosition(
                        firstOffset,
                        picY,
                        0.07535f);
                picDrawer.setTexture(pics.get(i));
                picDrawer.draw();
                firstOffset += itemGap + 1.536f;
            }

        } catch (Exception e) {
            // Drawing errors are caught here so the stencil test below is still switched off.
            e.printStackTrace();
        }

        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        if (pressPending) {
            // 只有按下足够长
            if (System.currentTimeMillis() - pressStartTime > 800) {
                // After 800 ms the pending press becomes a burst. The first picture is taken here
                // with pressCount 1, and PicListener.onTick takes the rest while the app is locked
                // at high frame rate.
                longPressed = true;
                pressPending = false;
                pressCount = 1;
                AppState.setHighFrameRate();
                AppState.setLocked(true);

                Vibrator vibrator = (Vibrator) AppState.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms vibration signals that the burst has begun.
                vibrator.vibrate(50);

                Resources res = AppState.appContext.getResources();
                String text = res.getString(R.string.camera_auto_persist_snap_tip);
                // The tip string is formatted with the number 60.
                ToastUtil.showToast(AppState.appContext, String.format(text, 60));

                // stopped is cleared again so pictures from this burst are shown, not released.
                stopped = false;
                CubeActivity.current.takePicture();
                StatisticsHelper.logEvent("2");

            }
        }
        button.updateMatrix();
    }

    @Override
    public void onPause() {
        if (CubeActivity.current != null) {
            CubeActivity.current.startPreview();
        }
    }

    @Override
    public void onResume() {
        if (CubeActivity.current != null) {
            CubeActivity.current.stopPreview();
        }
    }

    @Override
    public void draw() {
        // Only assigns the light shader program; update does the drawing. The null checks let this
        // run before init creates the sprites.
        for (RenderObject drawable : drawables) {
            drawable.setProgram(AppState.lightProgram);
        }
        if (stencilMask != null) {
            stencilMask.setProgram(AppState.lightProgram);
        }
        if (picDrawer != null) {
            picDrawer.setProgram(AppState.lightProgram);
        }
    }

    @Override
    public void init() {
        try {
            // The first call builds models, sprites and the listener link; later calls only
            // restart the preview. Every call then checks the picture folder.
            if (!initialized) {
                // 添加模型
                MeshData meshData = MeshCache.get("cube_camera.ob");
                // A mesh missing from MeshCache is loaded from objres2/; it is unloaded once the
                // model has been built from it.
                if (meshData == null) {
                    meshData = MeshCache.load(
                            "objres2/", "cube_camera.ob");
                }
                addModel(meshData, 0.96f, 0, 0, false);
                MeshCache.unload("cube_camera.ob");

                meshData = MeshCache.get("cube_camerabutton.ob");
                if (meshData == null) {
                    meshData = MeshCache.load("objres2/",
                            "cube_camerabutton.ob");
                }
                addModel(meshData, 1.2f, -0.65f, 0.16f, true);
                MeshCache.unload("cube_camerabutton.ob");

                addLightObject(liftOffset);

                cycleLength = 0.07692308f;

                // Scrolling starts at maxScroll -0.9. updateScrollBounds(0) gives content length
                // 2, so minScroll is -0.9 as well.
                maxScroll = -0.9f;
                scrollPos = maxScroll;

                // 修正满距
                updateScrollBounds(0);

                // With scrollPos -0.9, gap 0 and startOffset 0.13, the mask and button sit at x =
                // -0.77, the same spot update uses for the first photo.
                float firstPos = scrollPos + gap + startOffset;

                // 模板
                stencilMask = new SceneSprite();
                stencilMask.initWithScale(0.768f, 0.55296004f);
                stencilMask.setPosition(firstPos, baseY, 0.07485f);
                stencilMask.enableNormals();

                // 放置按钮
                button = new SceneSprite();
                button.initWithScale(0.768f, 0.49766403f);
                button.setPosition(firstPos, baseY + 0 * 0.838f, 0.09985f);
                button.updateBounds();
                button.enableNormals();
                button.setVisible(true);
                // Adding the button to touchables lets onTouch recognise it through selectedItem
                // == button.
                touchables.add(button);

                ObserverHolder.observer = listener;

                // 照片绘制器，所有照片共用
                picDrawer = new SceneSprite();
                picDrawer.initWithScale(0.768f, 0.55296004f);

                // 禁止重复初始化
                initialized = true;
            } else if (CubeActivity.current != null) {
                CubeActivity.current.startPreview();
            }

            File dir = AppUtil.getOrCreateDir("/AndroidCube/SnapPic/");
            if (dir.exists()) {

                int fcount = dir.listFiles().length;
                // Loading starts only when the folder has files and pics is empty. An empty or
                // missing folder releases and clears any shown photos.
                if (fcount > 0) {
                    if (pics.size() == 0) {
                        // The loader runs on its own thread and writes pics from there.
                        new Thread(new SnapPicLoader(this)).start();
                    }
                } else {
                    for (TextureResource pic : pics) {
                        pic.release();
                    }
                    pics.clear();
                }
            } else {
                for (TextureResource pic : pics) {
                    pic.release();
                }
                pics.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
