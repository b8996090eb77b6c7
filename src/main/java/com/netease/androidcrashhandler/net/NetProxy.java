/*
 * Lazily creates one shared instance that holds a URL string and forwards each request to
 * NetCenter.excute, handing the result back to that request's onResponseHandle.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

public class NetProxy {
    
    /**
     * Stays null until setURL is called.
     */
    private String mURL = null;
    
    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }

    private static NetProxy mNetproxy;
    
    private static final String TAG = "Net_Proxy";

    private NetProxy() {
        
    }
    
    public static NetProxy getInstance() {
        // Created on the first call; later calls return that same object.
        if (mNetproxy == null) {
            mNetproxy = new NetProxy();
        }
        return mNetproxy;
    }

    public void sendRequest(NetRequest request) {
        LogUtils.i("trace", "NetProxy [sendRequest]");
        request.onResponseHandle(NetCenter.excute(request));
    }

}
