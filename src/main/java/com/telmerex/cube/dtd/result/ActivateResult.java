/*
 * Result of an activation or user-id request, adding to BaseResult the assigned user id and a long
 * creation time, both stored and returned without checks.
 */
package com.telmerex.cube.dtd.result;

/**
 * 激活、获取userid返回结果
 */
public class ActivateResult extends BaseResult {
    private static final long serialVersionUID = -2409471092964384736L;
    private long createTime;
    private String userId;

    public long getCreateTime() {
        return createTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }
}
