/*
 * Holds per-session login flags and a bind ticket, and converts them to and from a JSON-encoded
 * map of single-digit string keys. toBytes writes each flag as "1" or "0" and adds the ticket only
 * when one is set; fromBytes reverses this, keeps field defaults for missing keys and returns a
 * default instance for input it cannot read. loggedIn can only move from false to true, and reset
 * clears only the ticket.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.HashMap;

public class SessionFlags {

    public String bindTicket;
    public boolean bindEnabled;
    public boolean passportEnabled = true; //default is enabled
    public boolean autoLogin = true;
    public boolean guestAllowed = false;

    public boolean forceBind = false;

    private boolean loggedIn = false;

    /**
     * Returns bindEnabled only when both tickets are non-empty and equal. Example: stored "a"
     * enabled, checking "a" gives true and "b" gives false.
     */
    public boolean checkBindTicket(String ticket) {
        return !TextUtils.isEmpty(ticket)
                && !TextUtils.isEmpty(bindTicket)
                && bindTicket.equals(ticket) ? bindEnabled : false;
    }

    public byte[] toBytes() {
        HashMap<String, String> content = new HashMap<String, String>();
        content.put("1", passportEnabled ? "1" : "0");
        content.put("6", autoLogin ? "1" : "0");
        content.put("2", guestAllowed ? "1" : "0");
        content.put("7", forceBind ? "1" : "0");
        content.put("5", loggedIn ? "1" : "0");
        // Keys "3" and "4" are written together, and fromBytes restores the ticket only when both
        // are present.
        if (!TextUtils.isEmpty(bindTicket)) {
            content.put("4", bindEnabled ? "1" : "0");
            content.put("3", bindTicket);
        }
        return JsonCodec.encode(content);
    }

    public static SessionFlags fromBytes(byte[] rawBytes) {
        HashMap<String, String> content = null;
        try {
            // A decoded value that is not a map, or a null or empty map, gives a default instance.
            content = JsonCodec.decodeTyped((HashMap<?, ?>) JsonCodec.decode(rawBytes), String.class, String.class);
        } catch (ClassCastException e) {
            return new SessionFlags();
        }
        if (null == content || content.isEmpty()) {
            return new SessionFlags();
        }
        String passportFlag = content.remove("1");
        String autoLoginFlag = content.remove("6");
        String guestFlag = content.remove("2");
        String forceBind = content.remove("7");
        String ticket = content.remove("3");
        String ticketEnabled = content.remove("4");
        String loggedIn = content.remove("5");
        SessionFlags sessionFlags = new SessionFlags();
        if (!TextUtils.isEmpty(passportFlag)) {
            sessionFlags.passportEnabled = "1".equals(passportFlag);
        }
        if (!TextUtils.isEmpty(autoLoginFlag)) {
            sessionFlags.autoLogin = "1".equals(autoLoginFlag);
        }
        if (!TextUtils.isEmpty(guestFlag)) {
            sessionFlags.guestAllowed = "1".equals(guestFlag);
        }
        // Unlike the other flags, forceBind is set even when key "7" is missing, which gives
        // false.
        sessionFlags.forceBind = "1".equals(forceBind);
        if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(ticketEnabled)) {
            sessionFlags.bindTicket = ticket;
            sessionFlags.bindEnabled = "1".equals(ticketEnabled);
        }
        if (!TextUtils.isEmpty(loggedIn)) {
            sessionFlags.loggedIn = "1".equals(loggedIn);
        }
        return sessionFlags;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setBindTicket(String ticket, boolean enabled) {
        if (TextUtils.isEmpty(ticket)) {
            return;
        }
        this.bindTicket = ticket;
        this.bindEnabled = enabled;
    }

    public void setLoggedIn(boolean loggedIn) {
        // Once loggedIn is true it stays true: setLoggedIn(false) has no effect.
        if (!this.loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /**
     * The other flags and loggedIn keep their values.
     */
    public void reset() {
        bindTicket = null;
        bindEnabled = false;
    }
}
