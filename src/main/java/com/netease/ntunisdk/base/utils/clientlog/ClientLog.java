package com.netease.ntunisdk.base.utils.clientlog;

import android.content.Context;

import java.util.UUID;

/** The UniSDK base's client log: the transaction the logs of one payment or login share. */
public class ClientLog {
    private static final ClientLog INSTANCE = new ClientLog();
    private String uniTransactionId = "";

    public static ClientLog getInst() {
        return INSTANCE;
    }

    public synchronized String getUniTransactionId() {
        return uniTransactionId;
    }

    public synchronized void startUniTransaction(Context context) {
        uniTransactionId = UUID.randomUUID().toString();
    }
}
