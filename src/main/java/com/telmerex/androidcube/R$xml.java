package com.telmerex.androidcube;

/**
 * Id of the preferences XML resource, not a file path or a name.
 */
public final class R$xml {
    public static final int preferences=0x7f050000;
}
