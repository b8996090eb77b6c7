/*
 * Names each reason a login flow runs and groups the reasons through static predicates. Each
 * constant holds its wire string, plus a mutable sceneKey and enabled flag. The predicates test
 * membership through in() and build on one another; for example, isHydraScene joins isHomeScene,
 * usesCurrentUser and BIND_USER.
 */
package com.netease.mpay.oversea;

// Why a login runs: sent to the server as "scene" and read by the pages and tasks to pick their branch.
public enum LoginScene {
    LOGIN("login"),
    AUTO_LOGIN("auto_login"),
    REFRESH("refresh"),
    QUERY("query"),
    PAYMENT("payment"),
    SWITCH_ACCOUNT("switch_account"),
    USER_CENTER("user_center"),
    START_NEW_GAME("start_new_game"),
    START_NEW_GAME_WITHOUT_GUIDE("start_new_game_without_guide"),
    START_NEW_GAME_WITH_LAST("start_new_game_with_last"),
    FORCE_LOGIN_GUEST("force_login_guest"),
    INHERIT_LOGIN("inherit_login"),
    QUICK_LOGIN("quick_login"),
    QUICK_LOGIN_UC("quick_login_uc"),
    QUICK_LOGIN_GUIDE("quick_login_guide"),
    QUICK_LOGIN_GUIDE_UC("quick_login_guide_uc"),
    QUICK_LOGIN_BIND("quick_login_bind"),
    LOGIN_BIND("login_bind"),
    BIND_USER("bind_user"),
    BIND_FOR_MIGRATE("bind_for_migrate"),
    BIND_FOR_UNBIND("bind_for_unbind"),
    BIND_RESET_PWD("bind_reset_pwd"),
    BIND_WITH_TICKET("bind_with_ticket"),
    BIND_VERIFY_EMAIL("bind_verify_email"),
    API_BIND("api_bind"),
    API_BIND_VERIFY("api_bind_verify"),
    PASSPORT_ANONYMOUS_UPDATE("passport_anonymous_update"),
    SECURITY_EMAIL("security_email"),
    SECURITY_EMAIL_BIND("security_email_bind"),
    SET_SECOND_PWD("set_second_pwd"),
    RESTORE_ACCOUNT("restore_account"),
    LINK_RESTORE_ACCOUNT("link_restore_account"),
    DYNAMIC_WEB("dynamic_web"),
    LOGIN_REGISTER_LVU("login_register_lvu"),
    PAY_REGISTER_LVU("pay_register_lvu"),
    PAY_PRE_REGISTER_LVU("pay_pre_register_lvu"),
    CALL_REGISTER_LVU("call_register_lvu");

    /**
     * value, sceneName and key always hold the same string, e.g. "quick_login_bind" for
     * QUICK_LOGIN_BIND.
     */
    public final String value;
    public final String sceneName;
    public final String key;
    /**
     * Not final. Each constant is one process-wide object, so a sceneKey or enabled flag set on it
     * is seen by every holder of that constant until it is set again.
     */
    public String sceneKey;
    private boolean enabled = true;

    LoginScene(String value) {
        this.value = value;
        this.sceneName = value;
        this.key = value;
        this.sceneKey = value;
    }

