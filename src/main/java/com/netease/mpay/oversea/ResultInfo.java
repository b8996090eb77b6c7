/*
 * Model carrying a result code, a message and an ExLoginData payload, all public and unset until
 * assigned.
 */
package com.netease.mpay.oversea;

public class ResultInfo extends BaseModel {
    public int code;
    public String message;
    public ExLoginData payload;
}
