package com.netease.mcount.clientlog;

import org.json.JSONObject;

/**
 * What the host SDK gives the ClientLog bridge: its switch, props, transaction ids and the common ClientLog fields
 */
public interface ClientLogHandle {
    boolean isEnabled();

    String getPropStr(String key, String defValue);

    String getTransId();

    String getUniTransactionId();

    void startUniTransaction();

    JSONObject wrapClientLogInfo(String originRawInfo);
}
