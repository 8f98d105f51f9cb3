package com.telmerex.androidcube;

/**
 * String ids are numbered in name order from 0x7f0b0000 (agree) to 0x7f0b0044 (verion_update_tip),
 * 69 entries. Resources.getString with an int that is not a current id throws
 * Resources.NotFoundException at run time. Refer to these fields rather than to copied literals.
 */
public final class R$string {
    public static final int agree=0x7f0b0000;
    public static final int agreetitle=0x7f0b0001;
    public static final int app_name=0x7f0b0002;
    public static final int app_set_title=0x7f0b0003;
    public static final int camera_auto_persist_snap_end_tip=0x7f0b0004;
    public static final int camera_auto_persist_snap_open_gallery_fail=0x7f0b0005;
    public static final int camera_auto_persist_snap_tip=0x7f0b0006;
    public static final int cancel=0x7f0b0007;
    public static final int closeairplanemode=0x7f0b0008;
    public static final int closebluetooth=0x7f0b0009;
    public static final int closegprs=0x7f0b000a;
    public static final int closewifi=0x7f0b000b;
    public static final int confirm=0x7f0b000c;
    public static final int contact_us_email_summary=0x7f0b000d;
    public static final int contact_us_email_title=0x7f0b000e;
    public static final int contact_us_qq_summary=0x7f0b000f;
    public static final int contact_us_qq_summary2=0x7f0b0010;
    public static final int contact_us_qq_title=0x7f0b0011;
    public static final int favorite_app_select_num=0x7f0b0012;
    public static final int feedbacktitle=0x7f0b0013;
    public static final int lockscreen=0x7f0b0014;
    public static final int net_unavailabe_tip=0x7f0b0015;
    public static final int onelockcopyfail=0x7f0b0016;
    public static final int openairplanemode=0x7f0b0017;
    public static final int openbluetooth=0x7f0b0018;
    public static final int opengprs=0x7f0b0019;
    public static final int openwifi=0x7f0b001a;
    public static final int sdcardinvalid=0x7f0b001b;
    public static final int set_advice_btn=0x7f0b001c;
    public static final int set_advice_contact_hint=0x7f0b001d;
    public static final int set_advice_send_failed=0x7f0b001e;
    public static final int set_advice_send_success=0x7f0b001f;
    public static final int set_advice_text_hint=0x7f0b0020;
    public static final int set_advice_title=0x7f0b0021;
    public static final int set_cube_enable_off_summary=0x7f0b0022;
    public static final int set_cube_enable_on_summary=0x7f0b0023;
    public static final int set_cube_enable_title=0x7f0b0024;
    public static final int set_float_view_default_value=0x7f0b0025;
    public static final int set_float_view_dialog_title=0x7f0b0026;
    public static final int set_float_view_mode_summary=0x7f0b0027;
    /**
     * set_float_view_mode_tttle is the actual resource name, and code and XML must spell it this
     * way. Renaming it means editing the string resource, since this class is regenerated from the
     * resource files.
     */
    public static final int set_float_view_mode_tttle=0x7f0b0028;
    public static final int set_show_app_manager_empty=0x7f0b0029;
    public static final int set_show_app_manager_summary=0x7f0b002a;
    public static final int set_show_app_manager_title=0x7f0b002b;
    public static final int set_show_app_manager_web=0x7f0b002c;
    public static final int set_show_float_view_summary=0x7f0b002d;
    public static final int set_show_float_view_title=0x7f0b002e;
    public static final int set_show_groundrun_view_summary=0x7f0b002f;
    public static final int set_show_groundrun_view_title=0x7f0b0030;
    public static final int set_show_start_flash=0x7f0b0031;
    public static final int set_version_update_summary=0x7f0b0032;
    public static final int set_version_update_title=0x7f0b0033;
    public static final int snap_pic_content_dele=0x7f0b0034;
    public static final int snap_pic_deleting_cancel_tip=0x7f0b0035;
    public static final int snap_pic_deleting_content=0x7f0b0036;
    public static final int snap_pic_deleting_end_tip=0x7f0b0037;
    public static final int snap_pic_deleting_fail_tip=0x7f0b0038;
    public static final int snap_pic_deleting_title=0x7f0b0039;
    public static final int snap_pic_ok_dele=0x7f0b003a;
    public static final int snap_pic_title_dele=0x7f0b003b;
    public static final int snap_pic_title_select=0x7f0b003c;
    public static final int snap_pic_title_select_num=0x7f0b003d;
    public static final int snap_pic_title_select_path=0x7f0b003e;
    public static final int snap_pic_viewpager_num=0x7f0b003f;
    public static final int testvernum=0x7f0b0040;
    public static final int uninstallagree=0x7f0b0041;
    public static final int unlockscreen=0x7f0b0042;
    /**
     * The verion_ names are likewise the resource names as they stand.
     */
    public static final int verion_nonupdate_tip=0x7f0b0043;
    public static final int verion_update_tip=0x7f0b0044;

}
