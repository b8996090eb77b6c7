/* Stand-in for Naver Login's OAuthLoginHandler (not served). */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
