/*
 * Carries one transfer login on top of Entrance. The game id, login type and callback are fixed at
 * construction, while the access token, secret and extra info are set later through setters. The
 * superclass receives fixed values for its remaining arguments; appId is kept here as gameId.
 */
package com.netease.mpay.oversea;

public class TransferSession extends Entrance {

    private String gameId;
    private LoginType loginType;
    private String accessToken;
    private String accessSecret;
    private String extraInfo;
    private LoginCallback callback;

    public TransferSession(String virtualStr, String linkStr, String appId, int apiVersion, String appKey,
                           LoginType loginType, LoginCallback callback) {
        super(virtualStr, linkStr, apiVersion, appKey, 1, 2, "", "", "", "", "", true);
        this.gameId = appId;
        this.loginType = loginType;
        this.callback = callback;
    }

    /**
     * Token and secret are set together and stay null until this is called.
     */
    public void setCredentials(String accessToken, String accessSecret) {
        this.accessToken = accessToken;
        this.accessSecret = accessSecret;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public LoginCallback getCallback() {
        return this.callback;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public LoginType getLoginType() {
        return this.loginType;
    }

    public String getAccessSecret() {
        return this.accessSecret;
    }

    public String getGameId() {
        return this.gameId;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

}
