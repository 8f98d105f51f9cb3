/*
 * Renders a cube of five interactive face objects and lets the user turn it by touch. handleTouch
 * turns drags into changes of xAngle, yAngle and zAngle. On release it starts eased six-frame
 * animations toward whole quarter or half turns. drawFrame advances those animations, and when one
 * ends, snapToOrientation maps the angles to signed up, front and right axis ids. The right axis
 * id and panelRotStep pick the face that gets taps and the positions the three side faces are
 * drawn at. Until initialized is set, drawFrame does nothing; after that, each frame draws a
 * fading background, a star field, an intro slide and the cube.
 */
package com.brilezo.cleaner.panel;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.brilezo.app.AppState;
import com.brilezo.cube.render.SpriteRenderer;
import com.brilezo.cube.effect.StarField;
import com.brilezo.cube.util.LogUtil;
import com.brilezo.c.render.MatrixState;
import com.brilezo.c.render.ShaderUtils;
import com.brilezo.render.ScreenRay;
import com.brilezo.model.ObjModel;
import com.brilezo.cache2.TextureCache;
import com.brilezo.cache2.TextureResource;
import com.brilezo.floating.view.FloatService;

@SuppressLint("WrongCall")
public final class CubeRotator {
    /**
     * Axis ids are signed. Per axisName, 1 is Y, 2 is X and 3 is Z, and a negative id means the
     * opposite direction. The constructor starts with front AXIS_FRONT, up 2 and right AXIS_POS_Z,
     * which is the all-zero case of snapToOrientation.
     */
    private static final int AXIS_FRONT = 1;
    private static final int AXIS_NEG_Z = -3;
    private static final int AXIS_POS_X = 2;
    private static final int AXIS_POS_Z = 3;
    /**
     * Per-frame rise of fadeScale once the intro slide is over. The last sliding frame leaves
     * fadeScale at 0.76, so it takes about 12 more frames to reach the cap of 1.
     */
    private static final float SCENE_FADE_STEP = 0.02f;
    /**
     * Distance from the cube's centre to each face. drawFace adds it to face.getAngle(), plus 0.01
     * while settling, before shifting the face out.
     */
    private static final float CUBE_HALF_SIZE = 0.905f;
    /**
     * Degrees of turn per pixel of drag, used directly by both drag methods for all three angles.
     * A 32 px move turns the cube 9 degrees.
     */
    private static final float DRAG_SENSITIVITY = 0.28125f;
    /**
     * Starting value of settleMaxOffset, so each intro slide begins 20 units away and eases to 0
     * over 20 frames.
     */
    private static final float JELLO_MAX_OFFSET = 20.0f;
    /**
     * Base depth of the background sprite. drawFrame subtracts settleOffset from it, so the sprite
     * sits at -30 when a slide starts and at -10 when it ends.
     */
    private static final float JELLO_START_DIST = -10.0f;
    
    /**
     * Gates drawFrame, onResume and onReset; while it is false those calls do no GL work.
     */
    boolean initialized;
    /**
     * The five face objects. The three side faces are drawn at positions faceIdB, faceIdA and
     * faceIdC, positiveFace at position 5 and negativeFace at position 6. selectFace names one of
     * them as the face that takes touch.
     */
    InteractiveObject primaryFace;
    InteractiveObject secondaryFace;
    InteractiveObject tertiaryFace;
    InteractiveObject positiveFace;
    InteractiveObject negativeFace;
    /**
     * Angles captured at each down. On release, each axis animates back to these or away from them
     * by 90 or 180 degrees.
     */
    private float savedXAngle;
    private float savedYAngle;
    private float savedZAngle;
    /**
     * Current cube rotation in degrees. drawFrame applies it as an X rotation, then Y, then Z.
     */
    private float xAngle;
    private float xDelta;
    private float xStep;
    /**
     * Sign of the last change to xAngle: 1, -1 or 0. A 0 makes release animate back to savedXAngle
     * however far the cube moved.
     */
    private byte xMoveDir;
    private float yAngle;
    private float yDelta;
    private float yStep;
    private byte yMoveDir;
    private float zAngle;
    private float zDelta;
    private float zStep;
    private byte zMoveDir;
    /**
     * Roll in degrees about Z for positions 5 and 6, applied with opposite signs. updateFaceOffset
     * sets it from rightAxisId.
     */
    private float cubeOffset;
    boolean restartPending;
    /**
     * State of the eased Y animation. yTarget is the goal, and yFrames counts down from 6 while
     * drawFrame adds one increment per frame built from yAnimSpeed and yStep.
     */
    private boolean yAnimating;
    private float yAnimSpeed;
    private int yFrames;
    private float yTarget;
    private boolean xAnimating;
    private float xAnimSpeed;
    private int xFrames;
    private float xTarget;
    private boolean zAnimating;
    private float zAnimSpeed;
    private int zFrames;
    private float zTarget;
    /**
     * Signed axis ids derived by snapToOrientation. A rightAxisId of 1 or -1 means positiveFace or
     * negativeFace is selected; 2, -2, 3 or -3 means a side face is.
     */
    private int upAxisId;
    private int frontAxisId;
    private int rightAxisId;
    /**
     * rightAxisId as of the last face switch in updateActiveFace. The initial 0 matches no real
     * axis, so the first call always switches.
     */
    private int lastRightAxisId;
    private InteractiveObject activeFace;
    boolean needsReload;
    /**
     * Set on a down whose ray hits the cube bounds. Only the next down clears it.
     */
    private boolean touchOnCube;
    /**
     * Set false when a down arrives while an angle animation runs. The move and up handling then
     * ignore that whole gesture.
     */
    private boolean touchDragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Stays 0 until the gesture's direction is decided, then becomes 1 for horizontal or 2 for
     * vertical. It is not changed again until the next down.
     */
    private int dragAxis;
    private boolean hasDragged;
    /**
     * Signed counts of move events that turned the cube: up for positive deltas, down for
     * negative. Release divides the total travel by them to estimate fling speed.
     */
    private short dragCountY;
    private short dragCountX;
    /**
     * Set on a down on the cube. dispatchTouchToFace clears it, either at release or from
     * drawFrame once the press has lasted over 150 ms.
     */
    private boolean tapPending;
    /**
     * True once the selected face has accepted the down. The cube then stops turning for the rest
     * of that gesture.
     */
    private boolean touchConsumed;
    private long touchDownTime;
    private MotionEvent lastEvent;
    private final float xDragScale;
    private final float yDragScale;
    /**
     * Positions (1 to 4) at which secondaryFace, primaryFace and tertiaryFace are drawn, in that
     * order. updatePanelRotation rewrites all three from panelRotStep.
     */
    private byte faceIdA;
    private byte faceIdB;
    private byte faceIdC;
    /**
     * Quarter-turn count of the side panels, kept in 0..11. step % 4 gives the Y turn that
     * alignToPanel enforces, and step % 3 gives the side face that selectFace returns.
     */
    private int panelRotStep;
    /**
     * rightAxisId as last handled by updatePanelRotation. A 0 means no axis has been recorded yet.
     */
    private int panelRightAxisId;
    /**
     * x of the last up. updatePanelRotation compares it with downX to tell which way the cube was
     * turned.
     */
    private float releaseX;
    /**
     * yMoveDir as left by the last horizontal drag step or fling. updatePanelRotation reads it.
     */
    private byte lastYRotDir;
    /**
     * One-frame flag. It counts toward isAnimating, and drawFrame clears it after drawing unless
     * an animation ends in that frame.
     */
    boolean needsRedraw;
    /**
     * Frames drawn with the cube still. From 10 on, the frame rate is reset, and past 20,
     * drawFrame reuses modelMatrix. It stops rising at 21, so the byte cannot overflow.
     */
    private byte idleFrames;
    ObjModel cubeModel;
    TextureResource backgroundTexture;
    /**
     * Model matrix saved by the last idle frame that computed it, reused once idleFrames passes
     * 20.
     */
    private float[] modelMatrix;
    /**
     * Scale handed to drawSpriteScaled for the background. It rises from 0 to 0.76 during the
     * slide, then by SCENE_FADE_STEP to 1.
     */
    private float fadeScale;
    /**
     * Intro slide state. settleOffset eases from settleMaxOffset to settleTarget over settleFrames
     * frames, with the same increment formula as the angle animations but 20 frames instead of 6.
     */
    private float settleOffset;
    private float settleTarget;
    private float settleDelta;
    private float settleStep;
    private float settleSpeed;
    private int settleFrames;
    private float settleMaxOffset;
    private boolean settling;
    /**
     * Frame timing in milliseconds, updated only while timingEnabled is true.
     */
    long lastFrameTime;
    long frameCount;
    long maxFrameTime;
    long frameTimeTotal;
    long avgFrameTime;
    boolean timingEnabled;
    
