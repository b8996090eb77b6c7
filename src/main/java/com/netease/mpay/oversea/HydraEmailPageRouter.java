/*
 * Resolves the fragment class for an email session page from its key. The keys cover the login,
 * registration, password reset, new password, code verification and result pages.
 */
package com.netease.mpay.oversea;

public class HydraEmailPageRouter extends TransferSession {
    public HydraEmailPageRouter(String pageKey, String title, String subtitle, int status, String icon, LoginType loginType, LoginCallback loginCallback) {
        super(pageKey, title, subtitle, status, icon, loginType, loginCallback);
    }

    @Override
    protected String getFragmentClassName() {
        if (key.equals("hydra_email_login")) {
            return EmailLoginView.class.getName();
        } else if (key.equals("hydra_email_register")) {
            return EmailRegisterPage.class.getName();
        } else if (key.equals("hydra_email_password_reset")) {
            return EmailPasswordFragment2.class.getName();
        } else if (key.equals("hydra_email_password_new")) {
            return EmailPasswordPage.class.getName();
        } else if (key.equals("hydra_email_verify")) {
            return EmailVerifyCodeFragment.class.getName();
        } else if (key.equals("hydra_email_result")) {
            return EmailLoginResultFragment.class.getName();
        }
        // Any key not listed falls back to the parent's mapping, so a new page needs its own
        // branch here with the exact key string.
        return super.getFragmentClassName();
    }
}
