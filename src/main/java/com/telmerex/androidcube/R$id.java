package com.telmerex.androidcube;

/**
 * View ids here are not numbered in name order. def, none, gray and green take 0x7f090000 to
 * 0x7f090003, so neither a neighbor nor a name predicts a value.
 */
public final class R$id {
    public static final int advice_btn=0x7f090014;
    public static final int advice_contact=0x7f090013;
    public static final int advice_text=0x7f090012;
    public static final int btn_selected_icon=0x7f090022;
    public static final int btnback=0x7f090028;
    public static final int checkbox=0x7f090019;
    public static final int copy=0x7f090011;
    /**
     * DIYToast and ToastText keep their capital letters. The field names match the id names used
     * in layouts exactly, and lookups must spell them the same way.
     */
    public static final int DIYToast=0x7f09002d;
    public static final int def=0x7f090000;
    public static final int email=0x7f09000f;
    public static final int favorite_selected_app_listview=0x7f09001e;
    public static final int favorite_selected_linear=0x7f09001d;
    public static final int favoriteapplistlayout=0x7f09001a;
    public static final int favoriteapplistview=0x7f09001f;
    public static final int favoriteapp_listview_head_rl=0x7f09001b;
    public static final int frame_selected_icon=0x7f090020;
    public static final int gray=0x7f090002;
    public static final int green=0x7f090003;
    /**
     * Unlike every other id in this class, headtitle does not carry the 0x7f09 prefix. Code that
     * checks ids by that prefix will not match it.
     */
    public static final int headtitle=0x01010000;
    public static final int http=0x7f09000e;
    public static final int icon=0x7f09002b;
    public static final int icon_viewpage=0x7f090031;
    public static final int iconleft=0x7f090029;
    public static final int iconright=0x7f090027;
    public static final int img_selected_icon=0x7f090021;
    public static final int imgarrow=0x7f090024;
    public static final int imgguid=0x7f090023;
    public static final int imgicon=0x7f090017;
    public static final int line=0x7f09002c;
    public static final int myview=0x7f090015;
    public static final int none=0x7f090001;
    public static final int phone=0x7f090010;
    public static final int preview=0x7f090016;
    public static final int r2=0x7f09002a;
    public static final int rect=0x7f090007;
    public static final int rect_board=0x7f090008;
    public static final int rect_board_nobottom=0x7f09000b;
    public static final int rect_board_notop=0x7f09000a;
    public static final int round=0x7f090006;
    public static final int round_board=0x7f090009;
    public static final int round_bottom=0x7f090005;
    public static final int round_bottom_board=0x7f09000d;
    public static final int round_top=0x7f090004;
    public static final int round_top_board=0x7f09000c;
    public static final int snap_btn_allselect=0x7f090040;
    public static final int snap_btn_back=0x7f09003f;
    public static final int snap_btn_delete=0x7f090041;
    public static final int snap_btn_edit=0x7f09003d;
    public static final int snap_frame_del=0x7f09003e;
    public static final int snap_frame_edit=0x7f09003c;
    public static final int snap_frame_layout=0x7f09003b;
    public static final int snap_linear_layout=0x7f090039;
    public static final int snap_path_head_rl=0x7f090037;
    public static final int snapcheckbox=0x7f090036;
    public static final int snapicon=0x7f090032;
    public static final int snaplistview=0x7f09003a;
    public static final int ToastText=0x7f09002e;
    public static final int txt_viewpage_num=0x7f09002f;
    public static final int txtapp=0x7f090018;
    public static final int txtappmanager=0x7f090025;
    public static final int txtappnum=0x7f09001c;
    public static final int txtdate=0x7f090034;
    public static final int txtinfo=0x7f090038;
    public static final int txtname=0x7f090033;
    public static final int txtsize=0x7f090035;
    public static final int viewpager=0x7f090030;
    public static final int widget_frame_rl=0x7f090026;
}
