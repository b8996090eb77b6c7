/*
 * Links the net proxy SDK and native code: native methods set the user ID, and a factory builds
 * callbacks that send proxy results to native getResult.
 */
package com.netease.unisec;

import com.netease.unisdk.netproxy.NetProxyCallback;

public class UniNetProxyJni {
    public static boolean useUniNetProxy = false;
    public static native void setUid(String jfGameId,String account_id,int user_type);
    public static native void setUid(String jfGameId,String account_id);
    public static native void getResult(String jkey, int result,String account_id,String g);
    private static NetProxyCallback get_netProxyCallback(final String jkey) {

        // Forwards the proxy result to native code, tagged with the given key
        return (new NetProxyCallback() {
            @Override
            public void onResult(int code, String first, String second) {
                // The callback's first and second strings become the account_id and g arguments,
                // in that order.
                UniNetProxyJni.getResult(jkey,code,first,second );

            }
        });

    };
}