    // carries the key of the scene that led here
    public LoginScene withKey(String sceneKey) {
        // Changes the shared constant and returns it, not a copy, so the key stays in place after
        // the flow that set it.
        this.sceneKey = sceneKey;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static boolean in(LoginScene scene, LoginScene... scenes) {
        // Compares by identity. A null scene matches nothing, so every predicate built on in()
        // answers false for null.
        for (LoginScene s : scenes) {
            if (s == scene) {
                return true;
            }
        }
        return false;
    }

    /**
     * A scene turned off with setEnabled(false) fails here until it is turned on again. null
     * always fails.
     */
    public static boolean isValid(LoginScene scene) {
        return scene != null && scene.enabled;
    }

    public static boolean isBindScene(LoginScene scene) {
        return in(scene, LOGIN_BIND, QUICK_LOGIN_BIND, BIND_USER, BIND_FOR_MIGRATE, BIND_FOR_UNBIND, BIND_RESET_PWD,
                BIND_WITH_TICKET, API_BIND, API_BIND_VERIFY, PASSPORT_ANONYMOUS_UPDATE);
    }

    /**
     * requiresBinding and isPolicyScene both give exactly isBindScene's answer.
     */
    public static boolean requiresBinding(LoginScene scene) {
        return isBindScene(scene);
    }

    public static boolean isPolicyScene(LoginScene scene) {
        return isBindScene(scene);
    }

    public static boolean isQuickLogin(LoginScene scene) {
        return in(scene, QUICK_LOGIN, QUICK_LOGIN_UC, QUICK_LOGIN_GUIDE, QUICK_LOGIN_GUIDE_UC);
    }

    // an account picked from the quick-login list, named by its id
    public static boolean isAccountScene(LoginScene scene) {
        return in(scene, QUICK_LOGIN_BIND, QUICK_LOGIN_GUIDE, QUICK_LOGIN_GUIDE_UC);
    }

    public static boolean needsAccountLookup(LoginScene scene) {
        return isAccountScene(scene);
    }

    /**
     * The union covers QUICK_LOGIN, QUICK_LOGIN_UC, QUICK_LOGIN_GUIDE, QUICK_LOGIN_GUIDE_UC and
     * QUICK_LOGIN_BIND.
     */
    public static boolean isCachedScene(LoginScene scene) {
        return isQuickLogin(scene) || isAccountScene(scene);
    }

    public static boolean isHomeScene(LoginScene scene) {
        return in(scene, USER_CENTER, QUICK_LOGIN_UC, QUICK_LOGIN_GUIDE_UC);
    }

    public static boolean usesCurrentUser(LoginScene scene) {
        return in(scene, USER_CENTER, SECURITY_EMAIL, SECURITY_EMAIL_BIND, SET_SECOND_PWD, BIND_RESET_PWD, BIND_VERIFY_EMAIL);
    }

    public static boolean isHydraScene(LoginScene scene) {
        // For example, BIND_USER passes only through its own test, while QUICK_LOGIN_UC passes
        // through isHomeScene.
        return isHomeScene(scene) || usesCurrentUser(scene) || scene == BIND_USER;
    }

    public static boolean isEmailFlow(LoginScene scene) {
        return in(scene, BIND_VERIFY_EMAIL, SECURITY_EMAIL, SECURITY_EMAIL_BIND);
    }

    // scenes that sign a player in (not binding, refreshing or querying)
    public static boolean isMonitored(LoginScene scene) {
        return in(scene, LOGIN, AUTO_LOGIN, SWITCH_ACCOUNT, START_NEW_GAME, START_NEW_GAME_WITHOUT_GUIDE,
                START_NEW_GAME_WITH_LAST, FORCE_LOGIN_GUEST, INHERIT_LOGIN) || isQuickLogin(scene);
    }

    /**
     * isTracedScene, isTracked and isLoginOptional each return isMonitored's answer unchanged.
     */
    public static boolean isTracedScene(LoginScene scene) {
        return isMonitored(scene);
    }

    public static boolean isTracked(LoginScene scene) {
        return isMonitored(scene);
    }

    public static boolean isLoginOptional(LoginScene scene) {
        return isMonitored(scene);
    }

    public static boolean isFirstLogin(LoginScene scene) {
        return in(scene, START_NEW_GAME, START_NEW_GAME_WITHOUT_GUIDE, START_NEW_GAME_WITH_LAST);
    }

    public static boolean isLogout(LoginScene scene) {
        // SWITCH_ACCOUNT and the three START_NEW_GAME scenes count here.
        return scene == SWITCH_ACCOUNT || isFirstLogin(scene);
    }

    public static boolean isSilent(LoginScene scene) {
        // Only AUTO_LOGIN and QUERY are silent. AUTO_LOGIN is also monitored, while QUERY is also
        // counted by isExcluded.
        return in(scene, AUTO_LOGIN, QUERY);
    }

    // no bind guide for these
    public static boolean isExcluded(LoginScene scene) {
        // A scene may fall in more than one group. QUICK_LOGIN_BIND is both a bind scene, so it is
        // excluded here, and a cached account scene.
        return isBindScene(scene) || in(scene, REFRESH, QUERY, PAYMENT);
    }

    public static boolean isAnonymous(LoginScene scene) {
        return scene == PASSPORT_ANONYMOUS_UPDATE;
    }

    public static boolean isPassportScene(LoginScene scene) {
        // PASSPORT_ANONYMOUS_UPDATE is both a passport scene and a bind scene.
        return in(scene, PASSPORT_ANONYMOUS_UPDATE, LINK_RESTORE_ACCOUNT);
    }

    public static boolean isGuestScene(LoginScene scene) {
        return scene == FORCE_LOGIN_GUEST;
    }
}
