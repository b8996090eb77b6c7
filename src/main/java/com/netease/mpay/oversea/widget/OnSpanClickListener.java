package com.netease.mpay.oversea.widget;

/** What the game does when a tapped span of a tagged text (see NtSdkTagParser) is not opened by the SDK itself. */
public interface OnSpanClickListener {
    default void onRealnameClicked() {
    }

    default void onFFRulesClicked(String id) {
    }

    default void onUrsRealnameClicked(String id) {
    }

    /** true when the game opened the link */
    default boolean onOutLinkClicked(String id, String text, String url) {
        return false;
    }

    /** a protocol link the game opens itself */
    default void onOpenProtocol(String type, String id, String url) {
    }
}
