/*
 * Holds which page and sub-page are shown, plus a controller and a map of pages. An empty page or
 * sub-page name becomes "home". Naming the page "bind" turns enabled off, and nothing here turns
 * it back on.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.HashMap;

public class PageState extends JsonModel {

    private String subPage;
    private String pageName;
    private boolean enabled = true;
    private PlatformConfig controller;
    private HashMap<String, LoginResult3> pages;

    public void setPages(HashMap<String, LoginResult3> pages) {
        this.pages = pages;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
        if (TextUtils.isEmpty(this.pageName)) {
            this.pageName = "home";
        }

        if ("bind".equals(this.pageName)) {
            this.enabled = false;
        }
    }

    public String getSubPage() {
        return subPage;
    }

    public HashMap<String, LoginResult3> getPages() {
        return pages;
    }

    public String getPageName() {
        return pageName;
    }

    public PlatformConfig getController() {
        return controller;
    }

    /**
     * setSubPage must have run first, because subPage starts as null and equals is called on it.
     */
    public boolean isSecuritySubPage(){
        return subPage.equals("security_email") ||
                subPage.equals("setting") ||
                subPage.equals("restore_account");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSubPage(String subPage) {
        if (TextUtils.isEmpty(subPage)) {
            this.subPage = "home";
        } else {
            this.subPage = subPage;
        }
    }

    public void setController(PlatformConfig controller) {
        this.controller = controller;
    }
}
