/*
 * Base class for the cube's face objects: it keeps a list of drawable children, a subset of
 * touchable ones, and two five-frame animations. onTouch picks a child by ray hit on ACTION_DOWN,
 * hides it, and moves position toward pressedPosition; on ACTION_UP it calls onItemPressed or
 * starts a snap-back toward zero. Subclasses call releaseSelected and animateStep each frame to
 * draw the hidden child at the current offset and advance the animation. When a snap-back ends,
 * the child is shown again, or ReleaseTask runs on a new thread. Separately, alignToLight and
 * returnToRest set a spring that update() applies to angle.
 */
package com.brilezo.cleaner.panel;

import android.opengl.Matrix;
import android.view.MotionEvent;
import com.brilezo.app.AppState;
import com.brilezo.c.render.MatrixState;
import com.brilezo.c.render.Vector3;
import com.brilezo.model.MeshCache;
import com.brilezo.model.MeshData;
import com.brilezo.model.ObjModel;
import com.brilezo.render.BoundingBox;
import com.brilezo.render.RenderObject;
import com.brilezo.render.SceneSprite;
import java.util.ArrayList;
import java.util.List;

/**
 * 可交互3D对象 - 所有panel face对象的基类。
 *
 * 支持触摸交互（按下/释放动画）、随光照方向的角度对齐和自动回弹。
 */
public abstract class InteractiveObject
{
    /** 可交互子对象列表（可点击） */
    List<RenderObject> touchables;

    /** 所有可绘制子对象列表 */
    List<RenderObject> drawables;

    /** 当前选中(被按住)的物体引用, null表示无选中项 */
    RenderObject selectedItem;

    /** 按下动画是否进行中 */
    boolean animating;

    /** 释放(回弹)动画是否进行中 */
    boolean pending;

    /** 按下动画尚未结束时请求回弹，需在结束后再开始回弹 */
    boolean deferredSnap;

    /** 面法线向量，用于光照方向计算 */
    Vector3 normal;

    /** 变换后的坐标临时缓冲区 */
    float[] transformedPos;

    /** 光源方向向量缓冲区 */
    float[] lightPosition;

    /** 对象级控制器，提供整体包围盒用于触摸范围检测 */
    SceneSprite controller;

    /** 光照方向向量，描述场景主光源方向 */
    Vector3 light;

    /** 按压动画剩余帧数 */
    private byte   frames;

    /** 是否在原选中物体上抬起，需异步执行释放回调 */
    private boolean restartOnRelease;

    /** 按压动画当前位移 */
    private float  position;

    /** 按压动画每帧步长 */
    private float  step;

    /** 按下时的目标位移 */
    protected float pressedPosition;

    /** 释放回调的异步任务 */
    private Runnable releaseTask;

    /** 回弹动画剩余帧数 */
    private byte   springFrames;

    /** 回弹动画当前角度 */
    private float  angle;

    /** 回弹动画是否进行中 */
    private boolean springActive;

    /** 回弹每帧步长 */
    private float  springStep;

    /*——————————————————————————
     * 生命周期方法（由Manager面板调用）
     *—————————————————————————— */

    /** 对象初始化 */
    public abstract void init();

    /** 每帧更新 */
    public void  update()
    {
        // 更新控制器矩阵
        controller.updateMatrix();

        // 回弹动画
        if (springActive && springFrames > 0)
        {
            // Each update uses one of the five spring frames and adds springStep, so after five
            // calls angle has covered the whole remaining delta.
            springFrames--;
            angle += springStep;
            if (springFrames <= 0)
            {
                // Zeroing the step at the last frame leaves angle unchanged on later updates until
                // alignToLight or returnToRest starts a new spring.
                springActive = false;
                springStep = 0f;
            }
        }
    }

    /** 渲染 */
    public abstract void draw();

    /** 清理 */
    public void clear()
    {
        // Touchables are only cleared here, because addTouchable also put each one in drawables,
        // and the loop below disposes them.
        touchables.clear();
        for (RenderObject child : drawables) {
            child.dispose();
        }
        drawables.clear();

        if (controller != null) {
            controller.dispose();
        }
    }

    /*——————————————————————————
	 * 触摸事件
	 *—————————————————————————— */

