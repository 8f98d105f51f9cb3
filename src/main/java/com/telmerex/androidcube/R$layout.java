package com.telmerex.androidcube;

/**
 * Layout ids, numbered in name order from 0x7f030000. Pass these to an inflater; they are not view
 * ids. The prefernce_ spelling is the resource name itself, so changing it changes the field and
 * every reference.
 */
public final class R$layout {
    public static final int advicefeedback=0x7f030000;
    public static final int cube_main=0x7f030001;
    public static final int favorite_app_item=0x7f030002;
    public static final int favorite_app_listview=0x7f030003;
    public static final int favorite_app_listview_header=0x7f030004;
    public static final int favorite_selected_app_item=0x7f030005;
    public static final int guid_screen=0x7f030006;
    public static final int manager_app_item=0x7f030007;
    public static final int manager_app_listview=0x7f030008;
    public static final int prefernce_animation_checkbox=0x7f030009;
    public static final int prefernce_head=0x7f03000a;
    public static final int prefernce_iconanimation_checkbox=0x7f03000b;
    public static final int prefernce_iconcategory=0x7f03000c;
    public static final int prefernce_iconcheckbox=0x7f03000d;
    public static final int prefernce_iconoptionscreen=0x7f03000e;
    public static final int prefernce_screen=0x7f03000f;
    public static final int prefernce_updateversion=0x7f030010;
    public static final int brilezo_toast_layout=0x7f030011;
    public static final int snap_pic_gallery=0x7f030012;
    public static final int snap_pic_gallery_item=0x7f030013;
    public static final int snap_pic_item=0x7f030014;
    public static final int snap_pic_listview=0x7f030015;
}
