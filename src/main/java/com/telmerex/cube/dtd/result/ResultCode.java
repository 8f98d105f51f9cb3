package com.telmerex.cube.dtd.result;

/**
 * status的值对应的常量
 */
public class ResultCode {

    /**
     * 请求成功
     */
    public static final int SUCCESS = 200;

    /**
     * 发生系统异常
     */
    public static final int SYSTEM_ERROR = 10001;

    /**
     * 必要参数丢失
     */
    public static final int REQUIRED_PARAMETER_MISSING = 20001;

    /**
     * 必要参数不匹配
     */
    public static final int REQUIRED_PARAMETER_NOT_MATCH = 20002;

    /**
     * 用户已经存在
     */
    public static final int USER_HAS_EXIST = 20002;
}