    /**
     * 触摸事件分发到所有可交互子对象。
     *
     * @param action 事件动作值
     * @param event 触摸事件
     * @return 回弹动画进行中且仍有选中物体，或命中子对象时返回true
     */
    public boolean onTouch (int action, MotionEvent event)
    {
        // Starts true so the early returns report the event as consumed; the final return is
        // always false.
        boolean handled = true;

        // 回弹动画进行中：仍有选中物体时直接吞掉事件
        if (pending)
        {
            // While a snap-back is pending and a child is still selected, every event is consumed
            // unprocessed, including a new ACTION_DOWN, until animateStep clears the selection.
            if (selectedItem != null)
                return handled;
            pending = false;
        }

        if (action == MotionEvent.ACTION_DOWN)
        {
            // 重置状态
            if (selectedItem != null)
            {
                // A new press first cancels any leftover selection and makes that child visible
                // again, so at most one child is hidden at a time.
                animating = false;
                pending = false;
                selectedItem.setVisible(true);
                selectedItem = null;
            }
            restartOnRelease = false;
            selectedItem = null;
        }

        // 检查按下点是否在本对象范围内
        BoundingBox totalBounds = controller.computeWorldBounds();
        // Any intersectRay result below 1 counts as a hit. Children are tested only when the down
        // ray hits the whole object's bounds; this check uses the down ray even for ACTION_UP.
        if (totalBounds.intersectRay(AppState.downRayNear, AppState.downRayDirection) < 1.0f)
        {
            // 遍历可交互子对象，检测命中
            for (RenderObject child : touchables)
            {
                // 跳过不可见且非选中的对象
                if (!child.isVisible() && child != selectedItem)
                    continue;

                // Starts at 2, a miss value, so actions other than down and up never return from
                // inside the loop.
                float hit = 2;
                BoundingBox childBounds = child.computeWorldBounds();
                if (childBounds != null)
                {
                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        hit = childBounds.intersectRay(AppState.downRayNear, AppState.downRayDirection);

                        // 命中则标记为选中，播放按下动画
                        if (hit < 1)
                        {
                            selectedItem = child;
                            // From here until the selection is cleared, the child is drawn only
                            // through releaseSelected, at the subclass's press offset.
                            selectedItem.setVisible(false);  // 选中物体隐藏，由本对象绘制
                            // The press animation takes 5 frames from the current position to
                            // pressedPosition; for example, from 0 to -0.18 it moves -0.036 per
                            // frame.
                            float delta = pressedPosition - position;
                            frames = 5;
                            step = delta / frames;
                            animating = true;

                            pending = false;
                        }
                    }
                    else if (action == MotionEvent.ACTION_UP)
                    {
                        // For ACTION_UP, the child test uses the move ray, unlike the object-level
                        // test above.
                        hit = childBounds.intersectRay(AppState.moveRayNear, AppState.moveRayDirection);
                        if (hit < 1)
                        {
                            onItemPressed(child);
                            // This is true only when the finger lifts on the same child it
                            // pressed; that later makes animateStep start releaseTask instead of
                            // simply showing the child again.
                            restartOnRelease = (child == selectedItem);  // 在选中物体上抬起时需执行释放回调
                        }
                    }

                    if (hit < 1)
                        return handled;
                }
            }
        }

        // 抬起时未命中任何子对象：有选中物体则开始回弹
        if (action == MotionEvent.ACTION_UP)
        {
            // An UP that hits no child returns false. It starts a snap-back only when a child is
            // still selected, for example after the finger slid off it.
            if (selectedItem == null)
                handled = false;
            if (handled)
                beginSnapBack();
        }

