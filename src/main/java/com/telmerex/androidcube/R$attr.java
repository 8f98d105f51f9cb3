package com.telmerex.androidcube;

/**
 * The styleable arrays repeat these exact values. If an attr id changes, it must change there too,
 * and the arrays must stay in ascending order.
 */
public final class R$attr {
    public static final int animchecked=0x7f010007;
    public static final int animunchecked=0x7f010008;
    public static final int backgroundmode=0x7f01000b;
    public static final int defcheckvalue=0x7f010009;
    public static final int icon=0x7f010000;
    public static final int iconleft=0x7f010004;
    public static final int iconright=0x7f010005;
    public static final int linetype=0x7f010002;
    public static final int margintop=0x7f010001;
    public static final int parentbackgroundmode=0x7f010003;
    public static final int selector=0x7f010006;
    public static final int summaryautolink=0x7f01000a;
}
