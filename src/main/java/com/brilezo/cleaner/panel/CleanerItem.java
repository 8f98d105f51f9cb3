package com.brilezo.cleaner.panel;

import android.graphics.BitmapFactory;

import com.brilezo.app.AppState;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.model.MeshCache;
import com.brilezo.model.MeshData;
import com.brilezo.model.ObjModel;
import com.brilezo.c.render.MatrixState;
import com.brilezo.render.RenderObject;
import com.brilezo.cube.R;
import com.brilezo.cube.render.SpriteRenderer;
import com.brilezo.cube.util.BitmapLoader;
import com.brilezo.cube.util.MemoryUtil;
import com.brilezo.cache.FlashSprite2;
import com.brilezo.cache.ResourceCache;

/**
 * The cleaner item in the panel.
 * <p/>
 * <p>This item uses model, animations, and fonts.</p>
 */
public final class CleanerItem extends InteractiveObject {
    /**
     * The fan sprite.
     */
    private FlashSprite2 fanAnimation;
    /**
     * Digit textures 0-9, followed by the percent sign.
     */
    private TextureResource[] digitTextures;
    /**
     * Text tag of the button: cleaner.
     */
    private TextureResource cleanerWord;
    /**
     * Whether this item is running.
     */
    private boolean running;
    /**
     * Worker that kills background processes and reports the memory usage.
     */
    private ProcessKiller animator;
    /**
     * Whether this item is initialized.
     */
    boolean initialized;
    /**
     * Number of drawables drawn before the fan sprite.
     */
    private byte headCount;
    /**
     * Index of the first drawable drawn after the fan sprite.
     */
    private byte baseCount;
    /**
     * Fan rotation angle.
     */
    private float rotation;
    /**
     * Fan rotation speed.
     */
    private float velocity;
    /**
     * Rotation speed decrement.
     */
    float deceleration;
    /**
     * Whether the fan is accelerating.
     */
    boolean accelerating;
    /**
     * Whether the fan is decelerating.
     */
    boolean decelerating;
    /**
     * Whether the fan is rotating.
     */
    private boolean spinning;
    /**
     * Number of digits.
     */
    private byte digitCount = 10;
    /**
     * Percentage of used memory.
     */
    float displayPercent;
    /**
     * Percentage of used memory after the cleanup.
     */
    float targetPercent;

    /**
     * Whether the displayed percentage is being animated towards the target.
     */
    boolean counting;

    /**
     * Delta in each interval.
     */
    float percentStep;

    /**
     * Steps remaining.
     */
    byte stepsLeft;

    /**
     * Creates an instance.
     */
    public CleanerItem() {
        super();
        pressedPosition = -0.09f;
    }

    /**
     * Scale to render the base.
     */
    private float modelScale = 0.96f;

    /**
     * Y-offsets of the base.
     */
    private float yOffset = 0.0f;

    /**
     * Draws the digit texture.
     *
     * @param x     x position.
     * @param digit the value of the digit.
     */
    private void drawDigit(float x, int digit) {
        // Index 10 of digitTextures is the percent sign; indexes 0-9 are the digits.
        SpriteRenderer.drawSpriteAt(digitTextures[digit], x, 0.6f, 0.11f, 0.18f);
    }

    /**
     * Adds a model to this item.
     *
     * @param x         x position.
     * @param y         y position.
     * @param meshData  the vertex buffer to use.
     * @param scale     x and y scale.
     * @param clickable whether clicks can occur on the model.
     */
    private void drawModel(MeshData meshData, float x, float y, float scale, boolean clickable) {
        ObjModel entity = new ObjModel();
        entity.enableNormals();
        // yOffset is added to every model's y.
        entity.buildFromModel(meshData, scale, 0.0f, x, y + yOffset);
        if (clickable) {
            // Only touchables start the cleaner in onItemReleased. The base is drawable-only and
            // cannot be clicked.
            addTouchable(entity);
        } else {
            addDrawable(entity);
        }
        entity.setVisible(true);
    }

