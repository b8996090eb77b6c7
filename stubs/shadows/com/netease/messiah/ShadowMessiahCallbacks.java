/* Stand-in for the native engine's callbacks of Photo, Social, Font, MessiahSpeechRecognizer, Push and CCLive: records them. */
package com.netease.messiah;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowMessiahCallbacks {
    @Implements(Photo.class)
    public static class ShadowPhoto {
        @Implementation protected static void OnGetPhotoPathCallback(String path, int w, int h) { Engine.record("Photo.OnGetPhotoPathCallback", path, w, h); }
    }

    @Implements(Social.class)
    public static class ShadowSocial {
        @Implementation protected static void NativeOnShareEnd(int type, int result, String msg) { Engine.record("Social.NativeOnShareEnd", type, result, msg); }
    }

    @Implements(Font.class)
    public static class ShadowFont {
        /**
         * Only the buffer's length is recorded, not its bytes, and a null buffer throws
         * NullPointerException here.
         */
        @Implementation protected static void nativeInitBitmapDC(int w, int h, byte[] buffer) { Engine.record("Font.nativeInitBitmapDC", w, h, buffer.length); }
    }

    @Implements(MessiahSpeechRecognizer.class)
    public static class ShadowSpeechRecognizer {
        @Implementation protected static void OnGetResultCallback(String input, int type) { Engine.record("MessiahSpeechRecognizer.OnGetResultCallback", input, type); }
    }

    @Implements(Push.class)
    public static class ShadowPush {
        @Implementation protected static void NativeOnPushNotification(String json) { Engine.record("Push.NativeOnPushNotification", json); }
    }

    @Implements(CCLive.class)
    public static class ShadowCCLive {
        @Implementation protected static void OnNotify(String str) { Engine.record("CCLive.OnNotify", str); }
    }
}