    public CubeRotator() {
        this.xDragScale = DRAG_SENSITIVITY;
        this.yDragScale = DRAG_SENSITIVITY;
        this.xAngle = 0.0f;
        this.yAngle = 0.0f;
        this.zAngle = 0.0f;
        this.cubeOffset = 0.0f;
        // Up 2, front 1 and right 3 are what snapToOrientation gives for all-zero angles.
        this.upAxisId = 2;
        this.frontAxisId = AXIS_FRONT;
        this.rightAxisId = AXIS_POS_Z;
        this.lastRightAxisId = 0;
        // Panel step 0 layout: primary at 1, secondary at 4 and tertiary at 2, as
        // updatePanelRotation also sets for step 0.
        this.faceIdA = 4;
        this.faceIdB = AXIS_FRONT;
        this.faceIdC = AXIS_POS_X;
        this.modelMatrix = new float[16];
        this.settleMaxOffset = JELLO_MAX_OFFSET;
        // Touch stays ignored while this is true. settleFrames starts at 0, so no slide advances
        // and touch stays blocked until resetSettle starts one and it finishes.
        this.settling = true;
        this.fadeScale = 1.0f;
        this.timingEnabled = false;
    }
    
    private static float safeDivide(final float numerator, final int divisor) {
        // Returns 0 for a zero divisor instead of an infinite or NaN float. For example, 100 over
        // 4 gives 25.
        return (divisor == 0) ? 0.0f : (numerator / divisor);
    }
    
    private void animateXTo(final float target) {
        this.xAnimating = true;
        this.xDelta = (this.xTarget = target) - this.xAngle;
        // The six per-frame increments are 5.5, 4.5, 3.5, 2.5, 1.5 and 0.5 times xStep. They add
        // to 18 xStep, which equals xDelta, so the angle lands on the target in shrinking steps.
        // For xDelta 90, xStep is 5 and the steps are 27.5, 22.5, 17.5, 12.5, 7.5 and 2.5.
        this.xAnimSpeed = ((this.xStep = this.xDelta * 2.0f / 36.0f) * 6.0f);
        this.xFrames = 6;
    }
    
    private void animateZTo(final float target) {
        this.zAnimating = true;
        this.zDelta = (this.zTarget = target) - this.zAngle;
        // Same six-frame easing as animateXTo, here for zAngle.
        this.zAnimSpeed = ((this.zStep = this.zDelta * 2.0f / 36.0f) * 6.0f);
        this.zFrames = 6;
    }
    
    /**
     * Sends a down (action 0) to the selected face, once per gesture. touchOnCube stays set, so
     * the face gets the moves and the up that follow.
     */
    private void dispatchTouchToFace() {
        // tapPending is cleared even when no face takes the down, so neither drawFrame nor the up
        // handler tries again.
        this.tapPending = false;
        final InteractiveObject selected = this.selectFace();
        // If the face refuses the down, touchConsumed stays false. The gesture can then still turn
        // the cube, and no up is sent to any face.
        if (selected != null && selected.onTouch(0, this.lastEvent)) {
            this.touchConsumed = true;
        }
    }
    
    private void dragHorizontal(float delta) {
        int absRight;
        // absRight holds |frontAxisId|. With rightAxisId 1 or -1, it decides which angle a
        // horizontal drag moves.
        if (this.frontAxisId > 0) {
            absRight = this.frontAxisId;
        }
        else {
            absRight = -this.frontAxisId;
        }
        // With rightAxisId 1 or -1, a horizontal drag only wobbles the cube. zAngle is held within
        // ±10, and yAngle within 10 degrees of ±90 with yMoveDir forced to 0. Release therefore
        // always animates back to the saved angles.
        if (this.rightAxisId == 1) {
            if (this.frontAxisId < 0) {
                // A negative front axis mirrors the drag.
                delta = -delta;
            }
            if (absRight == 3) {
                this.zAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordZDir(delta);
                if (this.zAngle > 10.0f) {
                    this.zAngle = 10.0f;
                }
                else if (this.zAngle < -10.0f) {
                    this.zAngle = -10.0f;
                }
            }
            else if (this.frontAxisId == -2) {
                // The drag is applied with the opposite sign and clamped to -100..-80.
                // recordYDir(0) makes the release snap back.
                this.yAngle += -delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordYDir(0.0f);
                if (this.yAngle > -80.0f) {
                    this.yAngle = -80.0f;
                }
                else if (this.yAngle < -100.0f) {
                    this.yAngle = -100.0f;
                }
            }
            else if (this.frontAxisId == 2) {
                // Clamped to 80..100.
                this.yAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordYDir(0.0f);
                if (this.yAngle > 100.0f) {
                    this.yAngle = 100.0f;
                }
                else if (this.yAngle < 80.0f) {
                    this.yAngle = 80.0f;
                }
            }
        }
        else if (this.rightAxisId == -1) {
            // Mirrors the rightAxisId 1 case, with the ranges for front 2 and front -2 swapped.
            if (this.frontAxisId < 0) {
                delta = -delta;
            }
            if (absRight == 3) {
                this.zAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordZDir(delta);
                if (this.zAngle > 10.0f) {
                    this.zAngle = 10.0f;
                }
                else if (this.zAngle < -10.0f) {
                    this.zAngle = -10.0f;
                }
            }
            else if (this.frontAxisId == 2) {
                this.yAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordYDir(0.0f);
                if (this.yAngle > -80.0f) {
                    this.yAngle = -80.0f;
                }
                else if (this.yAngle < -100.0f) {
                    this.yAngle = -100.0f;
                }
            }
            else if (this.frontAxisId == -2) {
                this.yAngle += -delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordYDir(0.0f);
                if (this.yAngle > 100.0f) {
                    this.yAngle = 100.0f;
                }
                else if (this.yAngle < 80.0f) {
                    this.yAngle = 80.0f;
                }
            }
        }
        else {
            // With a side face selected, yAngle changes with no clamp, so one drag can pass 90 or
            // 180 degrees. A 400 px drag adds 112.5 degrees.
            final int absRightAxis = Math.abs(this.rightAxisId);
            if (absRightAxis == 3 || absRightAxis == 2) {
                this.yAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordYDir(delta);
            }
        }
    }
    
