/*
 * An Entrance that also holds a mutable tag and a LoginCallback config. It reports a page class
 * name as its hash for a fixed set of keys. The constructor passes fixed defaults to Entrance, and
 * the setters return this so calls can be chained.
 */
package com.netease.mpay.oversea;

public class LoginPageInfo extends Entrance {
    private String currentTag;
    private LoginCallback config;


    public LoginPageInfo(String key, String text, int type, String tag) {
        super(key, text, type, tag, 1, 2, "", "", "", "", "", true);
        // currentTag starts as the constructor tag, and setTag can replace it later; getTag
        // returns the latest value.
        this.currentTag = tag;
    }

    public LoginPageInfo setConfig(LoginCallback config) {
        this.config = config;
        return this;
    }

    public LoginPageInfo setTag(String tag) {
        this.currentTag = tag;
        return this;
    }

    public LoginCallback getConfig() {
        return this.config;
    }

    public String getTag() {
        return currentTag;
    }

    @Override
    protected String computeHash() {
        // key must be non-null, since equals is called on it. Each known key maps to the name of
        // the page class that shows it; for example, "passport_web" gives WebLoginFragment's name.
        // Any other key uses Entrance's own hash.
        if (this.key.equals("channel_login_home")) {
            return ChannelLoginFragment.class.getName();
        } else if (this.key.equals("channel_login_all_home")) {
            return ChannelLoginPage.class.getName();
        } else if (this.key.equals("channel_login_passport_home")) {
            return PassportLoginFragment2.class.getName();
        } else if (this.key.equals("channel_login_passport_history")) {
            return PassportHistoryFragment.class.getName();
        } else if (this.key.equals("passport_login")) {
            return PassportLoginFragment.class.getName();
        } else if (this.key.equals("passport_web")) {
            return WebLoginFragment.class.getName();
        } else if (this.key.equals("channel_login_more")) {
            return ChannelLoginFragment2.class.getName();
        } else if (this.key.equals("channel_quick_login")) {
            return QuickLoginListFragment.class.getName();
        } else if (this.key.equals("single_login")) {
            return LoginFragment.class.getName();
        } else {
            return super.computeHash();
        }
    }
}
