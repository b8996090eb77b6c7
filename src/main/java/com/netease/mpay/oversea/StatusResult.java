/*
 * Model carrying a single integer status code, set at construction.
 */
package com.netease.mpay.oversea;

public class StatusResult extends BaseModel {
    public int code;

    public StatusResult(int code) {
        this.code = code;
    }
}