    private void dragVertical(float delta) {
        int absUp;
        // absUp is |upAxisId|, which decides the angle a vertical drag moves.
        if (this.upAxisId > 0) {
            absUp = this.upAxisId;
        }
        else {
            absUp = -this.upAxisId;
        }
        if (Math.abs(this.rightAxisId) != 3 && Math.abs(this.rightAxisId) != 2) {
            // With rightAxisId 1, a negative delta always applies. A positive one applies only
            // while xAngle (absUp 2) or zAngle (absUp 3) is below 100, and never when absUp is 1.
            // The rightAxisId -1 branch mirrors this with the limit at -100. All three angles are
            // clamped to ±100.
            if (this.rightAxisId == 1 && (delta < 0.0f || (delta > 0.0f && ((absUp == 2 && this.xAngle < 100.0f) || (absUp == 3 && this.zAngle < 100.0f))))) {
                // For upAxisId -2 with frontAxisId 3 or 1, a later flip cancels this one, so delta
                // keeps its sign.
                if (this.upAxisId < 0) {
                    delta = -delta;
                }
                if (this.upAxisId == -2 && this.frontAxisId == 3) {
                    delta = -delta;
                }
                if (absUp == 2) {
                    if (this.upAxisId == -2 && this.frontAxisId == AXIS_FRONT) {
                        delta = -delta;
                    }
                    this.xAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                    this.recordXDir(delta);
                    if (this.xAngle > 100.0f) {
                        this.xAngle = 100.0f;
                    }
                    else if (this.xAngle < -100.0f) {
                        this.xAngle = -100.0f;
                    }
                }
                else if (absUp == AXIS_FRONT) {
                    this.yAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                    this.recordYDir(delta);
                    if (this.yAngle > 100.0f) {
                        this.yAngle = 100.0f;
                    }
                    else if (this.yAngle < -100.0f) {
                        this.yAngle = -100.0f;
                    }
                }
                else if (absUp == 3) {
                    this.zAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                    this.recordZDir(delta);
                    if (this.zAngle > 100.0f) {
                        this.zAngle = 100.0f;
                    }
                    else if (this.zAngle < -100.0f) {
                        this.zAngle = -100.0f;
                    }
                }
            }
            else if (this.rightAxisId == -1 && (delta > 0.0f || (delta < 0.0f && ((absUp == 2 && this.xAngle > -100.0f) || (absUp == 3 && this.zAngle > -100.0f))))) {
                // For upAxisId -2 with frontAxisId 1 or -3, the flip below cancels this one.
                if (this.upAxisId < 0) {
                    delta = -delta;
                }
                if (absUp == 2) {
                    if (this.upAxisId == -2 && (this.frontAxisId == AXIS_FRONT || this.frontAxisId == AXIS_NEG_Z)) {
                        delta = -delta;
                    }
                    this.xAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                    this.recordXDir(delta);
                    if (this.xAngle > 100.0f) {
                        this.xAngle = 100.0f;
                    }
                    else if (this.xAngle < -100.0f) {
                        this.xAngle = -100.0f;
                    }
                }
                else if (absUp == AXIS_FRONT) {
                    this.yAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                    this.recordYDir(delta);
                    if (this.yAngle > 100.0f) {
                        this.yAngle = 100.0f;
                    }
                    else if (this.yAngle < -100.0f) {
                        this.yAngle = -100.0f;
                    }
                }
                else if (absUp == 3) {
                    if (absUp < 0) {
                        delta = -delta;
                    }
                    this.zAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                    this.recordZDir(delta);
                    if (this.zAngle > 100.0f) {
                        this.zAngle = 100.0f;
                    }
                    else if (this.zAngle < -100.0f) {
                        this.zAngle = -100.0f;
                    }
                }
            }
        }
        else {
            // With a side face selected, xAngle and zAngle are clamped to ±90 while yAngle is not.
            // For upAxisId -2 with frontAxisId 1, the two sign flips cancel.
            if (this.upAxisId < 0) {
                delta = -delta;
            }
            if (absUp == 2) {
                if (this.upAxisId == -2 && this.frontAxisId == AXIS_FRONT) {
                    delta = -delta;
                }
                // A 200 px drag with upAxisId 2 adds 56.25 degrees.
                this.xAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordXDir(delta);
                if (this.xAngle > 90.0f) {
                    this.xAngle = 90.0f;
                }
                else if (this.xAngle < -90.0f) {
                    this.xAngle = -90.0f;
                }
            }
            else if (absUp == -2) {
                if (this.upAxisId == -2 && this.frontAxisId == AXIS_FRONT) {
                    delta = -delta;
                }
                this.xAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordXDir(delta);
                if (this.xAngle > 90.0f) {
                    this.xAngle = 90.0f;
                }
                else if (this.xAngle < -90.0f) {
                    this.xAngle = -90.0f;
                }
            }
            else if (absUp == AXIS_FRONT) {
                this.yAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordYDir(delta);
            }
            else if (absUp == 3) {
                this.zAngle += delta * CubeRotator.DRAG_SENSITIVITY;
                this.recordZDir(delta);
                if (this.zAngle > 90.0f) {
                    this.zAngle = 90.0f;
                }
                else if (this.zAngle < -90.0f) {
                    this.zAngle = -90.0f;
                }
            }
        }
    }
    
