/*
 * Mutable holder for a response's raw body bytes, integer code and string headers, all unset until
 * assigned.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;

public final class ResponseData {
    public byte[] body;
    public int code;
    public HashMap<String, String> headers;
}
