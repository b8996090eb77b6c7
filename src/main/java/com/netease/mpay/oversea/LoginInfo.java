/*
 * Holds one login entry: display name, login type, user and session ids, nickname, an enabled flag
 * and a tag list that starts empty.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class LoginInfo {

    public String name;
    public LoginType loginType;
    public ArrayList<String> tags;
    public boolean enabled = true;
    public String uid;
    public String sessionId;
    public String nickName;

    public LoginInfo(String name, LoginType loginType) {
        this.name = name;
        this.loginType = loginType;
        tags = new ArrayList<String>();
    }
}
