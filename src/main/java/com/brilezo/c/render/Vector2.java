/*
 * Mutable pair of floats; ZERO is one shared instance whose fields remain writable.
 */
package com.brilezo.c.render;

public final class Vector2 {
    public static final Vector2 ZERO = new Vector2(0.0F, 0.0F);
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
