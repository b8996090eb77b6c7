package com.netease.mpay.oversea;

/** The end of a feedback upload. */
public interface FeedbackCallback {
    void onSuccess();
    void onFailure();
}
