/*
 * Serializable holder for one feedback entry: an id, the submitting user's id, a title and
 * content, the time it was sent, and a reply with its own time. Each field is read and written
 * only through a plain getter and setter with no checks, so null strings and zero times pass
 * through unchanged. FeedbackListResult carries a list of these.
 */
package com.telmerex.cube.dtd.data;

import java.io.Serializable;

public class FeedbackData implements Serializable {
    /**
     * Fixed serialization id; if it is changed, data serialized earlier fails to deserialize into
     * this class.
     */
    private static final long serialVersionUID = 3212082371571764787L;

    /**
     * content
     */
    private String content;

    /**
     * 反馈时间
     */
    private long feedbackTime;

    /**
     * id
     */
    private long id;

    /**
     * 回复内容
     */
    private String replyContent;

    /**
     * 回复时间
     */
    private long replyTime;

    /**
     * 标题
     */
    private String title;

    /**
     * userId
     */
    private String userId;

    public String getContent() {
        return content;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public long getId() {
        return id;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedbackTime(long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Puts id and userId first rather than following declaration order; a null string field
        // prints as the text null.
        return "FeedbackData [id = " + id + ", userId = " + userId + ", title = " + title + ", content = " + content
                + ", feedbackTime = " + feedbackTime + ", replyTime = " + replyTime + ", replyContent = " + replyContent
                + "]";
    }
}
