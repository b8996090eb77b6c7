package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.NgwebviewProxy2Callback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.RequestPermissionCallBack;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ModelAdapterUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.StrUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.device.DeviceUtil;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
    private static NgWebviewProxy2 mProxy;

    private FrameLayout mUniWvRootView;
    WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

    public RequestPermissionCallBack RPCallBack;

    //get the parameters
    private WebViewConfig wvParams;
    private boolean isHasUnisdk = true;

    private Activity mGameContext;

    private boolean isFistOpen = true;
    private String oldUrl = "";
    //刷新按钮动画
    private RotateAnimation mRefreshRotateAnimation;
    private SensorManager mSensorManager;

    private Handler mainHandler;

    private SdkBase sdkBase;

    private FrameLayout gifLoadingLayout;
    private ProgressBar nativeProgressBar;

    private KeyboardUtil2 mKeyboardUtil2;

    private WebViewCallback mWebViewCallback;

    private NgwebviewProxy2Callback mNgwebviewProxy2Callback;

    private int mScreenHeight;

    private int rotation;

    private Configuration gameOldConfig;

    private String webviewBackgroundColor;

    private String webviewBackgroundAlpha;

    private String imagePath = "";

    private int mTargetSdkVersion = 0;

    private boolean isDraggableFullScreen = false;

    private UniWebView uniWv;

    private String mIdentifier;

    private String mImageURL;

    public static NgWebviewProxy2 getInstance() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "getInstance...");

        return mProxy;
    }

    public FrameLayout getGifLoadingLayout() {
        return gifLoadingLayout;
    }

    public ProgressBar getnativeProgressBar() {
        return nativeProgressBar;
    }

    //关闭刷新动画
    public void cancelRotateAnimation() {
        if (null != mRefreshRotateAnimation) {
            mRefreshRotateAnimation.cancel();
            mRefreshRotateAnimation = null;
        }
    }

    public NgWebviewProxy2(Context context, WebViewCallback webViewCallback) {
        try {
            Class.forName("com.netease.ntunisdk.base.SdkBase");
        } catch (ClassNotFoundException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "Didn't find unisdkClass , check the name again !");
            isHasUnisdk = false;
        }


        if (webViewCallback != null) {
            this.mWebViewCallback = webViewCallback;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "webViewCallback is null");
        }

        if (context != null && context instanceof Activity) {
            mGameContext = (Activity) context;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "context is null or not Activity");
        }

    }

    public void setRPCallBack(RequestPermissionCallBack RPCallBack) {
        this.RPCallBack = RPCallBack;
    }

    //是否未显示显示浮窗
    public boolean isNoDisplayedScreen() {
        return mUniWvRootView == null || mUniWvRootView.getParent() == null;
    }

    /**
     * false:游戏窗口获取焦点
     * true:NgWebview窗口获取焦点
     *
     * @param focus 这个参数决定拿焦点的是NgWebview窗口还是游戏窗口
     */
    public boolean changeFocus(boolean focus) {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "changeFocus...");
        if (mUniWvRootView == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "mUniWvRootView is null , changeFocus failed...");
            return false;
        }

        if (wvParams == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "wvParams is null , changeFocus failed...");
            return false;
        }

        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
        if (focus) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Focus on the ngwebview window");
            if (mUniWvRootViewLayoutParams.flags == (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview window dont need to repeat set Flags");
                return false;
            }
            mUniWvRootViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "Focus on the game window");
            if (mUniWvRootViewLayoutParams.flags == (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "ngwebview window dont need to repeat set Flags");
                return false;
            }
            mUniWvRootViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
        return true;
    }

    /**
     * 显示浮窗
     */
    public void showFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "showFloatView...");
        if (mUniWvRootView == null || !isNoDisplayedScreen()) {
            return;
        }

        mGameContext.getWindowManager().addView(mUniWvRootView, mUniWvRootViewLayoutParams);
        JSONObject extendJsonObject = new JSONObject();
        try {
            extendJsonObject.put("methodId", "NGWebViewControl");
            extendJsonObject.put("action", "show");
            extendJsonObject.put("respCode", 0);
            extendJsonObject.put("respMsg", "success");
            handleExtendFunc(extendJsonObject.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "showFloatView JSONException: " + e.getMessage());
        }

        if (isHasUnisdk && sdkBase != null) {
            sdkBase.setPropInt("NGWEBVIEW_STATUS", 1);
        }
        if (mWebViewCallback != null) {
            mWebViewCallback.control("show");
        }
    }

    /**
     * 隐藏浮窗
     */
    public void hideFloatView() {
        NgWebviewLog.d("UniSDK NgWebviewProxy2", "hideFloatView...");
        if (mUniWvRootView == null || isNoDisplayedScreen()) {
            return;
        }

        mUniWvRootViewLayoutParams = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();

        mGameContext.getWindowManager().removeView(mUniWvRootView);

        JSONObject extendJsonObject = new JSONObject();
        try {
            extendJsonObject.put("methodId", "NGWebViewControl");
            extendJsonObject.put("action", "hidden");
            extendJsonObject.put("respCode", 0);
            extendJsonObject.put("respMsg", "success");
            handleExtendFunc(extendJsonObject.toString());
        } catch (JSONException e) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "hideFloatView JSONException: " + e.getMessage());
        }

        if (isHasUnisdk && sdkBase != null) {
            sdkBase.setPropInt("NGWEBVIEW_STATUS", 0);
        }

        if (mWebViewCallback != null) {
            mWebViewCallback.control("hidden");
        }
    }

    public void openWebView(WebViewConfig webViewParams,NgwebviewProxy2Callback ngwebviewProxy2Callback){
        this.mNgwebviewProxy2Callback = ngwebviewProxy2Callback;
        openWebView(webViewParams);
    }

    public void openWebView(final WebViewConfig webViewConfig) {
        if (webViewConfig == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2", "WebViewConfig is null");
            return;
        }

        if (!isFistOpen) {
            if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(webViewConfig.getUrl())) {
                oldUrl = webViewConfig.getUrl();
                onLoadNewUrl(webViewConfig.getUrl());
            }
            return;
        }

        oldUrl = webViewConfig.getUrl();
        wvParams = webViewConfig;
        mProxy = this;
        mainHandler = new Handler(mGameContext.getMainLooper());
        
        //开启窗口硬件加速
        mGameContext.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        isFistOpen = false;

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams: "+wvParams);

        rotation = 999;

        if(wvParams.isEnablePermissionTip()){
            LauangeUtil.enablePermissionTip = "true";
        }

        if ("Full".equals(wvParams.getFloating())) {
            isDraggableFullScreen = true;
        }
        ModulesManager.getInst().addModuleCallback("ngWebViewGeneral", "permission", new ModulesCallback() {
            @Override
            public void extendFuncCallback(String source, String target, String extendParams) {
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Source: " + source);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "Target: " + target);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "permission extendFuncCallback: " + extendParams);
                try {
                    JSONObject extendJsonObject = new JSONObject(extendParams);
                    String result = extendJsonObject.optString("result");
                    String extra = extendJsonObject.optString("extra");
                    String permissionName = extendJsonObject.optString("permissionName");
                    String[] results = result.split(",");
                    if (permissionName.contains("android.permission.ACCESS_COARSE_LOCATION") &&
                            permissionName.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        if (results.length == 2 && "0".equals(results[0]) && "0".equals(results[1])) {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission success...");
                            RPCallBack.result(true);
                        } else {
                            NgWebviewLog.d("UniSDK NgWebviewProxy2", "request location Permission fail...");
                            RPCallBack.result(false);
                        }
                    } else if (permissionName.contains("android.permission.WRITE_EXTERNAL_STORAGE") ||
                            permissionName.contains("android.permission.READ_MEDIA_IMAGES")) {
                        if ("longClick".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission success...");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bitmap bitmap = null;
                                            if (!TextUtils.isEmpty(imagePath) && !UriUtil.isHttpOrHttps(imagePath)) {
                                                bitmap = BitmapUtil.base64ToBitmap(imagePath);
                                            } else {
                                                if (TextUtils.isEmpty(imagePath)) {
                                                    NgWebviewLog.e("UniSDK NgWebviewProxy2", "longClick url and data is null");
                                                    return;
                                                } else {
                                                    bitmap = BitmapUtil.getRemoteBitmap(imagePath);
                                                }
                                            }

                                            if (bitmap != null) {
                                                save2Album(bitmap);
                                            } else {
                                                NgWebviewLog.e("UniSDK NgWebviewProxy2", "longClick bitmap is null");
                                            }
                                        } catch (Exception e) {
                                            NgWebviewLog.e("UniSDK NgWebviewProxy2", "longClick save2Album Exception: " + e.getMessage());
                                        }
                                    }
                                }).start();

                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                showIsSaveImageSuccessTip(false);
                            }
                        } else if ("webSave".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission success...");
                                saveWebImg(mIdentifier, mImageURL, true);
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request storage Permission fail...");
                                saveWebImg(mIdentifier, mImageURL, false);
                            }
                        }
                    } else if (permissionName.contains("android.permission.CAMERA")) {
                        if ("webTrtcFaceVerifyCamera".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
                                uniWv.handleOnCameraPermissionRequest();
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission fail...");
                                uniWv.handleOnCameraPermissionRequestFail();
                            }
                        } else if ("webOldModeFaceVerifyCamera".equals(extra)) {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission success...");
                                uniWv.tencentOldModeFaceVerify();
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request webFaceVerifyCamera Permission fail...");
                                uniWv.tencentOldModeFaceVerifyFail();
                            }
                        } else {
                            if (results.length == 1 && "0".equals(results[0])) {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request camera Permission success...");
                                uniWv.capture();
                            } else {
                                NgWebviewLog.d("UniSDK NgWebviewProxy2", "request camera Permission fail...");
                                //网页选图时相机权限被拒，返回空的选择结果
                                if (UniWebView.mPickImgByHtml) {
                                    uniWv.uploadResultMessage(null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    NgWebviewLog.d("UniSDK NgWebviewProxy2", "request permission JSONException:" + e.getMessage());
                }

                setImmersiveLayout();
            }
        });

        NgWebviewLog.d("UniSDK NgWebviewProxy2", "wvParams.isTurnOffSensor: " + wvParams.isTurnOffSensor());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mSensorManager == null && !wvParams.isTurnOffSensor()) {

            mSensorManager = (SensorManager) mGameContext.getSystemService(Context.SENSOR_SERVICE);

            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2","mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) is null");
                return;
            }

            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }

        //如果开发商配置了webviewBackgroundColor
        String webviewBackgroundColorSetting = wvParams.getWebviewBackgroundColor();
        if (!TextUtils.isEmpty(webviewBackgroundColorSetting)) {
            String[] webviewBackgroundColorSettings = webviewBackgroundColorSetting.split(",");
            if (webviewBackgroundColorSettings.length < 2) {
                NgWebviewLog.e("UniSDK NgWebviewProxy2", "webviewBackgroundColorSetting Format error, failed to set webview background color");
            } else {
                webviewBackgroundColor = webviewBackgroundColorSettings[0];
                webviewBackgroundAlpha = webviewBackgroundColorSettings[1];

                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewBackgroundColor: " + webviewBackgroundColor);
                NgWebviewLog.d("UniSDK NgWebviewProxy2", "webviewBackgroundAlpha: " + webviewBackgroundAlpha);
            }
        }

        mTargetSdkVersion = DeviceUtil.getTargetSdkVersion(mGameContext);

        //设置页面语言
        initLanguageSettings(wvParams.getLanguageCode());

        ModelAdapterUtil.init(wvParams);
        LauangeUtil.init(mGameContext, wvParams);
        // init layout
        initLayout();

        // init loading view
        initLoadingView();

        // init webview
        initWebview();

        initNgwebviewCloseBtn();

        //init navigation view
        initNavigationView();

        // keyboard
        mKeyboardUtil2 = KeyboardUtil2.assistActivity(mGameContext, mUniWvRootView, uniWv, mKeyboardListener);
        mKeyboardUtil2.setFullScreenHeight(mScreenHeight);
        mKeyboardUtil2.setWebViewConfig(wvParams);
        mKeyboardUtil2.setFullScreen(wvParams.getWidth() == 0 && wvParams.getHeight() == 0 ? true : false);

        initBlackBorder();

        handleViewDisplay();

        initDraggableAnimation();
        setImmersiveLayout();

        if (ModelAdapterUtil.isProblemDeviceOrMulator()) {
            handleProblemDeviceOrMulator();
        }

    }

    /**
     * 按照传入的语言代码设置页面语言
     * 需要把UniSDK语言代码转换成本地语言代码
     *
     * @param languageCode
     */
    private void initLanguageSettings(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2","initLanguageSettings languageCode is null");
            return;
        }

        String[] languageStrArr = StrUtil.uniSDKLanguageCodeToLocalCode(languageCode);
        if (languageStrArr == null) {
            NgWebviewLog.e("UniSDK NgWebviewProxy2","initLanguageSettings languageStrArr is null");
            return;
        }

        Configuration sysConfig = new Configuration(mGameContext.getResources().getConfiguration());

        //游戏原本的语言配置
        Locale sysLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = sysConfig.getLocales().get(0);
        } else {
            sysLocale = sysConfig.locale;
        }

        Locale myLocale;
        if (languageStrArr.length == 2) {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "languageStrArr[0]: " + languageStrArr[0] + ", languageStrArr[1]: " + languageStrArr[1]);
            myLocale = new Locale(languageStrArr[0].toLowerCase(), languageStrArr[1].toUpperCase());
        } else {
            NgWebviewLog.d("UniSDK NgWebviewProxy2", "languageStrArr[0]: " + languageStrArr[0]);
            myLocale = new Locale(languageStrArr[0].toLowerCase());
        }

        boolean isLanguageSame = sysLocale.getLanguage().equalsIgnoreCase(myLocale.getLanguage());
        boolean isCountrySame = TextUtils.equals(sysLocale.getCountry(), myLocale.getCountry());

        //如果游戏本地语言和与要设置的语言不一样
        if (!isLanguageSame || !isCountrySame) {
            gameOldConfig = sysConfig;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysConfig.setLocale(myLocale);
            } else {
                sysConfig.locale = myLocale;
            }
            mGameContext.getResources().updateConfiguration(sysConfig, mGameContext.getResources().getDisplayMetrics());
        }
    }

}
