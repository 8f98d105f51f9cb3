/*
 * Result of sending feedback; it adds nothing to BaseResult except its serialization id.
 */
package com.telmerex.cube.dtd.result;

public class FeedbackSendResult extends BaseResult {
    private static final long serialVersionUID = -1555324474474464669L;
}
