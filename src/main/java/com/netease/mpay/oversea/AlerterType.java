package com.netease.mpay.oversea;

/** How an error or a notice is shown to the player. */
public enum AlerterType {
    NO_ALERTER,
    TOAST,
    DIALOG,
    SCROLL_DIALOG,
    NT_TAG_DIALOG,
    WELCOME_DIALOG,
    WELCOME_TOAST
}
