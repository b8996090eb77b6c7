package com.netease.mpay.oversea;

/** The LINE Game user of the last LINE Game login, until a failed one resets it. */
public class LineGameUserState {
    private static final LineGameUserState INSTANCE = new LineGameUserState();
    private String userKey;

    public static LineGameUserState getInstance() {
        return INSTANCE;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void reset() {
        userKey = null;
    }
}
