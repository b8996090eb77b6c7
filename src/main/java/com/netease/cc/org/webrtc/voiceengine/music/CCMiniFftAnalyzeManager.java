/*
 * Holds one eagerly created shared instance that hands each int array passed to onFftData to the
 * single registered callback; registering replaces the previous callback and null stops delivery.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

public class CCMiniFftAnalyzeManager {
    private static CCMiniFftAnalyzeManager _instance = new CCMiniFftAnalyzeManager();
    private FftDataCallback _cb;

    private CCMiniFftAnalyzeManager() {
    }

    public static CCMiniFftAnalyzeManager getInstance() {
        return _instance;
    }

    public native long getNativeFftCallback(int channel);

    public void onFftData(int[] data) {
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the call cannot cause a NullPointerException.
        FftDataCallback callback = _cb;
        if (callback != null) {
            callback.onGetData(data);
        }
    }

    public void setFftAnalyzeCallback(FftDataCallback cb) {
        this._cb = cb;
    }

    public interface FftDataCallback {
        void onGetData(int[] data);
    }
}
