/*
 * Filled by FetchUrl; isCodeOK accepts only 200 and 201, so even 204 counts as not OK.
 */
package com.netease.ntunisdk.core.network;

import java.util.HashMap;

public class UrlResponse {
    public int code;
    public byte[] content;
    public HashMap<String, String> headers = new HashMap<>();

    public static boolean isCodeOK(int code) {
        return code == 200 || code == 201;
    }
}
