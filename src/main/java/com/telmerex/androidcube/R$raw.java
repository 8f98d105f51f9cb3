package com.telmerex.androidcube;

/**
 * Raw ids in name order run from 0x7f060000 to 0x7f06002f, 48 entries.
 */
public final class R$raw {
    /**
     * Density prefixes are part of the names, so each variant has its own id and the caller must
     * choose one.
     */
    public static final int ldpi_mf_baidian_ls_0_0=0x7f060000;
    public static final int ldpi_mf_baidian_sh=0x7f060001;
    public static final int ldpi_mf_beijing_sh=0x7f060002;
    public static final int ldpi_mf_mofang_sh=0x7f060003;
    public static final int ldpi_mf_mofang_sh0=0x7f060004;
    public static final int ldpi_mf_mofang_sh1=0x7f060005;
    public static final int ldpi_mf_mofang_sh2=0x7f060006;
    public static final int ldpi_tx_load_yuan_sh=0x7f060007;
    public static final int ldpi_tx_load_yuan_sh0=0x7f060008;
    public static final int ldpi_ui_background=0x7f060009;
    public static final int mdpi_mf_baidian_ls_0_0=0x7f06000a;
    public static final int mdpi_mf_baidian_sh=0x7f06000b;
    public static final int mdpi_mf_beijing_sh=0x7f06000c;
    /**
     * Only the mdpi set has the mofang_lfs and mofang_ls_N_0 entries. A name built with another
     * prefix may have no matching field.
     */
    public static final int mdpi_mf_mofang_lfs_0=0x7f06000d;
    public static final int mdpi_mf_mofang_lfs_1=0x7f06000e;
    public static final int mdpi_mf_mofang_lfs_2=0x7f06000f;
    public static final int mdpi_mf_mofang_lfs_3=0x7f060010;
    public static final int mdpi_mf_mofang_lfs_4=0x7f060011;
    public static final int mdpi_mf_mofang_ls_0_0=0x7f060012;
    public static final int mdpi_mf_mofang_ls_1_0=0x7f060013;
    public static final int mdpi_mf_mofang_ls_2_0=0x7f060014;
    public static final int mdpi_mf_mofang_sh=0x7f060015;
    public static final int mdpi_tx_load_yuan_sh=0x7f060016;
    public static final int mdpi_tx_load_yuan_sh0=0x7f060017;
    public static final int mdpi_ui_background=0x7f060018;
    public static final int mf_baidian=0x7f060019;
    public static final int mf_baidian_0=0x7f06001a;
    public static final int mf_baidian_sh=0x7f06001b;
    public static final int mf_baidian_sh0=0x7f06001c;
    public static final int mf_baidian_x=0x7f06001d;
    public static final int mf_beijing=0x7f06001e;
    public static final int mf_beijing_0=0x7f06001f;
    public static final int mf_beijing_sh=0x7f060020;
    public static final int mf_beijing_x=0x7f060021;
    public static final int mf_mofang=0x7f060022;
    public static final int mf_mofang_0=0x7f060023;
    public static final int mf_mofang_sh=0x7f060024;
    public static final int mf_mofang_sh0=0x7f060025;
    public static final int mf_mofang_sh1=0x7f060026;
    public static final int mf_mofang_sh2=0x7f060027;
    public static final int mf_mofang_sh3=0x7f060028;
    public static final int mf_mofang_x=0x7f060029;
    public static final int tx_load_yuan=0x7f06002a;
    public static final int tx_load_yuan_0=0x7f06002b;
    public static final int tx_load_yuan_sh=0x7f06002c;
    public static final int tx_load_yuan_sh0=0x7f06002d;
    public static final int tx_load_yuan_x=0x7f06002e;
    public static final int ui_background=0x7f06002f;

}
