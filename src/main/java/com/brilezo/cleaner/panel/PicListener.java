/*
 * Handles camera events for a SnapCarousel by reading and writing its package-visible fields
 * directly. On each tick during a burst it either ends the burst or requests another picture. When
 * a picture is saved, it unlocks the app if no burst is running. It then shows the picture at
 * once, starts the slide-in animation, or queues the picture behind the running animation. Once
 * snapping has stopped, an arriving picture is released instead of shown.
 */
package com.brilezo.cleaner.panel;

import com.brilezo.app.AppState;
import com.brilezo.c.cache.UsageListener;
import com.brilezo.cache2.TextureResource;
import com.brilezo.cube.CubeActivity;

import java.util.ArrayList;

final class PicListener implements UsageListener {

    final SnapCarousel owner;

    PicListener(SnapCarousel target) {
        owner = target;
    }

    @Override
    public void onTick () {
        // 如果还在拍照阶段
        if (!owner.stopped) {
            // 只有在连拍状态下起作用
            if (owner.longPressed) {
                // Short-circuiting means pressCount only grows while an item is selected. update
                // sets pressCount to 1 when it takes the first burst picture, so ticks take
                // pictures at counts 2 through 29 and stop at 30, giving 29 pictures at most.
                if (owner.selectedItem == null || ++owner.pressCount >= 30) {
                    owner.stopSnap();
                } else {
                    CubeActivity.current.takePicture();
                }
            }
        }
    }

    @Override
    public void onPictureSaved (TextureResource picture) {
        // 非连拍状态时解锁
        if (!owner.longPressed) {
            AppState.setLocked(false);
            AppState.resetFrameRate();
        }
        // 如果不处于停止状态，才显示该图片
        if (!owner.stopped) {
            // 如果暂时没有添加图片，直接显示
            if (owner.pics.size() == 0) {
                owner.incoming = picture;
                // With nothing shown yet, the picture goes straight into pics without any
                // animation, and incoming keeps pointing at it.
                owner.pics.add(owner.incoming);
            } else {
                // 加入队列
                if (!owner.sliding) {
                    owner.incoming = picture;
                    // 开始动画
                    owner.sliding = true;
                    // 重置当前动画偏移量
                    owner.scrollOffset = 0;
                    owner.stepsLeft = 0;
                    // 设置目标距离
                    owner.targetDistance = 1.536f + owner.itemGap;
                    owner.remaining = owner.targetDistance;
                    // Resetting scrollOffset and stepsLeft above must come first, because
                    // beginSnapBack derives its speed from remaining and update steps from
                    // scrollOffset 0.
                    owner.beginSnapBack();
                } else {
                    // The queue is created only on first need; SnapCarousel.update takes pictures
                    // from its front, one per finished slide.
                    if (owner.pendingPics == null) {
                        owner.pendingPics = new ArrayList<TextureResource>(3);
                    }
                    owner.pendingPics.add(picture);
                }
            }
        } else {
            // 已经处于停止状态，不再显示，直接回收
            picture.release();
        }
    }

}
