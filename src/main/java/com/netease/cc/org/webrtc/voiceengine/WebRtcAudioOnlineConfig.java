/*
 * Reads the online configuration kept in native code. The typed getters pass their key and
 * fallback straight to the native methods, and the sample-rate getter parses a JSON string of
 * device settings. The native library that backs these methods must be loaded before any call.
 */
package com.netease.cc.org.webrtc.voiceengine;

import com.netease.cc.org.webrtc.Logging;

import org.json.JSONObject;

public class WebRtcAudioOnlineConfig {

    private static final String TAG = "WebRtcAudioOnlineConfig";

    /**
     * A null or malformed string, a missing key or a non-numeric value all end in the catch block
     * and give 0, so callers treat 0 as no configured playback rate.
     */
    public static int GetConfigVoipPlaybackSampleRate() {
        int playbackSampleRate = 0;
        try {
            String onlinConfigResult = nativeGetCurrentDeviceConfigs();
            final JSONObject configObject = new JSONObject(onlinConfigResult);
            playbackSampleRate = configObject.getInt("voip_playback_samplerate");
        } catch (Exception e) {
            Logging.e(TAG,
                    "CheckPlaybackSampleRate error" + e.getMessage());
            playbackSampleRate = 0;
        }
        return playbackSampleRate;
    }

    public static boolean GetOnlineConfigBool(String key, boolean defaultValue) {
        return nativeGetOnlineConfigBool(key, defaultValue);
    }

    /**
     * Uses its own native lookup, separate from GetOnlineConfigBool, and takes the same key and
     * fallback.
     */
    public static boolean GetOnlineConfigBoolWithGrayscale(String key, boolean defaultValue) {
        return nativeGetOnlineConfigBoolWithGrayscale(key, defaultValue);
    }

    public static double GetOnlineConfigDouble(String key, double defaultValue) {
        return nativeGetOnlineConfigDouble(key, defaultValue);
    }

    public static int GetOnlineConfigInt(String key, int defaultValue) {
        return nativeGetOnlineConfigInt(key, defaultValue);
    }

    public static String GetOnlineConfigString(String key, String defaultValue) {
        return nativeGetOnlineConfigString(key, defaultValue);
    }

    /**
     * Returns the current device's settings as one JSON object string; only the sample-rate getter
     * reads it.
     */
    private static final native String nativeGetCurrentDeviceConfigs();
    private static final native boolean nativeGetOnlineConfigBool(String key, boolean defaultValue);
    private static final native boolean nativeGetOnlineConfigBoolWithGrayscale(String key, boolean defaultValue);
    private static final native double nativeGetOnlineConfigDouble(String key, double defaultValue);
    private static final native int nativeGetOnlineConfigInt(String key, int defaultValue);
    private static final native String nativeGetOnlineConfigString(String key, String defaultValue);
}
