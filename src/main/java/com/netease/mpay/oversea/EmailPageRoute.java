/*
 * Picks which email-flow fragment a transfer session opens by matching the session's key against
 * fixed hydra_email keys. Every constructor argument passes straight to TransferSession.
 */
package com.netease.mpay.oversea;

public class EmailPageRoute extends TransferSession {
    public EmailPageRoute(String orderData,
                          String token, String params, int landType, String responseInfoStr,
                          LoginType mPlatformType, LoginCallback callback) {
        super(orderData, token, params, landType, responseInfoStr, mPlatformType, callback);
    }
    @Override
    protected String getFragmentClassName() {
        // key must be non-null because equals is called on it. A key with no match falls back to
        // the parent's fragment choice.
        if (key.equals("hydra_email_login")) {
            return EmailLoginPage.class.getName();
        } else if (key.equals("hydra_email_register")) {
            return EmailRegisterFragment.class.getName();
        } else if (key.equals("hydra_email_password_reset")) {
            return EmailPasswordFragment.class.getName();
        } else if (key.equals("hydra_email_password_new")) {
            return EmailPasswordPage.class.getName();
        } else if (key.equals("hydra_email_verify")) {
            return EmailVerifyFragment.class.getName();
        } else if (key.equals("hydra_email_result ")) {
            return EmailLoginResultFragment2.class.getName();
        } else {
            return super.getFragmentClassName();
        }
    }
}
