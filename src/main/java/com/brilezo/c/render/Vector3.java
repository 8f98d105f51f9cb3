/*
 * Mutable three-float vector with shared static scratch instances, component-wise set and
 * difference, and a comma-joined string form.
 */
package com.brilezo.c.render;

public final class Vector3 {

    public static final Vector3 ZERO = new Vector3(0.0F, 0.0F, 0.0F);

    public static Vector3 scratch1 = new Vector3();
    public static Vector3 scratch2 = new Vector3();
    public static Vector3 scratch3 = new Vector3();

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.set(x, y, z);
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Each component reads both operands before writing, so this may also be left or right.
     */
    public final void subtract(Vector3 left, Vector3 right) {
        this.x = left.x - right.x;
        this.y = left.y - right.y;
        this.z = left.z - right.z;
    }

    @Override
    public final String toString() {
        return this.x + "," + this.y + "," + this.z;
    }
}