        return false;
    }

    /*——————————————————————————
     * 选中动画
     *—————————————————————————— */

    /**
     * 动画步进：每帧推进一步按下/回弹动画。
     *
     * 回弹结束时恢复选中物体或启动释放任务；若回弹被延后，则在此开始回弹。
     */
    protected final void animateStep ()
    {
        // Called once per frame by a subclass; it does nothing unless a press or a snap-back is
        // under way.
        if (!(animating || pending))  return;
        if (frames > 0)
        {
            frames--;
            // Starting from 0 with step -0.036, five calls bring position to -0.18, the default
            // pressedPosition.
            position += step;

            // 动画结束时恢复被选中物体，并执行延迟释放
            if (frames <= 0 || (pending && frames < 3))
            {
                // While pending, the animation ends once fewer than 3 frames remain, after 3 of
                // its 5 steps. For example, a snap-back from -0.18 stops at -0.072, and the next
                // press starts from there.
                animating = false;

                if (pending)
                {
                    // deferredSnap means the UP came during the press; beginSnapBack now sets a
                    // fresh five-frame return to 0 and keeps pending set.
                    if (deferredSnap)
                    {
                        // 按下动画刚结束，开始回弹
                        beginSnapBack();
                    }
                    else
                    {
                        pending = false;

                        if (restartOnRelease)
                        {
                            restartOnRelease = false;
                            // 启动释放任务（异步执行，不阻塞渲染）
                            Thread t = new Thread(releaseTask);
                            // The new thread's ReleaseTask calls onItemReleased and then shows and
                            // clears selectedItem, so the child stays hidden and selected until
                            // that thread runs.
                            t.start();
                        }
                        else
                        {
                            // 无需释放回调：立即恢复选中物体（按下时未命中子对象则没有）
                            if (selectedItem != null)
                                selectedItem.setVisible(true);
                            selectedItem = null;
                        }
                    }
                }
            }
        }
        else
        {
            // 动画已结束：清理选中状态
            pending = false;
            // Reached when a flag is still set but no frames remain; the state is reset and any
            // hidden child is shown again.
            animating = false;

            if (selectedItem != null)
            {
                selectedItem.setVisible(true);
                selectedItem = null;
            }
        }
    }

    /** 绘制选中物体（在本对象的变换上下文中） */
    protected final void releaseSelected ()
    {
        // Draws only the hidden selected child; subclasses call this inside their own translation
        // by getPosition().
        if (selectedItem != null)
            selectedItem.draw();
    }

    /*——————————————————————————
     * 材料与子对象管理
     *—————————————————————————— */

    /** 物体点击响应 */
    public void  onItemPressed (RenderObject child)
    {
        // By default, every UP that hits a child starts the snap-back; overrides need to call
        // super to keep that.
        beginSnapBack();
    }

    /**
     * 开始回弹动画；按下动画仍在进行时设置延迟标志，待其结束后再回弹。
     */
    private void beginSnapBack()
    {
        // When no press is running, this sets five frames back to 0 from the current position; for
        // example, -0.18 gives a step of 0.036. During a press, it only sets deferredSnap.
        if (!animating)
        {
            deferredSnap = false;
            float delta = 0 - position;
            frames = 5;
            step = delta / frames;
        }
        else
            deferredSnap = true;

        // Set in both branches; together with a selection, it makes onTouch consume events until
        // animateStep finishes.
        pending = true;
    }

    public final float getPosition ()
    {
        return position;
    }

    /** 自定义释放处理（子类覆写实现特殊效果） */
    public void  onItemReleased (RenderObject child) { }

    /** 添加可绘制子对象 */
    public final void  addDrawable (RenderObject obj)
    {
        drawables.add(obj);
    }

    /** 添加可交互子对象（同时加入draw列表） */
    public final void  addTouchable (RenderObject obj)
    {
        // Touchables go into both lists so they are drawn and disposed like every other child.
        drawables.add(obj);
        touchables.add(obj);
    }

    /**
     * 添加光照模型对象
     *
     * @param zOffset Z轴深度偏移
     */
    protected final void addLightObject (float zOffset)
    {
        // Uses the same cache-then-load pattern as the cube body, but the mesh is not unloaded
        // here, so it stays cached for later faces.
        MeshData lightBase = MeshCache.get("cube_light.ob");
        if (lightBase == null)
            lightBase = MeshCache.load("objres2/", "cube_light.ob");
        ObjModel obj = new ObjModel();
        obj.enableNormals();
        // Same scale and offsets as the cube body build, except for the z offset.
        obj.buildFromModel(lightBase, 0.96f, 0f, 0f, zOffset);
        obj.setVisible(true);

        addDrawable(obj);
    }

    /*——————————————————————————
     * 对齐与回弹
     *—————————————————————————— */

    /**
     * 按光源方向与面法线计算目标角度，并以回弹动画趋近。
     *
     * 差距较大（>=0.28）时先直接前进60%，剩余40%以5帧动画完成。
     */
    public void alignToLight ()
    {
        // 将光源方向变换到模型空间
        Matrix.multiplyMV(transformedPos, 0, MatrixState.getModelMatrix(), 0, lightPosition, 0);
        // lightPosition is (0,0,1,1) from the constructor, so this is the model matrix applied to
        // that point; only x, y and z are used.
        Vector3.scratch1.set(transformedPos[0], transformedPos[1], transformedPos[2]);

        // 光照方向与法线的点积
        float dot = Vector3.scratch1.x * normal.x + Vector3.scratch1.y * normal.y;
        // Half the dot product of that vector and the face normal, made non-negative below. For
        // example, (0,0,1) against the default normal (0,0,1) gives 0.5.
        float target = 0.5f * (dot + Vector3.scratch1.z * normal.z);

        target = Math.abs(target);
        float delta = target - angle;

        if (Math.abs(delta) > 0.0001f)
        {
            // 大差距：先前进60%，剩余40%交给动画
            if (Math.abs(delta) >= 0.28f)
            {
                // Example: angle 0 and target 0.5 give delta 0.5, which is at least 0.28. angle
                // jumps to 0.3, and the remaining 0.2 is spread over five frames of 0.04.
                angle += delta * 0.60f;
                delta *= 0.40f;
            }

            // 回弹动画：持续 5 帧
            springActive = true;
            springFrames = 5;
            // Resetting springFrames restarts any running spring from the current angle instead of
            // adding to it.
            springStep = delta / springFrames;
        }
    }

    /** 检查物体是否已回到原位（角度接近0） */
    public final boolean isAtRest()
    {
        // Uses a small threshold instead of an exact 0, because the spring reaches its end by
        // adding float steps.
        return angle < 0.001f;
    }

    /** 回弹动画是否进行中 */
    public final boolean isSpringActive()
    {
        return springActive;
    }

    /**
     * 将物体回弹至原位（5帧缓动）
     *
     * 差距较大（>=0.2）时先直接前进70%，剩余30%以动画完成。
     */
    public final void  returnToRest ()
    {
        float delta = 0 - angle;

        if (Math.abs(delta) > 0.0001f)
        {
            // 大差距：先前进70%，剩余30%交给动画
            if (Math.abs(delta) >= 0.2f)
            {
                // Example: angle 0.5 gives delta -0.5. angle jumps to 0.15, and the remaining
                // -0.15 is spread over five frames of -0.03.
                angle += delta * 0.70f;
                delta *= 0.30f;
            }

            // 回弹动画：持续 5 帧
            springActive = true;
            springFrames = 5;
            springStep = delta / springFrames;
        }
    }

    /**
     * No-op hooks that subclasses may override.
     */
    public void  onPause () { }
    public void  onResume () { }

    /** 获取当前旋转角度 */
    public final float getAngle()
    {
        return angle;
    }

    /**
     * 默认构造 - 初始化容器和数据结构
     */
    public InteractiveObject ()
    {
        touchables       = new ArrayList<RenderObject>(2);
        drawables        = new ArrayList<RenderObject>(4);
        normal           = new Vector3(0f, 0f, 1f);
        transformedPos   = new float[4];
        lightPosition    = new float[4];
        // Default press depth used by onTouch; it is protected so subclasses can change it.
        pressedPosition  = -0.18f;
        // One ReleaseTask per object, passed to each new release thread.
        releaseTask      = new ReleaseTask(this);

        controller          = new SceneSprite();
        // Created here so update() and onTouch can use the controller without a null check.
        controller.initDefault();

        // 初始化光方向
        light            = new Vector3(0f, 0f, 1f);
        lightPosition[0] = light.x;
        lightPosition[1] = light.y;
        lightPosition[2] = light.z;
        // A w of 1 makes multiplyMV treat the light as a point, so the model matrix's translation
        // also applies.
        lightPosition[3] = 1;
    }
}
