/*
 * Runs a three-step swipeable help animation made of four sprites: a loading sprite, a background,
 * a cube and a dot. initialize compiles the texture shader and starts a HelpSceneLoader thread,
 * which fills the sprite fields and sets loaded. update, called each frame by GLRenderer, draws
 * the loading sprite until then, plays the background's intro, and then shows the cube and dot for
 * the current helpStep. handleTouch moves helpStep with horizontal swipes. On the last step, a tap
 * inside the cube starts an outro that ends with an end-of-help broadcast. The fields are
 * package-visible so the loader and HelpSurfaceView can set and clear them.
 */
package com.brilezo.cube.render2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.c.render.ShaderUtils;
import com.brilezo.cache.FlashSprite2;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cube.render.SpriteRenderer;
import com.brilezo.floating.view.FloatService;

@SuppressLint("WrongCall")
public final class HelpScene {
    FlashSprite2 cubeSprite;
    FlashSprite2 dotSprite;
    FlashSprite2 loadingSprite;
    FlashSprite2 backgroundSprite;
    float touchStartX;
    float touchStartY;
    boolean loaded;
    boolean needReload;
    /**
     * Set by the loader and true while the background plays its intro; the cube and dot are drawn
     * only once it is false.
     */
    boolean animatingIn;
    /**
     * Set by the loader so that the next update call, which runs on the GL thread, calls
     * TextureCache.startLoading.
     */
    boolean needsRefresh;
    /**
     * 0 until a swipe has a direction, 1 for rightward movement (positive dx), -1 for leftward
     * movement.
     */
    byte swipeDirection;
    /**
     * Counts the ACTION_MOVE events made in the current direction; it is reset on ACTION_DOWN and
     * whenever the direction reverses.
     */
    short swipeSteps;
    /**
     * Stays within 0 to 2: a leftward swipe raises it and a rightward swipe lowers it.
     */
    byte helpStep;
    /**
     * Set by a tap on the cube at the last step. While it is set, touches are ignored and update
     * plays the background to its end before broadcasting.
     */
    private boolean finished;

    /**
     * Switches the cube and the dot together to the clip keyed by k, so both always show the same
     * step.
     */
    private void applyStep(int k) {
        this.cubeSprite.setClipByKey(k);
        this.dotSprite.setClipByKey(k);
    }

    private static void createProgram() {
        AppState.textureProgram = ShaderUtils.createProgram(AppState.textureVertexShader, AppState.textureFragmentShader);
    }

    public final void initialize() {
        AppState.textureVertexShader = ShaderUtils.readAsset("vertex_tex.sh", AppState.appContext.getResources());
        AppState.textureFragmentShader = ShaderUtils.readAsset("frag_tex.sh", AppState.appContext.getResources());
        HelpScene.createProgram();
        SpriteRenderer.bindProgram(AppState.textureProgram);
        // The cache is cleared before the loader thread starts obtaining sprites.
        TextureCache.evictAll();
        HelpSceneLoader loader = new HelpSceneLoader(this);
        Thread thread = new Thread(loader);
        thread.start();
    }

