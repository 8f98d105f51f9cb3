package com.telmerex.androidcube;

/**
 * Array ids are numbered in name order from 0x7f070000 upward.
 */
public final class R$array {
    public static final int float_show_mode_options=0x7f070000;
    public static final int float_show_mode_options_value=0x7f070001;
    public static final int model_name=0x7f070002;

}
