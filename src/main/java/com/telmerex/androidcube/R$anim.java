package com.telmerex.androidcube;

/**
 * Ids for animation resources. Each value is a lookup key, not a duration or a scale factor.
 */
public final class R$anim {
    public static final int list_animscale=0x7f040000;
    public static final int list_animx=0x7f040001;
    public static final int list_animy=0x7f040002;
    public static final int navagation_gridview_animx=0x7f040003;
    public static final int navagation_gridview_animy=0x7f040004;
    public static final int navagation_view_scale=0x7f040005;
}
