/*
 * Exposes a native audio engine through static Java methods, loading its native libraries once
 * when the class initializes and forwarding each call to a JNI function. Each wrapper catches
 * UnsatisfiedLinkError and returns a fallback, -1 or -2 or an empty JNIRetObject, instead of
 * throwing. Starting the mini engine first resolves an external directory and checks Bluetooth
 * permissions before the native start runs. EnablePermissions copies one phone-state flag into two
 * audio classes.
 */
package com.netease.cc.voice;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.cc.org.webrtc.voiceengine.WebRtcAudioRouting;
import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicPlayer;

/**
 * <b>功能说明</b>
 * <p>
 * AudioEngine
 * 装载AudioEngine内部实现的JNI
 */
public class CCVoiceEngine
{
    /**
     * This is the only permission type EnablePermissions acts on; any other value is silently
     * ignored.
     */
    public static final int PERMISSION_READ_PHONE_STATE = 1;

    /**
     * Each library is loaded in its own try, so one failure does not stop the later ones; a
     * missing library surfaces later as UnsatisfiedLinkError inside the wrappers.
     */
    static
    {
        try
        {
            System.loadLibrary("CommonLib");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("native code library failed to load CommonLib\n" + e);
        }
        try
        {
            System.loadLibrary("AudioCore");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("native code library failed to load AudioCore\n" + e);
        }
        try
        {
            System.loadLibrary("AudioCCReName");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("native code library failed to load AudioCC\n" + e);
        }
        try
        {
            System.loadLibrary("AudioEngine");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("native code library failed to load AudioEngine\n" + e);
        }
    }

    public static native int SetAudioFormatJNI(int aMajorSampleRate);

    public static int SetAudioFormat(int aMajorSampleRate)
    {
        // Stays -1 only when the native method cannot be linked; otherwise the native result is
        // returned unchanged.
        int iRet = -1;
        try
        {
            iRet = SetAudioFormatJNI(aMajorSampleRate);
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("SetAudioFormat\n" + e);
        }
        return iRet;
    }

    /**
     * 开启ccmini
     */
    public static int StartCCMini(Context context, boolean dualChannel)
    {
        // Stays -2 when the permission check fails, any other exception is thrown, or the native
        // method cannot be linked.
        int iRet = -2;
        String dir = "";
        try {
            // If getExternalFilesDir returns null, the resulting exception is swallowed and dir
            // stays empty, but the native start is still attempted.
            dir = context.getExternalFilesDir("ccmini").getAbsolutePath();
        }
        catch (Throwable t) {
        }
        try
        {
            // Runs before the native start, so a missing Bluetooth permission skips StartCCMiniJNI
            // entirely.
            CheckPermissions(context);
            iRet = StartCCMiniJNI(context, dualChannel, dir);
        }
        catch (UnsatisfiedLinkError | Exception e)
        {
            System.err.println("StartCCMini\n" + e);
        }
        return iRet;
    }

    // JNI类，通过这个类的成员函数调用native的so文件中的函数
    public static native int StartCCMiniJNI(Context context, boolean dualChannel, String dir);

    /**
     * 关闭ccmini
     */
    public static int CloseCCMini()
    {
        // Stays -2 only when the native method cannot be linked.
        int iRet = -2;
        try
        {
            iRet = CloseCCMiniJNI();
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("CloseCCMini\n" + e);
        }
        return iRet;
    }

    /**
     * 关闭ccmini的JNI
     */
    public static native int CloseCCMiniJNI();

    /**
     * 获取json数据，失败时返回空的结果对象
     */
    public static JNIRetObject GetJsonData()
    {
        JNIRetObject info = null;
        try
        {
            info = GetJsonDataJNI();
            // A null native result is replaced, so callers of GetJsonData always receive an
            // object.
            if (info == null)
            {
                info = new JNIRetObject();
            }
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("GetJsonData\n" + e);
            if (info == null)
            {
                info = new JNIRetObject();
            }
        }
        return info;
    }

    /**
     * 获取json数据的JNI
     */
    public static native JNIRetObject GetJsonDataJNI();

    /**
     * ccmini控制
     */
    public static JNIRetObject ControlMini(String params, int nResourceID)
    {
        JNIRetObject info = null;
        try
        {
            // Unlike GetJsonData, a null native result is passed through unchanged; only a link
            // failure yields an empty object.
            info = ControlMiniJNI(params, nResourceID);
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println("ControlMini\n" + e);
            if (info == null)
            {
                info = new JNIRetObject();
            }
        }
        return info;
    }

    public static native JNIRetObject ControlMiniJNI(String params, int nResourceID);

    /* library initialization */
    public native static int LoadJNI(Context context);

    public static void EnablePermissions(int permissionType, boolean enable)
    {
        if (permissionType == PERMISSION_READ_PHONE_STATE)
        {
            // The same flag is written to both classes so they agree on the phone-state
            // permission.
            WebRtcAudioRouting.phoneStatePermission = enable;
            CCMiniMusicPlayer.phoneStatePermission = enable;
        }
    }

    public static void Load()
    {
        // A null context is passed straight to LoadJNI.
        Load(null);
    }

    public static void Load(Context context)
    {
        LoadJNI(context);
    }

    @TargetApi(23)
    private static void CheckPermissions(Context ctx)
            throws Exception
    {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below API 23 (M) there are no runtime permission checks, so this method always passes.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M)
        {
            // If either Bluetooth permission is missing, an exception is thrown, which StartCCMini
            // catches and turns into -2.
            if (ctx.checkSelfPermission(Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED
                    || ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)
                    != PackageManager.PERMISSION_GRANTED)
            {
                System.err.println("bluetooth permission error");
                throw new Exception("bluetooth permission error");
            }
        }
    }
}
