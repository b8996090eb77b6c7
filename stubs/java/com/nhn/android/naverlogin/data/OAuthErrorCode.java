/* Stand-in for Naver Login's OAuthErrorCode (not served). */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE, USER_CANCEL, ACTIVITY_IS_SINGLE_TASK;

    public String getDesc() {
        return name().toLowerCase();
    }
}