    public final boolean handleTouch(MotionEvent e) {
        if (this.finished) return true;
        float tx = e.getX();
        float ty = e.getY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchStartX = tx;
            this.touchStartY = ty;
            this.swipeDirection = 0;
            this.swipeSteps = 0;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = tx - this.touchStartX;
            float dy = ty - this.touchStartY;
            // A move that drifts 50 scaled pixels or more vertically from the start point is
            // ignored: it is not counted and does not change the direction.
            if (Math.abs(dy) < 50.0f * AppState.scale) {
                // count horizontal moves, restarting whenever the swipe changes direction
                if (this.swipeDirection == 0) {
                    // A move with dx exactly 0 returns without being counted, both before a
                    // direction exists and after one is set.
                    if (dx > 0.0f) this.swipeDirection = 1;
                    else if (dx < 0.0f) this.swipeDirection = -1;
                    else return true;
                } else if (dx > 0.0f) {
                    if (this.swipeDirection < 0) {
                        this.swipeDirection = 1;
                        this.swipeSteps = 0;
                    }
                } else if (dx < 0.0f) {
                    if (this.swipeDirection > 0) {
                        this.swipeDirection = -1;
                        this.swipeSteps = 0;
                    }
                } else {
                    return true;
                }
                // For example, three moves to the right give swipeSteps 3; one move back to the
                // left resets it to 0 and then counts that move as 1.
                this.swipeSteps = (short) (this.swipeSteps + 1);
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            // This branch applies only on the last step and only after the cube's animation has
            // reached its last frame. A tap moving under 12 scaled pixels each way may finish the
            // help; a rightward swipe steps back, with no minimum move count in this branch.
            if (this.helpStep == 2 && this.cubeSprite.isLastFrame()) {
                float dx = tx - this.touchStartX;
                float dy = ty - this.touchStartY;
                if (Math.abs(dx) < 12.0f * AppState.scale && Math.abs(dy) < 12.0f * AppState.scale) {
                    float width = this.cubeSprite.getWidth();
                    float height = this.cubeSprite.getHeight();
                    float left = this.cubeSprite.getOffsetX() - width / 2.0f;
                    float top = this.cubeSprite.getOffsetY() - height / 2.0f;
                    // The cube's box is centered on its offset. For example, a width of 200 at
                    // offset x 240 covers x from 140 to 340.
                    if (tx > left && tx < left + width && ty > top && ty < top + height) this.finished = true;
                } else if (this.swipeDirection > 0) {
                    --this.helpStep;
                    applyStep(helpStep);
                }
            } else {
                // Elsewhere a swipe needs more than two counted moves: swipeSteps of 2 is ignored
                // and 3 changes the step. The conditions below keep helpStep within 0..2.
                if (this.swipeDirection == 0) return true;
                if (this.swipeSteps <= 2) return true;
                if (this.swipeDirection < 0 && this.helpStep < 2) {
                    ++this.helpStep;
                    applyStep(helpStep);
                } else if (this.swipeDirection > 0 && this.helpStep > 0) {
                    --this.helpStep;
                    applyStep(helpStep);
                }
            }
        }
        return true;
    }

    public final void resume() {
        // With needReload set, the program is rebuilt and a new loader thread reloads every
        // sprite. Otherwise, once the scene is loaded, only the program, the texture loading and
        // the frame-rate state are redone.
        if (this.needReload) {
            HelpScene.createProgram();
            SpriteRenderer.bindProgram(AppState.textureProgram);
            HelpSceneLoader loader = new HelpSceneLoader(this);
            new Thread(loader).start();
        } else {
            if (!this.loaded) return;
            FloatService.hideFloatView();
            HelpScene.createProgram();
            SpriteRenderer.bindProgram(AppState.textureProgram);
            TextureCache.startLoading();
            AppState.resetFrameRate();
        }
    }

    public final void update() {
        try {
            // Until the loader sets loaded, only the loading sprite is drawn, and nothing is drawn
            // if the loader has not yet assigned it.
            if (!this.loaded) {
                if (this.loadingSprite == null) return;
                this.loadingSprite.draw();
                this.loadingSprite.advance();
            } else {
                if (this.needsRefresh) {
                    this.needsRefresh = false;
                    TextureCache.startLoading();
                }
                this.backgroundSprite.draw();
                if (this.animatingIn) {
                    // The intro plays the background to its last frame, then switches it to clip 1
                    // and hands the screen over to the cube and dot.
                    if (!this.backgroundSprite.isLastFrame()) {
                        this.backgroundSprite.advance();
                    } else {
                        this.animatingIn = false;
                        this.backgroundSprite.setClipByKey(1);
                    }
                } else {
                    this.cubeSprite.draw();
                    this.dotSprite.draw();
                    // The cube and dot advance until their last frame and then hold it. The cube's
                    // last frame also gates the last-step tap in handleTouch.
                    if (!this.dotSprite.isLastFrame()) this.dotSprite.advance();
                    if (!this.cubeSprite.isLastFrame()) this.cubeSprite.advance();
                    if (this.finished) {
                        // During the outro the background plays to its last frame. finished is
                        // then cleared, so the broadcast is sent only once.
                        if (!this.backgroundSprite.isLastFrame()) {
                            this.backgroundSprite.advance();
                        } else {
                            this.finished = false;
                            Intent broadcastIntent = new Intent("com.brilezo.cube.end_help_activity");
                            AppState.appContext.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
