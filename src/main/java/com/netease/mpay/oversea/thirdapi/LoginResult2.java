/*
 * Failure result for AuthCallback.onFailure: a failure type, a code that defaults to -1 with the
 * one-argument constructor, and an optional message set through the chainable setMessage.
 */
package com.netease.mpay.oversea.thirdapi;

public class LoginResult2 {

    public static enum FailureType {
        LOGIN_FAILED, LOGIN_CANCEL
    }

    public FailureType type;
    public Integer code;
    public String message;

    public LoginResult2(FailureType type) {
        this(type, -1);
    }

    public LoginResult2 setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public LoginResult2(FailureType type, Integer code) {
        this.type = type;
        this.code = code;
    }

}
