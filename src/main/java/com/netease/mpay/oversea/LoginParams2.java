/*
 * Carries the account, ticket and login type for a login, and tags the model with type 11.
 */
package com.netease.mpay.oversea;

public class LoginParams2 extends JsonModel {
    public String account;
    public String ticket;
    public LoginType loginType;

    public LoginParams2(String account, String ticket, LoginType type) {
        this.type = 11;
        this.account = account;
        this.ticket = ticket;
        this.loginType = type;
    }
}
