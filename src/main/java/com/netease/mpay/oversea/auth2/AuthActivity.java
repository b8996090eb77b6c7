/*
 * Handles an incoming auth deep link: the intent is checked and its payload decoded, then the game
 * is asked to open an auth login with that payload. When the protocol launcher applies, the launch
 * protocol is shown first and the flow resumes in onProtocolFinish. On a cold launch the chain is
 * init, then initUniSDK (listeners plus ntInit), then ntLogin, then openAuthLogin once login
 * returns 0. On a hot launch the activity finishes and posts openAuthLogin 500 ms later.
 * mDecodedData carries the payload from onCreate to openAuthLogin, and the
 * CURRENT_SHORTCUT_MAIN_RUNNING prop is raised in init and cleared in onDestroy.
 */
package com.netease.mpay.oversea.auth2;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.UniAlertDialog;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.mpay.oversea.scan.ResUtils;
import com.netease.ntunisdk.shortcuts.ShortcutUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends MockMainActivity {

    /**
     * Prop key that init sets to 1 on a cold launch and onDestroy sets back to 0, on hot launches
     * too.
     */
    public static final String CURRENT_SHORTCUT_MAIN_RUNNING = "CURRENT_SHORTCUT_MAIN_RUNNING";

    /**
     * Payload returned by AuthUtils.checkRequest; it is non-empty whenever the activity goes on
     * past onCreate, and openAuthLogin sends it as decoded_data.
     */
    private String mDecodedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("auth_main", mIsColdLaunch ? "cold launch" : "hot launch");
        mDecodedData = AuthUtils.checkRequest(getIntent());
        // isEmpty covers both the null that checkRequest returns on rejection and an empty decoded
        // string.
        if (TextUtils.isEmpty(mDecodedData)) {
            Log.d("auth_main", "check intent failed, finish self");
            finish();
        } else {
            if (ShortcutUtils.isSupportProtocol() && ShortcutUtils.isProtocolLauncher(this)) {
                // If a protocol dialog is already showing, this instance quits rather than opening
                // a second one.
                if (AuthUtils.isProtocolShowing()) {
                    UniSdkUtils.d("auth_main", "Protocol is showing, finish self");
                    finish();
                } else {
                    // init runs before the protocol so SdkMgr is set up by the time
                    // onProtocolFinish runs, whether the listener calls it directly or from the
                    // dialog callback.
                    init();
                    AuthUtils.showProtocol(this, this::onProtocolFinish);
                }
            } else {
                init();
                onProtocolFinish();
            }
        }
    }

    private void init() {
        Log.d("auth_main", "Enter init");
        // On a hot launch SdkMgr is not initialised again and the running prop is left as it is.
        if (!mIsColdLaunch) {
            return;
        }
        SdkMgr.init(this);
        SdkMgr.getInst().setPropInt(CURRENT_SHORTCUT_MAIN_RUNNING, 1);
    }

    /**
     * Cold launch starts the SDK chain. Hot launch finishes this activity first and then posts
     * openAuthLogin to the main looper, so the request goes out 500 ms later after the activity is
     * already closing.
     */
    private void onProtocolFinish() {
        if (mIsColdLaunch) {
            initUniSDK();
            updateOrientation();
        } else {
            UniSdkUtils.d("auth_main", "UniSDK has already init, ignore init");
            finish();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAuthLogin();
                }
            }, 500);
        }
    }

    private void initUniSDK() {
        Log.d("auth_main", "Enter initUniSDK");
        if (!mIsColdLaunch) {
            return;
        }
        SdkMgr.getInst().setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                UniSdkUtils.d("auth_main", String.format("loginDone, code = %s", code));
                onLoginDone(code);
            }
        }, 1);
        // Malformed JSON is only logged. A missing methodId becomes an empty string, which matches
        // no case.
        SdkMgr.getInst().setExtendFuncListener(new OnExtendFuncListener() {

            @Override
            public void onExtendFuncCall(String s) {
                UniSdkUtils.d("auth_main", String.format("onExtendFuncCall, code = %s", s));
                try {
                    JSONObject object = new JSONObject(s);
                    String methodId = object.optString("methodId", "");
                    // these callbacks are recognised but need no handling here
                    switch (methodId) {
                        case "onQrCodeScanIndexPayFinish": {
                            break;
                        }
                        case "onQrCodeScanLoginSuccess": {
                            break;
                        }
                        case "onQrCodeScanOrderPayFinish": {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 1);
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                UniSdkUtils.d("auth_main", String.format("finishInit, code = %s", code));
                // Codes 0, 2 and 3 all count as a successful init. Any other code shows the
                // failure dialog.
                if (0 == code || 2 == code || 3 == code) {
                    UniSdkUtils.d("auth_main", "UniSDK ntInit success");
                    onInitUniSDKSuccess();
                } else {
                    UniSdkUtils.d("auth_main", "UniSDK ntInit failed, scan qrcode ignore");
                    onInitUniSDKFailed();
                }
            }
        });
    }

    private void onInitUniSDKSuccess() {
        // The prop is set before ntLogin so it is already in place when login starts.
        SdkMgr.getInst().setPropInt("UNISDK_JF_GAS3", 0x1);
        SdkMgr.getInst().ntLogin();
    }

    private void onInitUniSDKFailed() {
        // The first button ends the whole process through killProcess. The second relaunches the
        // app through ShortcutUtils.relaunchApp.
        new UniAlertDialog(this).alert("未知异常，请稍后再试。",
                getString(ResUtils.getResId(this, "ntunisdk_scan_quit_app", "string")),
                getString(ResUtils.getResId(this, "ntunisdk_scan_start_game", "string")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        killProcess();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShortcutUtils.relaunchApp(AuthActivity.this, true);
                    }
                },
                false);
    }

    /**
     * Only code 0 goes on to openAuthLogin. On retry, ntLogin reports back through the same login
     * listener, so the dialog can repeat until login succeeds or the user exits.
     */
    private void onLoginDone(int code) {
        if (code == 0) {
            openAuthLogin();
        } else {
            new UniAlertDialog(this).alert("登录失败，是否重试？",
                    "退出",
                    "重试",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            killProcess();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SdkMgr.getInst().ntLogin();
                        }
                    },
                    false);
        }
    }

    /**
     * Builds {"methodId":"openAuthLogin","decoded_data":<payload>} and passes it to ntExtendFunc.
     * A JSON error is only logged, and then nothing is sent.
     */
    private void openAuthLogin() {
        UniSdkUtils.d("auth_main", "openAuthLogin");
        try {
            JSONObject object = new JSONObject();
            object.put("methodId", "openAuthLogin");
            object.put("decoded_data", mDecodedData); // 将解码后的请求数据传递给游戏
            SdkMgr.getInst().ntExtendFunc(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateOrientation() {
        // Sensor landscape allows either landscape direction. Every other case is locked to
        // portrait.
        if (AuthUtils.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * finish alone would close only this activity; System.exit(0) then ends the whole process.
     */
    private void killProcess() {
        UniSdkUtils.d("auth_main", "killProcess");
        this.finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        // The null check keeps onDestroy from touching SdkMgr when getInst has no instance.
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().setPropInt(CURRENT_SHORTCUT_MAIN_RUNNING, 0);
        }
        super.onDestroy();
    }
}
