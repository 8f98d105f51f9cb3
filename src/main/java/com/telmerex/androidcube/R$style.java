package com.telmerex.androidcube;

/**
 * A dot in a style name appears here as an underscore, so Default_NoTitleBar also matches a style
 * named Default.NoTitleBar.
 */
public final class R$style {
    public static final int AppBaseTheme=0x7f0c0000;
    public static final int AppTheme=0x7f0c0001;
    public static final int CustomWindowTitleBackground=0x7f0c0002;
    public static final int CustomWindowTitleText=0x7f0c0003;
    public static final int Default=0x7f0c0004;
    public static final int Default_NoTitleBar=0x7f0c0005;
    public static final int Theme_NoTitleDialog=0x7f0c0006;
    public static final int Transparent=0x7f0c0007;
    public static final int Transparent2=0x7f0c0008;

}
