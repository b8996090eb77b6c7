/*
 * Builds tracking events as JSON for Monitor. Each subclass fixes the type, name and a default
 * status through the base constructor, which puts mode into the data and, for type 1 only, status.
 * The setters add each subclass's own keys through put. toJson returns the same data object the
 * event writes to, so later puts still show in it.
 */
package com.netease.mpay.oversea.trackers;

import org.json.JSONException;
import org.json.JSONObject;

/** A step of the login flows for Monitor: type 1 carries a status; type 2 is a user action, named by its page. */
public class TraceEvent {
    public final int type;
    public final String name;
    public final int status;
    /**
     * type and name stay outside the JSON; data holds only mode, status and the keys the setters
     * add.
     */
    protected final JSONObject data = new JSONObject();

    TraceEvent(int type, String name, String mode, int status) {
        this.type = type;
        this.name = name;
        this.status = status;
        // With org.json, putting a null value removes the key, so a null mode leaves the event
        // without a mode field.
        put("mode", mode);
        if (type == 1) {
            put("status", status);
        }
    }

    TraceEvent put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            // keys are fixed names
        }
        return this;
    }

    public JSONObject toJson() {
        return data;
    }

    public static class LoginStartEvent extends TraceEvent {
        public LoginStartEvent(String mode) {
            // Start events always report Monitor.STATUS_SUCCESS, while the done events take their
            // status from the caller.
            super(1, "login_start", mode, Monitor.STATUS_SUCCESS);
        }
    }

    public static class LoginDoneEvent extends TraceEvent {
        public LoginDoneEvent(String mode, int status) {
            super(1, "login_done", mode, status);
        }

        public LoginDoneEvent setLoginResult(String accountId, int reason) {
            // put returns the base type, so the setter returns this to keep the subclass type for
            // further chaining.
            put("account_id", accountId).put("reason", reason);
            return this;
        }
    }

    public static class SpecLoginStartEvent extends TraceEvent {
        public SpecLoginStartEvent(String mode) {
            super(1, "spec_login_start", mode, Monitor.STATUS_SUCCESS);
        }

        public SpecLoginStartEvent setSpecLoginType(String loginType) {
            put("login_type", loginType);
            return this;
        }
    }

    public static class SpecLoginDoneEvent extends TraceEvent {
        public SpecLoginDoneEvent(String mode, int status) {
            super(1, "spec_login_done", mode, status);
        }

        public SpecLoginDoneEvent setSpecLoginResult(String loginType, int reason) {
            put("login_type", loginType).put("reason", reason);
            return this;
        }
    }

    public static class GetTokenStartEvent extends TraceEvent {
        public GetTokenStartEvent(String mode) {
            super(1, "get_token_start", mode, Monitor.STATUS_SUCCESS);
        }

        public GetTokenStartEvent setTokenRequest(String accountId, boolean restore) {
            put("account_id", accountId).put("restore", restore);
            return this;
        }
    }

    public static class GetTokenDoneEvent extends TraceEvent {
        public GetTokenDoneEvent(String mode, int status) {
            super(1, "get_token_done", mode, status);
        }

        public GetTokenDoneEvent setTokenResult(String accountId, int reason, boolean restore) {
            // restore is stored as a JSON boolean and reason as a number, next to the account id.
            put("account_id", accountId).put("reason", reason).put("restore", restore);
            return this;
        }
    }

    public static class TokenVerifyStartEvent extends TraceEvent {
        public TokenVerifyStartEvent(String mode) {
            super(1, "token_verify_start", mode, Monitor.STATUS_SUCCESS);
        }
    }

    public static class TokenVerifyDoneEvent extends TraceEvent {
        public TokenVerifyDoneEvent(String mode, int status) {
            super(1, "token_verify_done", mode, status);
        }

        public TokenVerifyDoneEvent setVerifyResult(String loginType, int result) {
            put("login_type", loginType).put("result", result);
            return this;
        }
    }

    public static class UserActionEvent extends TraceEvent {
        public UserActionEvent(String mode) {
            // The mode serves as both the event name and its mode field; as a type 2 event, no
            // status goes into the data.
            super(2, mode, mode, Monitor.STATUS_SUCCESS);
        }

        public UserActionEvent setAction(String action, int value) {
            put("action", action).put("value", value);
            return this;
        }
    }
}
