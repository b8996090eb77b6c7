/*
 * Wraps an Entrance as a selectable user-center item: it copies the entrance's key, text, key hash
 * and group, picks an icon resource prefix, and exposes the entrance's open-mode and status
 * checks. The UI attaches callbacks through the public fields. A click on the item view goes to
 * selectCallback, while itemListener receives selection and deselection by adapter position.
 * setGroup keeps the item's group and the entrance's group in step.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;

public class LoginResult3 {
    private Entrance entrance;
    public int type;
    public String key, text, group;
    private String keyHash;
    public boolean enabled, clickable;
    public boolean visible = false;
    public boolean locked = false;
    private boolean hidden = false;
    private TransmissionData.LoginData loginData;
    public EntranceIcon icon;
    public View.OnClickListener clickListener;
    public boolean selected;
    public SelectCallback selectCallback;
    public ViewCallback viewCallback;
    public LoginActivity.LoginListener loginListener;
    public ItemListener itemListener;
    public ViewBinder binder;
    public boolean redPoint, countingDown, verified;
    public int requestCode, errorCode;
    private boolean standalone, passportMode, loggedIn, fromCache, restored;


    public LoginResult3(int type, Entrance entrance, TransmissionData.LoginData data) {
        this.entrance = entrance;
        this.loginData = data;
        this.type = type;
        // entrance must be non-null, and so must its group unless it is a security entry, because
        // group.equals is called on it; the values are copied here, so only setGroup keeps them in
        // step later.
        this.key = entrance.key;
        this.text = entrance.text;
        this.keyHash = entrance.keyHash;
        this.group = entrance.group;
        // Icon prefix priority: security-email states come first, then the home group, and every
        // other group uses the tab prefix.
        if (isSecurityEntry()) {
            icon = new EntranceIcon("netease_mpay_oversea__usercenter_security_email_", entrance);
        } else if (group.equals("home")) {
            icon = new EntranceIcon("netease_mpay_oversea__usercenter_home_", entrance);
        } else {
            icon = new EntranceIcon("netease_mpay_oversea__usercenter_tab_", entrance);
        }
        // enabled starts from the icon's enabled flag, and each new item starts invisible and
        // clickable.
        this.enabled = icon.enabled;
        visible = false;
        clickable = true;
        // The listener reads selectCallback at click time, so it can be assigned after
        // construction.
        clickListener = new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                if (selectCallback != null) {
                    selectCallback.onSelect(LoginResult3.this);
                }
            }
        }.enableCustomClick();
    }

    public interface ViewCallback {
        void onClick(View view);
    }

    public interface ViewBinder {
        void bind(View view);
    }

    public interface SelectCallback {
        void onSelect(LoginResult3 item);
    }

    public String getParentKey() {
        return entrance.parentKey;
    }

    /**
     * Loading and navigation placeholders both use type 0 with the matching Entrance factory.
     */
    public static LoginResult3 createLoading(TransmissionData.LoginData data) {
        return new LoginResult3(0, Entrance.loadingEntrance(), data);
    }

    public static LoginResult3 createNavigation(TransmissionData.LoginData data) {
        return new LoginResult3(0, Entrance.navigationEntrance(), data);
    }

    public String getKeyHash() {
        return keyHash;
    }

    public String getUrl() {
        return this.entrance.url;
    }

    public boolean isOpenByApp() {
        return this.entrance.isOpenByApp();
    }

    public boolean isOpenByWeb() {
        return this.entrance.isOpenByWeb();
    }

    public boolean isHome() {
        return this.entrance.isHome();
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * True for an empty or null group and for the literal group "loading".
     */
    public boolean isEmptyOrLoading() {
        return TextUtils.isEmpty(group) || "loading".equals(group);
    }

    public boolean isOpenBySdk() {
        return this.entrance.isOpenBySdk();
    }

    public boolean isLogoutOrQuickLogin() {
        return entrance.isLogoutOrQuickLogin();
    }

    public boolean isSecurityEntry() {
        return SecurityEmailFlows.isValidState(entrance.type);
    }

    /**
     * Status 0 is the only normal status; canOpen and setClickable single out status 2.
     */
    public boolean isNormalStatus() {
        if (entrance.status == 0)
            return true;
        return false;
    }

    /**
     * An entry with status 2 opens only when needLogin is true; every other status opens
     * regardless.
     */
    public boolean canOpen(boolean needLogin) {
        return entrance.status != 2 || needLogin;
    }

    // Only entries with status 2 take the new clickable state
    public void setClickable(boolean clickable) {
        if (entrance.status == 2) {
            this.clickable = clickable;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isBackHidden() {
        // The back control is hidden exactly when the group is empty or null.
        return TextUtils.isEmpty(group);
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void setPassportMode(boolean passportMode) {
        this.passportMode = passportMode;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setGroup(String group) {
        this.group = group;
        // Writes through to the shared Entrance so anything reading entrance.group sees the same
        // value.
        getEntrance().group = group;
    }

    public Entrance getEntrance() {
        return entrance;
    }

    public TransmissionData.LoginData getLoginData() {
        return loginData;
    }

    /**
     * Returns false when no listener is set, so the navigation adapter treats the click as
     * unhandled and keeps its selection.
     */
    public boolean notifyItemSelected(int position) {
        if (itemListener != null) {
            return itemListener.onItemSelected(position);
        }
        return false;
    }

    public void notifyItemDeselected(int position) {
        if (itemListener != null) {
            itemListener.onItemDeselected(position);
        }
    }

    /**
     * Positions are adapter positions passed in by the navigation adapter; the result of
     * onItemSelected decides whether the selection moves.
     */
    public interface ItemListener {

        boolean onItemSelected(int position);

        void onItemDeselected(int position);
    }
}
