/*
 * Serializable base of the server's result objects, holding only the status code.
 */
package com.telmerex.cube.dtd.result;

import java.io.Serializable;

/**
 * 服务器返回结果的基类: status takes the values of ResultCode.
 */
public class BaseResult implements Serializable {
    /**
     * Fixed, so serialized results stay readable while the fields don't change.
     */
    private static final long serialVersionUID = 1L;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
}
