package com.netease.ntunisdk.base;

/** Where the in-game web views hand the game their pages' native calls (survey pages, notify messages). */
public class WebViewProxy {
    public interface CallbackInterface {
        void nativeCall(String action, String data);
    }

    private static final WebViewProxy sInstance = new WebViewProxy();

    // until the game sets its own, the calls go nowhere
    private CallbackInterface mCallbackInterface = new CallbackInterface() {
        @Override
        public void nativeCall(String action, String data) {
            UniSdkUtils.d("WebViewProxy", "nativeCall " + action + " (no listener)");
        }
    };

    public static WebViewProxy getInstance() {
        return sInstance;
    }

    public CallbackInterface getCallbackInterface() {
        return mCallbackInterface;
    }

    public void setCallbackInterface(CallbackInterface callbackInterface) {
        mCallbackInterface = callbackInterface;
    }
}
