package com.telmerex.androidcube;

/**
 * These are resource ids, not ARGB colors. Resolve them before drawing.
 */
public final class R$color {
    public static final int dark=0x7f080000;
    public static final int transparent=0x7f080001;
    public static final int window_bg=0x7f080002;

}
