package com.netease.ntunisdk.external.protocol;

public interface ProtocolCallback {
    void onOpen();

    /** 0 closed after reading, 1 accepted, 2 rejected, -1 the agreement could not be had */
    void onFinish(int code);
}
