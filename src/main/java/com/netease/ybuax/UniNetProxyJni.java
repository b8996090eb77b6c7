package com.netease.ybuax;

import com.netease.unisdk.netproxy.NetProxyCallback;

public class UniNetProxyJni {

    public static boolean useUniNetProxy = false;

    // Builds a callback that hands the proxy result to native code together with the given path.
    private static NetProxyCallback get_netProxyCallback(final  String netproxyData){
        return new NetProxyCallback() {
            @Override
            public void onResult(int resultCode, String errorDetail, String response) {
                getResult(netproxyData, resultCode, errorDetail, response);
            }
        };
    }

    /**
     * Implemented in native code; receives the value captured by get_netProxyCallback as path,
     * followed by the proxy's result code, error detail and response.
     */
    public static native void getResult(String path,int resultCode,String errorDetail,String response);
    public static native void setUid(String url, String uid,int timeout);
    public static native void setUid(String url,String uid);
}
