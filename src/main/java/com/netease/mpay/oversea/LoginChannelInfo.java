/*
 * Data model for one login channel: a title, a subtitle and the list of login types it offers. The
 * constructor stores the list it is given and the getter returns that same list.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class LoginChannelInfo extends BaseModel {
    private ArrayList<LoginType> methods;
    private String title, subtitle;

    public LoginChannelInfo(String title, String subtitle, ArrayList<LoginType> methods) {
        this.methods = methods;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<LoginType> getMethods() {
        return methods;
    }
}
