/*
 * Channel plugin whose only working feature is extendFunc, which takes JSON commands to start
 * emulator detection and to read its result. init reports success at once, and login, logout and
 * the order methods do nothing. startEmulatorDetect loads the native library on the first valid
 * call, sets the uid, waits on a background thread for detection and reports the result both as
 * the property EmulatorDetectResult and through extendFuncCall. GetEmulatorResult works only after
 * a start has been triggered; it logs the result and shows it as a toast when the game id is g0.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ybuax.Flagclass;
import com.netease.ybuax.UniNetProxyJni;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Sdkybuaxwny extends SdkBase {

    private static final String CHANNEL = "ybuaxwny";
    private static final String VER = "1.3.2";
    private static final String TAG = "Sdk" + CHANNEL;
    /**
     * Static so the GetEmulatorResult thread can build its toast without an instance reference.
     */
    private static Context context;

    public Sdkybuaxwny(Context context) {
        super(context);
        Sdkybuaxwny.context = context;
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }
    /**
     * False until a valid startEmulatorDetect call has got past the library load; it gates the
     * load, the repeat Startybuax call and GetEmulatorResult.
     */
    private static boolean startunisec = false;
    private static String debugtag = "wnydebug";

    @Override
    public void init(OnFinishInitListener listener)
    {
        if(listener!=null){
            // Reports code 0 immediately, without any setup.
            listener.finishInit(0);
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void extendFunc(String jsonstr) {
        try {
            JSONObject object = new JSONObject(jsonstr);
            String methodId = object.optString("methodId");
            if ("startEmulatorDetect".equalsIgnoreCase(methodId)) {
                Flagclass.EB = SdkMgr.getInst().getPropInt("EB", 0);
                Flagclass.jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID", "");

                // The nonce field becomes the id, falling back to the device udid when the field
                // is absent; an empty result still fails the check below.
                String id = object.optString("nonce", SdkMgr.getInst().getUdid());
                boolean enableNetProxy = object.optBoolean("enableNetProxy", false);

                boolean uploadf = object.optBoolean("uploadapk", false);
                boolean noDetect = object.optBoolean("onlysetuid", false);
                // Seconds the result thread waits for detection to finish, 40 when the field is
                // missing.
                final int waittime = object.optInt("waittime", 40);


                if (TextUtils.isEmpty(Flagclass.jfGameId) || TextUtils.isEmpty(id)) {
                    UniSdkUtils.e(TAG, "gameId or id invalid");
                } else {
                    UniNetProxyJni.useUniNetProxy = enableNetProxy;
                    Flagclass.uploadapk = uploadf;

                    // Loaded only on the first trigger. If loading throws UnsatisfiedLinkError, it
                    // is caught below and startunisec stays false, so the next call tries again.
                    if (!startunisec) {
                        System.loadLibrary("ybuaxz");
                    }

                    UniNetProxyJni.setUid(Flagclass.jfGameId, id);

                    // On the first trigger startunisec is still false, so Startybuax is skipped
                    // here; only repeat calls without onlysetuid start detection at this point.
                    if (!noDetect && startunisec) {
                        Flagclass.Startybuax(Flagclass.EB); //在此调用时startEmulatorDetect已经被调用过
                    }
                    class ThreadWait extends Thread {
                        @Override
                        public void run() {
                            try {
                                // Waits up to waittime seconds for the detection signal; the
                                // result is read whether the wait succeeded or timed out.
                                Flagclass.Detectfinish.tryAcquire(waittime, TimeUnit.SECONDS);
                                int result = Flagclass.GetWnyklrieResult(); //0 phone; 1 Emulator
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("methodId", "startEmulatorDetect");
                                jsonObject.put("result", result);

                                SdkMgr.getInst().setPropInt("EmulatorDetectResult", result); //明确通知可以调用GetEmulatorResult了
                                extendFuncCall(jsonObject.toString());
                            } catch (Exception e) {
                                Log.d(debugtag, "Exception : " + e.toString());
                            }
                        }
                    }

                    (new ThreadWait()).start();
                    UniSdkUtils.i(TAG, "triggered");
                    // Set only after the thread starts, so a GetEmulatorResult call before any
                    // valid trigger does nothing.
                    startunisec = true;
                }
            } else if ("GetEmulatorResult".equalsIgnoreCase(methodId))
            {
                Runnable result = new Runnable() {
                    public void run() {
                        int result = Flagclass.GetWnyklrieResult();
                        String str;
                        // Values 1 and 0 map to two fixed labels; any other value is logged as
                        // "error".
                        if (result == 1) {
                            str = "\u6a21\u62df\u5668";
                        } else if (result == 0) {
                            str = "\u624b\u673a";
                        } else {
                            str = "error";
                        }
                        Log.d(debugtag, "result : " + str);

                        if (Flagclass.jfGameId.equals("g0"))
                        {
                            // A plain thread has no Looper, so one is prepared for the Toast; loop
                            // then keeps this thread processing messages after the toast is shown.
                            Looper.prepare();
                            Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
                            toast.show();
                            Looper.loop();
                        }
                    }
                };

                // Without a prior trigger, no thread starts and the call returns silently.
                if (startunisec) {
                    Thread mThread = null;
                    mThread = new Thread(result);
                    mThread.start();
                }
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openManager()
    {
    }

    @Override
    public void checkOrder(OrderInfo order)
    {
    }

    @Override
    public void logout()
    {
    }

}
