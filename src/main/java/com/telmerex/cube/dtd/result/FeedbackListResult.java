/*
 * Result of a feedback list query: BaseResult plus a list of FeedbackData and the total number of
 * pages.
 */
package com.telmerex.cube.dtd.result;

import com.telmerex.cube.dtd.data.FeedbackData;

import java.util.List;

public class FeedbackListResult extends BaseResult {
    private static final long serialVersionUID = -2278668492775110652L;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * this result.
     */
    private List<FeedbackData> feedbacks;
    /**
     * 总页数
     */
    private int totalPages;

    public List<FeedbackData> getFeedbacks() {
        return feedbacks;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setFeedbacks(List<FeedbackData> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
