package com.brilezo.cube.widget;

/**
 * 缩放动画到某一个点
 */
final class ZoomAnimation implements Runnable {
  /**
   * 所属
   */
  final MyImageView owner;

  /**
   * 动画总时间
   */
  final float duration;

  /**
   * 起始时间
   */
  final long startTime;

  /**
   * 起始缩放率
   */
  final float startScale;

  /**
   * 单位缩放率
   */
  final float scaleRate;

  /**
   * X坐标
   */
  final float pivotX;

  /**
   * Y坐标
   */
  final float pivotY;

  /**
   * 构造函数
   * @param owner 所属视图
   * @param duration 动画总时间
   */
  ZoomAnimation(MyImageView owner, float duration, long startTime,
                float startScale, float scaleRate, float pivotX, float pivotY) {
    this.owner = owner; // 所属对象
    this.duration = duration; // 缩放时间
    this.startTime = startTime; // 起始时间
    this.startScale = startScale; // 起始缩放率
    this.scaleRate = scaleRate; // 单位缩放率
    this.pivotX = pivotX; // X坐标
    this.pivotY = pivotY; // Y坐标
  }

  /**
   * 执行动画效果
   */
  @Override
  public final void run() {
    long now = System.currentTimeMillis(); // 现在
    // Clamping makes the last frame land on the target, e.g. start 1.0 and rate 0.005 give 1.4 at
    // 80 ms and 2.0 at 200 ms.
    float t = Math.min(duration, now - startTime);// 时间步
    float newScale = startScale + scaleRate * t; // 新的缩放率

    owner.zoomToPoint(newScale, pivotX, pivotY); // 缩放点

    // Reposts itself each frame on the owner's handler until the full duration has passed.
    if (t < duration) {
      owner.handler.post(this); // 更新
    } else {
      // Clearing the flag lets the next pinch move start another zoom.
      owner.animating = false;
    }
  }
}
