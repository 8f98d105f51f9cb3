package com.telmerex.androidcube;

/**
 * Drawable ids run consecutively from 0x7f020000 in name order. advice_btn_selector_rect is
 * 0x7f020000, and white_round_top_board, the last name, is 0x7f020047, giving 72 entries. Adding a
 * drawable whose name sorts earlier shifts every later value by one. Never store these numbers in
 * preferences, files or databases; store the name and look it up instead. Each field is a static
 * final int, so its value is copied into every class that uses it. Code built against one R and
 * run with resources from another therefore sees stale ids.
 */
public final class R$drawable {
    public static final int advice_btn_selector_rect=0x7f020000;
    public static final int btn_check=0x7f020001;
    public static final int btn_head_back_selector=0x7f020002;
    public static final int btn_imge=0x7f020003;
    public static final int btn_snap_all_selector=0x7f020004;
    public static final int btn_snap_back_selector=0x7f020005;
    public static final int btn_snap_check=0x7f020006;
    public static final int btn_snap_del_selector=0x7f020007;
    public static final int btn_snap_edit_selector=0x7f020008;
    public static final int btn_snap_unall_selector=0x7f020009;
    public static final int cube_disable=0x7f02000a;
    public static final int cube_enable=0x7f02000b;
    public static final int floating=0x7f02000c;
    public static final int guid_floatview=0x7f02000d;
    public static final int ic_launcher=0x7f02000e;
    public static final int icon_back=0x7f02000f;
    public static final int icon_back_click=0x7f020010;
    public static final int icon_smallback=0x7f020011;
    public static final int icons_back=0x7f020012;
    public static final int icons_back_click=0x7f020013;
    public static final int icons_delete=0x7f020014;
    public static final int icons_delete_click=0x7f020015;
    public static final int icons_edit=0x7f020016;
    public static final int icons_edit_click=0x7f020017;
    public static final int icons_edit_click_fan=0x7f020018;
    public static final int icons_select=0x7f020019;
    public static final int icons_select_all=0x7f02001a;
    public static final int icons_select_click=0x7f02001b;
    public static final int icons_selected=0x7f02001c;
    public static final int icons_unselected=0x7f02001d;
    public static final int imageloading=0x7f02001e;
    public static final int line_gray=0x7f02001f;
    public static final int line_green=0x7f020020;
    public static final int list_divider=0x7f020021;
    public static final int new_cleanerword=0x7f020022;
    public static final int non_select=0x7f020023;
    public static final int opengreen=0x7f020024;
    public static final int prefer_button_selector=0x7f020025;
    public static final int prefer_selector_rect=0x7f020026;
    public static final int prefer_selector_rect_board=0x7f020027;
    public static final int prefer_selector_rect_board_nobottom=0x7f020028;
    public static final int prefer_selector_rect_board_notop=0x7f020029;
    public static final int prefer_selector_round_board=0x7f02002a;
    public static final int prefer_selector_round_bottom_board=0x7f02002b;
    public static final int prefer_selector_round_top_board=0x7f02002c;
    public static final int select=0x7f02002d;
    public static final int settings_arrow01=0x7f02002e;
    public static final int settings_arrow02=0x7f02002f;
    public static final int settings_button0001=0x7f020030;
    public static final int settings_button0002=0x7f020031;
    public static final int settings_button0003=0x7f020032;
    public static final int settings_button0004=0x7f020033;
    public static final int settings_button0005=0x7f020034;
    public static final int settings_button0006=0x7f020035;
    public static final int settings_button0007=0x7f020036;
    public static final int settings_button0008=0x7f020037;
    public static final int settings_darkgreen=0x7f020038;
    public static final int settings_loading01=0x7f020039;
    public static final int settings_loading02=0x7f02003a;
    public static final int show_groundrun=0x7f02003b;
    public static final int ui_cross=0x7f02003c;
    public static final int ui_cross_click=0x7f02003d;
    public static final int white_rect=0x7f02003e;
    public static final int white_rect_border=0x7f02003f;
    public static final int white_rect_border_nobottom=0x7f020040;
    public static final int white_rect_border_notop=0x7f020041;
    public static final int white_round=0x7f020042;
    public static final int white_round_board=0x7f020043;
    public static final int white_round_bottom=0x7f020044;
    public static final int white_round_bottom_board=0x7f020045;
    public static final int white_round_top=0x7f020046;
    public static final int white_round_top_board=0x7f020047;

}
