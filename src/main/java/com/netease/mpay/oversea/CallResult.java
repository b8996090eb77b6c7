/*
 * Carries the outcome of a call: the error constructor leaves success false with the given code
 * and message, while the data constructor marks success with code 0 and message "success".
 */
package com.netease.mpay.oversea;

public class CallResult<T> {

    private boolean success;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    private int code;

    private String message;

    private T data;

    public CallResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.success = false;
    }

    public CallResult(T data) {
        this.data = data;
        this.success = true;
        this.code = 0;
        this.message = "success";
    }
}
