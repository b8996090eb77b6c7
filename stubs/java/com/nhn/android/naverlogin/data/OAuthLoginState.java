/* Stand-in for Naver Login's OAuthLoginState (the Naver SDK is not served). */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    OK, NEED_LOGIN, NEED_INIT
}
