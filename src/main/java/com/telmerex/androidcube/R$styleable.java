package com.telmerex.androidcube;

public final class R$styleable {
    public static final int IconCategoryPreference_icon=0;
    public static final int IconCategoryPreference_linetype=2;
    public static final int IconCategoryPreference_margintop=1;
    public static final int IconCategoryPreference_parentbackgroundmode=3;
    public static final int OptionIconPreference_animchecked=3;
    public static final int OptionIconPreference_animunchecked=4;
    public static final int OptionIconPreference_backgroundmode=7;
    public static final int OptionIconPreference_defcheckvalue=5;
    public static final int OptionIconPreference_iconleft=0;
    public static final int OptionIconPreference_iconright=1;
    public static final int OptionIconPreference_selector=2;
    public static final int OptionIconPreference_summaryautolink=6;
    /**
     * Index constants point into these arrays. For example, IconCategoryPreference_linetype is 2,
     * and slot 2 holds 0x7f010002, the linetype attr.
     */
    public static final int[] IconCategoryPreference={
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
    };
    /**
     * Both arrays stay sorted ascending, as the styled-attribute lookup requires. Reordering them
     * breaks every index constant above.
     */
    public static final int[] OptionIconPreference={
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
    };
}
