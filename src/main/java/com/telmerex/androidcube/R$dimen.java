package com.telmerex.androidcube;

/**
 * Dimension ids, not pixel values. Resolve them through the resources to get a size.
 */
public final class R$dimen {
    public static final int activity_horizontal_margin=0x7f0a0000;
    public static final int activity_vertical_margin=0x7f0a0001;
    public static final int prefer_margin_left=0x7f0a0004;
    public static final int prefer_max_top=0x7f0a0005;
    public static final int prefer_mid_top=0x7f0a0006;
    public static final int prefer_min_height=0x7f0a0007;
    public static final int prefer_min_top=0x7f0a0008;

    /**
     * Numbered in name order, these two fill 0x7f0a0002 and 0x7f0a0003 between the entries above.
     */
    public static final int advice_dis_to_edge=0x7f0a0002;
    public static final int dialog_cut_width=0x7f0a0003;
}
