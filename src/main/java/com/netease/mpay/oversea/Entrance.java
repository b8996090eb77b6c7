/*
 * Models one entrance of a menu tree read from JSON, with its icons, URL, status, open method and
 * its links to parent and child keys. parse walks the JSON recursively: each node's children are
 * parsed and appended to the shared entryList first, then the node itself, so the list ends
 * child-before-parent. Children are held as keys, not objects. getFragmentClassName maps a key to
 * the page class that shows it, falling back to a web content page.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entrance {
    public final String key;
    public final String icon;
    public final String iconPressed;
    public final String iconDisabled;
    public final String url;
    public final int type;
    public final int status;
    public final String text;
    /**
     * Fixed at construction from key through computeHash.
     */
    public final String keyHash;
    public final boolean forceShow;
    public final int openMethod;
    public final String unablePrompt;
    public JSONObject extraData;
    /**
     * Set only for children, by the parent's parse loop; a top-level entry keeps null here even
     * when parse was given a parentKey.
     */
    public String parentKey;
    /**
     * Keys of direct children in JSON order, skipping children that parse rejected.
     */
    public ArrayList<String> children;
    /**
     * Taken from the parentKey argument of parse, so children get their parent's key;
     * isLogoutOrQuickLogin tests it against home.
     */
    public String group;

    public Entrance(String key, String group, int type, String text, int status, int openMethod, String unablePrompt,
                    String icon, String iconPressed, String iconDisabled, String url, boolean forceShow) {
        this.key = key;
        this.icon = icon;
        this.iconPressed = iconPressed;
        this.url = url;
        this.type = type;
        this.group = group;
        this.status = status;
        this.text = text;
        this.iconDisabled = iconDisabled;
        this.forceShow = forceShow;
        this.openMethod = openMethod;
        this.unablePrompt = unablePrompt;
        this.children = new ArrayList<String>();
        this.keyHash = computeHash();
    }

    public static Entrance parse(String parentKey, JSONObject jsData, ArrayList<Entrance> entryList) {
        if (null == jsData) {
            return null;
        }
        String icon = jsData.optString("icon");
        // Each icon string is registered with the policy before the key check, so the icons of an
        // entry later dropped for an empty key are still added.
        SdkContext.getPolicy().addToken(icon);
        String iconPressed = jsData.optString("icon_pressed");
        SdkContext.getPolicy().addToken(iconPressed);
        String iconDisabled = jsData.optString("icon_disabled");
        SdkContext.getPolicy().addToken(iconDisabled);
        String url = jsData.optString("url");
        int status = jsData.optInt("status");
        int type = jsData.optInt("type");
        // Missing fields fall back to open_method 2 and force_show true; org.json's optString
        // gives an empty string and optInt gives 0 for a missing field.
        int openMethod = jsData.optInt("open_method", 2);
        String key = jsData.optString("key");
        String text = jsData.optString("text");
        String unablePrompt = jsData.optString("unable_prompt");
        boolean forceShow = jsData.optBoolean("force_show", true);
        JSONObject extraData = jsData.optJSONObject("extra_data");
        // An entry without a key is dropped with its whole subtree, because its children are never
        // parsed.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Entrance entry = new Entrance(key, parentKey, type, text, status, openMethod, unablePrompt, icon, iconPressed, iconDisabled, url, forceShow);
        entry.extraData = extraData;

        // A failure on one child ends the loop, but the children already parsed stay in entryList
        // and in children, and this entry is still added.
        try {
            JSONArray arr = jsData.optJSONArray("entrance");
            if (arr != null) {
                int len = arr.length();
                for (int i = 0; i < len; ++i) {
                    // Passing this key makes it each child's group, and the child's own subtree
                    // lands in entryList before the child.
                    Entrance subEntry = parse(key, arr.getJSONObject(i), entryList);
                    if (subEntry == null) {
                        continue;
                    }
                    subEntry.parentKey = entry.key;
                    entry.children.add(subEntry.key);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (TextUtils.isEmpty(entry.key)) {
            return null;
        }
        // Added only after all its descendants, which gives entryList its child-before-parent
        // order.
        entryList.add(entry);

        return entry;
    }

    /**
     * 每次都构造新的对象.
     */
    public static Entrance loadingEntrance() {
        return new Entrance("loading", "", -1, "", 1, 2, "", "", "", "", "", true);
    }

    public static Entrance navigationEntrance() {
        // Like loadingEntrance, a new synthetic entry on each call, with type -1, status 1 and
        // open method 2; PAGES maps its key to its own page.
        return new Entrance("navigation", "", -1, "", 1, 2, "", "", "", "", "", true);
    }

    protected String computeHash() {
        return HashUtils.hash(key);
    }

    public boolean isOpenByApp() {
        // Open methods are compared by raw code: 5 for app, 4 for web and 3 for SDK; the default 2
        // matches none of them.
        return openMethod == 5;
    }

    public boolean isOpenByWeb() {
        return openMethod == 4;
    }

    public boolean isHome() {
        return "home".equals(key);
    }

    public boolean isOpenBySdk() {
        return openMethod == 3;
    }

    public boolean isLogoutOrQuickLogin() {
        // True only for the logout or quick_login key whose group is home, that is, children
        // parsed under the home entrance.
        return "home".equals(group) && ("logout".equals(key) || "quick_login".equals(key));
    }

    public static boolean isHydraEmailKey(String key) {
        return !TextUtils.isEmpty(key) && key.startsWith("hydra_email_");
    }

    public String getGroup() {
        return  group;
    }

    /** The page of each key; an entry that is not one of them shows its web page. */
    private static final HashMap<String, String> PAGES = new HashMap<String, String>();

    static {
        String[][] pages = {
                {"loading", "LoadingFragment"}, {"navigation", "UcNavigationPage"}, {"home", "UserCenterFragment"},
                {"switch", "SwitchAccountFragment"}, {"bind", "BindAccountFragment"}, {"security_email", "SecurityMailFragment"},
                {"restore_account", "SecurityMailInputFragment"}, {"modify", "SecurityMailInputFragment"},
                {"setting", "SecurityMailInputFragment"}, {"unbind", "SecurityMailInputFragment"},
                {"security_input_mail", "SecurityMailInputFragment"}, {"restore_set_pwd", "SecurityMailInputFragment"},
                {"security_input_code", "SecurityMailCodeFragment"}, {"security_result", "SecurityMailResultFragment"},
                {"email_update", "EmailUpdateFragment"}, {"create_new_guest", "NewGuestFragment"},
                {"lvu_person_info", "ChildProtectionPage"}, {"lvu_age_stage", "AgeGroupPage"},
                {"channel_login_home", "ChannelLoginFragment"}, {"channel_login_all_home", "ChannelLoginPage"},
                {"channel_login_more", "ChannelLoginFragment2"}, {"channel_quick_login", "QuickLoginListFragment"},
                {"channel_login_passport_home", "PassportLoginFragment2"},
                {"channel_login_passport_history", "PassportHistoryFragment"}, {"passport_login", "PassportLoginFragment"},
                {"passport_web", "WebLoginFragment"}, {"single_login", "LoginFragment"}};
        for (String[] page : pages) {
            // Values are qualified with this class's package, e.g. switch maps to
            // com.netease.mpay.oversea.SwitchAccountFragment; several keys share
            // SecurityMailInputFragment.
            PAGES.put(page[0], Entrance.class.getPackage().getName() + "." + page[1]);
        }
    }

    protected String getFragmentClassName() {
        String page = PAGES.get(key);
        // Any key not in PAGES resolves to WebContentFragment in the same package; for example a
        // key faq gives com.netease.mpay.oversea.WebContentFragment.
        return page != null ? page : Entrance.class.getPackage().getName() + ".WebContentFragment";
    }
}