    private void drawFace(final int faceId, final InteractiveObject face) {
        float extra = 0.0f;
        // Each face gets its own matrix scope. popMatrix sits outside the try, so a face that
        // throws still leaves the stack balanced.
        MatrixState.pushMatrix();
        try {
            final boolean active = this.isAnimating();
            // While the intro slides, faces sit 0.01 further out.
            if (this.settling) {
                extra = 0.01f;
            }
            // Positions 1, 2, 3 and 4 are turned about Y by 0, 90, 180 and -90 degrees, and
            // positions 5 and 6 by -90 and 90 about X. Each face is then translated by
            // CUBE_HALF_SIZE plus getAngle() plus extra.
            switch (faceId) {
                case 5: {
                    MatrixState.rotate(-90.0f, 1.0f, 0.0f, 0.0f);
                    final float dist = extra + face.getAngle();
                    // alignToLight runs here only while isAnimating is true. The idle path in
                    // drawFrame makes its own call.
                    if (active) {
                        face.alignToLight();
                    }
                    MatrixState.translate(0.0f, dist + CubeRotator.CUBE_HALF_SIZE);
                    // Positions 5 and 6 also roll by cubeOffset, in opposite directions.
                    MatrixState.rotate(this.cubeOffset, 0.0f, 0.0f, 1.0f);
                    break;
                }
                case 6: {
                    MatrixState.rotate(90.0f, 1.0f, 0.0f, 0.0f);
                    final float dist = extra + face.getAngle();
                    if (active) {
                        face.alignToLight();
                    }
                    MatrixState.translate(0.0f, dist + CubeRotator.CUBE_HALF_SIZE);
                    MatrixState.rotate(-this.cubeOffset, 0.0f, 0.0f, 1.0f);
                    break;
                }
                case 1: {
                    final float dist = extra + face.getAngle();
                    if (active) {
                        face.alignToLight();
                    }
                    MatrixState.translate(0.0f, dist + CubeRotator.CUBE_HALF_SIZE);
                    break;
                }
                case 3: {
                    MatrixState.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                    final float dist = extra + face.getAngle();
                    if (active) {
                        face.alignToLight();
                    }
                    MatrixState.translate(0.0f, dist + CubeRotator.CUBE_HALF_SIZE);
                    break;
                }
                case 2: {
                    MatrixState.rotate(90.0f, 0.0f, 1.0f, 0.0f);
                    final float dist = extra + face.getAngle();
                    if (active) {
                        face.alignToLight();
                    }
                    MatrixState.translate(0.0f, dist + CubeRotator.CUBE_HALF_SIZE);
                    break;
                }
                case 4: {
                    MatrixState.rotate(-90.0f, 0.0f, 1.0f, 0.0f);
                    final float dist = extra + face.getAngle();
                    if (active) {
                        face.alignToLight();
                    }
                    MatrixState.translate(0.0f, dist + CubeRotator.CUBE_HALF_SIZE);
                    break;
                }
            }
            face.update();
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        MatrixState.popMatrix();
    }
    
    private void drawAllFaces() {
        // The cube body is drawn first, then every face at its current position. primaryFace uses
        // faceIdB and secondaryFace uses faceIdA.
        this.cubeModel.draw();
        this.drawFace(this.faceIdB, this.primaryFace);
        this.drawFace(this.faceIdA, this.secondaryFace);
        this.drawFace(this.faceIdC, this.tertiaryFace);
        this.drawFace(5, this.positiveFace);
        this.drawFace(6, this.negativeFace);
    }
    
    private static String axisName(final int id) {
        String s;
        // Labels a signed axis id for the diagnostic text in updatePanelRotation. Any other value,
        // 0 included, gives U.
        if (id == 2) {
            s = "+X";
        }
        else if (id == AXIS_FRONT) {
            s = "+Y";
        }
        else if (id == 3) {
            s = "+Z";
        }
        else if (id == -2) {
            s = "-X";
        }
        else if (id == -1) {
            s = "-Y";
        }
        else if (id == -3) {
            s = "-Z";
        }
        else {
            s = "U";
        }
        return s;
    }
    
    private void alignToPanel() {
        // Each panel step expects a Y turn of step % 4 quarter turns: 0, 90, 180 or -90 degrees.
        // snapToOrientation maps these to upAxisId 2, 3, -2 and -3. If upAxisId disagrees, the
        // angles are reset to that turn with x and z at 0, and the axes are derived again. For
        // step 5, n is 1, so any up axis other than 3 forces yAngle to 90.
        final int n = this.panelRotStep % 4;
        if (n == 0) {
            if (this.upAxisId != 2) {
                this.setXYAngles(0.0f, 0.0f);
                this.snapToOrientation(5);
            }
        }
        else if (n == 1) {
            if (this.upAxisId != 3) {
                this.setXYAngles(0.0f, 90.0f);
                this.snapToOrientation(5);
            }
        }
        else if (n == 2) {
            if (this.upAxisId != -2) {
                this.setXYAngles(0.0f, 180.0f);
                this.snapToOrientation(5);
            }
        }
        else if (n == 3 && this.upAxisId != -3) {
            this.setXYAngles(0.0f, -90.0f);
            this.snapToOrientation(5);
        }
    }
    
    private void animateYTo(final float target) {
        this.yAnimating = true;
        this.yDelta = (this.yTarget = target) - this.yAngle;
        this.yAnimSpeed = ((this.yStep = this.yDelta * 2.0f / 36.0f) * 6.0f);
        this.yFrames = 6;
    }
    
    private static void initBuffers() {
        // Builds both shader programs again from the sources in AppState. refreshState must run
        // afterwards to hand the new program ids to the cube model and the sprite renderer.
        AppState.lightProgram = ShaderUtils.createProgram(AppState.lightVertexShader, AppState.lightFragmentShader);
        AppState.textureProgram = ShaderUtils.createProgram(AppState.textureVertexShader, AppState.textureFragmentShader);
    }
    
    private boolean isAnimating() {
        // Always false during the intro slide, even if an angle animation runs. Otherwise it is
        // true while any angle animates, a drag has moved the cube, or needsRedraw is set.
        return !this.settling && (this.yAnimating || this.xAnimating || this.zAnimating || this.hasDragged || this.needsRedraw);
    }
    
    private void recordXDir(final float delta) {
        // Keeps only the sign: 0.3 gives 1, -7 gives -1 and 0 gives 0.
        if (delta > 0.0f) {
            this.xMoveDir = 1;
        }
        else if (delta < 0.0f) {
            this.xMoveDir = -1;
        }
        else {
            this.xMoveDir = 0;
        }
    }
    
    private void recordYDir(final float delta) {
        if (delta > 0.0f) {
            this.yMoveDir = 1;
        }
        else if (delta < 0.0f) {
            this.yMoveDir = -1;
        }
        else {
            this.yMoveDir = 0;
        }
    }
    
    private void recordZDir(final float delta) {
        if (delta > 0.0f) {
            this.zMoveDir = 1;
        }
        else if (delta < 0.0f) {
            this.zMoveDir = -1;
        }
        else {
            this.zMoveDir = 0;
        }
    }
    
    static void initFaces(final CubeRotator rotator) {
        // Derives the axis ids from the current angles with a 5 degree tolerance.
        rotator.snapToOrientation(5);
    }
    
    private void refreshState() {
        // Must follow initBuffers, because the program ids handed out here come from it. All five
        // face fields must be non-null.
        this.cubeModel.setProgram(AppState.lightProgram);
        this.primaryFace.draw();
        this.secondaryFace.draw();
        this.tertiaryFace.draw();
        this.positiveFace.draw();
        this.negativeFace.draw();
        SpriteRenderer.bindProgram(AppState.textureProgram);
    }
    
    /**
     * Returns to panel step 0 with face ids 1, 2 and 4 and zero angles. Orientation is derived
     * before updatePanelRotation, and panelRightAxisId at 0 makes that call only record the axis.
     */
    private void resetCube() {
        this.needsRedraw = true;
        this.idleFrames = 0;
        this.panelRotStep = 0;
        this.panelRightAxisId = 0;
        this.faceIdB = 1;
        this.faceIdC = 2;
        this.faceIdA = 4;
        // Zero angles make snapToOrientation give up 2, front 1 and right 3.
        this.setXYAngles(0.0f, 0.0f);
        this.snapToOrientation(5);
        this.updatePanelRotation();
        // If lastRightAxisId already equals the new right axis, the active face is left as it is.
        this.updateActiveFace();
        this.updateFaceOffset();
    }
    
    private void resetSettle() {
        this.fadeScale = 1.0f;
        this.settleTarget = 0.0f;
        this.settleOffset = this.settleMaxOffset;
        this.settling = true;
        this.settleDelta = this.settleTarget - this.settleOffset;
        // With offset 20 and target 0, settleDelta is -20, settleStep is -0.1 and settleSpeed is
        // -2. drawFrame's 20 increments then run -1.95, -1.85 and so on down to -0.05, adding up
        // to exactly -20.
        this.settleSpeed = ((this.settleStep = this.settleDelta * 2.0f / 400.0f) * 20.0f);
        this.settleFrames = 20;
    }
    
    private void resetState() {
        this.primaryFace.init();
        this.secondaryFace.init();
        this.tertiaryFace.init();
        this.positiveFace.init();
        this.negativeFace.init();
        this.idleFrames = 0;
        // Drops the high frame rate that a down requested.
        AppState.resetFrameRate();
    }
    
    private InteractiveObject selectFace() {
        InteractiveObject result = null;
        // rightAxisId 1 or -1 picks positiveFace or negativeFace. Any other value picks a side
        // face by panelRotStep % 3, matching the face updatePanelRotation draws at the front
        // position. The result is null only when the chosen field is null, as after release.
        switch (this.rightAxisId) {
            case 1: {
                result = this.positiveFace;
                break;
            }
            case -1: {
                result = this.negativeFace;
                break;
            }
            default: {
                final int m = this.panelRotStep % 3;
                if (m == 0) {
                    result = this.primaryFace;
                    break;
                }
                if (m == 1) {
                    result = this.secondaryFace;
                    break;
                }
                result = this.tertiaryFace;
                break;
            }
        }
        return result;
    }
    
    static boolean startAnimation(final CubeRotator rotator) {
        // Sets needsReload and returns true. On its next call, drawFrame rebuilds the programs and
        // restarts the intro slide.
        return rotator.needsReload = true;
    }
    
    static boolean startRendering(final CubeRotator rotator) {
        // Sets needsRedraw and returns true, so the next frame counts as animating.
        return rotator.needsRedraw = true;
    }
    
    private void setXYAngles(final float newX, final float newY) {
        this.xAngle = newX;
        this.yAngle = newY;
        // zAngle is always cleared, so callers get a plain X-then-Y rotation.
        this.zAngle = 0.0f;
    }
    
    // Derives the up/front/right axis mapping from the current rotation angles.
    private void snapToOrientation(int threshold) {
        // Each angle is pushed 0.002 away from zero before truncation, so 89.999 gives 90 rather
        // than 89, then wrapped into 0..359; for example, -90 gives 270. cx comes from yAngle, cz
        // from xAngle and ty from zAngle.
        int cx = (int)(this.yAngle + ((this.yAngle > 0.0f) ? 0.002f : -0.002f)) % 360;
        if (cx < 0) {
            cx += 360;
        }
        int cz = (int)(this.xAngle + ((this.xAngle > 0.0f) ? 0.002f : -0.002f)) % 360;
        if (cz < 0) {
            cz += 360;
        }
        int cy = (int)(this.zAngle + ((this.zAngle > 0.0f) ? 0.002f : -0.002f)) % 360;
        if (cy < 0) {
            cy += 360;
        }
        int ty = cy + 0;
        // The 64 cases test ty, cx and cz against 0, 90, 180 and 270, each within the threshold
        // exclusive. For x 0, y 90 and z 0, cx is 90 and cz and ty are 0, which gives up 3, front
        // 1, right -2. A value such as 358 matches no case, and when nothing matches the ids keep
        // their previous values.
        if (Math.abs(ty) < threshold) {
            if (Math.abs(cx + 0) < threshold && Math.abs(cz + 0) < threshold) {
                this.frontAxisId = 1;
                this.upAxisId = 2;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 90) < threshold) {
                this.frontAxisId = -3;
                this.upAxisId = 2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 180) < threshold) {
                this.frontAxisId = -1;
                this.upAxisId = 2;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 270) < threshold) {
                this.frontAxisId = 3;
                this.upAxisId = 2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = 1;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = 3;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = -1;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = -3;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 2;
                this.rightAxisId = -1;
            }
        }
        else if (Math.abs(ty - 90) < threshold) {
            if (Math.abs(cx + 0) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = 2;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = -3;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = -2;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = 3;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = 2;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = 3;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = -2;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = -3;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -1;
                this.rightAxisId = -2;
            }
        }
        else if (Math.abs(ty - 180) < threshold) {
            if (Math.abs(cx + 0) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = -1;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = -3;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = 1;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -2;
                this.frontAxisId = 3;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 2;
                this.frontAxisId = -1;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 2;
                this.frontAxisId = 3;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 2;
                this.frontAxisId = 1;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 2;
                this.frontAxisId = -3;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -2;
                this.rightAxisId = 1;
            }
        }
        else if (Math.abs(ty - 270) < threshold) {
            if (Math.abs(cx + 0) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = -2;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = -3;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = 2;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx + 0) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 1;
                this.frontAxisId = 3;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = 2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 90) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = 3;
                this.frontAxisId = -1;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = -2;
                this.rightAxisId = -3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = 3;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = 2;
                this.rightAxisId = 3;
            }
            else if (Math.abs(cx - 180) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -1;
                this.frontAxisId = -3;
                this.rightAxisId = 2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz + 0) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -2;
                this.rightAxisId = 1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 90) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = -1;
                this.rightAxisId = -2;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 180) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 2;
                this.rightAxisId = -1;
            }
            else if (Math.abs(cx - 270) < threshold && Math.abs(cz - 270) < threshold) {
                this.upAxisId = -3;
                this.frontAxisId = 1;
                this.rightAxisId = 2;
            }
        }
    }
    
    private void snapXAngle() {
        // Math.round then %, which keeps the sign, so -450.4 becomes -90.
        this.xAngle = Math.round(this.xAngle) % 360;
        // A value within 3 degrees of a multiple of 90 from -270 to 360 snaps to it. For example,
        // 93 becomes 90, 268 becomes 270 and then -90 below, and 47 stays 47.
        if (Math.abs(this.xAngle - 0.0f) <= 3.0f || Math.abs(this.xAngle - 360.0f) <= 3.0f) {
            this.xAngle = 0.0f;
        }
        else if (Math.abs(this.xAngle - 90.0f) <= 3.0f) {
            this.xAngle = 90.0f;
        }
        else if (Math.abs(this.xAngle + 90.0f) <= 3.0f) {
            this.xAngle = -90.0f;
        }
        else if (Math.abs(this.xAngle - 180.0f) <= 3.0f) {
            this.xAngle = 180.0f;
        }
        else if (Math.abs(this.xAngle + 180.0f) <= 3.0f) {
            this.xAngle = -180.0f;
        }
        else if (Math.abs(this.xAngle - 270.0f) <= 3.0f) {
            this.xAngle = 270.0f;
        }
        else if (Math.abs(this.xAngle + 270.0f) <= 3.0f) {
            this.xAngle = -270.0f;
        }
        // ±270 is rewritten as the equivalent ∓90. The result is then 0, ±90, ±180 or an unsnapped
        // whole number.
        if ((int)this.xAngle == 270) {
            this.xAngle = -90.0f;
        }
        else if ((int)this.xAngle == -270) {
            this.xAngle = 90.0f;
        }
    }
    
    private void snapYAngle() {
        // Same rules as snapXAngle, applied to yAngle.
        this.yAngle = Math.round(this.yAngle) % 360;
        if (Math.abs(this.yAngle - 0.0f) <= 3.0f || Math.abs(this.yAngle - 360.0f) <= 3.0f) {
            this.yAngle = 0.0f;
        }
        else if (Math.abs(this.yAngle - 90.0f) <= 3.0f) {
            this.yAngle = 90.0f;
        }
        else if (Math.abs(this.yAngle + 90.0f) <= 3.0f) {
            this.yAngle = -90.0f;
        }
        else if (Math.abs(this.yAngle - 180.0f) <= 3.0f) {
            this.yAngle = 180.0f;
        }
        else if (Math.abs(this.yAngle + 180.0f) <= 3.0f) {
            this.yAngle = -180.0f;
        }
        else if (Math.abs(this.yAngle - 270.0f) <= 3.0f) {
            this.yAngle = 270.0f;
        }
        else if (Math.abs(this.yAngle + 270.0f) <= 3.0f) {
            this.yAngle = -270.0f;
        }
        if ((int)this.yAngle == 270) {
            this.yAngle = -90.0f;
        }
        else if ((int)this.yAngle == -270) {
            this.yAngle = 90.0f;
        }
    }
    
    private void snapZAngle() {
        // Same rules as snapXAngle, applied to zAngle.
        this.zAngle = Math.round(this.zAngle) % 360;
        if (Math.abs(this.zAngle - 0.0f) <= 3.0f || Math.abs(this.zAngle - 360.0f) <= 3.0f) {
            this.zAngle = 0.0f;
        }
        else if (Math.abs(this.zAngle - 90.0f) <= 3.0f) {
            this.zAngle = 90.0f;
        }
        else if (Math.abs(this.zAngle + 90.0f) <= 3.0f) {
            this.zAngle = -90.0f;
        }
        else if (Math.abs(this.zAngle - 180.0f) <= 3.0f) {
            this.zAngle = 180.0f;
        }
        else if (Math.abs(this.zAngle + 180.0f) <= 3.0f) {
            this.zAngle = -180.0f;
        }
        else if (Math.abs(this.zAngle - 270.0f) <= 3.0f) {
            this.zAngle = 270.0f;
        }
        else if (Math.abs(this.zAngle + 270.0f) <= 3.0f) {
            this.zAngle = -270.0f;
        }
        if ((int)this.zAngle == 270) {
            this.zAngle = -90.0f;
        }
        else if ((int)this.zAngle == -270) {
            this.zAngle = 90.0f;
        }
    }
    
    private void updateFaceOffset() {
        // Sets the angles and the roll for positions 5 and 6 to fixed values per right axis. Right
        // 3 gives zero angles and roll 0. Right -3 gives yAngle 180 and roll 180. Right 2 gives
        // yAngle -90 and roll 90. Right -2 gives yAngle 90 and roll -90.
        switch (this.rightAxisId) {
            case 3: {
                this.cubeOffset = 0.0f;
                this.setXYAngles(0.0f, 0.0f);
                break;
            }
            case -3: {
                this.cubeOffset = 180.0f;
                this.setXYAngles(0.0f, 180.0f);
                break;
            }
            case 2: {
                this.cubeOffset = 90.0f;
                this.setXYAngles(0.0f, -90.0f);
                break;
            }
            case -2: {
                this.cubeOffset = -90.0f;
                this.setXYAngles(0.0f, 90.0f);
                break;
            }
            // For right axis 1, only up 2 with front -3 is set (xAngle 90, roll 0). Every other
            // combination keeps the angles and cubeOffset as they are.
            case 1: {
                if (this.upAxisId == 2 && this.frontAxisId == -3) {
                    this.cubeOffset = 0.0f;
                    this.setXYAngles(90.0f, 0.0f);
                    break;
                }
                if (this.upAxisId == -2 && this.frontAxisId == 3) {}
                break;
            }
            case -1: {
                // For right axis -1, only up 2 with front 3 is set (xAngle -90, roll 0).
                if (this.upAxisId == 2 && this.frontAxisId == 3) {
                    this.cubeOffset = 0.0f;
                    this.setXYAngles(-90.0f, 0.0f);
                    break;
                }
                if (this.upAxisId == -2 && this.frontAxisId == -3) {}
                break;
            }
        }
    }
    
    void updateActiveFace() {
        // Does nothing unless rightAxisId has changed since the last switch.
        if (this.lastRightAxisId == this.rightAxisId) {
            return;
        }
        final InteractiveObject next = this.selectFace();
        if (next == null) {
            return;
        }
        // The outgoing face gets onResume and then the incoming one gets onPause, after activeFace
        // and lastRightAxisId move to it.
        if (this.activeFace != null) {
            this.activeFace.onResume();
        }
        this.activeFace = next;
        this.lastRightAxisId = this.rightAxisId;
        next.onPause();
    }
    
    // Tracks which side panels are shown after the cube turned around its vertical axis.
    final void updatePanelRotation() {
        int n = -2;
        // Only side axes (±2, ±3) count. With rightAxisId 1 or -1, nothing changes here.
        if (Math.abs(this.rightAxisId) == 3 || Math.abs(this.rightAxisId) == 2) {
            if (this.panelRightAxisId != this.rightAxisId) {
                // The direction comes from the whole gesture: a release right of the down gives
                // yMoveDir 1, and anything else gives -1.
                this.recordYDir((this.releaseX > this.downX) ? 1.0f : -1.0f);
                if (this.panelRightAxisId != 0) {
                    // The same absolute axis with the other sign is a half turn, so the step moves
                    // by 2; a different axis is a quarter turn, so it moves by 1, and left turns
                    // use the negatives. For example, from step 0 with panelRightAxisId 3, a
                    // rightward drag ending at yAngle 90 gives rightAxisId -2, so n is 1 and the
                    // step becomes 1.
                    if (Math.abs(this.panelRightAxisId) - Math.abs(this.rightAxisId) == 0) {
                        if (this.yMoveDir > 0) {
                            n = 2;
                        }
                        else if (this.yMoveDir >= 0) {
                            n = (this.lastYRotDir > 0) ? 2 : -2;
                        }
                    }
                    else if (this.yMoveDir > 0) {
                        n = 1;
                    }
                    else if (this.yMoveDir >= 0 && this.lastYRotDir > 0) {
                        n = 1;
                    }
                    else {
                        n = -1;
                    }
                }
                else {
                    n = 0;
                }
                final int panelRotStep = this.panelRotStep;
                int n2;
                // A negative move is added as 12 + n, so the modulo stays in 0..11. For example, n
                // -1 from step 0 gives step 11.
                if (n < 0) {
                    n2 = n + 12;
                }
                else {
                    n2 = n;
                }
                this.panelRotStep = panelRotStep + n2;
                this.panelRotStep %= 12;
                new StringBuilder("++++ accDynamicPanelId mCurAxisZ ").append(axisName(this.rightAxisId)).append(",mLastAsixZ ").append(axisName(this.panelRightAxisId)).append(", mPanelRotStep ").append(this.panelRotStep).append(",n2 ").append(n).append(",yAngleDir ").append(this.yMoveDir).append(",yRotDir ").append(this.lastYRotDir).append(",dx ").append(this.downX).append(",ux ").append(this.releaseX);
                LogUtil.flush();
                // Records the axis before alignToPanel, which may call snapToOrientation and
                // change rightAxisId.
                this.panelRightAxisId = this.rightAxisId;
                this.alignToPanel();
                // Each step draws the face that selectFace picks (step % 3) at the position that
                // alignToPanel turns to the front (step % 4). At step 1, yAngle is 90, which
                // cancels the -90 Y turn of position 4, and secondaryFace is drawn at faceIdA = 4,
                // just as primaryFace sits at position 1 when yAngle is 0.
                if (this.panelRotStep == 0) {
                    this.faceIdA = 4;
                    this.faceIdB = 1;
                    this.faceIdC = 2;
                }
                else if (this.panelRotStep == 1) {
                    this.faceIdB = 1;
                    this.faceIdC = 3;
                    this.faceIdA = 4;
                }
                else if (this.panelRotStep == 2) {
                    this.faceIdB = 2;
                    this.faceIdC = 3;
                    this.faceIdA = 4;
                }
                else if (this.panelRotStep == 3) {
                    this.faceIdB = 2;
                    this.faceIdC = 3;
                    this.faceIdA = 1;
                }
                else if (this.panelRotStep == 4) {
                    this.faceIdB = 2;
                    this.faceIdC = 4;
                    this.faceIdA = 1;
                }
                else if (this.panelRotStep == 5) {
                    this.faceIdB = 3;
                    this.faceIdC = 4;
                    this.faceIdA = 1;
                }
                else if (this.panelRotStep == 6) {
                    this.faceIdB = 3;
                    this.faceIdC = 4;
                    this.faceIdA = 2;
                }
                else if (this.panelRotStep == 7) {
                    this.faceIdB = 3;
                    this.faceIdC = 1;
                    this.faceIdA = 2;
                }
                else if (this.panelRotStep == 8) {
                    this.faceIdB = 4;
                    this.faceIdC = 1;
                    this.faceIdA = 2;
                }
                else if (this.panelRotStep == 9) {
                    this.faceIdB = 4;
                    this.faceIdC = 1;
                    this.faceIdA = 3;
                }
                else if (this.panelRotStep == 10) {
                    this.faceIdB = 4;
                    this.faceIdC = 2;
                    this.faceIdA = 3;
                }
                else if (this.panelRotStep == 11) {
                    this.faceIdB = 1;
                    this.faceIdC = 2;
                    this.faceIdA = 3;
                }
                // Every side face other than the newly selected one is sent back to rest.
                final InteractiveObject face = this.selectFace();
                if (face != this.primaryFace) {
                    this.primaryFace.returnToRest();
                }
                if (face != this.secondaryFace) {
                    this.secondaryFace.returnToRest();
                }
                if (face != this.tertiaryFace) {
                    this.tertiaryFace.returnToRest();
                }
            }
            else {
                // Same axis as before, so only the check that the angles match the current step
                // runs.
                this.alignToPanel();
            }
        }
    }
    
    public final void start() {
        // The texture cache is emptied before the init task starts on its own thread.
        TextureCache.evictAll();
        final CubeInitTask task = new CubeInitTask(this);
        new Thread(task).start();
    }
    
    public final boolean handleTouch(final MotionEvent event) {
        // During the intro slide, every event is consumed and ignored, downs included, so no
        // gesture state is recorded.
        if (this.settling) {
            return true;
        }
        final float touchY = event.getY();
        final float touchX = event.getX();
        this.lastEvent = event;
        this.idleFrames = 0;
        // Actions follow MotionEvent: 0 is down, 1 is up and 2 is move. Any other action only
        // updates lastX and lastY.
        switch (event.getAction()) {
            case 1: {
                // Stored for every up, even one that did not turn the cube. updatePanelRotation
                // reads it when a Y animation ends.
                this.releaseX = touchX;
                if (this.touchDragging && this.touchOnCube) {
                    // Angles before any fling. If a fling ends in a return or a quarter turn, the
                    // angle is set back to these before animating.
                    final float pendingXAngle = this.xAngle;
                    final float pendingYAngle = this.yAngle;
                    final float pendingZAngle = this.zAngle;
                    boolean hasVelocity = false;
                    if (this.hasDragged) {
                        // A short fling keeps the cube turning after release.
                        if (this.dragCountX != 0 && Math.abs(this.dragCountX) <= 6) {
                            int velocityX = Math.round(safeDivide(touchX - this.downX, Math.abs(this.dragCountX)));
                            // For example, 120 px over 4 moves is 30 per move. That is scaled by
                            // 1.5 to 45, clamped to 40, and dragHorizontal(120) then adds 33.75
                            // degrees. By contrast, 60 px over 5 moves is 12 per move, which gives
                            // no fling.
                            if (Math.abs(velocityX) < 25 && (Math.abs(this.dragCountX) > 4 || Math.abs(velocityX) < 15)) {
                                hasVelocity = false;
                            }
                            else {
                                velocityX = ((Math.abs(velocityX) < 25) ? Math.round(velocityX * 3.0f) : Math.round(velocityX * 1.5f));
                                if (Math.abs(velocityX) > 40) {
                                    velocityX = ((velocityX > 0) ? 40 : -40);
                                }
                                this.dragHorizontal(velocityX * 3);
                                this.lastYRotDir = this.yMoveDir;
                                hasVelocity = true;
                            }
                        }
                        else if (this.dragCountY != 0 && Math.abs(this.dragCountY) <= 7) {
                            int velocityY = Math.round(safeDivide(touchY - this.downY, Math.abs(this.dragCountY)));
                            if (Math.abs(velocityY) < 25 && (Math.abs(this.dragCountY) > 5 || Math.abs(velocityY) < 20)) {
                                hasVelocity = false;
                            }
                            else {
                                velocityY = ((Math.abs(velocityY) < 25) ? Math.round(velocityY * 2.0f) : Math.round(velocityY * 1.3f));
                                if (Math.abs(velocityY) > 60) {
                                    velocityY = ((velocityY > 0) ? 60 : -60);
                                }
                                this.dragVertical(velocityY * 3.0f);
                                hasVelocity = true;
                            }
                        }
                    }
                    // Each axis is decided separately. Under 40 degrees, or with no recorded
                    // direction, it returns to the saved angle; from 40 to 129 it makes a quarter
                    // turn in the direction moved; at 130 or more, a half turn. For example, a 30
                    // degree drag plus a 33.75 degree fling rounds to 64, so yAngle goes back to
                    // 30 and animates to saved + 90.
                    final int deltaY = Math.abs(Math.round(this.yAngle - this.savedYAngle));
                    if (deltaY > 0) {
                        if (this.yMoveDir == 0 || deltaY < 40) {
                            if (hasVelocity) {
                                this.yAngle = pendingYAngle;
                            }
                            this.animateYTo(this.savedYAngle);
                        }
                        else if (deltaY < 130) {
                            if (hasVelocity) {
                                this.yAngle = pendingYAngle;
                            }
                            this.animateYTo(this.savedYAngle + ((this.yAngle > this.savedYAngle) ? 90 : -90));
                        }
                        else {
                            this.animateYTo(this.savedYAngle + ((this.yAngle > this.savedYAngle) ? 180 : -180));
                        }
                    }
                    final int deltaX = Math.abs(Math.round(this.xAngle - this.savedXAngle));
                    if (deltaX > 0) {
                        if (this.xMoveDir == 0 || deltaX < 40) {
                            if (hasVelocity) {
                                this.xAngle = pendingXAngle;
                            }
                            this.animateXTo(this.savedXAngle);
                        }
                        else if (deltaX < 130) {
                            if (hasVelocity) {
                                this.xAngle = pendingXAngle;
                            }
                            this.animateXTo(this.savedXAngle + ((this.xAngle > this.savedXAngle) ? 90 : -90));
                        }
                        else {
                            this.animateXTo(this.savedXAngle + ((this.xAngle > this.savedXAngle) ? 180 : -180));
                        }
                    }
                    final int deltaZ = Math.abs(Math.round(this.zAngle - this.savedZAngle));
                    if (deltaZ > 0) {
                        if (this.zMoveDir == 0 || deltaZ < 40) {
                            if (hasVelocity) {
                                this.zAngle = pendingZAngle;
                            }
                            this.animateZTo(this.savedZAngle);
                        }
                        else if (deltaZ < 130) {
                            if (hasVelocity) {
                                this.zAngle = pendingZAngle;
                            }
                            this.animateZTo(this.savedZAngle + ((this.zAngle > this.savedZAngle) ? 90 : -90));
                        }
                        else {
                            this.animateZTo(this.savedZAngle + ((this.zAngle > this.savedZAngle) ? 180 : -180));
                        }
                    }
                    // No animation started means every angle change rounded to 0, so snapping and
                    // axis derivation happen now. Otherwise drawFrame does this as each animation
                    // ends.
                    if (!this.zAnimating && !this.yAnimating && !this.xAnimating) {
                        this.snapXAngle();
                        this.snapYAngle();
                        this.snapZAngle();
                        // Uses a tolerance of 4 here, against 5 when an animation ends.
                        this.snapToOrientation(4);
                        this.updateActiveFace();
                        this.updateFaceOffset();
                    }
                    // A tap released before the 150 ms mark in drawFrame still sends its down
                    // first, then the up below.
                    if (this.tapPending) {
                        this.dispatchTouchToFace();
                    }
                    if (this.touchConsumed) {
                        // The up position becomes a ray stored in the AppState move-ray fields.
                        // The face is then chosen again and sent action 1.
                        final float[] endRay = ScreenRay.computeRay(touchX, touchY, AppState.minScreenSide, AppState.maxScreenSide, AppState.frustumLeft, AppState.frustumTop, AppState.frustumNear, AppState.frustumFar);
                        AppState.moveRayNear.set(endRay[0], endRay[1], endRay[2]);
                        AppState.moveRayFar.set(endRay[3], endRay[4], endRay[5]);
                        AppState.moveRayDirection.subtract(AppState.moveRayFar, AppState.moveRayNear);
                        final InteractiveObject face = this.selectFace();
                        if (face != null) {
                            face.onTouch(1, this.lastEvent);
                        }
                    }
                }
                // One more frame is redrawn if the gesture moved or picked a direction.
                // touchOnCube and touchDragging stay as they are until the next down.
                this.needsRedraw = (this.hasDragged || this.dragAxis != 0);
                this.hasDragged = false;
                this.touchConsumed = false;
                this.tapPending = false;
                this.lastEvent = null;
                break;
            }
            case 2: {
                // Moves of a gesture that began during an animation or off the cube are ignored.
                if (!this.touchDragging || !this.touchOnCube) {
                    break;
                }
                if (!this.touchConsumed) {
                    final float deltaY2 = touchY - this.downY;
                    final float deltaX2 = touchX - this.downX;
                    if (this.dragAxis == 0) {
                        // Direction is fixed once. It is vertical when |dy| passes 15*scale,
                        // exceeds |dx|, and |dx| stays under 30*scale; horizontal is the same with
                        // the roles swapped. A diagonal that passes neither test keeps waiting for
                        // later moves.
                        if (Math.abs(deltaY2) > 15.0f * AppState.scale && Math.abs(deltaY2) > Math.abs(deltaX2) && Math.abs(deltaX2) < 30.0f * AppState.scale) {
                            this.dragAxis = 2;
                        }
                        else if (Math.abs(deltaX2) > 15.0f * AppState.scale && Math.abs(deltaX2) > Math.abs(deltaY2) && Math.abs(deltaY2) < 30.0f * AppState.scale) {
                            this.dragAxis = 1;
                        }
                        // Once a direction is chosen, the pending tap is cancelled.
                        if (this.tapPending) {
                            this.tapPending = (this.dragAxis == 0);
                        }
                    }
                    if (this.dragAxis != 0) {
                        // Deltas are per event, measured from lastX and lastY and rounded to whole
                        // pixels. Large jumps are damped to 70%: 30 px at scale 1 becomes 21.
                        float curX = touchX - this.lastX;
                        float curY = touchY - this.lastY;
                        curX = (float)Math.round(curX);
                        curY = (float)Math.round(curY);
                        if (Math.abs(curX) > 15.0f * AppState.scale) {
                            curX *= 0.7f;
                        }
                        if (Math.abs(curY) > 20.0f * AppState.scale) {
                            curY *= 0.7f;
                        }
                        if (this.dragAxis == 1) {
                            // A move that rounds to 0 neither counts nor turns the cube.
                            if ((int)curX != 0) {
                                if (curX > 0.0f) {
                                    ++this.dragCountX;
                                }
                                else {
                                    --this.dragCountX;
                                }
                                this.dragHorizontal(curX);
                                this.lastYRotDir = this.yMoveDir;
                            }
                        }
                        else if (this.dragAxis == 2 && (int)curY != 0) {
                            if (curY > 0.0f) {
                                ++this.dragCountY;
                            }
                            else {
                                --this.dragCountY;
                            }
                            this.dragVertical(curY);
                        }
                    }
                    // Set on every move once a direction is chosen, even a move that rounded to 0.
                    if (this.dragAxis != 0) {
                        this.hasDragged = true;
                        break;
                    }
                    break;
                }
                else if (this.rightAxisId == -1) {
                    this.negativeFace.onTouch(event.getAction(), event);
                    break;
                }
                break;
            }
            case 0: {
                // Raises the frame rate for the gesture. drawFrame and resetState lower it again.
                AppState.setHighFrameRate();
                this.touchOnCube = false;
                // A down during a snap animation leaves touchDragging false, so the whole gesture
                // cannot turn the cube.
                if (this.zAnimating || this.yAnimating || this.xAnimating) {
                    this.touchDragging = false;
                }
                else {
                    this.touchDragging = true;
                }
                this.dragAxis = 0;
                this.dragCountY = 0;
                this.dragCountX = 0;
                this.zMoveDir = 0;
                this.yMoveDir = 0;
                this.xMoveDir = 0;
                this.downY = touchY;
                this.downX = touchX;
                // Start angles used by the release decision.
                this.savedXAngle = this.xAngle;
                this.savedYAngle = this.yAngle;
                this.savedZAngle = this.zAngle;
                this.touchConsumed = false;
                this.hasDragged = false;
                this.tapPending = false;
                this.touchDownTime = System.currentTimeMillis();
                // Builds a ray through the touch point from the screen size and frustum values.
                // The cube counts as hit when intersectRay against its world bounds returns less
                // than 1.0.
                final float[] ray = ScreenRay.computeRay(touchX, touchY, AppState.minScreenSide, AppState.maxScreenSide, AppState.frustumLeft, AppState.frustumTop, AppState.frustumNear, AppState.frustumFar);
                AppState.downRayNear.set(ray[0], ray[1], ray[2]);
                AppState.downRayFar.set(ray[3], ray[4], ray[5]);
                AppState.downRayDirection.subtract(AppState.downRayFar, AppState.downRayNear);
                if (this.cubeModel.computeWorldBounds().intersectRay(AppState.downRayNear, AppState.downRayDirection) < 1.0f) {
                    this.touchOnCube = true;
                }
                if (this.touchOnCube) {
                    this.tapPending = true;
                    break;
                }
                break;
            }
        }
        // Stored after every event, so the next move's delta is measured from this one.
        this.lastY = touchY;
        this.lastX = touchX;
        return true;
    }
    
    public final void onResume() {
        // restartPending runs the init task again. Otherwise, an initialized rotator rebuilds its
        // GL state in place.
        if (this.restartPending) {
            final CubeInitTask task = new CubeInitTask(this);
            new Thread(task).start();
        }
        else if (this.initialized) {
            FloatService.hideFloatView();
            // Restarts the intro slide, which also blocks touch until it ends.
            this.resetSettle();
            // Programs are rebuilt before refreshState hands them out.
            initBuffers();
            this.refreshState();
            this.resetState();
            TextureCache.startLoading();
            this.idleFrames = 0;
            AppState.resetFrameRate();
            // Returns to panel step 0 with zero angles.
            this.resetCube();
            this.needsRedraw = true;
            StarField.init(AppState.minScreenSide, AppState.maxScreenSide);
        }
    }
    
    public final void onReset() {
        if (this.initialized) {
            // Reinitializes the faces and returns to step 0, without rebuilding programs or
            // restarting the slide.
            this.resetState();
            this.resetCube();
        }
    }
    
    public final void drawFrame() {
        if (this.initialized) {
            // A pending reload rebuilds and hands out the programs, starts texture loading and
            // restarts the intro slide before anything is drawn.
            if (this.needsReload) {
                this.needsReload = false;
                initBuffers();
                this.refreshState();
                TextureCache.startLoading();
                this.resetSettle();
            }
            if (this.timingEnabled) {
                this.lastFrameTime = System.currentTimeMillis();
            }
            // Both levels are popped after the cube is drawn, so the slide shift, the -0.2 offset
            // and the rotations do not carry into the next frame.
            MatrixState.pushMatrix();
            MatrixState.pushMatrix();
            SpriteRenderer.resetWave();
            SpriteRenderer.enableWave();
            SpriteRenderer.advanceWave();
            // spriteDist works out to (16 + 2 * settleOffset) / 4.9: about 11.43 at the start of a
            // slide and 3.27 at rest.
            final float spriteZ = JELLO_START_DIST - settleOffset;
            float spriteDist = (6.0f - spriteZ + settleOffset) / 4.9f;
            // A short side strictly between 480 and 720 gets a 20% larger distance.
            if (AppState.minScreenSide > 480 && AppState.minScreenSide < 720) {
                spriteDist *= 1.2f;
            }
            if (this.settling) {
                // Uses settleFrames before this frame's decrement: 0 when it is 20 and 0.76 when
                // it is 1.
                fadeScale = (20 - settleFrames) * 0.8f / 20.0f;
            }
            else if (fadeScale < 1.0f) {
                fadeScale += SCENE_FADE_STEP;
                if (fadeScale > 1.0) {
                    fadeScale = 1.0f;
                }
            }
            SpriteRenderer.drawSpriteScaled(backgroundTexture, spriteZ, AppState.minScreenSide, AppState.maxScreenSide, spriteDist, fadeScale);
            StarField.drawAll();
            SpriteRenderer.resetWave();
            if (settling) {
                // The whole cube below is shifted by the remaining slide offset.
                MatrixState.translate(0.0f, -settleOffset);
                if (settleFrames > 0) {
                    // Eased step of the intro slide.
                    final float settleIncrement = settleSpeed - ((20 - settleFrames) * 2 + 1) * settleStep / 2.0f;
                    settleDelta -= settleIncrement;
                    settleOffset = settleIncrement + settleOffset;
                    --settleFrames;
                    // The slide ends once the offset rounds to the target, and the next frame is
                    // marked for redraw.
                    if (settleFrames == 0) {
                        if (Math.round(settleTarget - settleOffset) == 0) {
                            settling = false;
                            needsRedraw = true;
                        }
                        else {
                            animateXTo(settleTarget);
                        }
                    }
                }
            }
            // A moving or touched cube rebuilds its full transform every frame. touchOnCube is
            // cleared only by the next down, so after a touch on the cube this path keeps running.
            if (settling || xAnimating || yAnimating || zAnimating || hasDragged || touchOnCube) {
                MatrixState.translate(-0.2f, 0.0f);
                MatrixState.rotate(xAngle, 1.0f, 0.0f, 0.0f);
                MatrixState.rotate(yAngle, 0.0f, 1.0f, 0.0f);
                MatrixState.rotate(zAngle, 0.0f, 0.0f, 1.0f);
                drawAllFaces();
            }
            else if (idleFrames > 20) {
                // Idle: reuse the cached model matrix and draw only the visible faces.
                final InteractiveObject face = selectFace();
                if (face != null) {
                    MatrixState.loadModelMatrix(modelMatrix);
                    cubeModel.draw();
                    // alignToLight runs here only for a selected face that is at rest with no
                    // spring active.
                    if (!isAnimating()) {
                        if (face.isAtRest() && !face.isSpringActive()) {
                            face.alignToLight();
                        }
                    }
                    // drawFaceId follows selectFace: 5 or 6 for the end faces, otherwise the
                    // position of the side face chosen by panelRotStep % 3.
                    byte drawFaceId;
                    switch (rightAxisId) {
                        case 1: {
                            drawFaceId = 5;
                            break;
                        }
                        case -1: {
                            drawFaceId = 6;
                            break;
                        }
                        default: {
                            final int m = panelRotStep % 3;
                            drawFaceId = (byte)((m == 0) ? faceIdB : ((m == 1) ? faceIdA : faceIdC));
                            break;
                        }
                    }
                    drawFace(drawFaceId, face);
                    // With a side face selected, positions 5 and 6 are drawn as well. With an end
                    // face selected, only that face is drawn.
                    if (Math.abs(rightAxisId) == 3 || Math.abs(rightAxisId) == 2) {
                        drawFace(5, positiveFace);
                        drawFace(6, negativeFace);
                    }
                }
                else {
                    MatrixState.loadModelMatrix(modelMatrix);
                    drawAllFaces();
                }
            }
            else {
                // From the 10th idle frame on, the frame rate is reset on every frame. Frames 0 to
                // 20 recompute and save the model matrix; later frames reuse it.
                if (idleFrames >= 10) {
                    AppState.resetFrameRate();
                }
                ++idleFrames;
                MatrixState.translate(-0.2f, 0.0f);
                MatrixState.rotate(xAngle, 1.0f, 0.0f, 0.0f);
                MatrixState.rotate(yAngle, 0.0f, 1.0f, 0.0f);
                MatrixState.rotate(zAngle, 0.0f, 0.0f, 1.0f);
                // Saves the full model matrix, rotations and offset included, for the idle path.
                System.arraycopy(MatrixState.getModelMatrix(), 0, modelMatrix, 0, 16);
                drawAllFaces();
            }
            MatrixState.popMatrix();
            MatrixState.popMatrix();
            // A press held over 150 ms without a drag sends its down now rather than at release.
            if (tapPending && System.currentTimeMillis() - touchDownTime > 150L) {
                dispatchTouchToFace();
            }
            // needsRedraw lasts one drawn frame. An animation that ends below sets it again for
            // the next frame.
            if (needsRedraw) {
                needsRedraw = false;
            }
            // Animations advance after drawing, so each frame shows the angle from before this
            // step.
            if (yAnimating) {
                idleFrames = 0;
                if (yFrames > 0) {
                    final float yIncrement = yAnimSpeed - ((6 - yFrames) * 2 + 1) * yStep / 2.0f;
                    yDelta -= yIncrement;
                    yAngle = yIncrement + yAngle;
                    --yFrames;
                    if (yFrames == 0) {
                        // Float error can leave the end off target. If the gap rounds to a nonzero
                        // degree, a new six-frame pass covers the rest.
                        if (Math.round(yTarget - yAngle) != 0) {
                            animateYTo(yTarget);
                        }
                        else {
                            yAnimating = false;
                            needsRedraw = true;
                            snapYAngle();
                            snapToOrientation(5);
                            // Only the Y animation's end calls updatePanelRotation.
                            updatePanelRotation();
                            updateActiveFace();
                            updateFaceOffset();
                        }
                    }
                }
            }
            if (xAnimating) {
                idleFrames = 0;
                if (xFrames > 0) {
                    final float xIncrement = xAnimSpeed - ((6 - xFrames) * 2 + 1) * xStep / 2.0f;
                    xDelta -= xIncrement;
                    xAngle = xIncrement + xAngle;
                    --xFrames;
                    if (xFrames == 0) {
                        if (Math.round(xTarget - xAngle) != 0) {
                            animateXTo(xTarget);
                        }
                        else {
                            xAnimating = false;
                            needsRedraw = true;
                            // Unlike the Y end, the X end does not call updatePanelRotation.
                            snapXAngle();
                            snapToOrientation(5);
                            updateActiveFace();
                            updateFaceOffset();
                        }
                    }
                }
            }
            if (zAnimating) {
                idleFrames = 0;
                if (zFrames > 0) {
                    final float zIncrement = zAnimSpeed - ((6 - zFrames) * 2 + 1) * zStep / 2.0f;
                    zDelta -= zIncrement;
                    zAngle = zIncrement + zAngle;
                    --zFrames;
                    if (zFrames == 0) {
                        if (Math.round(zTarget - zAngle) != 0) {
                            animateZTo(zTarget);
                        }
                        else {
                            needsRedraw = true;
                            zAnimating = false;
                            // Like the X end, with no updatePanelRotation call.
                            snapZAngle();
                            snapToOrientation(5);
                            updateActiveFace();
                            updateFaceOffset();
                        }
                    }
                }
            }
            if (timingEnabled) {
                ++frameCount;
                if (System.currentTimeMillis() - lastFrameTime > maxFrameTime) {
                    maxFrameTime = System.currentTimeMillis() - lastFrameTime;
                }
                frameTimeTotal += System.currentTimeMillis() - lastFrameTime;
                // Integer average. frameCount is incremented first, so the division never sees
                // zero.
                avgFrameTime = frameTimeTotal / frameCount;
                lastFrameTime = System.currentTimeMillis();
            }
        }
    }
    
    public final void release() {
        // Null checks let release run more than once. activeFace is dropped after the block even
        // if a clear throws.
        try {
            if (primaryFace != null) {
                primaryFace.clear();
                primaryFace = null;
            }
            if (secondaryFace != null) {
                secondaryFace.clear();
                secondaryFace = null;
            }
            if (tertiaryFace != null) {
                tertiaryFace.clear();
                tertiaryFace = null;
            }
            if (positiveFace != null) {
                positiveFace.clear();
                positiveFace = null;
            }
            if (negativeFace != null) {
                negativeFace.clear();
                negativeFace = null;
            }
            if (cubeModel != null) {
                cubeModel.dispose();
                cubeModel = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.activeFace = null;
    }
}
