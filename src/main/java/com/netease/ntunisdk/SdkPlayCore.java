/*
 * Wraps a fixed set of three feature modules in an SdkBase channel that has no login or payment of
 * its own. init calls each module's onCreate with this object and the context, sets the init flag,
 * publishes PLAY_CORE_ENABLE and reports success at once. After that, resume, activity results,
 * exit and both extendFunc entry points pass the call to every module in array order. The init
 * flag is the only shared state: every forwarding path checks it, so init must run before any
 * module receives calls.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.func.FuncAssetPack;
import com.netease.ntunisdk.func.FuncInAppUpdate;
import com.netease.ntunisdk.func.FuncInterface;
import com.netease.ntunisdk.func.FuncReview;

import java.util.Arrays;

import org.json.JSONObject;

public class SdkPlayCore extends SdkBase {

    private static final String TAG = "SdkPlayCore";
    
    private static final String VER = "2.1.0";
    private static final String CHANNEL = "play_core";
    
    private boolean init = false;
    
    /**
     * One instance of each module lives as long as this object, and every lifecycle and extendFunc
     * call visits them in this order: review, asset pack, in-app update.
     */
    private final FuncInterface[] funcImplementations = {
            new FuncReview(),
            new FuncAssetPack(),
            new FuncInAppUpdate(),
    };

    public SdkPlayCore(Context ctx) {
        super(ctx);
        // Marks the channel as a secondary one with no payment, which matches the empty login,
        // logout and checkOrder overrides.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }
    
    @Override
    protected String getUniSDKVersion()
    {
        // The UniSDK version reported is the channel version, "2.1.0".
        return getSDKVersion();
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // inner 模式下此处不要调用 super.init()

        for (FuncInterface fi : funcImplementations) {
            fi.onCreate(this, myCtx);
        }

        init = true;

        // The flag is set on the SdkMgr instance, not on this object, so other code can check it.
        SdkMgr.getInst().setPropInt("PLAY_CORE_ENABLE", 1);

        if (listener != null) {
            // Result 0 is sent at once because the module onCreate calls above run synchronously;
            // a null listener is skipped.
            listener.finishInit(0);
        }
    }

    @Override
    public void login() {
        // inner 模式下此处不要调用 super.login()

    }

    @Override
    public void upLoadUserInfo() {

    }
    
    @Override
    public void openManager() {
    }
    
    @Override
    public void logout() {
        // inner 模式下此处不要调用 super.logout()

    }
    
    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }
    
    @Override
    public void exit() {
        // 游戏退出，这里调用各功能模块的 destroy 方法

        if (init) {
            // Modules are destroyed only if init created them; super.exit runs in both cases.
            for (FuncInterface fi : funcImplementations) {
                fi.onDestroy();
            }
        }
        super.exit();
    }
    
    @Override
    public void sdkOnResume() {
        // Activity.resume() 内的回调

        if (init) {
            for (FuncInterface fi : funcImplementations) {
                fi.onResume();
            }
        }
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
    public String getLoginUid() {
        // 无此字段，返回 null
        return null;
    }
    
    @Override
    public String getLoginSession() {
        // 无此字段，返回 null
        return null;
    }
    
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity.onActivityResult() 内的回调
        if (init) {
            for (FuncInterface fi : funcImplementations) {
                fi.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * json型的额外扩展接口，分发给各功能模块
     */
    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc: " + json);

        if (!init) {
            UniSdkUtils.w(TAG, "sdk not init, will not exec.");
            return;
        }

        try {
            // Every module gets the same parsed object and decides for itself whether the call is
            // meant for it; a parse error, or an exception from one module, is printed and stops
            // delivery to the modules after it.
            JSONObject jsonData = new JSONObject(json);
            for (FuncInterface fi : funcImplementations) {
                fi.extendFunc(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * json加Object...参数型的额外扩展接口，分发给各功能模块
     */
    public void extendFunc(String methodName, Object ...args) {
        UniSdkUtils.i(TAG, "extendFunc: " + methodName + ", " + Arrays.toString(args));

        if (!init) {
            UniSdkUtils.w(TAG, "sdk not init, will not exec.");
            return;
        }

        try {
            // The first argument is parsed as JSON, so it must hold a JSON object string; args go
            // to each module unchanged.
            JSONObject jsonData = new JSONObject(methodName);
            for (FuncInterface fi : funcImplementations) {
                fi.extendFunc(jsonData, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
