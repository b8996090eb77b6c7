package com.netease.ntunisdk.base;

import android.content.Context;

/** The tests' main channel, named first in the tests' ntunisdk_data, in place of netease_global */
public class TestMainChannel extends SdkBase {
    public TestMainChannel(Context ctx) {
        super(ctx);
    }

    @Override public void init(OnFinishInitListener listener) { listener.finishInit(0); }
    @Override public void login() { loginDone(0); }
    @Override public void logout() { }
    @Override public void upLoadUserInfo() { }
    @Override public void openManager() { }
    @Override public void checkOrder(OrderInfo orderInfo) { }
    @Override public String getLoginUid() { return ""; }
    @Override public String getLoginSession() { return ""; }
    @Override public String getChannel() { return "test_main"; }
}
