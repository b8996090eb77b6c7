/*
 * Declares the calls the game makes on the SDK manager. They cover reading and writing string and
 * int props, feature checks, and the channel, platform and device identity. They also cover the
 * map of loaded SdkBase instances, the nt* actions of login, logout, order check, share and extend
 * functions, and the setters of the listeners that report results, each with a handlerType.
 */
package com.netease.ntunisdk.base;

import java.util.Map;

/**
 * What the game and the SDKs reach through SdkMgr.getInst(): props, features and the nt* calls of the main channel
 */
public interface GamerInterface {
    String getPropStr(String key);

    /**
     * Takes a default for a missing key; the one-argument form has none.
     */
    String getPropStr(String key, String defValue);

    void setPropStr(String key, String value);

    int getPropInt(String key, int defValue);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    String getChannel();

    String getAppChannel();

    String getPlatform();

    String getUdid();

    String getSDKVersion(String channel);

    Map<String, SdkBase> getSdkInstMap();

    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntLogout();

    void ntOpenManager();

    void ntSwitchAccount();

    void ntUpLoadUserInfo();

    void ntCheckOrder(OrderInfo orderInfo);

    void setOrderListener(OnOrderCheckListener listener, int handlerType);

    void setQueryFriendListener(OnQueryFriendListener listener, int handlerType);

    void ntShare(ShareInfo shareInfo);

    boolean ntHasPlatform(String platform);

    void ntExtendFunc(String json);

    void ntExtendFunc(String json, Object... params);

    int DRPF(String json);

    void setLoginListener(OnLoginDoneListener listener, int handlerType);

    void setLogoutListener(OnLogoutDoneListener listener, int handlerType);

    void setExtendFuncListener(OnExtendFuncListener listener, int handlerType);

    void setShareListener(OnShareListener listener, int handlerType);
}
