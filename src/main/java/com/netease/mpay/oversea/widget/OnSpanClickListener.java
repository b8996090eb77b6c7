package com.netease.mpay.oversea.widget;

/** What the game does when a tapped span of a tagged text (see NtSdkTagParser) is not opened by the SDK itself. */
public interface OnSpanClickListener {
    void onRealnameClicked();

    void onFFRulesClicked(String id);

    void onUrsRealnameClicked(String id);

    boolean onOutLinkClicked(String id, String text, String url);
}
