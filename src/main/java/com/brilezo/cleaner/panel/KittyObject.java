/*
 * A face with a single touchable sprite. init() loads a sprite sheet into a SpinnableCube and
 * registers it as a touchable. update() draws the children itself, drawing the pressed, hidden
 * child at the base class's press offset and stepping the press animation. When the finger lifts
 * on the sprite, the release callback advances it to frame 1 or 2, and update() returns it to
 * frame 0 after the last frame. draw() is empty because all drawing happens in update().
 */
package com.brilezo.cleaner.panel;

import android.annotation.SuppressLint;
import com.brilezo.app.AppState;
import com.brilezo.c.render.MatrixState;
import com.brilezo.cache.FlashSprite2;
import com.brilezo.cache.ResourceCache;
import com.brilezo.render.RenderObject;
import com.brilezo.render.SpinnableCube;
import java.util.Random;

/**
 * 小猫面板。
 */
@SuppressLint("WrongCall")
public final class KittyObject extends InteractiveObject {
    /** 标记是否已初始化 */
    private boolean            initialized;
    /**
     * The only touchable this face adds, so every release callback concerns this object.
     */
    private SpinnableCube       kitty;
    private boolean            spinning;

    /**
     * 处理物体点击事件
     *
     * @param child 点击的可交互物体
     */
    @Override
    public final void onItemPressed (RenderObject child)
    {
        // Delegates to the base class so an UP on the sprite still starts the snap-back.
        super.onItemPressed(child);
    }

    /**
     * 处理物体释放事件 - 触发小猫动画
     *
     * @param child 点击的可交互物体
     */
    @Override
    public final void onItemReleased (RenderObject child)
    {
        // 尝试在释放时触发动画
        if (child != null && touchables.indexOf(child) >= 0)
        {
            // While spinning is true, further releases pick no new frame, until update() sees the
            // last frame.
            if (!spinning && child instanceof SpinnableCube)
            {
                spinning = true;
                SpinnableCube cube = (SpinnableCube)child;
                cube.nextFrame();
                // Always 1 or 2: the absolute value modulo 2 is 0 or 1 (even for
                // Integer.MIN_VALUE, which gives 0), plus 1. This runs on the ReleaseTask thread.
                int idx = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 2 + 1;
                cube.setFrame(idx);
            }
        }
    }

    /**
     * 清理资源
     */
    @Override
    public final void clear ()
    {
        super.clear();
    }

    /**
     * 渲染帧 - 更新动画状态并绘制
     */
    @Override
    public final void update ()
    {
        // The base update runs first, refreshing the controller matrix and advancing the angle
        // spring.
        super.update();

        // 遍历所有可绘制子对象
        for (RenderObject child : drawables)
        {
            if (child.isVisible())
            {
                // 可见物体直接绘制
                child.draw();
            }
            else
            {
                // 选中物体：应用本对象变换 + 动画后绘制
                if (selectedItem == child)
                {
                    // The child is drawn before animateStep, so each frame shows the offset from
                    // the previous step.
                    MatrixState.pushMatrix();
                    MatrixState.translate(0, getPosition());
                    releaseSelected();
                    animateStep();

                    MatrixState.popMatrix();
                }
            }
        }

        // 动画播放到最后一帧后复位到第0帧
        if (spinning)
        {
            // spinning stays true until the texture reports its last frame; then the sprite
            // returns to frame 0.
            spinning = kitty.getTexture().isLastFrame() == false;
            if (!spinning) {
                kitty.setFrame(0);
            }
        }
    }

    /** 内容由drawables在update()中绘制 */
    @Override
    public final void draw ()
    {
        return;
    }

    /**
     * 加载精灵纹理并设置变换
     */
    @Override
    public final void init ()
    {
        // The guard keeps repeated init() calls from adding a second sprite.
        if (!initialized)
        {
            // 添加猫精灵图标
            FlashSprite2 t = ResourceCache.obtain(AppState.appContext, "sprite/leftpanel/", "mf_kitty.bin");
            t.setAlpha(-0.05f);
            t.setScale(AppState.scale * 0.94f, AppState.scale * 0.94f);
            t.setClipByKey(0);
            // The sprite is offset to half of each screen side.
            t.setOffset(AppState.minScreenSide>>1, AppState.maxScreenSide>>1);

            SpinnableCube obj = new SpinnableCube();
            obj.setTexture(t);
            obj.markDirty();
            kitty = obj;
            addTouchable(obj);

            initialized = true;
        }
    }
}