    @Override
    public final void init() {
        try {
            // Models and textures are built only once, but the memory reading below is refreshed
            // on every call.
            if (!initialized) {
                MeshData meshData;

                meshData = MeshCache.get("cube_cleaner.ob");
                if (meshData == null) {
                    meshData = MeshCache.load("objres2/", "cube_cleaner.ob");
                }
                drawModel(meshData, 0.0f, 0.005f, modelScale, false);
                // The base mesh is dropped from the cache once the model is built. The button mesh
                // further down stays cached.
                MeshCache.unload("cube_cleaner.ob");
                // The base model is the only drawable added so far, so both counters become 1.
                // update draws index 0 under the fan sprite and everything from baseCount on over
                // it.
                headCount = baseCount = (byte) (baseCount + 1);

                digitTextures = new TextureResource[11];
                for (int i = 0; i < 10; i++) {
                    TextureResource texture = digitTextures[i] = new TextureResource();
                    texture.setPath("ui/fonts/fan_number_" + i + ".png");
                    texture.setBitmap(BitmapLoader.loadBitmap(texture.getPath()));
                    TextureCache.addTexture(texture.getPath(), texture);
                    texture.release();
                }

                cleanerWord = new TextureResource("ui/fonts/new_cleanerword.png");
                cleanerWord.setBitmap(BitmapFactory.decodeResource(
                        AppState.appContext.getResources(), R.drawable.new_cleanerword));
                cleanerWord.setRetainBitmap(false);
                cleanerWord.setMipmap(true);
                cleanerWord.setSampleSize(1);
                TextureCache.addTexture(cleanerWord.getPath(), cleanerWord);
                cleanerWord.release();

                // Slot 10 holds the percent sign, after the ten digits filled by the loop above.
                TextureResource texture = digitTextures[10] = new TextureResource();
                texture.setPath("ui/fonts/fan_number_percentage.png");
                texture.setBitmap(BitmapLoader.loadBitmap(texture.getPath()));
                TextureCache.addTexture(texture.getPath(), texture);
                texture.release();

                meshData = MeshCache.get("cube_cleanerbutton.ob");
                if (meshData == null) {
                    meshData = MeshCache.load("objres2/", "cube_cleanerbutton.ob");
                }
                drawModel(meshData, -0.63f, 0.125f, 1.0f, true);

                fanAnimation = ResourceCache.obtain(
                        AppState.appContext,
                        "sprite/fan/", "mf_fengshan.bin");

                fanAnimation.setAlpha(0.02f);
                fanAnimation.setScale(AppState.scale * 0.9f, AppState.scale * 0.9f);
                // Clip 0 is the resting clip. Clip 1 is played while a cleanup runs.
                fanAnimation.setClipByKey(0);
                // Half of each screen side, with the shorter side as x and the longer as y.
                fanAnimation.setOffset(
                        AppState.minScreenSide >> 1,
                        AppState.maxScreenSide >> 1);
                addLightObject(0.01f);

                initialized = true;
            }

            long total = MemoryUtil.getTotalMemory();
            // Used memory as a whole percentage, truncated. For example, total 2000 and available
            // 500 give (1500 * 100) / 2000 = 75.
            displayPercent =
                    (int) ((total - MemoryUtil.getAvailableMemory(
                            AppState.appContext)) * 100 / total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onItemReleased(RenderObject item) {
        if (item != null) {
            // Only a release on a touchable (the button) starts a run. A release while a run is
            // active does nothing.
            if (touchables.indexOf(item) >= 0) {
                if (running) {
                    if (decelerating) {
                        //ignore
                    }
                } else {
                    running = true;
                    velocity = 0.0f;
                    deceleration = 0.0f;
                    accelerating = true;

                    if (fanAnimation != null) {
                        fanAnimation.setClipByKey(1);
                    }
                    decelerating = false;

                    if (animator == null) {
                        // The same worker is reused for every later run.
                        animator = new ProcessKiller(this);
                    }
                    // The app stays locked at a high frame rate until update sees the fan's
                    // slow-down clip reach its last frame.
                    AppState.setLocked(true);
                    AppState.setHighFrameRate();
                    // The cleanup runs on its own thread and reports back through the worker's
                    // callbacks, which set targetPercent and the fan flags read here each frame.
                    new Thread(animator).start();
                }
            }
        }
    }

    @Override
    public final void clear() {
        // This requires init to have run first, because cleanerWord is dereferenced.
        super.clear();
        {
            ResourceCache.release(fanAnimation);
            fanAnimation = null;
            digitTextures = null;
            cleanerWord.dispose();
            cleanerWord = null;
        }
    }

    @Override
    public final void update() {
        super.update();
        // Draw order sets the layering: the base first, then the fan sprite, then the remaining
        // drawables.
        for (byte i = 0; i < headCount; i++) {
            RenderObject item = drawables.get(i);
            if (item.isVisible()) {
                item.draw();
            }
        }
        if (fanAnimation != null) {
            fanAnimation.draw();
        }
        for (byte i = baseCount; i < drawables.size(); i++) {
            RenderObject item = drawables.get(i);
            if (item.isVisible()) {
                item.draw();
            } else if (selectedItem == item) {
                MatrixState.pushMatrix();
                MatrixState.translate(0.0f, getPosition());
                releaseSelected();
                animateStep();
                MatrixState.popMatrix();
            }
        }

        if (accelerating) {
            if (fanAnimation != null) {
                fanAnimation.advance();
            }
        } else if (decelerating) {
            if (fanAnimation != null) {
                fanAnimation.advance();
                // Only the end of the slow-down clip finishes a run. It restores the resting clip,
                // clears running and lifts the lock and high frame rate set on press.
                if (fanAnimation.isLastFrame()) {
                    fanAnimation.setClipByKey(0);
                    decelerating = false;
                    running = false;

                    AppState.setLocked(false);
                    AppState.resetFrameRate();
                }
            }
        } else if (spinning) {
            rotation -= velocity;
            velocity -= deceleration / 2;
            spinning = velocity > 0.001f;
        }

        if (counting) {
            // stepsLeft is set to 5 by ProcessKiller.prepareStep, so the value moves in five
            // frames. The last step snaps to targetPercent so float error cannot leave it off
            // target.
            if (stepsLeft > 0) {
                stepsLeft--;
                displayPercent += percentStep;
                if (stepsLeft <= 0) {
                    counting = false;

                    displayPercent = targetPercent;
                }
            }
        }

        int memPercent = Math.round(displayPercent);

        // The two digits are tens and units. For example, 73 draws 7, then 3, then the percent
        // sign.
        int digit = memPercent / 10;
        drawDigit(-0.34f, digit);
        memPercent = (memPercent) % 10;
        drawDigit(-0.225f, memPercent);

        drawDigit(-0.10999999f, 10);

        SpriteRenderer.drawSpriteAt(cleanerWord, -0.6f, 0.40500003f, 0.6f, 0.11718751f);
    }

    @Override
    public final void draw() {
        for (RenderObject item : drawables) {
            item.setProgram(AppState.lightProgram);
        }
    }

    @Override
    public final void alignToLight() {
    }
}
