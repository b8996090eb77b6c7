package com.netease.mpay.oversea;

/** A page's line to the event hub: it sends events to the receivers and hears their answers until disposed. */
public interface PageEvent {
    void send(JsonModel event);

    boolean invokeListener(SecurityVerifyCallback sender, JsonModel target);

    boolean isDisposed();

    void dispose();
}
